/*
 * Exchanges one passenger credential for an identityLogin value: a password, a Facebook token, a
 * Google token or an SMS token. The caller sets the credential it has, leaves the rest unset,
 * sends the object and reads response.getIdentityLogin(); nothing in this class limits it to one
 * credential.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta da identidade do passageiro: uma credencial vai, o identityLogin volta.
 */
public class IdentityLoginObj extends DefaultObj {

    /**
     * This class and the nested reply both pin serialVersionUID at 1, so Java serialization will
     * not reject an older stream after the fields change; keep such changes compatible or update
     * the value.
     */
    private static final long serialVersionUID = 1L;

    private String senha;
    private String fbAccessToken;
    private String googleAccessToken;
    private String smsTxmToken;
    private IdentityLoginJson response;

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    public String getSmsTxmToken() {
        return smsTxmToken;
    }

    public void setSmsTxmToken(String smsTxmToken) {
        this.smsTxmToken = smsTxmToken;
    }

    public IdentityLoginJson getResponse() {
        return response;
    }

    public static class IdentityLoginJson implements Serializable {
        private static final long serialVersionUID = 1L;

        private String identityLogin;

        public String getIdentityLogin() {
            return identityLogin;
        }
    }
}
