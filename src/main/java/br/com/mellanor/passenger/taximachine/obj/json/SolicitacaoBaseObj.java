/*
 * Carries a ride request: user_id and versao describe the sender, and SolicitacaoObj holds the
 * ride itself, from passenger and filters through pickup, destination and stops to payment and the
 * fare estimate the passenger accepted. Every field has a plain getter and setter with no checks,
 * so the caller must fill what a request needs; anything left unset stays null, false or empty.
 * SolicitacaoObj is a non-static inner class, so each instance is bound to an enclosing
 * SolicitacaoBaseObj and is created with base.new SolicitacaoObj().
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Base dos pedidos de corrida (na hora e agendada): o aparelho, a versão do app e a solicitação.
 */
public class SolicitacaoBaseObj extends DefaultObj {

    /**
     * Plain text, null unless set.
     */
    private String user_id;
    /**
     * App version as text; nothing here compares or parses it.
     */
    private String versao;
    /**
     * Null until setSolicitacao is called; getSolicitacao returns the same instance, so changes
     * made to it after setting are seen by whatever reads this object.
     */
    private SolicitacaoObj solicitacao;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public SolicitacaoObj getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(SolicitacaoObj solicitacao) {
        this.solicitacao = solicitacao;
    }

    /**
     * A solicitação: partida, destino e paradas, pagamento e a estimativa aceita.
     */
    public class SolicitacaoObj implements Serializable {
        /**
         * Data do agendamento (yyyy-MM-dd); null na corrida imediata.
         */
        private String data;
        /**
         * Paired with data for a booking; its format is whatever the caller puts in, since nothing
         * here parses it.
         */
        private String hora;
        /**
         * Customer id for the ride, kept apart from user_id on the enclosing object.
         */
        private String cliente_id;
        /**
         * Name and phone of the passenger for this ride as text; no format is enforced here.
         */
        private String nome_passageiro;
        private String telefone_passageiro;
        /**
         * Free-text note and pickup reference, stored exactly as given.
         */
        private String observacao;
        private String referenciaPartida;
        /**
         * These three preferences are primitive booleans, so a request that never sets them
         * carries false, which cannot be told apart from an explicit no.
         */
        private boolean motorista_mulher;
        private boolean aceita_animais;
        private boolean aceita_encomendas;
        /**
         * Extra named filters mapped to on or off. The map reference is stored and returned as is,
         * so later edits to it by the caller also change this request; null when unset.
         */
        private Map<String, Boolean> filtros_solicitacao;
        /**
         * Condutor escolhido pelo passageiro, quando há.
         */
        private String taxista_id;
        /**
         * Pickup fields follow. All are text except the coordinates, which are Double wrappers, so
         * a missing position stays null instead of becoming 0, a real point at latitude 0,
         * longitude 0.
         */
        private String endereco_partida;
        private String apelido_endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String nome_cidade_partida;
        private String nome_uf_partida;
        /**
         * Unboxing a null coordinate into a double throws NullPointerException, so readers check
         * before doing arithmetic with it.
         */
        private Double lat_partida;
        private Double lng_partida;
        /**
         * Postal code of the pickup, kept as text so leading zeros survive.
         */
        private String cep_partida;
        /**
         * Recorded as given beside the pickup address; the destination has its own field of the
         * same kind.
         */
        private String endereco_partida_provider;
        /**
         * Destination fields mirror the pickup ones but have no complement or postal code.
         */
        private Double lat_desejado;
        private Double lng_desejado;
        private String endereco_desejado;
        private String apelido_endereco_desejado;
        private String bairro_desejado;
        private String nome_cidade_desejado;
        private String nome_uf_desejado;
        private String endereco_desejado_provider;
        /**
         * Paradas intermediárias, sem o destino.
         */
        private List<EnderecoObj> paradas;
        /**
         * Payment type as text; the ticket, voucher, card and wallet fields below sit beside it,
         * and nothing here keeps them consistent with one another.
         */
        private String tipo_pagamento;
        /**
         * Ticket and voucher flags default to false; pedido_via_voucher and the three voucher text
         * fields after it have separate setters, so the caller sets them together.
         */
        private boolean pedido_via_ticket;
        private boolean pedido_via_voucher;
        private String bandeira_voucher_pedido_id;
        private String serie_voucher_pedido;
        private String numero_voucher_pedido;
        /**
         * Card acceptance flags, both false unless set.
         */
        private boolean aceita_cartao_credito;
        private boolean aceita_cartao_debito;
        /**
         * Card id as text, null until set.
         */
        private String cc_id;
        /**
         * False unless set, so a request only asks to use the wallet when the caller says so.
         */
        private boolean utilizarCarteiraCreditos;
        /**
         * Valor estimado com o desconto escolhido.
         */
        private String estimativa_valor;
        /**
         * Valor estimado sem desconto.
         */
        private String estimativa_valor_integral;
        /**
         * Time and distance estimates travel as text, like both estimate values above, so the
         * caller formats them; nothing here parses or validates numbers.
         */
        private String estimativa_minutos;
        private String estimativa_km;
        /**
         * Array of ids, stored and returned by reference, null when unset.
         */
        private String[] solicitacao_pendencias_ids;
        /**
         * Category and estimate ids are Integer wrappers, so they stay null rather than 0 when the
         * request has no selection.
         */
        private Integer categoria_id;
        private Integer estimativa_id;
        /**
         * Null when unset. No code here derives estimativa_valor from this and
         * estimativa_valor_integral, so the caller sets all three to match.
         */
        private Float percDesconto;
        /**
         * Coupon and cashback ids as text, null when none is applied.
         */
        private String cupomDescontoId;
        private String cashbackId;

