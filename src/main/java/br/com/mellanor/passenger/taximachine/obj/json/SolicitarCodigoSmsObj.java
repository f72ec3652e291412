/*
 * Carries the phone number that should get an SMS code and, in response, the server's flag saying
 * whether the code was sent; callers set only telefone.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido de código SMS para um telefone e a resposta do servidor (response.enviado).
 */
public class SolicitarCodigoSmsObj extends DefaultObj {

    private String telefone;
    /**
     * Has no setter here, so it stays null until a reply fills it; check it before calling
     * isEnviado.
     */
    private SolicitarCodigoSmsJson response;

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public SolicitarCodigoSmsJson getResponse() {
        return response;
    }

    public static class SolicitarCodigoSmsJson implements Serializable {
        /**
         * A primitive boolean, so it reads false both when the server reports no send and when the
         * reply leaves the flag out.
         */
        private boolean enviado;

        public boolean isEnviado() {
            return enviado;
        }
    }
}
