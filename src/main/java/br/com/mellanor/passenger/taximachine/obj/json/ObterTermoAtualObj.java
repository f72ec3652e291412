/*
 * Asks for the terms of use and privacy policy in force: the caller sets bandeira_id and
 * cliente_id, and the reply fills response with an id and both texts. response and the fields of
 * TermoAtualJson have no setters, so they are filled only from outside this code, by reflection or
 * deserialization, and stay null when the reply omits them.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta dos termos de uso e da política de privacidade em vigor para a bandeira.
 */
public class ObterTermoAtualObj extends DefaultObj {

    /**
     * Fixed version id for Java serialization; TermoAtualJson keeps its own for the same reason.
     */
    private static final long serialVersionUID = 1L;

    private String bandeira_id;
    private String cliente_id;
    private TermoAtualJson response;

    public String getBandeira_id() {
        return bandeira_id;
    }

    public void setBandeira_id(String bandeira_id) {
        this.bandeira_id = bandeira_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public TermoAtualJson getResponse() {
        return response;
    }

    public static class TermoAtualJson implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String termoUso;
        private String politicaPrivacidade;

        public String getId() {
            return id;
        }

        public String getTermoUso() {
            return termoUso;
        }

        public String getPoliticaPrivacidade() {
            return politicaPrivacidade;
        }
    }
}
