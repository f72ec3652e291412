package br.com.mellanor.passenger.taximachine.obj.json;

import java.io.Serializable;

/**
 * Um erro de validação da resposta: o campo recusado e a mensagem para o usuário.
 */
public class ValidationErrors implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Names the input the server refused; message holds the text shown for it.
     */
    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
