/*
 * Holds the request for per-category fare estimates and the reply to it. The caller fills the
 * pickup point, the stops, the enabled filters, an optional scheduling date and time and the
 * coupon choice, sends it, then reads response, which has no setter. The reply bundles categories,
 * payment types, selectable filters, voucher rules, coupon and cashback data, distance and time
 * estimates, and the price breakdown in the same SolicitacaoValorDetalhe form the ride history
 * uses.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

/**
 * Resposta da estimativa por categoria: categorias com preços, tipos de pagamento, filtros e regras de voucher.
 */
public class EstimativasCategoriasObj extends DefaultObj {

    /**
     * Pickup coordinates travel as strings, so the caller decides their formatting; nothing here
     * checks that they parse as numbers.
     */
    private String clienteId;
    private String latPartida;
    private String lngPartida;
    /**
     * Paradas; a última é o destino.
     */
    private LinkedList<EnderecoObj> latlngParadas;
    /**
     * Id do filtro -> ligado.
     */
    private Map<String, Boolean> filtrosSolicitacao;
    /**
     * Data e hora do agendamento; null na corrida imediata.
     */
    private String data;
    /**
     * Set together with data; this class does not check that both or neither are filled.
     */
    private String hora;
    private String cupomDescontoId;
    /**
     * Primitive, so unless the caller sets it true the request does not ask to turn off the
     * automatic coupon.
     */
    private boolean desabilitarCupomAutomatico;
    /**
     * No setter; a new object holds null here until a reply fills it, so callers check before
     * reading.
     */
    private EstimativasCategoriasJson response;

    public String getClienteId() {
        return clienteId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public String getLatPartida() {
        return latPartida;
    }

    public void setLatPartida(String latPartida) {
        this.latPartida = latPartida;
    }

    public String getLngPartida() {
        return lngPartida;
    }

    public void setLngPartida(String lngPartida) {
        this.lngPartida = lngPartida;
    }

    public LinkedList<EnderecoObj> getLatlngParadas() {
        return latlngParadas;
    }

    public void setLatlngParadas(LinkedList<EnderecoObj> latlngParadas) {
        this.latlngParadas = latlngParadas;
    }

    public Map<String, Boolean> getFiltrosSolicitacao() {
        return filtrosSolicitacao;
    }

    public void setFiltrosSolicitacao(Map<String, Boolean> filtrosSolicitacao) {
        this.filtrosSolicitacao = filtrosSolicitacao;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getCupomDescontoId() {
        return cupomDescontoId;
    }

    public void setCupomDescontoId(String cupomDescontoId) {
        this.cupomDescontoId = cupomDescontoId;
    }

    public boolean isDesabilitarCupomAutomatico() {
        return desabilitarCupomAutomatico;
    }

    public void setDesabilitarCupomAutomatico(boolean desabilitarCupomAutomatico) {
        this.desabilitarCupomAutomatico = desabilitarCupomAutomatico;
    }

    public EstimativasCategoriasJson getResponse() {
        return response;
    }

    /**
     * O conteúdo da resposta; as flags são primitivas, então nunca chegam null a quem as desembrulha.
     */
    public static class EstimativasCategoriasJson implements Serializable {
        /**
         * Each array is null when not filled, so check before iterating.
         */
        private TipoPagamentoObj[] tiposPagamento;
        private CategoriaObj[] categorias;
        private FiltroSolicitacao[] filtrosSolicitacao;
        private boolean numeroVoucherObrigatorio;
        private boolean exibeSerieVoucher;
        private boolean serieVoucherObrigatoria;
        private boolean apenasEticket;
        private boolean exibirEstimativaCorrida;
        private boolean estimativaPrefixadaApp;
        /**
         * Boxed Float, unlike the flags, so it can be null; unboxing it, as in float s =
         * getSaldoCreditosMpay(), then throws NullPointerException. The same holds for
         * qtdCuponsDisponiveis, estimativaId and valorPendente.
         */
        private Float saldoCreditosMpay;
        private boolean exibirMensagemDinamicaAtiva;
        /**
         * Reuses the coupon-redemption reply type, so an automatic coupon is read with the same
         * getters as a redeemed one.
         */
        private ResgatarCupomObj.ResgatarCupomJson cupomAutomatico;
        /**
         * Separate from the request field of the same name; this is the value the reply carries
         * back.
         */
        private String cupomDescontoId;
        private Integer qtdCuponsDisponiveis;
        private boolean selecionarDescontoAutomaticamente;
        private Cashback cashback;
        /**
         * Km and minutes arrive as text; any arithmetic on them needs parsing and a guard for null
         * or malformed values.
         */
        private String estimativaKm;
        private String estimativaMinutos;
        /**
         * Same type as the history's breakdown, so one piece of code can itemise the fare parts of
         * an estimate and of a finished ride.
         */
        private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
        private Integer estimativaId;
        private Float valorPendente;
        private String siglaMoeda;
        /**
         * Rota codificada (polyline do Google); vazia sem rota.
         */
        private String rotaPolyline;
        private boolean permitirReestimativaOpcionalComRetorno;
        /**
         * Primitive int, so a value never assigned reads as 0 minutes.
         */
        private int antecedenciaMinutosAgendamento;
        private boolean permiteAgendamentoApp;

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

        /**
         * Uses a get prefix on a boolean, as does getPermiteAgendamentoApp; code that finds
         * boolean getters by the is prefix misses these two.
         */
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

        public ResgatarCupomObj.ResgatarCupomJson getCupomAutomatico() {
            return cupomAutomatico;
        }

        public String getCupomDescontoId() {
            return cupomDescontoId;
        }

        public Integer getQtdCuponsDisponiveis() {
            return qtdCuponsDisponiveis;
        }

        public boolean isSelecionarDescontoAutomaticamente() {
            return selecionarDescontoAutomaticamente;
        }

        public Cashback getCashback() {
            return cashback;
        }

        public String getEstimativaKm() {
            return estimativaKm;
        }

        public String getEstimativaMinutos() {
            return estimativaMinutos;
        }

        public EstimativaCorridaObj.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
            return solicitacaoValorDetalhes;
        }

        public Integer getEstimativaId() {
            return estimativaId;
        }

        public Float getValorPendente() {
            return valorPendente;
        }

        public String getSiglaMoeda() {
            return siglaMoeda;
        }

        public String getRotaPolyline() {
            return rotaPolyline;
        }

        public boolean isPermitirReestimativaOpcionalComRetorno() {
            return permitirReestimativaOpcionalComRetorno;
        }

        public int getAntecedenciaMinutosAgendamento() {
            return antecedenciaMinutosAgendamento;
        }

        public boolean getPermiteAgendamentoApp() {
            return permiteAgendamentoApp;
        }
    }

    /**
     * Filtro que o passageiro pode ligar na solicitação (por exemplo, ar-condicionado).
     */
    public static class FiltroSolicitacao implements Serializable {
        /**
         * id is the key for the request's filtrosSolicitacao map; nome is the label.
         */
        private String id;
        private String nome;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }
    }

    /**
     * Cashback da estimativa: um percentual ou um valor fixo creditado na carteira.
     */
    public static class Cashback implements Serializable {
        /**
         * Both amounts are nullable Floats and no flag marks which one applies, so a reader checks
         * which is non-null, for example percentualCashback 10 with valorCashback null.
         */
        private String id;
        private Float percentualCashback;
        private Float valorCashback;

        public String getId() {
            return id;
        }

        public Float getPercentualCashback() {
            return percentualCashback;
        }

        public Float getValorCashback() {
            return valorCashback;
        }
    }
}
