package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resposta da lista de cupons do passageiro.
 */
public class ListaCuponsObj extends DefaultObj {

    /**
     * No setter exists, so this stays null unless the response carries the list. Check it before
     * iterating.
     */
    private Cupom[] response;

    public Cupom[] getResponse() {
        return response;
    }

    /**
     * Um cupom do passageiro; sem tipos de pagamento ele vale para qualquer um.
     */
    public static class Cupom implements Serializable {
        private String id;
        private String nome;
        /**
         * This is a primitive float, so a coupon sent without a discount reads as 0.
         */
        private float percDesconto;
        /**
         * The array may be null or empty. Both mean the coupon has no payment-type restriction.
         */
        private TipoPagamentoObj[] tipos_pagamento;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public float getPercDesconto() {
            return percDesconto;
        }

        public TipoPagamentoObj[] getTipos_pagamento() {
            return tipos_pagamento;
        }
    }
}
