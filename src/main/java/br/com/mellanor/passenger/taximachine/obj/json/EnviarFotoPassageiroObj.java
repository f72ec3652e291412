package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta do envio da foto de perfil do passageiro (JPEG); a resposta traz a URL da foto salva.
 */
public class EnviarFotoPassageiroObj extends DefaultObj {

    private String userId;
    private byte[] fotoPassageiro;
    private EnviarFotoPassageiroJson response;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public byte[] getFotoPassageiro() {
        return fotoPassageiro;
    }

    /**
     * This keeps the caller's array, not a copy, and the getter returns that same array. Changing
     * it after this call changes the bytes this object holds.
     */
    public void setFotoPassageiro(byte[] fotoPassageiro) {
        this.fotoPassageiro = fotoPassageiro;
    }

    public EnviarFotoPassageiroJson getResponse() {
        return response;
    }

    /**
     * O conteúdo da resposta.
     */
    public static class EnviarFotoPassageiroJson implements Serializable {
        private String fotoPassageiroUrl;

        public String getFotoPassageiroUrl() {
            return fotoPassageiroUrl;
        }
    }
}
