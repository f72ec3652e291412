/*
 * Carries one configuration exchange as plain data: the outer object keeps four request values (a
 * client id, a user id and a latitude/longitude pair) in transient fields, and the settings that
 * come back in a nested Configuracao held by response. Configuracao bundles payment types,
 * categories, request filters, voucher entries, a custom panel, URLs, keys and many on/off
 * switches, each behind its own getter and, for most, a setter. No method does more than read or
 * write a field; the only logic is in getters that turn a null Boolean or Integer into false or 0,
 * and one that turns an int code into a boolean. Configuracao and BandeirasVoucher are inner
 * classes, so each instance belongs to an outer BandeiraConfiguracaoObj, while PainelPersonalizado
 * is static and stands alone.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Silences unused-member warnings for the whole class, including the nested types and their
 * accessors.
 */
@SuppressWarnings("unused")
public class BandeiraConfiguracaoObj extends DefaultObj {

    /**
     * Serialization version stamp; Java serialization rejects a stream whose stamp differs from
     * this value, so changing it makes previously written instances unreadable.
     */
    private static final long serialVersionUID = 1925083700978782808L;

    /**
     * The request values are transient, so Java serialization leaves them out and an instance read
     * back from a stream has them null; they start null and stay so until their setters run.
     */
    private transient String cliente_id;
    private transient String user_id;
    /**
     * Boxed Double coordinates, null until set; a caller that unboxes getLat or getLng into a
     * primitive double gets a NullPointerException while they are unset.
     */
    private transient Double lat;
    private transient Double lng;
    /**
     * Not transient, and created along with the outer object, so getResponse returns a usable
     * empty Configuracao before any settings arrive; it becomes null only if setResponse(null) is
     * called or null is written into the field. new Configuracao() works here because the
     * initializer runs in instance context, which binds the inner object to this outer one.
     */
    private Configuracao response = new Configuracao();

    public String getCliente_id() {
        return cliente_id;
    }

    /**
     * Stores the value as given; nothing validates or trims it.
     */
    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Double getLat() {
        return lat;
    }

    /**
     * No range check on latitude or longitude; any Double, including null, is stored.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Returns the held Configuracao itself, not a copy, so changes made through the result are
     * seen by every later caller.
     */
    public Configuracao getResponse() {
        return response;
    }

    /**
     * Replaces the whole settings object; null is accepted and then returned by getResponse, so
     * code reading response after this must handle it.
     */
    public void setResponse(Configuracao response) {
        this.response = response;
    }

