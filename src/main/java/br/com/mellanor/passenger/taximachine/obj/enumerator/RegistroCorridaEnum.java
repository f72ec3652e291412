package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Registro (etapa) da corrida que o condutor informa, com o código que o servidor envia.
 */
public enum RegistroCorridaEnum {
    /**
     * C is the server's code; the name can change, the code cannot.
     */
    CHEGADA_AO_LOCAL("C");

    private final String data;

    RegistroCorridaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
