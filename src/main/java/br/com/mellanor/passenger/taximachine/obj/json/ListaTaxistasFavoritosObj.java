/*
 * Carries the two ids for the passenger's favourite-driver list and, nested one level deeper than
 * most replies, the drivers themselves: getResponse yields a wrapper whose getTaxistas holds the
 * array. The caller sets userId and clienteId before sending. response and every field of the two
 * nested classes have no setter, so they can only be filled from outside this code, by reflection
 * or deserialization, and each stays null when the reply omits it.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta da lista de condutores favoritos do passageiro.
 */
public class ListaTaxistasFavoritosObj extends DefaultObj {

    private String userId;
    private String clienteId;
    /**
     * Null until a reply fills it, and getTaxistas on it can also return null, so callers check
     * both levels before iterating.
     */
    private ListaTaxistasFavoritosJson response;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClienteId() {
        return clienteId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public ListaTaxistasFavoritosJson getResponse() {
        return response;
    }

    /**
     * O conteúdo da resposta.
     */
    public static class ListaTaxistasFavoritosJson implements Serializable {
        private TaxistaFavorito[] taxistas;

        public TaxistaFavorito[] getTaxistas() {
            return taxistas;
        }
    }

    /**
     * Um condutor favorito, com o status do táxi (StatusTaxiEnum).
     */
    public static class TaxistaFavorito implements Serializable {
        private String id;
        private String nome;
        /**
         * Kept as raw text; any value, including an unknown one, reaches the caller unchanged.
         */
        private String statusTaxi;
        private String avaliacaoMedia;
        private String fotoRostoId;
        private String fotoRostoUrl;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getStatusTaxi() {
            return statusTaxi;
        }

        /**
         * Nota média em texto (por exemplo "4.8").
         */
        public String getAvaliacaoMedia() {
            return avaliacaoMedia;
        }

        public String getFotoRostoId() {
            return fotoRostoId;
        }

        public String getFotoRostoUrl() {
            return fotoRostoUrl;
        }
    }
}
