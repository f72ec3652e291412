package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Tipo de serviço da bandeira, com o código que o servidor envia em tipo_bandeira.
 */
public enum TipoBandeiraEnum {
    /**
     * T is the code compared with tipo_bandeira.
     */
    TAXI("T");

    private final String data;

    TipoBandeiraEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
