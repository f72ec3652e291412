package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido para o servidor ligar para o passageiro e o condutor da corrida; a resposta só traz success.
 */
public class LigarViaIntegracaoObj extends DefaultObj {

    /**
     * This is the id of the ride whose passenger and driver receive the call.
     */
    private String solicitacaoId;

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }
}
