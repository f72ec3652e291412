package br.com.mellanor.passenger.taximachine.obj.json;

import java.io.Serializable;

/**
 * Pedido e resposta da corrida na hora; a resposta é a corrida criada, com o status e, no Pix, o código a pagar.
 */
public class SolicitarTaxiObj extends SolicitacaoBaseObj {

    private SolicitarTaxiJson response;

    public SolicitarTaxiJson getResponse() {
        return response;
    }

    /**
     * A corrida criada.
     */
    public static class SolicitarTaxiJson implements Serializable {
        /**
         * Null when the answer has no status; check it before reading status or the message.
         */
        private StatusSolicitacao statusSolicitacao;
        /**
         * Segundos até o código Pix expirar; null sem Pix.
         */
        private Long tempoExpiracao;
        private String codigoPixCopiaCola;
        /**
         * Float rather than float, so a missing value stays null instead of reading as 0.
         */
        private Float valorPix;

        public StatusSolicitacao getStatusSolicitacao() {
            return statusSolicitacao;
        }

        public Long getTempoExpiracao() {
            return tempoExpiracao;
        }

        public String getCodigoPixCopiaCola() {
            return codigoPixCopiaCola;
        }

        public Float getValorPix() {
            return valorPix;
        }
    }

    /**
     * Status da corrida (StatusSolicitacaoEnum) e a mensagem que o passageiro vê.
     */
    public static class StatusSolicitacao implements Serializable {
        private String status;
        /**
         * Holds the text shown to the passenger. The field name is used as it stands.
         */
        private String mensagem_clienteCorreta;

        public String getStatus() {
            return status;
        }

        public String getMensagem_clienteCorreta() {
            return mensagem_clienteCorreta;
        }
    }
}
