package br.com.mellanor.passenger.taximachine.servico.core;

import java.io.Serializable;

/**
 * Callback de um serviço que mostra os erros por conta própria; o último argumento indica falha de
 * transporte ou HTTP, não de validação.
 */
public interface ICallback2 extends BaseCallback {

    /**
     * When erroConexao is false, a msg means the server answered with an error.
     */
    void callback(String msg, Serializable resposta, boolean erroConexao);
}
