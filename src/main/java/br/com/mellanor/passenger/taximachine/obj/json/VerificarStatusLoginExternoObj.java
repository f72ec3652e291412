package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta da consulta de um login externo (Facebook "F" ou Google "G") feito na web.
 */
public class VerificarStatusLoginExternoObj extends DefaultObj {

    private static final long serialVersionUID = 1L;

    /**
     * The token sent in the request; the token in the response is a separate field.
     */
    private String token;
    /**
     * "F" for Facebook or "G" for Google, per the class description.
     */
    private String tipoAutenticacao;
    private StatusLoginExternoJson response;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTipoAutenticacao() {
        return tipoAutenticacao;
    }

    public void setTipoAutenticacao(String tipoAutenticacao) {
        this.tipoAutenticacao = tipoAutenticacao;
    }

    public StatusLoginExternoJson getResponse() {
        return response;
    }

    /**
     * status "TOKEN" traz o token do login externo e o nome do usuário; "ERRO_CONEXAO" indica
     * falha do lado do servidor.
     */
    public static class StatusLoginExternoJson implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Compare with equals; it is null when the answer has no status.
         */
        private String status;
        private String token;
        private String nome;

        public String getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        public String getNome() {
            return nome;
        }
    }
}
