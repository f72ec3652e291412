/*
 * Builds the report of an item left behind on a ride: solicitacaoId picks the ride, descricao the
 * item, data a date and telefone a contact number.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido de aviso de objeto perdido numa corrida; a resposta só traz success.
 */
public class InformarObjetoPerdidoObj extends DefaultObj {

    private String solicitacaoId;
    private String descricao;
    /**
     * Date and phone are free text; this class checks neither format, so the caller must format
     * them.
     */
    private String data;
    private String telefone;

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
}
