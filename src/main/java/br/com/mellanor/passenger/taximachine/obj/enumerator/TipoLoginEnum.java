package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Forma de login do passageiro: o código que a etapa do e-mail repassa à LoginActivity e que vai ao servidor.
 */
public enum TipoLoginEnum {
    EMAIL("E"),
    TELEFONE("T"),
    SMS("S"),
    FACEBOOK("F"),
    GOOGLE("G"),
    CADASTRO("C");

    private final String data;

    TipoLoginEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Each check compares with the constant's code first, so a null tipo gives false. EMAIL and
     * TELEFONE have no check.
     */
    public static boolean isSms(String tipo) {
        return SMS.data.equals(tipo);
    }

    public static boolean isFacebook(String tipo) {
        return FACEBOOK.data.equals(tipo);
    }

    public static boolean isGoogle(String tipo) {
        return GOOGLE.data.equals(tipo);
    }

    public static boolean isCadastro(String tipo) {
        return CADASTRO.data.equals(tipo);
    }
}
