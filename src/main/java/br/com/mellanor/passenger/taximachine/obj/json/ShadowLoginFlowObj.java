package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Resposta da abertura de um fluxo de login de sessão: só o id do fluxo.
 */
public class ShadowLoginFlowObj extends DefaultObj {

    private static final long serialVersionUID = 1L;

    /**
     * This is the only field read from this response. It stays null when the server omits it.
     */
    private String id;

    public String getId() {
        return id;
    }
}
