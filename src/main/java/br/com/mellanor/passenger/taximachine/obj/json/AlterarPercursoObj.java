/*
 * Carries the ride id and the new list of stops as a request. Through DefaultObj it also carries
 * the reply's success flag, error message and validation errors.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import java.util.List;

/**
 * Pedido de troca das paradas da corrida em andamento; a resposta só traz success.
 */
public class AlterarPercursoObj extends DefaultObj {

    private String solicitacaoId;
    private List<EnderecoObj> paradas;

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public List<EnderecoObj> getParadas() {
        return paradas;
    }

    /**
     * The list is kept as given, so later changes to the caller's list also show in this request.
     */
    public void setParadas(List<EnderecoObj> paradas) {
        this.paradas = paradas;
    }
}
