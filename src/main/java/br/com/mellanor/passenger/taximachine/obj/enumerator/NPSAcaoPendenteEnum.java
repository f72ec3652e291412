package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Ação pendente da pesquisa NPS, guardada como texto nas SharedPreferences.
 */
public enum NPSAcaoPendenteEnum {
    NONE("none"),
    PENDING("pending");

    /**
     * The stored text; an old value saved before a change reads back as NONE.
     */
    private final String valor;

    NPSAcaoPendenteEnum(String valor) {
        this.valor = valor;
    }

    @Override
    public String toString() {
        return valor;
    }

    /**
     * Inverso de toString; um texto desconhecido dá NONE.
     */
    public static NPSAcaoPendenteEnum toNPSAcaoPendenteEnum(String valor) {
        for (NPSAcaoPendenteEnum acao : values()) {
            // A null valor gives NONE without throwing.
            if (acao.valor.equals(valor)) return acao;
        }
        return NONE;
    }
}
