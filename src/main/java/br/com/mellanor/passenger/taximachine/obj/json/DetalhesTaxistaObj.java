/*
 * Serves both as the request for one driver's details, carrying only taxista_id, and as the holder
 * of the reply, whose response wraps a single Taxista. Unlike most reply types in this package,
 * both nested types have setters, so a Taxista can be filled in by code and not only received.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido (o id do condutor) e resposta com os detalhes de um condutor; a tela de favoritos monta um localmente.
 */
public class DetalhesTaxistaObj extends DefaultObj {

    private String taxista_id;
    private DetalhesTaxistaJson response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public DetalhesTaxistaJson getResponse() {
        return response;
    }

    /**
     * O conteúdo da resposta.
     */
    public class DetalhesTaxistaJson implements Serializable {
        /**
         * DetalhesTaxistaJson and Taxista are inner, not static, classes, so creating one in code
         * needs an enclosing instance, as in outer.new Taxista() where outer is a
         * DetalhesTaxistaObj.
         */
        private Taxista taxista;

        public Taxista getTaxista() {
            return taxista;
        }

        public void setTaxista(Taxista taxista) {
            this.taxista = taxista;
        }
    }

    /**
     * O condutor: id, foto do rosto, nome e avaliação média.
     */
    public class Taxista implements Serializable {
        private String id;
        private String foto_rosto_id;
        private String foto_rosto_url;
        private String nome;
        /**
         * The average rating is held as text, so any comparison or rounding must parse it first
         * and handle null or a non-numeric value.
         */
        private String avaliacao_media;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFoto_rosto_id() {
            return foto_rosto_id;
        }

        public void setFoto_rosto_id(String foto_rosto_id) {
            this.foto_rosto_id = foto_rosto_id;
        }

        public String getFoto_rosto_url() {
            return foto_rosto_url;
        }

        public void setFoto_rosto_url(String foto_rosto_url) {
            this.foto_rosto_url = foto_rosto_url;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getAvaliacao_media() {
            return avaliacao_media;
        }

        public void setAvaliacao_media(String avaliacao_media) {
            this.avaliacao_media = avaliacao_media;
        }
    }
}