    /**
     * Non-static inner class: every Configuracao keeps a hidden reference to the
     * BandeiraConfiguracaoObj that created it, and one can't be made without an outer instance
     * (outer.new Configuracao()). Until assigned, object fields are null, boolean fields false and
     * int fields 0.
     */
    public class Configuracao {
        /**
         * Array fields are null until assigned, not empty; their getters hand back the stored
         * array, so writing into an element changes this object's data.
         */
        private TipoPagamentoObj[] tipo_pagamento;
        private EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;
        /**
         * Boxed Boolean flags have three states: null when never assigned, true or false. Getters
         * differ in how they expose null, some passing it through and some mapping it to false, so
         * check each getter before unboxing its result.
         */
        private Boolean exibe_favoritos;
        private Boolean exibe_calculadora;
        private Boolean exibe_motorista_mulher;
        private Boolean exibe_trasporta_animais;
        private Boolean exibe_transporta_encomendas;
        private Boolean exibe_trasporta_cadeirantes;
        /**
         * Primitive flag, false unless assigned; it is read through isFazSomenteEntregas.
         */
        private boolean faz_somente_entregas;
        private BandeirasVoucher[] bandeirasVoucher;
        private String legenda_observacao;
        private Boolean observacao_obrigatoria_app;
        private Boolean permite_selecao_taxista_app;
        private Boolean permite_agendamento_app;
        private Boolean numero_voucher_obrigatorio;
        private Boolean exibe_serie_voucher;
        private Boolean serie_voucher_obrigatoria;
        private String sigla_moeda;
        private Boolean apenas_eticket;
        private Boolean exibir_endereco_desejado;
        private Boolean exigir_endereco_desejado;
        private Boolean exibir_estimativa_corrida;
        private Boolean estimativa_prefixada_app;
        /**
         * Held as an int rather than a boolean; getHabilita_auto_complete_app treats only the
         * value 1 as enabled, so 0 and every other number read as false.
         */
        private int habilita_auto_complete_app;
        private String tipo_bandeira;
        private Boolean configuracao_por_area;
        private Boolean exibir_cadastro_passageiro;
        private Boolean exigir_confirmacao_telefone;
        private String url_sobre;
        private String chave_google_api;
        private String geocode_api_url;
        private String geocode_api_key;
        /**
         * Nullable Integer returned as is by getAutocomplete_delay, so a caller must check for
         * null before unboxing.
         */
        private Integer autocomplete_delay;
        private String autocomplete_api_url;
        private String bandeira_configuracao_id;
        private Boolean exigir_cpf_passageiro;
        private Boolean exigir_cpf_passageiro_existente;
        private CategoriaObj[] categorias;
        private Boolean usar_geocode_nativo_autocomplete;
        private Boolean usar_geocode_nativo_input;
        private Boolean usar_geocode_nativo_gps;
        /**
         * Boxed, but its setter takes a primitive boolean, so once set it is never null; the
         * getter still maps the unset null to false.
         */
        private Boolean usar_tela_estimativas_categorias ;
        /**
         * From here the flags mix primitive boolean fields, which read false when unset, with
         * boxed Boolean ones, which read null; the field type decides what an unset setting reads
         * as.
         */
        private boolean usar_reskin_selecao_enderecos;
        private boolean usar_redesign_login;
        private String cor_app;
        private Boolean permitir_multidestinos;
        private Boolean permitir_agendamento_multidestinos;
        private Boolean error_facebook_login;
        private boolean termos_uso_habilitado;
        private Boolean permitir_dinamica_programada;
        private boolean destacar_veiculo_condutor;
		private boolean enviar_logs_corrida;
		private boolean dinamizar_busca_por_motoristas;
        private boolean permitir_cartao_app;
        private boolean exigir_cpf_portador_cartao;
        private boolean permitir_carteira_creditos;
        private boolean usar_reskin_icones_condutor;
        private boolean enviar_logs_desenho_marcador;
        private boolean permitir_informar_objeto_perdido;
        private boolean exibir_opcao_genero_cadastro;
        private boolean exigir_foto_cliente;
        private boolean exibir_foto_cliente;
        private boolean renovar_token_apos_desautorizado;
        private boolean impedir_renovacao_apos_atualizacao_passageiro;
        private boolean permitir_indicacao;
        /**
         * Null until assigned; getPainelPersonalizado returns it as is, so null means no panel
         * data was supplied.
         */
        private PainelPersonalizado painel_personalizado;
        private String url_foto_anuncio;
        private String url_anuncio;
        /**
         * Nullable Float amounts returned unchanged by their getters; no range or unit is enforced
         * on them here.
         */
        private Float desconto_cupom_primeira_solicitacao;
        private Float valor_maximo_cupom_primeira_solicitacao;
        private boolean exibir_central_notificacoes;
        private boolean exibir_mural_cupons;
        /**
         * Nullable count; getQtdCuponsBanner reads null as 0.
         */
        private Integer qtd_cupons_banner;
        private boolean exibir_fb_login;
        private Boolean exibir_termos_uso;
        private boolean adquirir_session_token;
        private boolean facebook_web_login;
        private String url_facebook_web_login;
        private String autenticacao_externa_token;
        private boolean exibir_google_login;
        private String url_google_web_login;

        /**
         * Returns the raw Boolean, null included; the same holds for the other exibe_ getters
         * below, so unboxing their results into boolean throws NullPointerException while they are
         * unset.
         */
        public Boolean getExibe_favoritos() {
            return exibe_favoritos;
        }

        public void setExibe_favoritos(Boolean exibe_favoritos) {
            this.exibe_favoritos = exibe_favoritos;
        }

