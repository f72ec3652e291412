/*
 * Fetches one page of the passenger's ride history. The caller sets user_id, cliente_id, the page
 * and whether only finished rides are wanted, then reads response as an array of rides. Each ride
 * carries status, both addresses, fare, cancellation charge and its payment status, payment type
 * with optional card info, wallet, discount, coupon and cashback amounts, and the fare breakdown.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta de uma página do histórico de corridas do passageiro.
 */
public class HistoricoCorridasFinalizadasObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    /**
     * Boxed Integer, so a request can go out with no page at all; how pages are numbered is not
     * set here.
     */
    private Integer pagina;
    /**
     * Primitive, so a new request asks for all rides, not only finished ones, until set true.
     */
    private boolean apenasFinalizadas;
    /**
     * Read only; null until a reply fills it, and a missing array and an empty one are separate
     * cases to handle.
     */
    private CorridaFinalizadaJson[] response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public Integer getPagina() {
        return pagina;
    }

    public void setPagina(Integer pagina) {
        this.pagina = pagina;
    }

    public boolean isApenasFinalizadas() {
        return apenasFinalizadas;
    }

    public void setApenasFinalizadas(boolean apenasFinalizadas) {
        this.apenasFinalizadas = apenasFinalizadas;
    }

    public CorridaFinalizadaJson[] getResponse() {
        return response;
    }

    /**
     * Uma corrida do histórico.
     */
    public static class CorridaFinalizadaJson implements Serializable {
        private String id;
        private String data_hora_solicitacao;
        private String status_solicitacao;
        private String endereco_partida;
        private String endereco_destino;
        /**
         * Money values are boxed Doubles and may be null; unboxing a null, as in double v =
         * getValor_corrida(), throws NullPointerException. valorCarteiraCreditos is the one amount
         * kept as text.
         */
        private Double valor_corrida;
        private Double valorCancelamento;
        private String statusPagamentoCancelamento;
        private String tipo_pagamento;
        /**
         * Holds only brand and last digits, so a card line can be shown without the full number.
         */
        private CartaoInfo cartaoInfo;
        private String valorCarteiraCreditos;
        private Double valor_desconto;
        private Double valor_cupom;
        private Double valorCashback;
        /**
         * Shares SolicitacaoValorDetalhe with the estimate reply, so the same display code can
         * itemise a past fare.
         */
        private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;

        public String getId() {
            return id;
        }

        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }

        public String getStatus_solicitacao() {
            return status_solicitacao;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getEndereco_destino() {
            return endereco_destino;
        }

        public Double getValor_corrida() {
            return valor_corrida;
        }

        public Double getValorCancelamento() {
            return valorCancelamento;
        }

        public String getStatusPagamentoCancelamento() {
            return statusPagamentoCancelamento;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public CartaoInfo getCartaoInfo() {
            return cartaoInfo;
        }

        /**
         * Valor pago com a carteira de créditos, em texto; vazio quando a carteira não foi usada.
         */
        public String getValorCarteiraCreditos() {
            return valorCarteiraCreditos;
        }

        public Double getValor_desconto() {
            return valor_desconto;
        }

        public Double getValor_cupom() {
            return valor_cupom;
        }

        public Double getValorCashback() {
            return valorCashback;
        }

        public EstimativaCorridaObj.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
            return solicitacaoValorDetalhes;
        }
    }

    /**
     * Cartão do app usado na corrida.
     */
    public static class CartaoInfo implements Serializable {
        private String operadora;
        /**
         * Kept as text so leading zeros survive: "0421" stays four characters, while an int would
         * hold 421.
         */
        private String ultimosDigitos;

        public String getOperadora() {
            return operadora;
        }

        public String getUltimosDigitos() {
            return ultimosDigitos;
        }
    }
}
