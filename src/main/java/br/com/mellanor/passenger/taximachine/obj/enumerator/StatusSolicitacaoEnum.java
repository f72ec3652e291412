package br.com.mellanor.passenger.taximachine.obj.enumerator;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Status de uma solicitação (corrida), com o código que o servidor envia, e as consultas sobre a solicitação salva.
 */
public enum StatusSolicitacaoEnum {
    PENDENTE("P"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    CANCELADO("C"),
    NAO_ATENDIDO("N");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Há uma solicitação salva que ainda não terminou: pendente, aceita ou em andamento.
     */
    public static boolean isSolicitacaoAtiva(Context context) {
        SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(context);
        // Without a saved id there is no solicitation, whatever status was saved.
        if (Util.ehVazio(solicitacao.getSolicitacaoID())) return false;

        String status = solicitacao.getStatus();
        // The constant's code is compared first, so a null status counts as not active.
        return PENDENTE.data.equals(status) || isAceita(status);
    }

    /**
     * A solicitação salva já foi aceita por um condutor (a caminho ou em andamento).
     */
    public static boolean isSolicitacaoAceita(Context context) {
        SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(context);
        // Same empty-id rule as isSolicitacaoAtiva, but PENDENTE does not count.
        return !Util.ehVazio(solicitacao.getSolicitacaoID()) && isAceita(solicitacao.getStatus());
    }

    private static boolean isAceita(String status) {
        return ACEITO.data.equals(status) || EM_ANDAMENTO.data.equals(status);
    }
}
