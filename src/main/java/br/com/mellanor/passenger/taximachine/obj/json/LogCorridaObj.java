/*
 * Carries one ride's log to the server: the caller fills the user and customer ids, the ride
 * request id, the log text and a text for the error met while getting the log. Every field is a
 * plain string with a getter and setter and no checks, so null or empty values pass through
 * exactly as set.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido de envio do log de uma corrida ao servidor; a resposta só traz success.
 */
public class LogCorridaObj extends DefaultObj {

    private String userId;
    private String clienteId;
    private String solicitacaoId;
    private String logCorrida;
    private String erroObtencaoLog;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClienteId() {
        return clienteId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getLogCorrida() {
        return logCorrida;
    }

    public void setLogCorrida(String logCorrida) {
        this.logCorrida = logCorrida;
    }

    public String getErroObtencaoLog() {
        return erroObtencaoLog;
    }

    public void setErroObtencaoLog(String erroObtencaoLog) {
        this.erroObtencaoLog = erroObtencaoLog;
    }
}
