package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Resposta da exclusão da conta do passageiro logado; só traz success.
 */
public class DeletarContaObj extends DefaultObj {
}