        public Boolean getExibe_calculadora() {
            return exibe_calculadora;
        }

        public void setExibe_calculadora(Boolean exibe_calculadora) {
            this.exibe_calculadora = exibe_calculadora;
        }

        public Boolean getExibe_motorista_mulher() {
            return exibe_motorista_mulher;
        }

        public void setExibe_motorista_mulher(Boolean exibe_motorista_mulher) {
            this.exibe_motorista_mulher = exibe_motorista_mulher;
        }

        public Boolean getExibe_trasporta_animais() {
            return exibe_trasporta_animais;
        }

        public void setExibe_trasporta_animais(Boolean exibe_trasporta_animais) {
            this.exibe_trasporta_animais = exibe_trasporta_animais;
        }

        public Boolean getExibe_transporta_encomendas() {
            return exibe_transporta_encomendas;
        }

        public void setExibe_transporta_encomendas(Boolean exibe_transporta_encomendas) {
            this.exibe_transporta_encomendas = exibe_transporta_encomendas;
        }

        public Boolean getExibe_trasporta_cadeirantes() {
            return exibe_trasporta_cadeirantes;
        }

        public void setExibe_trasporta_cadeirantes(Boolean exibe_trasporta_cadeirantes) {
            this.exibe_trasporta_cadeirantes = exibe_trasporta_cadeirantes;
        }

        /**
         * Reads the primitive flag; false when it was never assigned.
         */
        public boolean isFazSomenteEntregas() {
            return faz_somente_entregas;
        }

        /**
         * Returns the stored array without copying, or null if unset.
         */
        public BandeirasVoucher[] getBandeirasVoucher() {
            return bandeirasVoucher;
        }

        /**
         * Stores the caller's array itself; later changes to it show through getBandeirasVoucher.
         */
        public void setBandeirasVoucher(BandeirasVoucher[] bandeirasVoucher) {
            this.bandeirasVoucher = bandeirasVoucher;
        }

        public String getLegenda_observacao() {
            return legenda_observacao;
        }

        public void setLegenda_observacao(String legenda_observacao) {
            this.legenda_observacao = legenda_observacao;
        }

        /**
         * First of the getters that widen a nullable Boolean into a primitive: null reads as
         * false, so an unset option behaves as off. A null field gives false, Boolean.TRUE gives
         * true. The null test runs first, so the unboxing in the other branch never meets null.
         */
        public boolean getObservacao_obrigatoria_app() {
            return null == observacao_obrigatoria_app ? false : observacao_obrigatoria_app;
        }

        /**
         * Stores the Boolean as given, null included, which puts the option back to its unset
         * reading of false.
         */
        public void setObservacao_obrigatoria_app(Boolean observacao_obrigatoria_app) {
            this.observacao_obrigatoria_app = observacao_obrigatoria_app;
        }

        public boolean getPermite_selecao_taxista_app() {
            return null == permite_selecao_taxista_app ? false : permite_selecao_taxista_app;
        }

        public void setPermite_selecao_taxista_app(Boolean permite_selecao_taxista_app) {
            this.permite_selecao_taxista_app = permite_selecao_taxista_app;
        }

        public boolean getPermite_agendamento_app() {
            return null == permite_agendamento_app ? false : permite_agendamento_app;
        }

        public void setPermite_agendamento_app(Boolean permite_agendamento_app) {
            this.permite_agendamento_app = permite_agendamento_app;
        }

        public boolean getNumero_voucher_obrigatorio() {
            return null == numero_voucher_obrigatorio ? false : numero_voucher_obrigatorio;
        }

        public void setNumero_voucher_obrigatorio(Boolean numero_voucher_obrigatorio) {
            this.numero_voucher_obrigatorio = numero_voucher_obrigatorio;
        }

        public boolean getExibe_serie_voucher() {
            return null == exibe_serie_voucher ? false : exibe_serie_voucher;
        }

        public void setExibe_serie_voucher(Boolean exibe_serie_voucher) {
            this.exibe_serie_voucher = exibe_serie_voucher;
        }

