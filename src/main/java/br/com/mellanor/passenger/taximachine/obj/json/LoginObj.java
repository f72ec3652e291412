/*
 * Sends the passenger's sign-in data and receives the result. The caller fills user_id, login,
 * versao and the credential fields that go with tipoLogin; after the call getResponse gives the
 * customer data. response has no setter and is filled only from outside this code, while
 * slResponse has a setter, so other code can attach a session-login result to the same object.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta do login do passageiro: as credenciais enviadas e os dados do cliente em
 * response.
 */
public class LoginObj extends DefaultObj {

    /**
     * Fixed version id for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private String user_id;
    private String login;
    private String senha;
    /**
     * Um só campo para o token do Facebook: setFb_access_token grava e getFbAccessToken lê.
     */
    private String fb_access_token;
    private String googleAccessToken;
    /**
     * Free text; no value is checked or restricted here.
     */
    private String tipoLogin;
    private String smsCode;
    /**
     * Sent alongside smsCode; both stay null unless the caller sets them.
     */
    private String txmSmsToken;
    private String versao;
    /**
     * Null until a reply has been read into this object.
     */
    private LoginJson response;
    /**
     * Unlike response, settable through setSlResponse, so code outside this class can store the
     * session-login result here.
     */
    private ShadowLoginObj slResponse;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getFbAccessToken() {
        return fb_access_token;
    }

    public void setFb_access_token(String fb_access_token) {
        this.fb_access_token = fb_access_token;
    }

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    public String getTipoLogin() {
        return tipoLogin;
    }

    public void setTipoLogin(String tipoLogin) {
        this.tipoLogin = tipoLogin;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getTxmSmsToken() {
        return txmSmsToken;
    }

    public void setTxmSmsToken(String txmSmsToken) {
        this.txmSmsToken = txmSmsToken;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public LoginJson getResponse() {
        return response;
    }

    public ShadowLoginObj getSlResponse() {
        return slResponse;
    }

    public void setSlResponse(ShadowLoginObj slResponse) {
        this.slResponse = slResponse;
    }

    /**
     * Bandeira do cliente; agregadora "0" indica uma bandeira que não é agregadora.
     */
    public static class Bandeira implements Serializable {
        private static final long serialVersionUID = 1L;

        private String agregadora;

        public String getAgregadora() {
            return agregadora;
        }
    }
}
