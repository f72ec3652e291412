package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resposta dos detalhes da corrida em andamento; a última recebida fica guardada em memória para o cartão da corrida.
 */
public class DetalhesCorridaClienteObj extends DefaultObj {

    private static DetalhesCorridaClienteJson staticResponse;

    private DetalhesCorridaClienteJson response;

    public DetalhesCorridaClienteJson getResponse() {
        return response;
    }

    /**
     * Os últimos detalhes recebidos; null antes da primeira resposta.
     */
    public static DetalhesCorridaClienteJson getStaticResponse() {
        return staticResponse;
    }

    public static void setStaticResponse(DetalhesCorridaClienteJson response) {
        staticResponse = response;
    }

    /**
     * Os detalhes da corrida.
     */
    public static class DetalhesCorridaClienteJson implements Serializable {
        /**
         * Segundos até o condutor chegar ao passageiro, em texto.
         */
        private String estimativa_segundos_passageiro;

        public String getEstimativa_segundos_passageiro() {
            return estimativa_segundos_passageiro;
        }
    }
}
