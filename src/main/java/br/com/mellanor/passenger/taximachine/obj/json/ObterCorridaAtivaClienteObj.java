package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resposta da corrida ativa do cliente: a corrida que ainda não terminou, ou null sem nenhuma.
 */
public class ObterCorridaAtivaClienteObj extends DefaultObj {

    private CorridaAtivaJson response;

    public CorridaAtivaJson getResponse() {
        return response;
    }

    public static class CorridaAtivaJson implements Serializable {
        private String id;
        private String status_solicitacao;

        public String getId() {
            return id;
        }

        public String getStatus_solicitacao() {
            return status_solicitacao;
        }
    }
}
