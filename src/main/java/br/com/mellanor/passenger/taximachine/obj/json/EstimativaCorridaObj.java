package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Estimativa de uma corrida; o pedido leva os ids dos detalhes de valor (pendências) que a estimativa trouxe.
 */
public class EstimativaCorridaObj extends DefaultObj {

    /**
     * Um detalhe da precificação da corrida: uma parte do valor (bandeirada, km, minutos...).
     */
    public static class SolicitacaoValorDetalhe implements Serializable {
        private String id;
        private String descricao;
        /**
         * This value is boxed and can be null; unboxing a null into a double throws
         * NullPointerException.
         */
        private Double valor;

        public String getId() {
            return id;
        }

        public String getDescricao() {
            return descricao;
        }

        public Double getValor() {
            return valor;
        }
    }
}
