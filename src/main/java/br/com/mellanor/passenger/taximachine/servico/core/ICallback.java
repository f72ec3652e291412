package br.com.mellanor.passenger.taximachine.servico.core;

import java.io.Serializable;

/**
 * Callback simples de um serviço: recebe a mensagem de erro (ou null) e a resposta já convertida.
 */
public interface ICallback extends BaseCallback {

    /**
     * A non-null msg means failure, so check it before using resposta.
     */
    void callback(String msg, Serializable resposta);
}
