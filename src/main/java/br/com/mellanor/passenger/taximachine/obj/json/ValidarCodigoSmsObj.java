/*
 * Pairs a phone number with the SMS code the user typed, and holds the token the server returns
 * for them; the caller sets telefone and codigo, then reads response.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Código SMS digitado para um telefone e o token de validação que o servidor devolve (response.token).
 */
public class ValidarCodigoSmsObj extends DefaultObj {

    private String telefone;
    /**
     * Kept as text, so any leading zeros in the typed code survive.
     */
    private String codigo;
    /**
     * Has no setter here, so it stays null until a reply fills it; check it before calling
     * getToken.
     */
    private ValidarCodigoSmsJson response;

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public ValidarCodigoSmsJson getResponse() {
        return response;
    }

    public static class ValidarCodigoSmsJson implements Serializable {
        /**
         * Null when the reply carries no token field.
         */
        private String token;

        public String getToken() {
            return token;
        }
    }
}
