package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta das mensagens da corrida: a lista e o envio de uma mensagem do passageiro respondem as mensagens
 * da corrida, da mais antiga à mais nova; a marcação das do condutor como lidas só traz success.
 */
public class MensagensCorridaObj extends DefaultObj {

    private String solicitacaoId;
    /**
     * Only posting a message uses this. The list and mark-as-read requests leave it null.
     */
    private String mensagem;
    private Mensagem[] response;

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Mensagem[] getResponse() {
        return response;
    }

    /**
     * Uma mensagem da corrida, do condutor ou do passageiro.
     */
    public static class Mensagem implements Serializable {
        private String texto;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        private String data_hora;
        /**
         * "C" condutor, "P" passageiro.
         */
        private String remetente;

        public String getTexto() {
            return texto;
        }

        public String getData_hora() {
            return data_hora;
        }

        /**
         * Only an exact "P" returns true. Null, lowercase "p" or any other sender returns false.
         */
        public boolean isDoPassageiro() {
            return "P".equals(remetente);
        }
    }
}