        public boolean getSerie_voucher_obrigatoria() {
            return null == serie_voucher_obrigatoria ? false : serie_voucher_obrigatoria;
        }

        public void setSerie_voucher_obrigatoria(Boolean serie_voucher_obrigatoria) {
            this.serie_voucher_obrigatoria = serie_voucher_obrigatoria;
        }

        /**
         * Returned as stored, null when unset; nothing checks its format.
         */
        public String getSigla_moeda() {
            return sigla_moeda;
        }

        public void setSigla_moeda(String sigla_moeda) {
            this.sigla_moeda = sigla_moeda;
        }

        /**
         * Null reads as false, like the other boxed flags between here and the estimate getters.
         */
        public boolean getApenas_eticket() {
            return null == apenas_eticket ? false : apenas_eticket;
        }

        public void setApenas_eticket(Boolean apenas_eticket) {
            this.apenas_eticket = apenas_eticket;
        }

        public boolean getExibir_endereco_desejado() {
            return null == exibir_endereco_desejado ? false : exibir_endereco_desejado;
        }

        public void setExibir_endereco_desejado(Boolean exibir_endereco_desejado) {
            this.exibir_endereco_desejado = exibir_endereco_desejado;
        }

        public boolean getExigir_endereco_desejado() {
            return null == exigir_endereco_desejado ? false : exigir_endereco_desejado;
        }

        public void setExigir_endereco_desejado(Boolean exigir_endereco_desejado) {
            this.exigir_endereco_desejado = exigir_endereco_desejado;
        }

        public boolean getExibir_estimativa_corrida() {
            return null == exibir_estimativa_corrida ? false : exibir_estimativa_corrida;
        }

        public void setExibir_estimativa_corrida(Boolean exibir_estimativa_corrida) {
            this.exibir_estimativa_corrida = exibir_estimativa_corrida;
        }

        public boolean getEstimativa_prefixada_app() {
            return null == estimativa_prefixada_app ? false : estimativa_prefixada_app;
        }

        public void setEstimativa_prefixada_app(Boolean estimativa_prefixada_app) {
            this.estimativa_prefixada_app = estimativa_prefixada_app;
        }

        /**
         * Converts the int code: with 1 stored the result is true; with 0, 2 or -1 it is false.
         */
        public boolean getHabilita_auto_complete_app() {
            return habilita_auto_complete_app == 1;
        }

        /**
         * Accepts any int; only 1 later reads as enabled.
         */
        public void setHabilita_auto_complete_app(int habilita_auto_complete_app) {
            this.habilita_auto_complete_app = habilita_auto_complete_app;
        }

        /**
         * Returns the stored array itself, null when unset.
         */
        public TipoPagamentoObj[] getTipo_pagamento() {
            return tipo_pagamento;
        }

        public void setTipo_pagamento(TipoPagamentoObj[] tipo_pagamento) {
            this.tipo_pagamento = tipo_pagamento;
        }

        public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
            return filtros_solicitacao;
        }

        public void setFiltros_solicitacao(EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao) {
            this.filtros_solicitacao = filtros_solicitacao;
        }

        public String getTipo_bandeira() {
            return tipo_bandeira;
        }

        public void setTipo_bandeira(String tipo_bandeira) {
            this.tipo_bandeira = tipo_bandeira;
        }

        /**
         * Returns the Boolean unchanged, so null may come back; unlike the neighbouring getters it
         * does not default to false.
         */
        public Boolean getConfiguracao_por_area() {
            return configuracao_por_area;
        }

        public void setConfiguracao_por_area(Boolean configuracao_por_area) {
            this.configuracao_por_area = configuracao_por_area;
        }

        public boolean getExigir_confirmacao_telefone() {
            return null == exigir_confirmacao_telefone ? false : exigir_confirmacao_telefone;
        }

        public void setExigir_confirmacao_telefone(Boolean exigir_confirmacao_telefone) {
            this.exigir_confirmacao_telefone = exigir_confirmacao_telefone;
        }

        public boolean getExibir_cadastro_passageiro() {
            return null == exibir_cadastro_passageiro ? false : exibir_cadastro_passageiro;
        }

