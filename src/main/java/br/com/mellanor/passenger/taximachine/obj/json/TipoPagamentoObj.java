package br.com.mellanor.passenger.taximachine.obj.json;

import java.io.Serializable;

/**
 * Tipo de pagamento aceito pela bandeira, com os descontos do app para ele.
 */
public class TipoPagamentoObj implements Serializable {

    private String tipo;
    private CategoriaObj.EstimativaPagamentoObj[] desconto_app;

    public String getTipo() {
        return tipo;
    }

    public boolean isTipo(String tipo) {
        return this.tipo != null && this.tipo.equals(tipo);
    }

    public CategoriaObj.EstimativaPagamentoObj[] getDesconto_app() {
        return desconto_app;
    }

    public void setDesconto_app(CategoriaObj.EstimativaPagamentoObj[] desconto_app) {
        this.desconto_app = desconto_app;
    }
}
