package br.com.mellanor.passenger.taximachine.obj.json;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;

import java.io.Serializable;
import java.util.Objects;

/**
 * Tipo de pagamento aceito pela bandeira, com os descontos do app para ele.
 */
public class TipoPagamentoObj implements Serializable {

    private String id;
    private String tipo;
    private String nome;
    private String urlIcone;
    private boolean permitirPagamentoCreditos;
    private boolean permitirCashback;
    private CategoriaObj.EstimativaPagamentoObj[] desconto_app;

    public String getId() {
        return id;
    }

    public String getTipo() {
        return tipo;
    }

    public boolean isTipo(String tipo) {
        // A null tipo never matches, so isTipo(null) is false even when tipo is null.
        return this.tipo != null && this.tipo.equals(tipo);
    }

    public String getNome() {
        return nome;
    }

    public String getUrlIcone() {
        return urlIcone;
    }

    public boolean isPermitirPagamentoCreditos() {
        return permitirPagamentoCreditos;
    }

    public boolean isPermitirCashback() {
        return permitirCashback;
    }

    public CategoriaObj.EstimativaPagamentoObj[] getDesconto_app() {
        return desconto_app;
    }

    public void setDesconto_app(CategoriaObj.EstimativaPagamentoObj[] desconto_app) {
        this.desconto_app = desconto_app;
    }

    /**
     * Se algum desconto do app para este tipo tem percentual maior que zero.
     */
    public boolean hasDesconto() {
        // No discount list means no discount.
        if (desconto_app == null) return false;
        for (CategoriaObj.EstimativaPagamentoObj desconto : desconto_app) {
            // A null percentage is skipped, and 0 does not count; only a value above zero returns
            // true.
            if (desconto.getPercDesconto() != null && desconto.getPercDesconto() > 0) return true;
        }
        return false;
    }

    /**
     * O nome do pagamento com o saldo da carteira somado a ele.
     */
    public static String formatarPagamentoComSaldo(Context context, String nomePagamento) {
        // Appends the wallet label to the given name, e.g. "Pix" becomes "Pix + " followed by
        // R.string.carteira.
        return nomePagamento + " + " + context.getString(R.string.carteira);
    }

    /**
     * Dois tipos são o mesmo quando têm o mesmo id e o mesmo tipo; os descontos mudam a cada estimativa.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TipoPagamentoObj)) return false;
        TipoPagamentoObj outro = (TipoPagamentoObj) o;
        // nome, urlIcone, the flags and the discounts are ignored, so two objects with different
        // discounts are still equal.
        return Objects.equals(id, outro.id) && Objects.equals(tipo, outro.tipo);
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals (id, tipo), or hash-based collections break.
        return Objects.hash(id, tipo);
    }
}
