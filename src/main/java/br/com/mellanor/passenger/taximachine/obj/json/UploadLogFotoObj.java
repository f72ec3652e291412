package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido que guarda no servidor de logs uma foto em que a checagem não achou rosto, marcada com um UUID.
 */
public class UploadLogFotoObj extends DefaultObj {

    private String userId;
    private String uuid;
    /**
     * The array is stored and returned as is, not copied. Changing it after setFotoPassageiro
     * changes what is sent.
     */
    private byte[] fotoPassageiro;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public byte[] getFotoPassageiro() {
        return fotoPassageiro;
    }

    public void setFotoPassageiro(byte[] fotoPassageiro) {
        this.fotoPassageiro = fotoPassageiro;
    }
}
