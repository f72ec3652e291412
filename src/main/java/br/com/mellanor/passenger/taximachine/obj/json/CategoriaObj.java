package br.com.mellanor.passenger.taximachine.obj.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Categoria de veículo da bandeira, com as estimativas de preço por tipo de pagamento.
 */
public class CategoriaObj implements Serializable {

    private String id;
    private String nome;
    private String descricao;
    private String descricaoLonga;
    private String urlIcone;
    /**
     * A String, not a number; callers must parse it.
     */
    private String maximoPassageiros;
    /**
     * "default" é palavra reservada do Java.
     */
    @SerializedName("default")
    private boolean padrao;
    /**
     * Tipo de pagamento (TipoPagamentoObj.getTipo()) -> estimativas, uma por desconto; a primeira é o desconto automático.
     */
    private HashMap<String, EstimativaPagamentoObj[]> estimativaPagamentos;
    /**
     * Valor da corrida sem desconto.
     */
    private Float estimativaOriginal;
    /**
     * Absent in the JSON, these booleans stay false (Gson keeps the field default).
     */
    private boolean permitirCashback;
    private boolean permitirSolicitacaoImediata;
    private boolean permitirSolicitacaoProgramada;
    private boolean dinamicaAreaAtiva;

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDescricaoLonga() {
        return descricaoLonga;
    }

    public String getUrlIcone() {
        return urlIcone;
    }

    public String getMaximoPassageiros() {
        return maximoPassageiros;
    }

    public boolean isDefault() {
        return padrao;
    }

    public HashMap<String, EstimativaPagamentoObj[]> getEstimativaPagamentos() {
        return estimativaPagamentos;
    }

    public void setEstimativaPagamentos(HashMap<String, EstimativaPagamentoObj[]> estimativaPagamentos) {
        this.estimativaPagamentos = estimativaPagamentos;
    }

    /**
     * Null when there is no map at all or no entry for tipoPagamento.
     */
    public EstimativaPagamentoObj[] getEstimativaPagamentos(String tipoPagamento) {
        return estimativaPagamentos == null ? null : estimativaPagamentos.get(tipoPagamento);
    }

    public Float getEstimativaOriginal() {
        return estimativaOriginal;
    }

    public void setEstimativaOriginal(Float estimativaOriginal) {
        this.estimativaOriginal = estimativaOriginal;
    }

    public boolean getPermitirCashback() {
        return permitirCashback;
    }

    public boolean isPermitirSolicitacaoImediata() {
        return permitirSolicitacaoImediata;
    }

    public boolean isPermitirSolicitacaoProgramada() {
        return permitirSolicitacaoProgramada;
    }

    public boolean isDinamicaAreaAtiva() {
        return dinamicaAreaAtiva;
    }

    public void setDinamicaAreaAtiva(boolean dinamicaAreaAtiva) {
        this.dinamicaAreaAtiva = dinamicaAreaAtiva;
    }

    /**
     * Valor estimado para o tipo de pagamento com o percentual de desconto dado; null se nenhuma estimativa tem esse percentual.
     */
    public Float getValorEstimativaPagamento(String tipoPagamento, Float percDesconto) {
        // Never falls back to estimativaOriginal.
        return getValorEstimativaPagamento(tipoPagamento, percDesconto, false);
    }

    /**
     * Como a forma de dois argumentos; com usarOriginalSeNaoEncontrar, sem estimativa com o percentual devolve a estimativa original.
     */
    public Float getValorEstimativaPagamento(String tipoPagamento, Float percDesconto, boolean usarOriginalSeNaoEncontrar) {
        EstimativaPagamentoObj[] estimativas = getEstimativaPagamentos(tipoPagamento);
        if (estimativas != null) {
            // A null percDesconto matches estimates whose discount is null or 0, since both read
            // as 0.
            float perc = percDesconto == null ? 0f : percDesconto;
            for (EstimativaPagamentoObj estimativa : estimativas) {
                // Exact float equality: a server 10 matches a passed 10f, but a computed 9.9999f
                // does not.
                if (estimativa.getPercDescontoOuZero() == perc) {
                    return estimativa.getValorEstimativa();
                }
            }
        }
        // Also reached when tipoPagamento has no estimates.
        return usarOriginalSeNaoEncontrar ? estimativaOriginal : null;
    }

    /**
     * Valor estimado com o maior desconto do tipo de pagamento; null sem estimativa.
     */
    public Float getValorEstimativaMaiorDesconto(String tipoPagamento) {
        EstimativaPagamentoObj[] estimativas = getEstimativaPagamentos(tipoPagamento);
        if (estimativas == null) return null;

        EstimativaPagamentoObj maior = null;
        for (EstimativaPagamentoObj estimativa : estimativas) {
            // Estimates without a value are skipped, so the result is never null while any
            // estimate has a value.
            if (estimativa.getValorEstimativa() == null) continue;
            // Strict >, so on a tie the first in array order wins: [0%: 50, 10%: 45, 10%: 44]
            // gives 45.
            if (maior == null || estimativa.getPercDescontoOuZero() > maior.getPercDescontoOuZero()) {
                maior = estimativa;
            }
        }
        return maior == null ? null : maior.getValorEstimativa();
    }

    /**
     * Estimativa de preço de uma categoria para um tipo de pagamento e um percentual de desconto.
     */
    public static class EstimativaPagamentoObj implements Serializable {
        private Float valorEstimativa;
        private Float percDesconto;
        /**
         * Absent in the JSON reads as 0.
         */
        private int qtdMotoristas;

        public Float getValorEstimativa() {
            return valorEstimativa;
        }

        public Float getPercDesconto() {
            return percDesconto;
        }

        /**
         * Motoristas disponíveis com este desconto.
         */
        public int getQtdMotoristas() {
            return qtdMotoristas;
        }

        /**
         * Private, yet used by CategoriaObj, which Java allows for a nested class; null reads as
         * 0.
         */
        private float getPercDescontoOuZero() {
            return percDesconto == null ? 0f : percDesconto;
        }
    }
}