        public void setExibir_cadastro_passageiro(Boolean exibir_cadastro_passageiro) {
            this.exibir_cadastro_passageiro = exibir_cadastro_passageiro;
        }

        /**
         * Accessor pair for url_sobre; returns null when no URL was set.
         */
        public String getUrlSobre() {
            return url_sobre;
        }

        public void setUrlSobre(String url_sobre) {
            this.url_sobre = url_sobre;
        }

        public String getChave_google_api() {
            return chave_google_api;
        }

        public void setChave_google_api(String chave_google_api) {
            this.chave_google_api = chave_google_api;
        }

        /**
         * Declared to return Boolean, yet never returns null: the && stops before unboxing when
         * the field is null and yields false, and the primitive result is boxed on return. With
         * Boolean.TRUE stored it yields true.
         */
        public Boolean getExigir_cpf_passageiro() {
            return null != exigir_cpf_passageiro && exigir_cpf_passageiro;
        }

        public void setExigir_cpf_passageiro(Boolean exigir_cpf_passageiro) {
            this.exigir_cpf_passageiro = exigir_cpf_passageiro;
        }

        /**
         * Same null-to-false rule as getExigir_cpf_passageiro, also boxed on return and never
         * null.
         */
        public Boolean getExigir_cpf_passageiro_existente() {
            return null != exigir_cpf_passageiro_existente && exigir_cpf_passageiro_existente;
        }

        public void setExigir_cpf_passageiro_existente(Boolean exigir_cpf_passageiro_existente) {
            this.exigir_cpf_passageiro_existente = exigir_cpf_passageiro_existente;
        }

        /**
         * Returns the stored category array itself, null when unset.
         */
        public CategoriaObj[] getCategorias() {
            return categorias;
        }

        public void setCategorias(CategoriaObj[] categorias) {
            this.categorias = categorias;
        }

        public String getGeocode_api_url() {
            return geocode_api_url;
        }

        public void setGeocode_api_url(String geocode_api_url) {
            this.geocode_api_url = geocode_api_url;
        }

        /**
         * May return null; unboxing the result into int while the field is unset throws
         * NullPointerException.
         */
        public Integer getAutocomplete_delay() {
            return autocomplete_delay;
        }

        public void setAutocomplete_delay(Integer autocomplete_delay) {
            this.autocomplete_delay = autocomplete_delay;
        }

        public String getAutocomplete_api_url() {
            return autocomplete_api_url;
        }

        public void setAutocomplete_api_url(String autocomplete_api_url) {
            this.autocomplete_api_url = autocomplete_api_url;
        }

        public String getBandeira_configuracao_id() {
            return bandeira_configuracao_id;
        }

        public void setBandeira_configuracao_id(String bandeira_configuracao_id) {
            this.bandeira_configuracao_id = bandeira_configuracao_id;
        }

        /**
         * Returned as stored; null when no key was assigned.
         */
        public String getGeocode_api_key() {
            return geocode_api_key;
        }

        public void setGeocode_api_key(String geocode_api_key) {
            this.geocode_api_key = geocode_api_key;
        }

        /**
         * The three native-geocode switches are read through these getters, each mapping null to
         * false.
         */
        public boolean getUsar_geocode_nativo_autocomplete() {
            return null == usar_geocode_nativo_autocomplete ? false : usar_geocode_nativo_autocomplete;
        }

        public boolean getUsar_geocode_nativo_input() {
            return null == usar_geocode_nativo_input ? false : usar_geocode_nativo_input;
        }

        public boolean getUsar_geocode_nativo_gps() {
            return null == usar_geocode_nativo_gps ? false : usar_geocode_nativo_gps;
        }

        /**
         * Null reads as false, which is the case until setUsarTelaEstimativasCategorias runs.
         */
        public boolean getUsarTelaEstimativasCategorias() {
            return null == usar_tela_estimativas_categorias ? false : usar_tela_estimativas_categorias;
        }

