package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Ação pendente da avaliação in-app, guardada como texto nas SharedPreferences: a escolha do
 * convite (os valores de RegistrarAcaoAppReviewService.ACOES) que o servidor ainda não recebeu.
 */
public enum InAppAcaoPendenteEnum {
    NONE("none"),
    AVALIAR("avaliar"),
    PERGUNTAR_DEPOIS("perguntar_depois"),
    NAO_OBRIGADO("nao_obrigado");

    /**
     * The stored text. Changing a value makes preferences saved with the old text read back as
     * NONE.
     */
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
            // equals is called on the constant's text, so a null valor gives NONE instead of
            // throwing.
            if (acao.valor.equals(valor)) return acao;
        }
        return NONE;
    }
}
