package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Resposta do cadastro do passageiro: os dados do cliente criado, no formato do login.
 */
public class TratarPassageiroObj extends DefaultObj {

    private static final long serialVersionUID = 1L;

    private LoginJson response;

    public LoginJson getResponse() {
        return response;
    }
}