        /**
         * Autoboxes the primitive argument, so the field can't go back to null through this
         * setter.
         */
        public void setUsarTelaEstimativasCategorias(boolean usar_tela_estimativas_categorias) {
            this.usar_tela_estimativas_categorias = usar_tela_estimativas_categorias;
        }

        public boolean isUsarReskinSelecaoEnderecos() {
            return usar_reskin_selecao_enderecos;
        }

        public void setUsarReskinSelecaoEnderecos(boolean usar_reskin_selecao_enderecos) {
            this.usar_reskin_selecao_enderecos = usar_reskin_selecao_enderecos;
        }

        /**
         * Primitive flag returned directly, false when unset.
         */
        public boolean getUsarRedesignLogin() {
            return usar_redesign_login;
        }

        public void setUsarRedesignLogin(boolean usar_redesign_login) {
            this.usar_redesign_login = usar_redesign_login;
        }

        /**
         * Returned as stored; nothing checks its format.
         */
        public String getCor_app() {
            return cor_app;
        }

        public void setCor_app(String cor_app) {
            this.cor_app = cor_app;
        }

        /**
         * Both multidestinos flags read null as false and are stored independently; neither getter
         * consults the other.
         */
        public boolean getPermitir_agendamento_multidestinos() {
            return null == permitir_agendamento_multidestinos ? false : permitir_agendamento_multidestinos;
        }

        public void setPermitir_agendamento_multidestinos(Boolean permitir_agendamento_multidestinos) {
            this.permitir_agendamento_multidestinos = permitir_agendamento_multidestinos;
        }

        public boolean getPermitir_multidestinos() {
            return null == permitir_multidestinos ? false : permitir_multidestinos;
        }

        public void setPermitir_multidestinos(Boolean permitir_multidestinos) {
            this.permitir_multidestinos = permitir_multidestinos;
        }

        /**
         * Returns Boolean but never null: the ternary yields false for an unset field.
         */
        public Boolean getError_facebook_login() {
            return null != error_facebook_login ? error_facebook_login : false;
        }

        /**
         * Null is accepted and read back as false by the getter.
         */
        public void setError_facebook_login(Boolean error_facebook_login) {
            this.error_facebook_login = error_facebook_login;
        }

        /**
         * Primitive flag, so an unset value reads false with no null case.
         */
        public boolean getTermos_uso_habilitado() {
            return termos_uso_habilitado;
        }

        public void setTermos_uso_habilitado(boolean termos_uso_habilitado) {
            this.termos_uso_habilitado = termos_uso_habilitado;
        }

        /**
         * Like getError_facebook_login, boxed on return but never null, with null read as false.
         */
        public Boolean getPermitirDinamicaProgramada() {
            return null == permitir_dinamica_programada ? false : permitir_dinamica_programada;
        }

        public void setPermitirDinamicaProgramada(Boolean permitir_dinamica_programada) {
            this.permitir_dinamica_programada = permitir_dinamica_programada;
        }

        public boolean getDestacarVeiculoCondutor() {
            return destacar_veiculo_condutor;
        }

        public void setDestacarVeiculoCondutor(boolean destacar_veiculo_condutor) {
            this.destacar_veiculo_condutor = destacar_veiculo_condutor;
        }

        /**
         * Primitive flag returned as is, false until the field is assigned.
         */
        public boolean isEnviarLogsCorrida() {
            return enviar_logs_corrida;
        }

        public boolean getDinamizarBuscaPorMotoristas() {
            return dinamizar_busca_por_motoristas;
        }

        public void setDinamizarBuscaPorMotoristas(boolean dinamizar_busca_por_motoristas) {
            this.dinamizar_busca_por_motoristas = dinamizar_busca_por_motoristas;
        }

        public boolean isExigirCpfPortadorCartao() {
            return exigir_cpf_portador_cartao;
        }

        public void setExigirCpfPortadorCartao(boolean exigir_cpf_portador_cartao) {
            this.exigir_cpf_portador_cartao = exigir_cpf_portador_cartao;
        }

        /**
         * Returns the primitive flag directly; false when never written.
         */
        public boolean isPermitirCartaoApp() {
            return permitir_cartao_app;
        }

