/*
 * Requests the list of ratings the passenger has given, keyed by user_id and cliente_id, and holds
 * the reply as an array of Avaliacao. Each entry links the rated ride and driver with the grade,
 * comment, request time, pickup address and coordinates, duration, distance, payment type and
 * fare.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta da lista de avaliações do passageiro.
 */
public class ListaAvaliacoesObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    /**
     * No setter; null until a reply fills it, so callers check before looping.
     */
    private Avaliacao[] response;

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

    public Avaliacao[] getResponse() {
        return response;
    }

    /**
     * Uma avaliação que o passageiro deu, com a corrida avaliada e o condutor dela.
     */
    public static class Avaliacao implements Serializable {
        private String id;
        private String solicitacao_id;
        private String taxista_id;
        private String nome;
        /**
         * Numeric values here are boxed and may be null; unboxing a missing nota into an int
         * throws NullPointerException.
         */
        private Integer nota;
        private String comentario;
        private String data_hora_solicitacao;
        private String endereco_partida;
        private Double lat_partida;
        private Double lng_partida;
        /**
         * Together with distancia_percorrida this gives an average speed: 30 minutes over 12.5 km
         * gives 12.5 / (30 / 60.0) = 25 km/h. Guard against null or 0 minutes first.
         */
        private Integer tempo_corrida;
        private Double distancia_percorrida;
        /**
         * Payment type is plain text, not an enum, so comparisons must match the exact strings
         * received.
         */
        private String tipo_pagamento;
        private Double valor_corrida;

        public String getId() {
            return id;
        }

        public String getSolicitacao_id() {
            return solicitacao_id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        /**
         * Nome do condutor.
         */
        public String getNome() {
            return nome;
        }

        /**
         * Nota dada, de 1 a 5.
         */
        public Integer getNota() {
            return nota;
        }

        public String getComentario() {
            return comentario;
        }

        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public Double getLat_partida() {
            return lat_partida;
        }

        public Double getLng_partida() {
            return lng_partida;
        }

        /**
         * Duração da corrida em minutos.
         */
        public Integer getTempo_corrida() {
            return tempo_corrida;
        }

        /**
         * Distância percorrida em km.
         */
        public Double getDistancia_percorrida() {
            return distancia_percorrida;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public Double getValor_corrida() {
            return valor_corrida;
        }
    }
}
