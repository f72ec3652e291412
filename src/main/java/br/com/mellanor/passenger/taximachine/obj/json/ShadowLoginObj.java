package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta do login de sessão: identidade, fluxo e senha vão; o token de sessão e sua
 * validade voltam.
 */
public class ShadowLoginObj extends DefaultObj {

    /**
     * This is fixed at 1 so earlier serialized copies stay readable.
     */
    private static final long serialVersionUID = 1L;

    private String identifier;
    private String flowId;
    private String password;
    /**
     * The session token and the session come only from the response, because neither has a setter.
     * Both are null until then.
     */
    private String sessionToken;
    private Session session;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Session getSession() {
        return session;
    }

    public static class Session implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Data ISO (yyyy-MM-dd...) em que o token expira.
         */
        private String expiresAt;

        /**
         * This is text; parse it before comparing with the current time. Expect null when there is
         * no session.
         */
        public String getExpiresAt() {
            return expiresAt;
        }
    }
}