        public boolean isPermitirCarteiraCreditos() {
            return permitir_carteira_creditos;
        }

        public boolean isUsarReskinIconesCondutor() {
            return usar_reskin_icones_condutor;
        }

        public boolean isEnviarLogsDesenhoMarcador() {
            return enviar_logs_desenho_marcador;
        }

        public void setEnviarLogsDesenhoMarcador(boolean enviar_logs_desenho_marcador) {
            this.enviar_logs_desenho_marcador = enviar_logs_desenho_marcador;
        }

        public boolean isPermitirInformarObjetoPerdido() {
            return permitir_informar_objeto_perdido;
        }

        public boolean isExibirOpcaoGeneroCadastro() {
            return exibir_opcao_genero_cadastro;
        }

        public void setExibirOpcaoGeneroCadastro(boolean exibir_opcao_genero_cadastro) {
            this.exibir_opcao_genero_cadastro = exibir_opcao_genero_cadastro;
        }

        public boolean isExigirFotoCliente() {
            return exigir_foto_cliente;
        }

        public void setExigirFotoCliente(boolean exigir_foto_cliente) {
            this.exigir_foto_cliente = exigir_foto_cliente;
        }

        public boolean isExibirFotoCliente() {
            return exibir_foto_cliente;
        }

        public void setExibirFotoCliente(boolean exibir_foto_cliente) {
            this.exibir_foto_cliente = exibir_foto_cliente;
        }

        /**
         * Primitive flag returned as is; false when the field was never written, and the same
         * holds for the getter just below.
         */
        public boolean isRenovarTokenAposDesautorizado() {
            return renovar_token_apos_desautorizado;
        }

        public boolean isImpedirRenovacaoAposAtualizacaoPassageiro() {
            return impedir_renovacao_apos_atualizacao_passageiro;
        }

        public boolean isPermitirIndicacao() {
            return permitir_indicacao;
        }

        public void setPermitirIndicacao(boolean permitir_indicacao) {
            this.permitir_indicacao = permitir_indicacao;
        }

        /**
         * Returns the panel object itself or null; edits through it change this configuration.
         */
        public PainelPersonalizado getPainelPersonalizado() {
            return painel_personalizado;
        }

        public void setPainelPersonalizado(PainelPersonalizado painel_personalizado) {
            this.painel_personalizado = painel_personalizado;
        }

        public String getUrlFotoAnuncio() {
            return url_foto_anuncio;
        }

        public void setUrlFotoAnuncio(String url_foto_anuncio) {
            this.url_foto_anuncio = url_foto_anuncio;
        }

        public String getUrlAnuncio() {
            return url_anuncio;
        }

        public void setUrlAnuncio(String url_anuncio) {
            this.url_anuncio = url_anuncio;
        }

        public Float getDescontoCupomPrimeiraSolicitacao() {
            return desconto_cupom_primeira_solicitacao;
        }

        public void setDescontoCupomPrimeiraSolicitacao(Float desconto_cupom_primeira_solicitacao) {
            this.desconto_cupom_primeira_solicitacao = desconto_cupom_primeira_solicitacao;
        }

        public Float getValorMaximoCupomPrimeiraSolicitacao() {
            return valor_maximo_cupom_primeira_solicitacao;
        }

        public void setValorMaximoCupomPrimeiraSolicitacao(Float valor_maximo_cupom_primeira_solicitacao) {
            this.valor_maximo_cupom_primeira_solicitacao = valor_maximo_cupom_primeira_solicitacao;
        }

        public boolean isExibirCentralNotificacoes() {
            return exibir_central_notificacoes;
        }

        public void setExibirCentralNotificacoes(boolean exibir_central_notificacoes) {
            this.exibir_central_notificacoes = exibir_central_notificacoes;
        }

        public boolean isExibirMuralCupons() {
            return exibir_mural_cupons;
        }

        public void setExibirMuralCupons(boolean exibir_mural_cupons) {
            this.exibir_mural_cupons = exibir_mural_cupons;
        }

