/*
 * Builds the request that saves a favourite address under a nickname, with its text and
 * coordinates, for the passenger named by user_id and cliente_id.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido de inclusão de um endereço salvo (favorito); a resposta traz o endereço salvo, com o id.
 */
public class IncluirEnderecoObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private String apelido;
    private String endereco;
    /**
     * Boxed Doubles, so the coordinates can be left null; nothing here checks their range, such as
     * latitude between -90 and 90.
     */
    private Double lat;
    private Double lng;
    /**
     * Typed as ListaEnderecosObj.EnderecoJson, so the saved address comes back in the same shape
     * as the entries of the address list and can be handled by the same code.
     */
    private ListaEnderecosObj.EnderecoJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public ListaEnderecosObj.EnderecoJson getResponse() {
        return response;
    }
}
