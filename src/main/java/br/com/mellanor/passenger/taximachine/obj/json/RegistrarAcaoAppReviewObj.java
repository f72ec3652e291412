package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.servico.RegistrarAcaoAppReviewService;

/**
 * Escolha feita no convite de avaliação do app; a resposta só traz success.
 */
public class RegistrarAcaoAppReviewObj extends DefaultObj {

    /**
     * This uses the service's ACOES constants. Renaming a constant can change the value that is
     * sent.
     */
    private RegistrarAcaoAppReviewService.ACOES acao;

    public RegistrarAcaoAppReviewService.ACOES getAcao() {
        return acao;
    }

    public void setAcao(RegistrarAcaoAppReviewService.ACOES acao) {
        this.acao = acao;
    }
}
