package br.com.mellanor.passenger.taximachine.obj;

import br.com.mellanor.passenger.taximachine.obj.json.ValidationErrors;

import java.io.Serializable;

/**
 * Base de todo pedido e resposta dos serviços: o resultado, a mensagem de erro e os erros de
 * validação que o servidor devolve.
 */
public class DefaultObj implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private boolean success;
    private String errorMessage;
    private ValidationErrors[] validationErrors;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the array itself; changing its items changes this object.
     */
    public ValidationErrors[] getValidationErrors() {
        return validationErrors;
    }
}
