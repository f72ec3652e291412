package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resposta do resgate de um cupom de desconto.
 */
public class ResgatarCupomObj extends DefaultObj {

    /**
     * Um cupom resgatado.
     */
    public static class ResgatarCupomJson implements Serializable {
        private String cupomDescontoId;

        public String getCupomDescontoId() {
            return cupomDescontoId;
        }
    }
}
