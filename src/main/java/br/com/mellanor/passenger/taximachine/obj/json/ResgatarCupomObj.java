package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido (o cupom escolhido) e resposta do resgate de um cupom de desconto.
 */
public class ResgatarCupomObj extends DefaultObj {

    /**
     * This is the coupon the passenger chose, sent in the request. The response has its own
     * cupomDescontoId in ResgatarCupomJson.
     */
    private String cupomDescontoId;
    private ResgatarCupomJson response;

    public String getCupomDescontoId() {
        return cupomDescontoId;
    }

    public void setCupomDescontoId(String cupomDescontoId) {
        this.cupomDescontoId = cupomDescontoId;
    }

    public ResgatarCupomJson getResponse() {
        return response;
    }

    /**
     * Um cupom resgatado; sem tipos de pagamento ele vale para qualquer um.
     */
    public static class ResgatarCupomJson implements Serializable {
        private String cupomDescontoId;
        private boolean automatico;
        private TipoPagamentoObj[] tipos_pagamento;

        public String getCupomDescontoId() {
            return cupomDescontoId;
        }

        public void setCupomDescontoId(String cupomDescontoId) {
            this.cupomDescontoId = cupomDescontoId;
        }

        /**
         * Se o cupom foi aplicado pelo servidor na estimativa, e não escolhido pelo passageiro.
         */
        public boolean isAutomatico() {
            return automatico;
        }

        public void setAutomatico(boolean automatico) {
            this.automatico = automatico;
        }

        public TipoPagamentoObj[] getTipos_pagamento() {
            return tipos_pagamento;
        }

        public int getQtdTiposPagamento() {
            // Null and empty arrays both count as 0 types.
            return tipos_pagamento == null ? 0 : tipos_pagamento.length;
        }

        /**
         * This returns true for any argument when the coupon has no payment types, including a
         * null argument. When types exist, tipoPagamento must not be null.
         */
        public boolean possuiTipoPagamento(TipoPagamentoObj tipoPagamento) {
            if (getQtdTiposPagamento() == 0) return true;
            for (TipoPagamentoObj tipo : tipos_pagamento) {
                // The first match returns; the order of the types makes no difference to the
                // result. A null element in the array throws.
                if (tipo.isTipo(tipoPagamento.getTipo())) return true;
            }
            return false;
        }
    }
}
