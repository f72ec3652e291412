package br.com.mellanor.passenger.taximachine.obj.json;

/**
 * Corpo da resposta 401 para um token de sessão desconhecido ou expirado.
 */
public class ErrorUnauthorized {

    /**
     * This is null when the body carries no error object.
     */
    private ErrorJson error;

    public ErrorJson getError() {
        return error;
    }

    public static class ErrorJson {
        /**
         * This is a primitive, so it is 0 when the body has no code.
         */
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
