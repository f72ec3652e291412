package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Ação pendente da avaliação in-app, guardada como texto nas SharedPreferences.
 */
public enum InAppAcaoPendenteEnum {
    NONE("none"),
    PENDING("pending");

    private final String valor;

    InAppAcaoPendenteEnum(String valor) {
        this.valor = valor;
    }

    @Override
    public String toString() {
        return valor;
    }

    /**
     * Inverso de toString; um texto desconhecido dá NONE.
     */
    public static InAppAcaoPendenteEnum fromString(String valor) {
        for (InAppAcaoPendenteEnum acao : values()) {
            if (acao.valor.equals(valor)) return acao;
        }
        return NONE;
    }
}