        /**
         * Never throws on an unset count: null reads as 0, so a stored 3 gives 3 and an unset
         * field gives 0.
         */
        public int getQtdCuponsBanner() {
            return null == qtd_cupons_banner ? 0 : qtd_cupons_banner;
        }

        /**
         * Null is accepted and later read as 0.
         */
        public void setQtdCuponsBanner(Integer qtd_cupons_banner) {
            this.qtd_cupons_banner = qtd_cupons_banner;
        }

        public boolean isExibirFbLogin() {
            return exibir_fb_login;
        }

        public void setExibirFbLogin(boolean exibir_fb_login) {
            this.exibir_fb_login = exibir_fb_login;
        }

        /**
         * Despite the is prefix this returns the raw Boolean, so null comes back while unset;
         * using it directly in a condition unboxes it and throws NullPointerException.
         */
        public Boolean isExibirTermosUso() {
            return exibir_termos_uso;
        }

        public void setExibirTermosUso(Boolean exibir_termos_uso) {
            this.exibir_termos_uso = exibir_termos_uso;
        }

        public boolean isAdquirirSessionToken() {
            return adquirir_session_token;
        }

        public void setAdquirirSessionToken(boolean adquirir_session_token) {
            this.adquirir_session_token = adquirir_session_token;
        }

        public boolean isFacebookWebLogin() {
            return facebook_web_login;
        }

        public void setFacebookWebLogin(boolean facebook_web_login) {
            this.facebook_web_login = facebook_web_login;
        }

        /**
         * Reads the field written by setUrlFacebookLoginWeb below; null until that setter runs.
         */
        public String getUrlFacebookWebLogin() {
            return url_facebook_web_login;
        }

        /**
         * Sets url_facebook_web_login, the value getUrlFacebookWebLogin returns.
         */
        public void setUrlFacebookLoginWeb(String url_facebook_web_login) {
            this.url_facebook_web_login = url_facebook_web_login;
        }

        /**
         * Token string stored and returned unchanged, null when unset.
         */
        public String getAutenticacaoExternaToken() {
            return autenticacao_externa_token;
        }

        public void setAutenticacaoExternaToken(String autenticacao_externa_token) {
            this.autenticacao_externa_token = autenticacao_externa_token;
        }

        public boolean isExibirGoogleLogin() {
            return exibir_google_login;
        }

        public void setExibirGoogleLogin(boolean exibir_google_login) {
            this.exibir_google_login = exibir_google_login;
        }

        public String getUrlGoogleWebLogin() {
            return url_google_web_login;
        }

        public void setUrlGoogleWebLogin(String url_google_web_login) {
            this.url_google_web_login = url_google_web_login;
        }
    }

    /**
     * Inner class too, so each voucher entry is tied to an outer BandeiraConfiguracaoObj and needs
     * one to be created; its three strings are null until set.
     */
    public class BandeirasVoucher {
        private String id;
        private String nome;
        private String razao_social;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getRazao_social() {
            return razao_social;
        }

        public void setRazao_social(String razao_social) {
            this.razao_social = razao_social;
        }
    }

    /**
     * Static nested class, so a panel can be created and passed to setPainelPersonalizado without
     * any outer instance; its three strings stay null until set.
     */
    public static class PainelPersonalizado {
        private String nome_painel;
        private String url_icone_painel;
        private String url_marketplace;

        /**
         * Explicit public no-argument constructor, leaving every field null.
         */
        public PainelPersonalizado() {
        }

        public String getNomePainel() {
            return nome_painel;
        }

        public void setNomePainel(String nome_painel) {
            this.nome_painel = nome_painel;
        }

        public String getUrlIconePainel() {
            return url_icone_painel;
        }

        public void setUrlIconePainel(String url_icone_painel) {
            this.url_icone_painel = url_icone_painel;
        }

        /**
         * Returns the marketplace URL as stored; null when unset.
         */
        public String getUrlMarketplace() {
            return url_marketplace;
        }

        public void setUrlMarketplace(String url_marketplace) {
            this.url_marketplace = url_marketplace;
        }
    }
}