        public String getData() {
            return data;
        }

        /**
         * Accepts any string, including null; the format in the field comment is not checked here.
         */
        public void setData(String data) {
            this.data = data;
        }

        public String getHora() {
            return hora;
        }

        public void setHora(String hora) {
            this.hora = hora;
        }

        public String getCliente_id() {
            return cliente_id;
        }

        public void setCliente_id(String cliente_id) {
            this.cliente_id = cliente_id;
        }

        public String getNome_passageiro() {
            return nome_passageiro;
        }

        public void setNome_passageiro(String nome_passageiro) {
            this.nome_passageiro = nome_passageiro;
        }

        public String getTelefone_passageiro() {
            return telefone_passageiro;
        }

        public void setTelefone_passageiro(String telefone_passageiro) {
            this.telefone_passageiro = telefone_passageiro;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public String getReferenciaPartida() {
            return referenciaPartida;
        }

        public void setReferenciaPartida(String referenciaPartida) {
            this.referenciaPartida = referenciaPartida;
        }

        public boolean isMotorista_mulher() {
            return motorista_mulher;
        }

        public void setMotorista_mulher(boolean motorista_mulher) {
            this.motorista_mulher = motorista_mulher;
        }

        public boolean isAceita_animais() {
            return aceita_animais;
        }

        public void setAceita_animais(boolean aceita_animais) {
            this.aceita_animais = aceita_animais;
        }

        public boolean isAceita_encomendas() {
            return aceita_encomendas;
        }

        public void setAceita_encomendas(boolean aceita_encomendas) {
            this.aceita_encomendas = aceita_encomendas;
        }

        public Map<String, Boolean> getFiltros_solicitacao() {
            return filtros_solicitacao;
        }

        /**
         * Keeps the caller's map itself, not a copy.
         */
        public void setFiltros_solicitacao(Map<String, Boolean> filtros_solicitacao) {
            this.filtros_solicitacao = filtros_solicitacao;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getApelido_endereco_partida() {
            return apelido_endereco_partida;
        }

        public void setApelido_endereco_partida(String apelido_endereco_partida) {
            this.apelido_endereco_partida = apelido_endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        public String getNome_cidade_partida() {
            return nome_cidade_partida;
        }

        public void setNome_cidade_partida(String nome_cidade_partida) {
            this.nome_cidade_partida = nome_cidade_partida;
        }

        public String getNome_uf_partida() {
            return nome_uf_partida;
        }

        public void setNome_uf_partida(String nome_uf_partida) {
            this.nome_uf_partida = nome_uf_partida;
        }

        public Double getLat_partida() {
            return lat_partida;
        }

        public void setLat_partida(Double lat_partida) {
            this.lat_partida = lat_partida;
        }

        public Double getLng_partida() {
            return lng_partida;
        }

        public void setLng_partida(Double lng_partida) {
            this.lng_partida = lng_partida;
        }

        public String getCep_partida() {
            return cep_partida;
        }

        public void setCep_partida(String cep_partida) {
            this.cep_partida = cep_partida;
        }

        public String getEndereco_partida_provider() {
            return endereco_partida_provider;
        }

        public void setEndereco_partida_provider(String endereco_partida_provider) {
            this.endereco_partida_provider = endereco_partida_provider;
        }

        public Double getLat_desejado() {
            return lat_desejado;
        }

        public void setLat_desejado(Double lat_desejado) {
            this.lat_desejado = lat_desejado;
        }

        public Double getLng_desejado() {
            return lng_desejado;
        }

        public void setLng_desejado(Double lng_desejado) {
            this.lng_desejado = lng_desejado;
        }

        public String getEndereco_desejado() {
            return endereco_desejado;
        }

        public void setEndereco_desejado(String endereco_desejado) {
            this.endereco_desejado = endereco_desejado;
        }

        public String getApelido_endereco_desejado() {
            return apelido_endereco_desejado;
        }

        public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
            this.apelido_endereco_desejado = apelido_endereco_desejado;
        }

        public String getBairro_desejado() {
            return bairro_desejado;
        }

        public void setBairro_desejado(String bairro_desejado) {
            this.bairro_desejado = bairro_desejado;
        }

        public String getNome_cidade_desejado() {
            return nome_cidade_desejado;
        }

        public void setNome_cidade_desejado(String nome_cidade_desejado) {
            this.nome_cidade_desejado = nome_cidade_desejado;
        }

        public String getNome_uf_desejado() {
            return nome_uf_desejado;
        }

        public void setNome_uf_desejado(String nome_uf_desejado) {
            this.nome_uf_desejado = nome_uf_desejado;
        }

        public String getEndereco_desejado_provider() {
            return endereco_desejado_provider;
        }

        public void setEndereco_desejado_provider(String endereco_desejado_provider) {
            this.endereco_desejado_provider = endereco_desejado_provider;
        }

        public List<EnderecoObj> getParadas() {
            return paradas;
        }

        /**
         * Keeps the caller's list itself, so stops added to it later also show up in this request.
         */
        public void setParadas(List<EnderecoObj> paradas) {
            this.paradas = paradas;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public void setTipo_pagamento(String tipo_pagamento) {
            this.tipo_pagamento = tipo_pagamento;
        }

        public boolean isPedido_via_ticket() {
            return pedido_via_ticket;
        }

        public void setPedido_via_ticket(boolean pedido_via_ticket) {
            this.pedido_via_ticket = pedido_via_ticket;
        }

        public boolean isPedido_via_voucher() {
            return pedido_via_voucher;
        }

        public void setPedido_via_voucher(boolean pedido_via_voucher) {
            this.pedido_via_voucher = pedido_via_voucher;
        }

        public String getBandeira_voucher_pedido_id() {
            return bandeira_voucher_pedido_id;
        }

        public void setBandeira_voucher_pedido_id(String bandeira_voucher_pedido_id) {
            this.bandeira_voucher_pedido_id = bandeira_voucher_pedido_id;
        }

        public String getSerie_voucher_pedido() {
            return serie_voucher_pedido;
        }

        public void setSerie_voucher_pedido(String serie_voucher_pedido) {
            this.serie_voucher_pedido = serie_voucher_pedido;
        }

        public String getNumero_voucher_pedido() {
            return numero_voucher_pedido;
        }

        public void setNumero_voucher_pedido(String numero_voucher_pedido) {
            this.numero_voucher_pedido = numero_voucher_pedido;
        }

        public boolean isAceita_cartao_credito() {
            return aceita_cartao_credito;
        }

        public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
            this.aceita_cartao_credito = aceita_cartao_credito;
        }

        public boolean isAceita_cartao_debito() {
            return aceita_cartao_debito;
        }

        public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
            this.aceita_cartao_debito = aceita_cartao_debito;
        }

        public String getCc_id() {
            return cc_id;
        }

        public void setCc_id(String cc_id) {
            this.cc_id = cc_id;
        }

        public boolean isUtilizarCarteiraCreditos() {
            return utilizarCarteiraCreditos;
        }

        public void setUtilizarCarteiraCreditos(boolean utilizarCarteiraCreditos) {
            this.utilizarCarteiraCreditos = utilizarCarteiraCreditos;
        }

        public String getEstimativa_valor() {
            return estimativa_valor;
        }

        public void setEstimativa_valor(String estimativa_valor) {
            this.estimativa_valor = estimativa_valor;
        }

        public String getEstimativa_valor_integral() {
            return estimativa_valor_integral;
        }

        public void setEstimativa_valor_integral(String estimativa_valor_integral) {
            this.estimativa_valor_integral = estimativa_valor_integral;
        }

        public String getEstimativa_minutos() {
            return estimativa_minutos;
        }

        public void setEstimativa_minutos(String estimativa_minutos) {
            this.estimativa_minutos = estimativa_minutos;
        }

        public String getEstimativa_km() {
            return estimativa_km;
        }

        public void setEstimativa_km(String estimativa_km) {
            this.estimativa_km = estimativa_km;
        }

        public String[] getSolicitacao_pendencias_ids() {
            return solicitacao_pendencias_ids;
        }

        public void setSolicitacao_pendencias_ids(String[] solicitacao_pendencias_ids) {
            this.solicitacao_pendencias_ids = solicitacao_pendencias_ids;
        }

        public Integer getCategoria_id() {
            return categoria_id;
        }

        public void setCategoria_id(Integer categoria_id) {
            this.categoria_id = categoria_id;
        }

        public Integer getEstimativa_id() {
            return estimativa_id;
        }

        public void setEstimativa_id(Integer estimativa_id) {
            this.estimativa_id = estimativa_id;
        }

        public Float getPercDesconto() {
            return percDesconto;
        }

        /**
         * Null clears the discount; no other field changes with it.
         */
        public void setPercDesconto(Float percDesconto) {
            this.percDesconto = percDesconto;
        }

        public String getCupomDescontoId() {
            return cupomDescontoId;
        }

        public void setCupomDescontoId(String cupomDescontoId) {
            this.cupomDescontoId = cupomDescontoId;
        }

        public String getCashbackId() {
            return cashbackId;
        }

        public void setCashbackId(String cashbackId) {
            this.cashbackId = cashbackId;
        }
    }
}
