package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resposta com as cidades atendidas; o id de cada cidade é o id de configuração da bandeira.
 */
public class ObterCidadesBandeiraObj extends DefaultObj {

    private static final long serialVersionUID = 1L;

    private CidadeBandeira[] response;

    public CidadeBandeira[] getResponse() {
        return response;
    }

    public static class CidadeBandeira implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A primitive int: a city sent without an id reads as 0.
         */
        private int id;
        private String nome;

        public int getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        @Override
        public String toString() {
            // For example, id 12 and nome "Centro" give "12 Centro". A null nome prints as "null".
            return id + " " + nome;
        }
    }
}
