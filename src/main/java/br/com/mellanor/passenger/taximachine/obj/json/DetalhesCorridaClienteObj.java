package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import java.io.Serializable;
import java.util.List;

/**
 * Resposta dos detalhes da corrida em andamento; a última recebida fica guardada em memória para o cartão da corrida.
 */
public class DetalhesCorridaClienteObj extends DefaultObj {

    /**
     * This field is static, so one value is shared by every instance in the process. It is
     * separate from each instance's response field.
     */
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

    /**
     * Passing null clears the stored details, and getStaticResponse returns null again.
     */
    public static void setStaticResponse(DetalhesCorridaClienteJson response) {
        staticResponse = response;
    }

    /**
     * Os detalhes da corrida: status, condutor, registro, mensagens não lidas e o percurso.
     */
    public static class DetalhesCorridaClienteJson implements Serializable {
        private String solicitacao_id;
        private SolicitarTaxiObj.SolicitarTaxiJson solicitacao;
        private SolicitacaoSetupObj.Taxista taxista;
        private SolicitacaoSetupObj.RegistroCorrida registroCorrida;
        /**
         * This is a primitive, so it is 0 when the reply leaves it out.
         */
        private int naoLidas;
        private boolean ligacaoViaIntegracao;
        /**
         * Segundos até o condutor chegar ao passageiro, em texto.
         */
        private String estimativa_segundos_passageiro;
        /**
         * Partida, paradas e destino, nessa ordem.
         */
        private List<EnderecoObj> percurso;

        public String getSolicitacao_id() {
            return solicitacao_id;
        }

        public SolicitarTaxiObj.SolicitarTaxiJson getSolicitacao() {
            return solicitacao;
        }

        public SolicitacaoSetupObj.Taxista getTaxista() {
            return taxista;
        }

        public SolicitacaoSetupObj.RegistroCorrida getRegistroCorrida() {
            return registroCorrida;
        }

        public int getNaoLidas() {
            return naoLidas;
        }

        public boolean isLigacaoViaIntegracao() {
            return ligacaoViaIntegracao;
        }

        /**
         * The value is text, not a number, so callers must parse it and handle null or non-numeric
         * content.
         */
        public String getEstimativa_segundos_passageiro() {
            return estimativa_segundos_passageiro;
        }

        public List<EnderecoObj> getPercurso() {
            return percurso;
        }

        /**
         * This keeps the given list itself, not a copy, so later changes to that list show through
         * getPercurso.
         */
        public void setPercurso(List<EnderecoObj> percurso) {
            this.percurso = percurso;
        }
    }
}
