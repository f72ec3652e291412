package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resposta da estimativa por categoria: categorias com preços, tipos de pagamento, filtros e regras de voucher.
 */
public class EstimativasCategoriasObj extends DefaultObj {

    private EstimativasCategoriasJson response;

    public EstimativasCategoriasJson getResponse() {
        return response;
    }

    /**
     * O conteúdo da resposta; as flags são primitivas, então nunca chegam null a quem as desembrulha.
     */
    public static class EstimativasCategoriasJson implements Serializable {
        private TipoPagamentoObj[] tiposPagamento;
        private CategoriaObj[] categorias;
        private FiltroSolicitacao[] filtrosSolicitacao;
        private boolean numeroVoucherObrigatorio;
        private boolean exibeSerieVoucher;
        private boolean serieVoucherObrigatoria;
        private boolean apenasEticket;
        private boolean exibirEstimativaCorrida;
        private boolean estimativaPrefixadaApp;
        private Float saldoCreditosMpay;
        private boolean exibirMensagemDinamicaAtiva;

        public TipoPagamentoObj[] getTiposPagamento() {
            return tiposPagamento;
        }

        public CategoriaObj[] getCategorias() {
            return categorias;
        }

        public FiltroSolicitacao[] getFiltrosSolicitacao() {
            return filtrosSolicitacao;
        }

        public boolean isNumeroVoucherObrigatorio() {
            return numeroVoucherObrigatorio;
        }

        public boolean getExibeSerieVoucher() {
            return exibeSerieVoucher;
        }

        public boolean isSerieVoucherObrigatoria() {
            return serieVoucherObrigatoria;
        }

        public boolean isApenasEticket() {
            return apenasEticket;
        }

        public boolean isExibirEstimativaCorrida() {
            return exibirEstimativaCorrida;
        }

        public boolean isEstimativaPrefixadaApp() {
            return estimativaPrefixadaApp;
        }

        public Float getSaldoCreditosMpay() {
            return saldoCreditosMpay;
        }

        public boolean isExibirMensagemDinamicaAtiva() {
            return exibirMensagemDinamicaAtiva;
        }
    }

    /**
     * Filtro que o passageiro pode ligar na solicitação (por exemplo, ar-condicionado).
     */
    public static class FiltroSolicitacao implements Serializable {
        private String id;
        private String nome;
    }
}
