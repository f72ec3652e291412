/*
 * Keeps the signed-in passenger's account data, login credentials and the operator's app
 * configuration in one shared in-memory object backed by the "SHARED_PREFS" preferences file.
 * carregar builds that object once from the stored keys. The carregarFrom* methods copy values out
 * of login, signup, configuration and estimate responses into fields and then call salvar, which
 * writes the persisted fields back. Setters change memory only, so a value survives a restart only
 * after salvar or one of the single-key salvar* methods runs. doLogout clears the session, push
 * topics and credentials and sends the user back to a login screen.
 */
package br.com.mellanor.passenger.taximachine.obj.shared;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.CustomApplication;
import br.com.mellanor.passenger.taximachine.LoginActivity;
import br.com.mellanor.passenger.taximachine.LoginAntigoActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.mellanor.passenger.taximachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoBandeiraEnum;
import br.com.mellanor.passenger.taximachine.obj.json.BandeiraConfiguracaoObj;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.ConfiguracaoCadastroObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.json.LoginJson;
import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.json.TratarPassageiroObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.CadastroActivity;
import br.com.mellanor.passenger.taximachine.servico.core.BooleanJsonAdapter;
import br.com.mellanor.passenger.taximachine.servico.core.HashMapJsonAdapter;
import br.com.mellanor.passenger.taximachine.util.BandeiraUtil;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;
import br.com.mellanor.passenger.taximachine.util.EnvironmentUtil;
import br.com.mellanor.passenger.taximachine.util.LocationGooglePlayRetriever;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import br.com.util.google.PlacesAutocompleteRequest;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class ClienteSetupObj {

    private boolean termos_uso_habilitado = false;
    /**
     * The one shared instance. It is assigned only inside carregar and is not cleared by doLogout
     * or forcarLogout, so after a logout the same object keeps serving callers with the fields
     * those methods reset.
     */
    private static ClienteSetupObj instance = null;

    /**
     * Keys held as constants are shared by salvar, carregar and the single-key salvar* methods.
     * Every other key is an inline literal, and the literal written in salvar must match the one
     * read in carregar exactly, or the value quietly falls back to carregar's default on the next
     * start.
     */
    private static final String CLIENTE_SETUP_EXIBIR_MURAL_CUPONS = "ClienteSetupObj_exibir_mural_cupons";
    private static final String CLIENTE_SETUP_QTD_CUPONS_BANNER = "ClienteSetupObj_qtd_cupons_banner";
    private static final String CLIENTE_SETUP_EXIBIR_CENTRAL_NOTIFICACOES = "ClienteSetupObj_exibir_central_notificacoes";
    private static final String CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA = "ClienteSetupObj_id_ultima_notificacao_visualizada";
    private static final String CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO = "ClienteSetupObj_id_ultima_notificacao";
    private static final String CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE = "ClienteSetupObj_possui_cobranca_pendente";
    private static final String CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE = "ClienteSetupObj_tipo_cobranca_pendente";
    private static final String CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE = "ClienteSetupObj_valor_pago_cobranca_pendente";
    private static final String CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE = "ClienteSetupObj_valor_final_cobranca_pendente";
    private static final String CLIENTE_SETUP_EXIBIR_FB_LOGIN = "ClienteSetupObj_exibir_fb_login";

    private static final String CLIENTE_SETUP_EXIBIR_TERMOS_USO = "ClienteSetupObj_exibir_termos_uso";

    private static final String CLIENTE_SETUP_FACEBOOK_LOGIN_WEB = "ClienteSetupObj_facebook_login_web";

    private static final String CLIENTE_SETUP_URL_FACEBOOK_WEB = "ClienteSetupObj_url_facebook_login_web";
    private static final String CLIENTE_SETUP_AUTENTICACAO_EXTERNA_TOKEN = "ClienteSetupObj_autenticacao_externa_token";
    /**
     * Updated through salvarVersaoSessionToken, which persists it at once, and also rewritten on
     * every salvar.
     */
    private String versaoSessionToken;
    private String clienteID;
    private String identityLogin;
    /**
     * Together with identityLogin this decides isSessaoSegurancaAtiva. doLogout sets both to null
     * before saving, which turns that check false.
     */
    private String sessionToken;
    private String sessionTokenExpiresAt;
    private boolean enableSessionToken;
    private String nome;
    private String email;
    private String telefone;
    private LoginObj.Bandeira bandeira;
    private String tipoLogin;
    private String cpf;
    private String genero;
    private String avaliacao_media;
    private String status;
    private String funcionarioId;
    private String aceita_ticket;
    /**
     * Nullable. salvar writes the pending-charge keys only when this holds a value and removes all
     * four keys otherwise. carregar reads false when the key is absent, so after a reload the
     * field is no longer null.
     */
    private Boolean possui_cobranca_pendente;
    private String tipoCobrancaPendente;
    /**
     * The two amounts are persisted only as a pair. If either one is null, salvar removes both
     * keys and carregar then reads each as 0f.
     */
    private Float valorPagoCobrancaPendente;
    private Float valorFinalCobrancaPendente;
    private String aceita_voucher;
    private String senha;
    private String fb_access_token;
    private String smsTxmToken;
    private Boolean logado;
    private String legendaObservacao;
    private String tipoBandeira;
    private Boolean bandeiraAgregradora;
    /**
     * salvar does not write messageLogout or forceLogout, so they last only while the process
     * lives and start as null and false after a restart.
     */
    private String messageLogout;
    private boolean forceLogout;
    private Boolean observacaoObrigatoria;
    private Boolean permiteSelecaoTaxista;
    private Boolean voucherObrigatorio;
    /**
     * carregar reads this with default true, so a fresh install counts as a first run until
     * something sets false and saves.
     */
    private Boolean primeiraVez;
    private Boolean exibeSerieVoucher;
    private Boolean serieVoucherObrigatoria;
    private Boolean exigirAtivacaoCliente;
    private Boolean exigir_cpf_passageiro_existente;
    private Boolean apenasEticket;
    private Boolean permiteAgendarCorrida;
    private Boolean exibir_endereco_desejado;
    private Boolean exigir_endereco_desejado;
    private Boolean exibir_estimativa_corrida;
    private Boolean habilita_auto_complete_app;
    private Boolean estimativaPrefixada;
    private boolean fazSomenteEntregas;
    /**
     * salvar stores the three arrays as JSON strings and carregar parses them back. With no stored
     * JSON they come back null, so readers must handle a null array before the first configuration
     * arrives.
     */
    private EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;
    private TipoPagamentoObj[] tipo_pagamento;
    private CategoriaObj[] categorias;
    /**
     * Used only when EnvironmentUtil.isTrialOuVendas accepts the current URL. It is kept under a
     * per-backend key by getCorAppEscolhida and setCorAppEscolhida rather than by salvar.
     */
    private String cor_app_escolhida;
    private String cor_app;
    private Boolean exigir_confirmacao_telefone;
    private Boolean permite_alterar_senha;
    private String url_sobre;
    private Boolean permite_alterar_email;
    private Boolean exibir_cadastro_passageiro;
    private Boolean exigir_cpf_passageiro;
    private String chave_google_api;
    private Boolean configuracao_por_area;
    private Boolean usar_geocode_nativo_gps;
    private Boolean usar_geocode_nativo_input;
    private Boolean usar_geocode_nativo_autocomplete;
    private Boolean permitir_agendamento_multidestinos;
    private Boolean permitir_multidestinos;
    private Boolean error_facebook_login;
    private String geocode_api_url;
    private String geocode_api_key;
    private String autocomplete_api_url;
    /**
     * Null means no delay was configured. salvar then removes the key, and carregar leaves the
     * field null because it reads the key only when it is present.
     */
    private Integer autocomplete_delay;
    private String bandeira_configuracao_id;
    /**
     * Set to true only by carregarFromBandeiraConfiguracaoObj and not written by salvar. After a
     * process restart, hasConfigBandeira is therefore false even though the saved configuration
     * values were reloaded.
     */
    private boolean configBandeira;
    private boolean aceite_pendente;
    /**
     * In-memory only. doLogout sets it to null.
     */
    private GPSDataObj configPosition;
    /**
     * Stays null until setConfigBeforeLogin runs, and isConfigBeforeLogin treats null as true. It
     * is not persisted.
     */
    private Boolean configBeforeLogin;
    private String siglaMoeda;

    /**
     * The two first-request coupon values come from the configuration response and are not saved.
     * They are null after a restart until configuration is loaded again.
     */
    private Float descontoCupomPrimeiraSolicitacao;
    private Float valorMaximoCupomPrimeiraSolicitacao;

    private Boolean usarTelaEstimativasCategorias;
    private Boolean permitirDinamicaProgramada;
    private boolean usarReskinSelecaoEnderecos;
    private boolean usarRedesignLogin;
    private boolean usarReskinIconesCondutor;
    /**
     * Not persisted. Each login response refreshes it, and possuiFotoPassageiro reads it.
     */
    private boolean fotoRemovida;
    private Boolean destacarVeiculoCondutor;
    private boolean dinamizarBuscaPorMotoristas;
    /**
     * Nullable. When null, salvar removes its key and carregar then reads true.
     */
    private Boolean clienteValidado;

    // preferências do usuário
    private String ultimo_tipo_pagamento_tipo;
    /**
     * Together with ultimo_tipo_pagamento_tipo above, this holds the user's last choices. Only
     * salvarDadosNova writes them. getTipoPagamentoDefault and getCategoriaDefault read them,
     * comparing by string equality with the ids in the current lists.
     */
    private String ultima_categoria_id;

    /**
     * Push topics the device is subscribed to. carregarFromLoginJson compares this list with the
     * server's list to decide which subscriptions to drop, so the list must be saved after each
     * change to be available on the next login.
     */
    private String[] fcmTopics;

    /**
     * Persisted under CLIENTE_SETUP_AUTENTICACAO_EXTERNA_TOKEN and replaced on each configuration
     * load.
     */
    private String autenticacaoExternaToken;

    /**
     * Private so that carregar is the only way to obtain an instance.
     */
    private ClienteSetupObj() {}

    /**
     * Writes every persisted field into one editor and commits with apply. apply updates the
     * in-memory preferences at once and writes to disk in the background. Fields with no key here
     * stay in memory only, for example forceLogout, messageLogout, configBandeira, configPosition,
     * fotoRemovida, the first-request coupon values, exibirGoogleLogin and urlGoogleLoginWeb. The
     * Boolean wrapper fields passed to putBoolean are unboxed, so each must hold a value when this
     * runs. carregar gives each one a default.
     */
    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("ClienteSetupObj_clienteID", clienteID);
        preferenceEditor.putString("ClienteSetupObj_versao_session_token", versaoSessionToken);
        preferenceEditor.putString("ClienteSetupObj_identityLogin", identityLogin);
        preferenceEditor.putString("ClienteSetupObj_session_token", sessionToken);
        preferenceEditor.putString("ClienteSetupObj_session_token_expires_at", sessionTokenExpiresAt);
        preferenceEditor.putBoolean("ClienteSetupObj_enable_session_token", enableSessionToken);
        preferenceEditor.putString("ClienteSetupObj_nome", nome);
        preferenceEditor.putString("ClienteSetupObj_email", email);
        preferenceEditor.putString("ClienteSetupObj_telefone", telefone);
        preferenceEditor.putString("ClienteSetupObj_cpf", cpf);
        preferenceEditor.putString("ClienteSetupObj_genero", genero);
        preferenceEditor.putString("ClienteSetupObj_tipo_login", tipoLogin);
        preferenceEditor.putString("ClienteSetupObj_avaliacao_media", avaliacao_media);
        preferenceEditor.putString("ClienteSetupObj_status", status);
        preferenceEditor.putString("ClienteSetupObj_funcionarioId", funcionarioId);
        preferenceEditor.putString("ClienteSetupObj_ticket", aceita_ticket);
        // The pending-charge block keeps the four keys consistent. With a flag present, the type
        // is stored and the amounts are stored only as a pair. With no flag, all four keys are
        // removed. Example: possui=true, pago=12.5, final=null stores the flag and type, removes
        // both amounts, and a later carregar reads 0f for each.
        if (possui_cobranca_pendente != null) {
            preferenceEditor.putBoolean(CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE, possui_cobranca_pendente);
            preferenceEditor.putString(CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE, tipoCobrancaPendente);
            if (valorPagoCobrancaPendente != null && valorFinalCobrancaPendente != null) {
                preferenceEditor.putFloat(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE, valorPagoCobrancaPendente);
                preferenceEditor.putFloat(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE, valorFinalCobrancaPendente);
            } else {
                preferenceEditor.remove(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE);
                preferenceEditor.remove(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE);
            }
        } else {
            preferenceEditor.remove(CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE);
            preferenceEditor.remove(CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE);
            preferenceEditor.remove(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE);
            preferenceEditor.remove(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE);
        }
        preferenceEditor.putString("ClienteSetupObj_voucher", aceita_voucher);
        preferenceEditor.putString("ClienteSetupObj_senha", senha);
        preferenceEditor.putString("ClienteSetupObj_fb_access_token", fb_access_token);
        preferenceEditor.putString("ClienteSetupObj_smsTxmToken", smsTxmToken);
        preferenceEditor.putString("ClienteSetupObj_google_access_token", googleAccessToken);
        preferenceEditor.putString("ClienteSetupObj_legendaobservacao", legendaObservacao);
        preferenceEditor.putString("ClienteSetupObj_tipoBandeira", tipoBandeira);
        preferenceEditor.putBoolean("ClienteSetupObj_logado", logado);
        preferenceEditor.putBoolean("ClienteSetupObj_agregadora", bandeiraAgregradora);
        preferenceEditor.putBoolean("ClienteSetupObj_oo", observacaoObrigatoria);
        preferenceEditor.putBoolean("ClienteSetupObj_st", permiteSelecaoTaxista);
        preferenceEditor.putBoolean("ClienteSetupObj_vo", voucherObrigatorio);
        preferenceEditor.putBoolean("ClienteSetupObj_esv", exibeSerieVoucher);
        preferenceEditor.putBoolean("ClienteSetupObj_svo", serieVoucherObrigatoria);
        preferenceEditor.putBoolean("ClienteSetupObj_eac", exigirAtivacaoCliente);
        preferenceEditor.putBoolean("ClienteSetupObj_ecp", exigir_cpf_passageiro);
        preferenceEditor.putBoolean("ClienteSetupObj_ecpc", exigir_cpf_passageiro_existente);
        preferenceEditor.putBoolean("ClienteSetupObj_aet", apenasEticket);
        preferenceEditor.putBoolean("ClienteSetupObj_permitirAgendarCorrida", permiteAgendarCorrida);
        preferenceEditor.putBoolean("ClienteSetupObj_firstTime", primeiraVez);
        preferenceEditor.putBoolean("ClienteSetupObj_ebed", exibir_endereco_desejado);
        preferenceEditor.putBoolean("ClienteSetupObj_exed", exigir_endereco_desejado);
        preferenceEditor.putBoolean("ClienteSetupObj_exec", exibir_estimativa_corrida);
        preferenceEditor.putBoolean("ClienteSetupObj_haca", habilita_auto_complete_app);
        preferenceEditor.putBoolean("ClienteSetupObj_prefixada", estimativaPrefixada);
        preferenceEditor.putBoolean("ClienteSetupObj_faz_somente_entregas", fazSomenteEntregas);
        preferenceEditor.putString("ClienteSetupObj_siglaMoeda", siglaMoeda);
        preferenceEditor.putBoolean("ClienteSetupObj_permite_alterar_senha", permite_alterar_senha);
        preferenceEditor.putBoolean("ClienteSetupObj_permite_alterar_email", permite_alterar_email);
        preferenceEditor.putBoolean("ClienteSetupObj_exigir_confirmacao_telefone", exigir_confirmacao_telefone);
        preferenceEditor.putBoolean("ClienteSetupObj_exibir_cadastro_passageiro", exibir_cadastro_passageiro);
        preferenceEditor.putString("ClienteSetupObj_url_sobre", url_sobre);
        preferenceEditor.putString("ClienteSetupObj_chave_google_api", chave_google_api);

        preferenceEditor.putBoolean("ClienteSetupObj_configuracao_por_area", configuracao_por_area);
        preferenceEditor.putString("ClienteSetupObj_geocode_api_key", geocode_api_key);
        preferenceEditor.putBoolean("ClienteSetupObj_usar_geocode_nativo_gps", usar_geocode_nativo_gps);
        preferenceEditor.putBoolean("ClienteSetupObj_usar_geocode_nativo_input", usar_geocode_nativo_input);
        preferenceEditor.putBoolean("ClienteSetupObj_usar_geocode_nativo_autocomplete", usar_geocode_nativo_autocomplete);
        preferenceEditor.putBoolean("ClienteSetupObj_permite_agendamento_multidestinos", permitir_agendamento_multidestinos);
        preferenceEditor.putBoolean("ClienteSetupObj_permite_multidestinos", permitir_multidestinos);
        preferenceEditor.putBoolean("ClienteSetupObj_error_facebook_login", error_facebook_login);
        preferenceEditor.putString("ClienteSetupObj_geocode_api_url", geocode_api_url);
        preferenceEditor.putString("ClienteSetupObj_autocomplete_api_url", autocomplete_api_url);

        preferenceEditor.putString("ClienteSetupObj_cor_app", cor_app);
        preferenceEditor.putBoolean("ClienteSetupObj_exibirMensagemDinamicaAtiva", exibirMensagemDinamicaAtiva);
        // Removing the key instead of writing a placeholder lets carregar's contains check keep
        // autocomplete_delay null after a reload.
        if (autocomplete_delay != null) preferenceEditor.putInt("ClienteSetupObj_autocomplete_delay", autocomplete_delay);
        else preferenceEditor.remove("ClienteSetupObj_autocomplete_delay");

        preferenceEditor.putString("ClienteSetupObj_bandeira_configuracao_id", bandeira_configuracao_id);

        // A plain Gson serializes the arrays. A null array is written as the JSON text null, which
        // carregar parses back to null.
        Gson gson = new Gson();
        preferenceEditor.putString("ClienteSetupObj_tipoPagamento_json", gson.toJson(tipo_pagamento));
        preferenceEditor.putString("ClienteSetupObj_categorias_json", gson.toJson(categorias));
        preferenceEditor.putString("ClienteSetupObj_filtrosSolicitacao_json", gson.toJson(filtros_solicitacao));
        // This key holds fcmTopics, not request filters. carregar reads the same key into
        // fcmTopics.
        preferenceEditor.putString("ClienteSetupObj_filtrosSolicitacao_fcm_topics", gson.toJson(fcmTopics));
        preferenceEditor.putBoolean("ClienteSetupObj_termos_uso_habilitado", termos_uso_habilitado);
        preferenceEditor.putBoolean("ClienteSetupObj_aceite_pendente", aceite_pendente);

        preferenceEditor.putBoolean("ClienteSetupObj_usar_tela_estimativas_categorias", usarTelaEstimativasCategorias);
        preferenceEditor.putBoolean("ClienteSetupObj_permitir_dinamica_programada", permitirDinamicaProgramada);
        preferenceEditor.putBoolean("ClienteSetupObj_usar_reskin_selecao_enderecos", usarReskinSelecaoEnderecos);
        preferenceEditor.putBoolean("ClienteSetupObj_usar_redesign_login", usarRedesignLogin);
        preferenceEditor.putBoolean("ClienteSetupObj_destacar_veiculo_condutor", destacarVeiculoCondutor);
        preferenceEditor.putBoolean("ClienteSetupObj_enviar_logs_corrida", enviarLogsCorrida);
        preferenceEditor.putBoolean("ClienteSetupObj_dinamizar_busca_por_motoristas", dinamizarBuscaPorMotoristas);
        preferenceEditor.putBoolean("ClienteSetupObj_permitir_cartao_app", permitirCartaoApp);
        preferenceEditor.putBoolean("ClienteSetupObj_permitir_carteira_creditos", permitirCarteiraCreditos);
        preferenceEditor.putBoolean("ClienteSetupObj_usar_reskin_icones_condutor", usarReskinIconesCondutor);
        preferenceEditor.putBoolean("ClienteSetupObj_permitir_informar_objeto_perdido", permitirInformarObjetoPerdido);
        preferenceEditor.putBoolean("ClienteSetupObj_exibe_favoritos", exibeFavoritos);

        // saldoCreditos is stored only when present and removed otherwise, so carregar's contains
        // check restores null rather than 0.
        if (saldoCreditos != null) preferenceEditor.putFloat("ClienteSetupObj_saldo_creditos", saldoCreditos);
        else preferenceEditor.remove("ClienteSetupObj_saldo_creditos");
        // A null clienteValidado removes the key, and carregar then falls back to true.
        if (clienteValidado != null) preferenceEditor.putBoolean("ClienteSetupObj_cliente_validado", clienteValidado);
        else preferenceEditor.remove("ClienteSetupObj_cliente_validado");
        preferenceEditor.putBoolean("ClienteSetupObj_exigir_cpf_portador_cartao", exigirCpfPortadorCartao);

        preferenceEditor.putBoolean("ClienteSetupObj_enviar_logs_desenho_marcador", enviarLogsDesenhoMarcador);
        // This key stores exibirOpcaoGeneroCadastro. carregar reads the same key back into that
        // field.
        preferenceEditor.putBoolean("ClienteSetupObj_exigir_genero_passageiro", exibirOpcaoGeneroCadastro);

        preferenceEditor.putBoolean("ClienteSetupObj_exigir_foto_cliente", exigirFotoCliente);
        preferenceEditor.putBoolean("ClienteSetupObj_exibir_foto_cliente", exibirFotoCliente);
        preferenceEditor.putString("ClienteSetupObj_url_foto_passageiro", urlFotoPassageiro);
        preferenceEditor.putBoolean("ClienteSetupObj_renovar_token_apos_desautorizado", renovarTokenAposDesautorizado);
        preferenceEditor.putBoolean("ClienteSetupObj_impedir_renovacao_apos_atualizacao_passageiro", impedirRenovacaoAposAtualizacaoPassageiro);
        preferenceEditor.putBoolean("ClienteSetupObj_permitir_indicacao", permitirIndicacao);

        // The custom panel is kept as three keys written or removed together. carregar rebuilds
        // the object only when the name key exists.
        if (painelPersonalizado != null) {
            preferenceEditor.putString("ClienteSetupObj_painel_personalizado_nome_painel", painelPersonalizado.getNomePainel());
            preferenceEditor.putString("ClienteSetupObj_painel_personalizado_url_marketplace", painelPersonalizado.getUrlMarketplace());
            preferenceEditor.putString("ClienteSetupObj_painel_personalizado_url_icone_painel", painelPersonalizado.getUrlIconePainel());
        } else {
            preferenceEditor.remove("ClienteSetupObj_painel_personalizado_nome_painel");
            preferenceEditor.remove("ClienteSetupObj_painel_personalizado_url_marketplace");
            preferenceEditor.remove("ClienteSetupObj_painel_personalizado_url_icone_painel");
        }
        preferenceEditor.putString("ClienteSetupObj_url_foto_anuncio", urlFotoAnuncio);
        preferenceEditor.putString("ClienteSetupObj_url_anuncio", urlAnuncio);

        // The notification ids are ints, so an unset id is saved as 0, which is also carregar's
        // default.
        preferenceEditor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO, idUltimaNotificacao);
        preferenceEditor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, idUltimaNotificacaoVisualizada);
        preferenceEditor.putBoolean(CLIENTE_SETUP_EXIBIR_CENTRAL_NOTIFICACOES, exibirCentralNotificacoes);

        preferenceEditor.putBoolean(CLIENTE_SETUP_EXIBIR_MURAL_CUPONS, exibirMuralCupons);
        preferenceEditor.putInt(CLIENTE_SETUP_QTD_CUPONS_BANNER, qtdCuponsBanner);

        preferenceEditor.putBoolean(CLIENTE_SETUP_EXIBIR_FB_LOGIN, exibirFbLogin);
        // A null exibirTermosUso removes the key, so carregar reads true, which matches
        // isExibirTermosUso treating null as true.
        if (exibirTermosUso != null) preferenceEditor.putBoolean(CLIENTE_SETUP_EXIBIR_TERMOS_USO, exibirTermosUso);
        else preferenceEditor.remove(CLIENTE_SETUP_EXIBIR_TERMOS_USO);
        preferenceEditor.putBoolean(CLIENTE_SETUP_FACEBOOK_LOGIN_WEB, facebookLoginWeb);
        preferenceEditor.putString(CLIENTE_SETUP_URL_FACEBOOK_WEB, urlFacebookLoginWeb);
        preferenceEditor.putString(CLIENTE_SETUP_AUTENTICACAO_EXTERNA_TOKEN, autenticacaoExternaToken);

        // A single apply commits every put and remove above as one edit.
        preferenceEditor.apply();
    }

    /**
     * Saves the last payment type and category the user picked, in memory and in preferences.
     * commit writes synchronously, so the choice is on disk when this returns. The method touches
     * only these two keys.
     */
    public void salvarDadosNova(Context context, String ultimo_tipo_pagamento_tipo, Integer categoria_id) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("ClienteSetupObj_ultimo_tipo_pagamento_tipo", ultimo_tipo_pagamento_tipo);
        this.ultimo_tipo_pagamento_tipo = ultimo_tipo_pagamento_tipo;
        if (categoria_id != null) {
            // The id is stored as text because CategoriaObj ids are compared as strings in
            // getCategoriaDefault and getCategoria. Example: categoria_id 12 becomes "12". A null
            // id removes the key so no stale choice remains.
            preferenceEditor.putString("ClienteSetupObj_ultima_categoria_id", categoria_id + "");
            this.ultima_categoria_id = categoria_id + "";
        } else {
            preferenceEditor.remove("ClienteSetupObj_ultima_categoria_id");
            this.ultima_categoria_id = null;
        }
        preferenceEditor.commit();
    }

    /**
     * Builds the singleton on the first call and returns the same object afterwards. Later calls
     * ignore their context and do not re-read preferences, so values written straight to
     * preferences by other methods are not reflected in fields that were already loaded.
     */
    public static ClienteSetupObj carregar(Context context) {
        if (instance == null) {

            instance = new ClienteSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // String fields default to "" rather than null so callers can compare them without a
            // null check. Some later fields deliberately default to null instead.
            instance.clienteID = sharedPreferences.getString("ClienteSetupObj_clienteID", "");
            instance.versaoSessionToken = sharedPreferences.getString("ClienteSetupObj_versao_session_token", "");
            instance.identityLogin = sharedPreferences.getString("ClienteSetupObj_identityLogin", "");
            instance.sessionToken = sharedPreferences.getString("ClienteSetupObj_session_token", "");
            instance.sessionTokenExpiresAt = sharedPreferences.getString("ClienteSetupObj_session_token_expires_at", "");
            instance.enableSessionToken = sharedPreferences.getBoolean("ClienteSetupObj_enable_session_token", false);
            instance.nome = sharedPreferences.getString("ClienteSetupObj_nome", "");
            instance.email = sharedPreferences.getString("ClienteSetupObj_email", "");
            instance.telefone = sharedPreferences.getString("ClienteSetupObj_telefone", "");
            // Default "E" matches the fallback in setTipoLogin.
            instance.tipoLogin = sharedPreferences.getString("ClienteSetupObj_tipo_login", "E");
            instance.cpf = sharedPreferences.getString("ClienteSetupObj_cpf", "");
            instance.genero = sharedPreferences.getString("ClienteSetupObj_genero", "");
            instance.avaliacao_media = sharedPreferences.getString("ClienteSetupObj_avaliacao_media", "");
            instance.status = sharedPreferences.getString("ClienteSetupObj_status", "");
            instance.funcionarioId = sharedPreferences.getString("ClienteSetupObj_funcionarioId", "");
            instance.aceita_ticket = sharedPreferences.getString("ClienteSetupObj_ticket", "");
            // An absent pending-charge flag reads as false and the amounts read as 0f, which is
            // what salvar's removals produce when there is no charge.
            instance.possui_cobranca_pendente = sharedPreferences.getBoolean(CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE, false);
            instance.tipoCobrancaPendente = sharedPreferences.getString(CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE, "");
            instance.valorPagoCobrancaPendente = sharedPreferences.getFloat(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE, 0);
            instance.valorFinalCobrancaPendente = sharedPreferences.getFloat(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE, 0);
            instance.aceita_voucher = sharedPreferences.getString("ClienteSetupObj_voucher", "");
            instance.senha = sharedPreferences.getString("ClienteSetupObj_senha", "");
            instance.fb_access_token = sharedPreferences.getString("ClienteSetupObj_fb_access_token", "");
            instance.smsTxmToken = sharedPreferences.getString("ClienteSetupObj_smsTxmToken", "");
            instance.googleAccessToken = sharedPreferences.getString("ClienteSetupObj_google_access_token", "");
            // With nothing stored, the flag type defaults to the TAXI value of TipoBandeiraEnum.
            instance.tipoBandeira = sharedPreferences.getString("ClienteSetupObj_tipoBandeira", TipoBandeiraEnum.TAXI.getData());
            instance.logado = sharedPreferences.getBoolean("ClienteSetupObj_logado", false);
            // The default caption comes from the observacao string resource, the same fallback
            // carregarFromBandeiraConfiguracaoObj uses when the response cannot provide one.
            instance.legendaObservacao = sharedPreferences.getString("ClienteSetupObj_legendaobservacao", context.getResources().getString(R.string.observacao));
            instance.bandeiraAgregradora = sharedPreferences.getBoolean("ClienteSetupObj_agregadora", false);
            instance.observacaoObrigatoria = sharedPreferences.getBoolean("ClienteSetupObj_oo", false);
            instance.permiteSelecaoTaxista = sharedPreferences.getBoolean("ClienteSetupObj_st", false);
            instance.voucherObrigatorio = sharedPreferences.getBoolean("ClienteSetupObj_vo", false);
            instance.exibeSerieVoucher = sharedPreferences.getBoolean("ClienteSetupObj_esv", false);
            instance.serieVoucherObrigatoria = sharedPreferences.getBoolean("ClienteSetupObj_svo", false);
            instance.exigirAtivacaoCliente = sharedPreferences.getBoolean("ClienteSetupObj_eac", false);
            instance.exigir_cpf_passageiro = sharedPreferences.getBoolean("ClienteSetupObj_ecp", false);
            instance.exigir_cpf_passageiro_existente = sharedPreferences.getBoolean("ClienteSetupObj_ecpc", false);
            instance.apenasEticket = sharedPreferences.getBoolean("ClienteSetupObj_aet", false);
            // primeiraVez defaults to true, unlike most flags here, which default to false.
            instance.primeiraVez = sharedPreferences.getBoolean("ClienteSetupObj_firstTime", true);
            instance.permiteAgendarCorrida = sharedPreferences.getBoolean("ClienteSetupObj_permitirAgendarCorrida", false);
            instance.exibir_endereco_desejado = sharedPreferences.getBoolean("ClienteSetupObj_ebed", false);
            instance.exigir_endereco_desejado = sharedPreferences.getBoolean("ClienteSetupObj_exed", false);
            instance.exibir_estimativa_corrida = sharedPreferences.getBoolean("ClienteSetupObj_exec", false);
            instance.habilita_auto_complete_app = sharedPreferences.getBoolean("ClienteSetupObj_haca", false);
            instance.estimativaPrefixada = sharedPreferences.getBoolean("ClienteSetupObj_prefixada", false);
            instance.fazSomenteEntregas = sharedPreferences.getBoolean("ClienteSetupObj_faz_somente_entregas", false);
            instance.siglaMoeda = sharedPreferences.getString("ClienteSetupObj_siglaMoeda", "");
            instance.permite_alterar_senha = sharedPreferences.getBoolean("ClienteSetupObj_permite_alterar_senha", false);
            instance.permite_alterar_email = sharedPreferences.getBoolean("ClienteSetupObj_permite_alterar_email", false);
            // Phone confirmation and the signup option both default to true, so before any
            // configuration is loaded the app asks for confirmation and offers signup.
            instance.exigir_confirmacao_telefone = sharedPreferences.getBoolean("ClienteSetupObj_exigir_confirmacao_telefone", true);
            instance.exibir_cadastro_passageiro = sharedPreferences.getBoolean("ClienteSetupObj_exibir_cadastro_passageiro", true);

            instance.url_sobre = sharedPreferences.getString("ClienteSetupObj_url_sobre", "");
            instance.chave_google_api = sharedPreferences.getString("ClienteSetupObj_chave_google_api", "");

            // configuracao_por_area defaults to true when never saved.
            instance.configuracao_por_area = sharedPreferences.getBoolean("ClienteSetupObj_configuracao_por_area", true);
            instance.usar_geocode_nativo_gps = sharedPreferences.getBoolean("ClienteSetupObj_usar_geocode_nativo_gps", false);
            instance.usar_geocode_nativo_input = sharedPreferences.getBoolean("ClienteSetupObj_usar_geocode_nativo_input", false);
            instance.usar_geocode_nativo_autocomplete = sharedPreferences.getBoolean("ClienteSetupObj_usar_geocode_nativo_autocomplete", false);
            instance.permitir_agendamento_multidestinos = sharedPreferences.getBoolean("ClienteSetupObj_permite_agendamento_multidestinos", false);
            instance.permitir_multidestinos = sharedPreferences.getBoolean("ClienteSetupObj_permite_multidestinos", false);
            instance.error_facebook_login = sharedPreferences.getBoolean("ClienteSetupObj_error_facebook_login", false);
            instance.termos_uso_habilitado = sharedPreferences.getBoolean("ClienteSetupObj_termos_uso_habilitado", false);
            instance.aceite_pendente = sharedPreferences.getBoolean("ClienteSetupObj_aceite_pendente", false);

            // The geocode and autocomplete endpoints default to null rather than "".
            // getProperGeocodeApiKey treats both null and empty as unset and falls back to the
            // bundled key.
            instance.geocode_api_url = sharedPreferences.getString("ClienteSetupObj_geocode_api_url", null);
            instance.geocode_api_key = sharedPreferences.getString("ClienteSetupObj_geocode_api_key", null);
            instance.autocomplete_api_url = sharedPreferences.getString("ClienteSetupObj_autocomplete_api_url", null);


            // A null cor_app makes getCorAppTheme pick the default theme and assign the default
            // color code.
            instance.cor_app = sharedPreferences.getString("ClienteSetupObj_cor_app", null);
            instance.exibirMensagemDinamicaAtiva = sharedPreferences.getBoolean("ClienteSetupObj_exibirMensagemDinamicaAtiva", true);

            instance.ultimo_tipo_pagamento_tipo = sharedPreferences.getString("ClienteSetupObj_ultimo_tipo_pagamento_tipo", null);
            instance.ultima_categoria_id = sharedPreferences.getString("ClienteSetupObj_ultima_categoria_id", null);
            // An absent clienteValidado reads as true, matching salvar removing the key when the
            // value is null.
            instance.clienteValidado = sharedPreferences.getBoolean("ClienteSetupObj_cliente_validado", true);
            // The delay is read only when its key exists, so it stays null on installs that never
            // received one.
            if (sharedPreferences.contains("ClienteSetupObj_autocomplete_delay")) {
                instance.autocomplete_delay = sharedPreferences.getInt("ClienteSetupObj_autocomplete_delay", PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY);
            }

            instance.usarTelaEstimativasCategorias = sharedPreferences.getBoolean("ClienteSetupObj_usar_tela_estimativas_categorias", false);
            instance.permitirDinamicaProgramada = sharedPreferences.getBoolean("ClienteSetupObj_permitir_dinamica_programada", false);
            instance.usarReskinSelecaoEnderecos = sharedPreferences.getBoolean("ClienteSetupObj_usar_reskin_selecao_enderecos", false);
            instance.usarRedesignLogin = sharedPreferences.getBoolean("ClienteSetupObj_usar_redesign_login", false);
            instance.destacarVeiculoCondutor = sharedPreferences.getBoolean("ClienteSetupObj_destacar_veiculo_condutor", false);
            instance.enviarLogsCorrida = sharedPreferences.getBoolean("ClienteSetupObj_enviar_logs_corrida", false);
            instance.dinamizarBuscaPorMotoristas = sharedPreferences.getBoolean("ClienteSetupObj_dinamizar_busca_por_motoristas", false);
            instance.permitirCartaoApp = sharedPreferences.getBoolean("ClienteSetupObj_permitir_cartao_app", false);
            instance.permitirCarteiraCreditos = sharedPreferences.getBoolean("ClienteSetupObj_permitir_carteira_creditos", false);
            instance.usarReskinIconesCondutor = sharedPreferences.getBoolean("ClienteSetupObj_usar_reskin_icones_condutor", false);
            instance.permitirInformarObjetoPerdido = sharedPreferences.getBoolean("ClienteSetupObj_permitir_informar_objeto_perdido", false);
            instance.exibeFavoritos = sharedPreferences.getBoolean("ClienteSetupObj_exibe_favoritos", false);

            // saldoCreditos stays null unless a balance was saved. The 0 default here is reached
            // only when the key exists.
            if (sharedPreferences.contains("ClienteSetupObj_saldo_creditos")) {
                instance.saldoCreditos = sharedPreferences.getFloat("ClienteSetupObj_saldo_creditos", 0);
            }

            instance.exigirCpfPortadorCartao = sharedPreferences.getBoolean("ClienteSetupObj_exigir_cpf_portador_cartao", false);

            instance.enviarLogsDesenhoMarcador = sharedPreferences.getBoolean("ClienteSetupObj_enviar_logs_desenho_marcador", false);

            instance.exibirOpcaoGeneroCadastro = sharedPreferences.getBoolean("ClienteSetupObj_exigir_genero_passageiro", false);
            instance.bandeira_configuracao_id = sharedPreferences.getString("ClienteSetupObj_bandeira_configuracao_id", "");

            instance.exigirFotoCliente = sharedPreferences.getBoolean("ClienteSetupObj_exigir_foto_cliente", false);
            instance.exibirFotoCliente = sharedPreferences.getBoolean("ClienteSetupObj_exibir_foto_cliente", false);
            instance.urlFotoPassageiro = sharedPreferences.getString("ClienteSetupObj_url_foto_passageiro", "");
            // renovarTokenAposDesautorizado defaults to true while its neighbours default to
            // false.
            instance.renovarTokenAposDesautorizado = sharedPreferences.getBoolean("ClienteSetupObj_renovar_token_apos_desautorizado", true);
            instance.impedirRenovacaoAposAtualizacaoPassageiro = sharedPreferences.getBoolean("ClienteSetupObj_impedir_renovacao_apos_atualizacao_passageiro", false);
            instance.permitirIndicacao = sharedPreferences.getBoolean("ClienteSetupObj_permitir_indicacao", false);
            instance.urlFotoAnuncio = sharedPreferences.getString("ClienteSetupObj_url_foto_anuncio", "");
            instance.urlAnuncio = sharedPreferences.getString("ClienteSetupObj_url_anuncio", "");

            instance.idUltimaNotificacao = sharedPreferences.getInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO, 0);
            instance.idUltimaNotificacaoVisualizada = sharedPreferences.getInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, 0);
            instance.exibirCentralNotificacoes = sharedPreferences.getBoolean(CLIENTE_SETUP_EXIBIR_CENTRAL_NOTIFICACOES, false);

            instance.exibirMuralCupons = sharedPreferences.getBoolean(CLIENTE_SETUP_EXIBIR_MURAL_CUPONS, false);
            instance.qtdCuponsBanner = sharedPreferences.getInt(CLIENTE_SETUP_QTD_CUPONS_BANNER, 0);

            instance.exibirFbLogin = sharedPreferences.getBoolean(CLIENTE_SETUP_EXIBIR_FB_LOGIN, false);
            // Terms of use are shown by default until the configuration says otherwise.
            instance.exibirTermosUso = sharedPreferences.getBoolean(CLIENTE_SETUP_EXIBIR_TERMOS_USO, true);

            instance.facebookLoginWeb = sharedPreferences.getBoolean(CLIENTE_SETUP_FACEBOOK_LOGIN_WEB, false);
            instance.urlFacebookLoginWeb = sharedPreferences.getString(CLIENTE_SETUP_URL_FACEBOOK_WEB, "");

            instance.autenticacaoExternaToken = sharedPreferences.getString(CLIENTE_SETUP_AUTENTICACAO_EXTERNA_TOKEN, "");

            // The panel object is created only when the name key exists. Otherwise
            // painelPersonalizado stays null, mirroring salvar's all-or-nothing removal.
            if (sharedPreferences.contains("ClienteSetupObj_painel_personalizado_nome_painel")) {
                instance.painelPersonalizado = new BandeiraConfiguracaoObj.PainelPersonalizado();
                instance.painelPersonalizado.setNomePainel(sharedPreferences.getString("ClienteSetupObj_painel_personalizado_nome_painel", null));
                instance.painelPersonalizado.setUrlMarketplace(sharedPreferences.getString("ClienteSetupObj_painel_personalizado_url_marketplace", null));
                instance.painelPersonalizado.setUrlIconePainel(sharedPreferences.getString("ClienteSetupObj_painel_personalizado_url_icone_painel", null));
            }

            // Deserialization registers custom adapters for Boolean and for HashMap values holding
            // CategoriaObj.EstimativaPagamentoObj arrays, while salvar serialized with a plain
            // Gson. The JSON stored by salvar must therefore stay readable by these adapters.
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                    .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<CategoriaObj.EstimativaPagamentoObj[]>(CategoriaObj.EstimativaPagamentoObj[].class))
                    .create();

            // With no stored JSON the default is "", and Gson returns null for empty input. On a
            // fresh install tipo_pagamento, categorias, filtros_solicitacao and fcmTopics all
            // start null.
            String storedTiposPagamento = sharedPreferences.getString("ClienteSetupObj_tipoPagamento_json", "");
            instance.tipo_pagamento = gson.fromJson(storedTiposPagamento, TipoPagamentoObj[].class);

            String storedCategorias = sharedPreferences.getString("ClienteSetupObj_categorias_json", "");
            instance.categorias = gson.fromJson(storedCategorias, CategoriaObj[].class);

            String storedFiltros = sharedPreferences.getString("ClienteSetupObj_filtrosSolicitacao_json", "");
            instance.filtros_solicitacao = gson.fromJson(storedFiltros, EstimativasCategoriasObj.FiltroSolicitacao[].class);

            String storedTopics = sharedPreferences.getString("ClienteSetupObj_filtrosSolicitacao_fcm_topics", "");
            instance.fcmTopics = gson.fromJson(storedTopics, String[].class);

        }

        return instance;
    }

    /**
     * Convenience overload that takes the login and password from the LoginObj itself.
     */
    public void carregarFromLoginObj(Context context, LoginObj loginObj) {
        carregarFromLoginObj(context, loginObj, loginObj.getLogin(), loginObj.getSenha());
    }

    /**
     * Convenience overload that takes the Facebook, SMS and Google tokens from the LoginObj.
     */
    public void carregarFromLoginObj(Context context, LoginObj loginObj, String login, String senha) {
        carregarFromLoginObj(context, loginObj, login, senha, loginObj.getFbAccessToken(), loginObj.getTxmSmsToken(), loginObj.getGoogleAccessToken());
    }

    /**
     * Records how the user logged in and which credential to keep, then delegates the account data
     * to carregarFromLoginJson, which also saves. Only one credential is set per call and the
     * others keep their previous values. Example: fbAccessToken "a" and googleAccessToken "b"
     * stores only the Facebook token. Both empty stores senha.
     */
    public void carregarFromLoginObj(Context ctx, LoginObj loginObj, String login, String senha, String fbAccessToken, String txmSmsToken, String googleAccessToken) {
        // tipoLogin is "T" when Util.isTelefoneComMascara accepts the login and "E" otherwise.
        setTipoLogin(Util.isTelefoneComMascara(login) ? "T" : "E");
        setEmail(loginObj.getResponse().getEmail());
        if (!Util.ehVazio(fbAccessToken)) {
            setFb_access_token(fbAccessToken);
        } else if (!Util.ehVazio(googleAccessToken)) {
            setGoogleAccessToken(googleAccessToken);
        } else {
            setSenha(senha);
        }
        // The SMS token is stored independently of the credential choice above, and only when
        // non-empty, so an earlier token is kept otherwise.
        if (!Util.ehVazio(txmSmsToken)) {
            setSmsTxmToken(txmSmsToken);
        }
        // When the server asks for it, the push token is refreshed through ManagerUtil before the
        // account data is copied.
        if (loginObj.getResponse().getRenovarTokenPush()) {
            ManagerUtil.refreshPushToken();
        }
        // Must run last: carregarFromLoginJson calls salvar, which persists the credential and
        // login type set above along with the account data.
        carregarFromLoginJson(ctx, loginObj.getResponse());
    }

    /**
     * Applies the account data returned by the signup screen the same way a login does, then
     * reloads the user's saved addresses through EnderecoUtil.
     */
    public void carregarFromTratarPassageiroObj(CadastroActivity activity, TratarPassageiroObj tpObj) {
        carregarFromLoginJson(activity, tpObj.getResponse());
        EnderecoUtil.setMeusEnderecos(activity.getApplicationContext());
    }

    /**
     * Copies the account fields from a login-style response, marks the user as logged in, brings
     * the push topic subscriptions in line with the server, saves, and then hands history and
     * cards to their own singletons. The response's bandeira and funcionario objects are
     * dereferenced directly, so both must be present.
     */
    public void carregarFromLoginJson(Context context, LoginJson loginJson) {
        setNome(loginJson.getNome_razao());
        // Any agregadora value other than "0" counts as aggregator. Example: "1" gives true, "0"
        // gives false, and null gives true because "0".equals(null) is false.
        setBandeiraAgregradora(!"0".equals(loginJson.getBandeira().getAgregadora()));
        setClienteID(loginJson.getId());
        // The crash reporter's user id is set only after clienteID has been assigned, so it sees
        // the new id and not the previous account's.
        CrashUtil.setUserId(getClienteID());

        setEmail(loginJson.getEmail());
        setCpf(loginJson.getCpf());
        setGenero(loginJson.getGenero());
        setAvaliacaoMedia(loginJson.getAvaliacaoMedia());
        setTelefone(loginJson.getTelefone());
        setStatus(loginJson.getFuncionario().getStatus());
        setFuncionarioId(loginJson.getFuncionario().getId());
        setAceita_ticket(loginJson.getFuncionario().getAceitaTicket());
        setAceita_voucher(loginJson.getFuncionario().getAceitaVoucher());
        setExigirAtivacaoCliente(loginJson.getExigir_ativacao_cliente());
        setPermite_alterar_senha(loginJson.getPermite_alterar_senha());
        setPermite_alterar_email(loginJson.getPermite_alterar_email());
        setPossui_cobranca_pendente(loginJson.getPossui_cobranca_pendente());
        setTipoCobrancaPendente(loginJson.getTipoCobrancaPendente());
        setValorPagoCobrancaPendente(loginJson.getValorPagoCobrancaPendente());
        setValorFinalCobrancaPendente(loginJson.getValorFinalCobrancaPendente());
        setAceite_pendente(loginJson.getAceite_pendente());
        setClienteValidado(loginJson.getClienteValidado());
        setUrlFotoPassageiro(loginJson.getUrlFotoCliente());
        setFotoRemovida(loginJson.isFotoRemovida());
        setValorRecargaPrimeiroLogin(loginJson.getValorCreditoPrimeiroLogin());
        setIdUltimaNotificacao(loginJson.getIdUltimaNotificacao());
        setExibirInAppReview(loginJson.isExibirInAppReview());
        // logado is set before salvar below so the persisted state says logged in.
        setLogado(true);

        // Drops every previously saved topic that the server no longer lists. Example: old {a, b}
        // and new {b, c} unsubscribes from a. Failures are ignored so one bad topic does not stop
        // the rest.
        if (fcmTopics != null) {
            for (String topic : fcmTopics) {
                if (!ArrayUtils.contains(loginJson.getFcm_topics(), topic)) {
                    try {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    } catch (Exception ignored) {}
                }
            }
        }
        // Subscribes to every topic the server sends, including ones already subscribed. A failure
        // is logged and the loop continues.
        if (loginJson.getFcm_topics() != null) {
            for (String topic : loginJson.getFcm_topics()) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    Util.log("Subscribing to "+topic);
                } catch (Exception e) {
                    Util.log("Erro ao se inscrever no tópico "+topic);
                }
            }
        }

        // The saved list is replaced only after both loops. The next login can then compare
        // against exactly what the server sent this time.
        this.fcmTopics = loginJson.getFcm_topics();

        if (loginJson.getRenovarTokenPush()) ManagerUtil.refreshPushToken();
        // Saving happens before the history and card updates, so the account data is stored even
        // if one of those later calls fails.
        salvar(context);
        ClienteHistoricoObj.getInstance(context).setHistorico(loginJson.getHistorico(), context);
        ClienteCartoesObj.getInstance(context).setCartoes(loginJson.getCartoes(), context);
    }

    /**
     * Applies the operator's configuration response, saves it, and then refreshes the cached
     * address list and the voucher flag list. configBandeira becomes true for the rest of the
     * process but is not persisted.
     */
    public void carregarFromBandeiraConfiguracaoObj(Context context, BandeiraConfiguracaoObj bObj) {
        configBandeira = true;

        // Any exception while reading the caption falls back to the observacao string resource, so
        // the field is not left unset by a malformed response.
        try {
            setLegendaObservacao(bObj.getResponse().getLegenda_observacao());
        } catch (Exception e) {
            setLegendaObservacao(context.getResources().getString(R.string.observacao));
        }

        setUsarTelaEstimativasCategorias(bObj.getResponse().getUsarTelaEstimativasCategorias());
        setUsarReskinSelecaoEnderecos(bObj.getResponse().isUsarReskinSelecaoEnderecos());
        setUsarRedesignLogin(bObj.getResponse().getUsarRedesignLogin());
        setDestacarVeiculoCondutor(bObj.getResponse().getDestacarVeiculoCondutor());
        setEnviarLogsCorrida(bObj.getResponse().isEnviarLogsCorrida());
        setDinamizarBuscaPorMotoristas(bObj.getResponse().getDinamizarBuscaPorMotoristas());
        setPermitirCartaoApp(bObj.getResponse().isPermitirCartaoApp());
        setPermitirCarteiraCreditos(bObj.getResponse().isPermitirCarteiraCreditos());
        // Boolean.TRUE.equals turns a missing exibe_favoritos into false rather than failing on
        // unboxing.
        setExibeFavoritos(Boolean.TRUE.equals(bObj.getResponse().getExibe_favoritos()));
        setExigirCpfPortadorCartao(bObj.getResponse().isExigirCpfPortadorCartao());

        // When the estimates screen is off, payment types, categories, filters and voucher rules
        // come from this configuration. When it is on, these fields are left alone and
        // carregarFromEstimativaCategoriasObj supplies them. The flag is unboxed here, so it must
        // be non-null.
        if (!getUsarTelaEstimativasCategorias()) {
            setTipo_pagamento(bObj.getResponse().getTipo_pagamento());
            setCategorias(bObj.getResponse().getCategorias());
            setFiltros_solicitacao(bObj.getResponse().getFiltros_solicitacao());
            setVoucherObrigatorio(bObj.getResponse().getNumero_voucher_obrigatorio());
            setExibeSerieVoucher(bObj.getResponse().getExibe_serie_voucher());
            setSerieVoucherObrigatoria(bObj.getResponse().getSerie_voucher_obrigatoria());
            setApenasEticket(bObj.getResponse().getApenas_eticket());
            setExibir_estimativa_corrida(bObj.getResponse().getExibir_estimativa_corrida());
            setEstimativaPrefixada(bObj.getResponse().getEstimativa_prefixada_app());
        }

        // The fields from here down are applied whatever the estimates-screen setting, replacing
        // previous values even when the response holds null for them.
        setPermitidoAgendarCorrida(bObj.getResponse().getPermite_agendamento_app());
        setPermitirDinamicaProgramada(bObj.getResponse().getPermitirDinamicaProgramada());
        setObservacaoObrigatoria(bObj.getResponse().getObservacao_obrigatoria_app());
        setPermiteSelecaoTaxista(bObj.getResponse().getPermite_selecao_taxista_app());
        setExibir_endereco_desejado(bObj.getResponse().getExibir_endereco_desejado());
        setExigir_endereco_desejado(bObj.getResponse().getExigir_endereco_desejado());
        setHabilita_auto_complete_app(bObj.getResponse().getHabilita_auto_complete_app());
        setSiglaMoeda(bObj.getResponse().getSigla_moeda());
        setConfiguracao_por_area(bObj.getResponse().getConfiguracao_por_area());
        setUsar_geocode_nativo_gps(bObj.getResponse().getUsar_geocode_nativo_gps());
        setUsar_geocode_nativo_input(bObj.getResponse().getUsar_geocode_nativo_input());
        setUsar_geocode_nativo_autocomplete(bObj.getResponse().getUsar_geocode_nativo_autocomplete());
        setPermitir_agendamento_multidestinos(bObj.getResponse().getPermitir_agendamento_multidestinos());
        setPermitirMultidestinos(bObj.getResponse().getPermitir_multidestinos());
        setError_facebook_login(bObj.getResponse().getError_facebook_login());
        setTipoBandeira(bObj.getResponse().getTipo_bandeira());
        setExigirConfirmacaoTelefone(bObj.getResponse().getExigir_confirmacao_telefone());
        setUrlSobre(bObj.getResponse().getUrlSobre());
        setExibir_cadastro_passageiro(bObj.getResponse().getExibir_cadastro_passageiro());
        setExigirCpfPassageiro(bObj.getResponse().getExigir_cpf_passageiro());
        setExigir_cpf_passageiro_existente(bObj.getResponse().getExigir_cpf_passageiro_existente());
        setGeocodeApiUrl(bObj.getResponse().getGeocode_api_url());
        setGeocodeApiKey(bObj.getResponse().getGeocode_api_key());
        setAutocompleteApiUrl(bObj.getResponse().getAutocomplete_api_url());
        setAutocompleteDelay(bObj.getResponse().getAutocomplete_delay());
        setBandeiraConfiguracaoId(bObj.getResponse().getBandeira_configuracao_id());
        setChaveGoogleApi(bObj.getResponse().getChave_google_api());
        setCorApp(bObj.getResponse().getCor_app());
        setTermos_uso_habilitado(bObj.getResponse().getTermos_uso_habilitado());
        setFazSomenteEntregas(bObj.getResponse().isFazSomenteEntregas());
        setUsarReskinIconesCondutor(bObj.getResponse().isUsarReskinIconesCondutor());
        setPermitirInformarObjetoPerdido(bObj.getResponse().isPermitirInformarObjetoPerdido());
        setEnviarLogsDesenhoMarcador(bObj.getResponse().isEnviarLogsDesenhoMarcador());
        setExibirOpcaoGeneroCadastro(bObj.getResponse().isExibirOpcaoGeneroCadastro());
        setExigirFotoCliente(bObj.getResponse().isExigirFotoCliente());
        setExibirFotoCliente(bObj.getResponse().isExibirFotoCliente());
        setRenovarTokenAposDesautorizado(bObj.getResponse().isRenovarTokenAposDesautorizado());
        setImpedirRenovacaoAposAtualizacaoPassageiro(bObj.getResponse().isImpedirRenovacaoAposAtualizacaoPassageiro());
        setPermitirIndicacao(bObj.getResponse().isPermitirIndicacao());
        setPainelPersonalizado(bObj.getResponse().getPainelPersonalizado());
        setUrlFotoAnuncio(bObj.getResponse().getUrlFotoAnuncio());
        setUrlAnuncio(bObj.getResponse().getUrlAnuncio());
        setDescontoCupomPrimeiraSolicitacao(bObj.getResponse().getDescontoCupomPrimeiraSolicitacao());
        setValorMaximoCupomPrimeiraSolicitacao(bObj.getResponse().getValorMaximoCupomPrimeiraSolicitacao());

        setExibirCentralNotificacoes(bObj.getResponse().isExibirCentralNotificacoes());
        setExibirMuralCupons(bObj.getResponse().isExibirMuralCupons());
        setQtdCuponsBanner(bObj.getResponse().getQtdCuponsBanner());

        setExibirFbLogin(bObj.getResponse().isExibirFbLogin());
        setExibirTermosUso(bObj.getResponse().isExibirTermosUso());

        setFacebookLoginWeb(bObj.getResponse().isFacebookWebLogin());
        setUrlFacebookWebLogin(bObj.getResponse().getUrlFacebookWebLogin());
        setAutenticacaoExternaToken(bObj.getResponse().getAutenticacaoExternaToken());

        setExibirGoogleLogin(bObj.getResponse().isExibirGoogleLogin());
        setUrlGoogleLoginWeb(bObj.getResponse().getUrlGoogleWebLogin());

        // salvar runs before the address and voucher-flag refreshes, so those calls find the new
        // configuration already in memory and in preferences.
        salvar(context);
        ListaEnderecosObj.getStaticResponse(context);
        BandeiraUtil.setListaBandeiras(context, bObj.getResponse().getBandeirasVoucher());
    }

    /**
     * Applies an estimates response: payment types, categories, filters, voucher rules, credit
     * balance and the dynamic-message flag, then saves. The response must contain at least one
     * category, because each payment type's discounts are taken from the first category.
     */
    public void carregarFromEstimativaCategoriasObj(Context context, EstimativasCategoriasObj estCatObj) {
        TipoPagamentoObj[] tipo_pagamento = estCatObj.getResponse().getTiposPagamento();
        CategoriaObj[] categorias = estCatObj.getResponse().getCategorias();
        // Each payment type receives the first category's estimates for its own type code.
        // Example: for types X and Y, X gets categorias[0].getEstimativaPagamentos("X") and Y gets
        // the "Y" estimates. getDescontos later returns exactly these arrays.
        for (TipoPagamentoObj tpObj : tipo_pagamento) {
            tpObj.setDesconto_app(categorias[0].getEstimativaPagamentos(tpObj.getTipo()));
        }
        setTipo_pagamento(tipo_pagamento);
        setCategorias(categorias);
        setFiltros_solicitacao(estCatObj.getResponse().getFiltrosSolicitacao());
        setVoucherObrigatorio(estCatObj.getResponse().isNumeroVoucherObrigatorio());
        setExibeSerieVoucher(estCatObj.getResponse().getExibeSerieVoucher());
        setSerieVoucherObrigatoria(estCatObj.getResponse().isSerieVoucherObrigatoria());
        setApenasEticket(estCatObj.getResponse().isApenasEticket());
        setExibir_estimativa_corrida(estCatObj.getResponse().isExibirEstimativaCorrida());
        setEstimativaPrefixada(estCatObj.getResponse().isEstimativaPrefixadaApp());
        // The credit balance may be null. salvar then removes its key rather than storing a zero.
        setSaldoCreditos(estCatObj.getResponse().getSaldoCreditosMpay());
        setExibirMensagemDinamicaAtiva(estCatObj.getResponse().isExibirMensagemDinamicaAtiva());
        salvar(context);
    }

    /**
     * Applies the five signup settings from a registration-configuration response and saves the
     * whole object.
     */
    public void carregarFromConfiguracaoCadastroObj(Context context, ConfiguracaoCadastroObj configCadastroObj) {
        setExigir_confirmacao_telefone(configCadastroObj.getResponse().isExigirConfirmacaoTelefone());
        setExigirCpfPassageiro(configCadastroObj.getResponse().isExigirCpfPassageiro());
        setExibirFotoCliente(configCadastroObj.getResponse().isExibirFotoCliente());
        setExigirFotoCliente(configCadastroObj.getResponse().isExigirFotoCliente());
        setPermitirIndicacao(configCadastroObj.getResponse().isPermitirIndicacao());

        salvar(context);
    }

    public String getClienteID() {
        return clienteID;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    public String getVersaoSessionToken() {
        return this.versaoSessionToken;
    }

    /**
     * Saves the session-token version on its own key, and only when it is non-empty and differs
     * from the current one. Example: current "3" with incoming "3" or "" writes nothing, while
     * incoming "4" updates memory and preferences. apply keeps the write off the calling thread.
     */
    public void salvarVersaoSessionToken(Context context, String versaoSessionToken) {
        if (!Util.ehVazio(versaoSessionToken) && !versaoSessionToken.equals(this.versaoSessionToken)) {
            this.versaoSessionToken = versaoSessionToken;
            SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
            preferenceEditor.putString("ClienteSetupObj_versao_session_token", versaoSessionToken);
            preferenceEditor.apply();
        }
    }

    public String getNome() {

        return nome;
    }

    public void setNome(String nome) {

        this.nome = nome;
    }

    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public String getTelefone() {

        return telefone;
    }

    public void setTelefone(String telefone) {

        this.telefone = telefone;
    }

    public String getTipoLogin() {

        return tipoLogin;
    }

    public void setTipoLogin(String tipo) {
        // An empty or null type is stored as "E", the same default carregar uses.
        this.tipoLogin = Util.ehVazio(tipo) ? "E" : tipo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFuncionarioId() {
        return funcionarioId;
    }

    public void setFuncionarioId(String funcionarioId) {
        this.funcionarioId = funcionarioId;
    }

    public String getAceita_ticket() {
        return aceita_ticket;
    }

    public void setAceita_ticket(String aceita_ticket) {
        this.aceita_ticket = aceita_ticket;
    }

    public String getAceita_voucher() {
        return aceita_voucher;
    }

    public void setAceita_voucher(String aceita_voucher) {
        this.aceita_voucher = aceita_voucher;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Boolean isLogado() {
        return logado;
    }

    public void setLogado(Boolean logado) {
        this.logado = logado;
    }

    public Boolean getBandeiraAgregradora() {
        return bandeiraAgregradora;
    }

    public void setBandeiraAgregradora(Boolean bandeiraAgregradora) {
        this.bandeiraAgregradora = bandeiraAgregradora;
    }

    public String getAvaliacaoMedia() {
        return avaliacao_media;
    }

    public void setAvaliacaoMedia(String avaliacaoMedia) {
        this.avaliacao_media = avaliacaoMedia;
    }

    /**
     * A lighter logout than doLogout. It only clears logado and senha and saves, leaving session
     * tokens, push topics, other credentials and the current screen untouched.
     */
    public static void forcarLogout(Context context) {
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(context);
        clienteSetup.setLogado(false);
        clienteSetup.setSenha(null);
        clienteSetup.salvar(context);
    }

    public String getLegendaObservacao() {
        return legendaObservacao;
    }

    public void setLegendaObservacao(String legendaObservacao) {
        this.legendaObservacao = legendaObservacao;
    }

    public Boolean getObservacaoObrigatoria() {
        return observacaoObrigatoria;
    }

    public void setObservacaoObrigatoria(Boolean observacaoObrigatoria) {
        this.observacaoObrigatoria = observacaoObrigatoria;
    }

    public Boolean getPermiteSelecaoTaxista() {
        return permiteSelecaoTaxista;
    }

    public void setPermiteSelecaoTaxista(Boolean permiteSelecaoTaxista) {
        this.permiteSelecaoTaxista = permiteSelecaoTaxista;
    }

    public Boolean getVoucherObrigatorio() {
        return voucherObrigatorio;
    }

    public void setVoucherObrigatorio(Boolean voucherObrigatorio) {
        this.voucherObrigatorio = voucherObrigatorio;
    }

    public Boolean getExibeSerieVoucher() {
        return exibeSerieVoucher;
    }

    public void setExibeSerieVoucher(Boolean exibeSerieVoucher) {
        this.exibeSerieVoucher = exibeSerieVoucher;
    }

    public Boolean getSerieVoucherObrigatoria() {
        return serieVoucherObrigatoria;
    }

    public void setSerieVoucherObrigatoria(Boolean serieVoucherObrigatoria) {
        this.serieVoucherObrigatoria = serieVoucherObrigatoria;
    }

    public Boolean getExigirAtivacaoCliente() {
        return exigirAtivacaoCliente;
    }

    public void setExigirAtivacaoCliente(Boolean exigirAtivacao) {
        this.exigirAtivacaoCliente = exigirAtivacao;
    }

    public Boolean getApenasEticket() {
        return apenasEticket;
    }

    public void setApenasEticket(Boolean apenasEticket) {
        this.apenasEticket = apenasEticket;
    }


    public Boolean getPrimeiraVez() {
        return primeiraVez;
    }

    public void setPrimeiraVez(Boolean primeiraVez) {
        this.primeiraVez = primeiraVez;
    }


    public boolean isForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    public String getMessageLogout() {
        return messageLogout;
    }

    public void setMessageLogout(String messageLogout) {
        this.messageLogout = messageLogout;
    }

    public String getTipoBandeira() {
        return tipoBandeira;
    }

    public void setTipoBandeira(String tipoBandeira) {
        this.tipoBandeira = tipoBandeira;
    }

    public void setPermitidoAgendarCorrida(Boolean permiteAgendamento) {
        this.permiteAgendarCorrida = permiteAgendamento;
    }

    public Boolean isPermitidoAgendarCorrida() {
        return permiteAgendarCorrida;
    }

    public Boolean getExibir_endereco_desejado() {
        return true;
    }

    public void setExibir_endereco_desejado(Boolean exibir_endereco_desejado) {
        this.exibir_endereco_desejado = exibir_endereco_desejado;
    }

    public Boolean getExigir_endereco_desejado() {
        return exigir_endereco_desejado;
    }

    public void setExigir_endereco_desejado(Boolean exigir_endereco_desejado) {
        this.exigir_endereco_desejado = exigir_endereco_desejado;
    }

    public Boolean getExibir_estimativa_corrida() {
        return exibir_estimativa_corrida;
    }

    public void setExibir_estimativa_corrida(Boolean exibir_estimativa_corrida) {
        this.exibir_estimativa_corrida = exibir_estimativa_corrida;
    }

    public Boolean getHabilita_auto_complete_app() {
        return habilita_auto_complete_app;
    }

    public void setHabilita_auto_complete_app(Boolean habilita_auto_complete_app) {
        this.habilita_auto_complete_app = habilita_auto_complete_app;
    }

    public void setEstimativaPrefixada(Boolean estimativaPrefixada) {
        this.estimativaPrefixada = estimativaPrefixada;
    }

    public boolean getEstimativaPrefixada() {
        return estimativaPrefixada;
    }

    public boolean isFazSomenteEntregas() {
        return fazSomenteEntregas;
    }

    public void setFazSomenteEntregas(boolean fazSomenteEntregas) {
        this.fazSomenteEntregas = fazSomenteEntregas;
    }

    public void setTipo_pagamento(TipoPagamentoObj[] tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public TipoPagamentoObj[] getTiposPagamento() {
        return tipo_pagamento;
    }

    /**
     * Looks up a payment type with TipoPagamentoObj.isTipo. With no match or no loaded list, it
     * falls back to getTipoPagamentoDefault, so it can still return null when that does.
     */
    public TipoPagamentoObj getTipoPagamento(String tipo) {
        if (this.tipo_pagamento != null) {
            for (TipoPagamentoObj tpObj : this.tipo_pagamento) {
                if (tpObj.isTipo(tipo)) return tpObj;
            }
        }

        return getTipoPagamentoDefault();
    }

    /**
     * Prefers the user's last payment type if it is still in the current list, otherwise the first
     * entry, otherwise null. Example: last "X" with list [Y, X] returns X. Last "Z" returns Y. An
     * empty or null list returns null.
     */
    public TipoPagamentoObj getTipoPagamentoDefault() {
        if (!Util.ehVazio(ultimo_tipo_pagamento_tipo) && tipo_pagamento != null) {
            for (TipoPagamentoObj tpObj : tipo_pagamento) {
                if (tpObj.getTipo().equals(ultimo_tipo_pagamento_tipo)) return tpObj;
            }
        }
        if (!Util.ehVazio(tipo_pagamento)) {
            return tipo_pagamento[0];
        }
        return null;
    }

    /**
     * Returns the discount estimates attached to the first payment type whose code equals
     * tipoPagamento, or null with no match. It walks tipo_pagamento directly, so the list must
     * already be loaded.
     */
    public CategoriaObj.EstimativaPagamentoObj[] getDescontos(String tipoPagamento) {
        for (int i = 0; i < tipo_pagamento.length; i++) {
            if (tipo_pagamento[i].getTipo().equals(tipoPagamento)) {
                return tipo_pagamento[i].getDesconto_app();
            }
        }

        return null;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public void setFiltros_solicitacao(EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao) {
        this.filtros_solicitacao = filtros_solicitacao;
    }

    /**
     * In-memory only. It reports whether a configuration response was applied in this process, not
     * whether one was ever saved.
     */
    public boolean hasConfigBandeira() {
        return configBandeira;
    }

    public void setConfigPosition(GPSDataObj dataObj) {
        configPosition = dataObj;
    }

    public GPSDataObj getConfigPosition() {
        return configPosition;
    }

    public Boolean getConfiguracao_por_area() {
        return configuracao_por_area;
    }

    public void setConfiguracao_por_area(Boolean configuracao_por_area) {
        this.configuracao_por_area = configuracao_por_area;
    }

    public void setExigirConfirmacaoTelefone(Boolean exigir_confirmacao_telefone) {
        this.exigir_confirmacao_telefone = exigir_confirmacao_telefone;
    }

    public Boolean getExigir_confirmacao_telefone() {
        return exigir_confirmacao_telefone;
    }

    public void setExigir_confirmacao_telefone(Boolean exigir_confirmacao_telefone) {
        this.exigir_confirmacao_telefone = exigir_confirmacao_telefone;
    }

    public Boolean getPermite_alterar_senha() {
        return permite_alterar_senha;
    }

    public void setPermite_alterar_senha(Boolean permite_alterar_senha) {
        this.permite_alterar_senha = permite_alterar_senha;
    }

    public Boolean getPermite_alterar_email() {
        return permite_alterar_email;
    }

    public void setPermite_alterar_email(Boolean permite_alterar_email) {
        this.permite_alterar_email = permite_alterar_email;
    }

    /**
     * A null value, meaning never set, counts as true.
     */
    public boolean isConfigBeforeLogin() {
        if (configBeforeLogin == null) return true;
        return configBeforeLogin;
    }

    public void setConfigBeforeLogin(boolean configBeforeLogin) {
        this.configBeforeLogin = configBeforeLogin;
    }

    public Boolean getExibir_cadastro_passageiro() {
        return exibir_cadastro_passageiro;
    }

    public void setExibir_cadastro_passageiro(Boolean exibir_cadastro_passageiro) {
        this.exibir_cadastro_passageiro = exibir_cadastro_passageiro;
    }

    public String getUrlSobre() {
        return url_sobre;
    }

    public void setUrlSobre(String url) {
        this.url_sobre = url;
    }

    public void setChaveGoogleApi(String chave_google_api) {
        this.chave_google_api = chave_google_api;
    }

    public String getChave_google_api() {
        return chave_google_api;
    }

    public void setChave_google_api(String chave_google_api) {
        this.chave_google_api = chave_google_api;
    }

    public Boolean getExigirCpfPassageiro() {
        return exigir_cpf_passageiro;
    }

    public void setExigirCpfPassageiro(Boolean exigir_cpf_passageiro) {
        this.exigir_cpf_passageiro = exigir_cpf_passageiro;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public Boolean getExigirCpfPassageiroExistente() {
        return exigir_cpf_passageiro_existente;
    }

    public void setExigir_cpf_passageiro_existente(Boolean exigir_cpf_passageiro_existente) {
        this.exigir_cpf_passageiro_existente = exigir_cpf_passageiro_existente;
    }

    public void setCategorias(CategoriaObj[] categorias) {
        this.categorias = categorias;
    }

    public CategoriaObj[] getCategorias() {
        return categorias;
    }

    /**
     * True only when there are at least two categories. A null or single-entry list gives false.
     */
    public boolean temCategoriasDiferentes() {
        return this.categorias != null && this.categorias.length > 1;
    }

    /**
     * Picks the starting category in three steps: the user's last category if still offered, then
     * the first one marked default, then the first entry. Example: last "7" with ids "3" and "7"
     * returns "7". Last "9" with none marked default returns "3". A null list returns null, while
     * a non-null list must not be empty.
     */
    public CategoriaObj getCategoriaDefault() {
        if (categorias == null) return null;

        if (!Util.ehVazio(ultima_categoria_id)) {
            for (CategoriaObj categoria : categorias) {
                if (categoria.getId().equals(ultima_categoria_id)) return categoria;
            }
        }

        for (CategoriaObj categoria : categorias) {
            if (categoria.isDefault()) return categoria;
        }

        return categorias[0];
    }

    /**
     * Returns the category whose id equals categoriaId, falling back to getCategoriaDefault when
     * none matches or nothing is loaded.
     */
    public CategoriaObj getCategoria(String categoriaId) {
        if (categorias != null) {
            for (CategoriaObj c : categorias) {
                if (c.getId().equals(categoriaId)) {
                    return c;
                }
            }
        }

        return getCategoriaDefault();
    }

    public void setGeocodeApiUrl(String geocode_api_url) {
        this.geocode_api_url = geocode_api_url;
    }

    public String getGeocodeApiUrl() {
        return geocode_api_url;
    }

    public String getAutocompleteApiUrl() {
        return autocomplete_api_url;
    }

    public void setAutocompleteApiUrl(String autocomplete_api_url) {
        this.autocomplete_api_url = autocomplete_api_url;
    }

    public Integer getAutocompleteDelay() {
        return autocomplete_delay;
    }

    public void setAutocompleteDelay(Integer autocomplete_delay) {
        this.autocomplete_delay = autocomplete_delay;
    }

    public void setBandeiraConfiguracaoId(String bandeira_configuracao_id) {
        this.bandeira_configuracao_id = bandeira_configuracao_id;
    }

    public String getBandeiraConfiguracaoId() {
        return bandeira_configuracao_id;
    }

    public void setPossui_cobranca_pendente(Boolean possui_cobranca_pendente) {
        this.possui_cobranca_pendente = possui_cobranca_pendente;
    }

    public Boolean getPossui_cobranca_pendente() {
        return possui_cobranca_pendente;
    }

    public String getFb_access_token() {
        return fb_access_token;
    }

    public void setFb_access_token(String fb_access_token) {
        this.fb_access_token = fb_access_token;
    }

    public String getSmsTxmToken() {
        return smsTxmToken;
    }

    public void setSmsTxmToken(String txmSmsToken) {
        this.smsTxmToken = txmSmsToken;
    }

    public String getIdentityLogin() {
        return identityLogin;
    }

    public void setIdentityLogin(String identityLogin) {
        this.identityLogin = identityLogin;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionTokenExpiresAt() {
        return sessionTokenExpiresAt;
    }

    public void setSessionTokenExpiresAt(String sessionTokenExpiresAt) {
        this.sessionTokenExpiresAt = sessionTokenExpiresAt;
    }

    public boolean getEnableSessionToken() {
        return enableSessionToken;
    }

    public void setEnableSessionToken(boolean enableSessionToken) {
        this.enableSessionToken = enableSessionToken;
    }

    /**
     * True only when both the session token and the identity login are non-empty. doLogout nulls
     * both, so this reads false afterwards.
     */
    public boolean isSessaoSegurancaAtiva() {
        return !Util.ehVazio(sessionToken) && !Util.ehVazio(identityLogin);
    }

    public String[] getFcmTopics() {
        return fcmTopics;
    }

    public void setFcmTopics(String[] fcmTopics) {
        this.fcmTopics = fcmTopics;
    }

    public String getGeocodeApiKey() {
        return geocode_api_key;
    }

    /**
     * Returns the configured geocode key, or the key from the app's string resources when the
     * configured one is null or empty.
     */
    public String getProperGeocodeApiKey(Context context) {
        if (Util.ehVazio(geocode_api_key)) {
            return context.getString(R.string.map_key_gaudium_get);
        } else {
            return geocode_api_key;
        }
    }

    public void setGeocodeApiKey(String geocode_api_key) {
        this.geocode_api_key = geocode_api_key;
    }

    public Boolean getUsar_geocode_nativo_gps() {
        return usar_geocode_nativo_gps;
    }

    public void setUsar_geocode_nativo_gps(Boolean usar_geocode_nativo_gps) {
        this.usar_geocode_nativo_gps = usar_geocode_nativo_gps;
    }

    public Boolean getUsar_geocode_nativo_input() {
        return usar_geocode_nativo_input;
    }

    public void setUsar_geocode_nativo_input(Boolean usar_geocode_nativo_input) {
        this.usar_geocode_nativo_input = usar_geocode_nativo_input;
    }

    public Boolean getUsar_geocode_nativo_autocomplete() {
        return usar_geocode_nativo_autocomplete;
    }

    public void setUsar_geocode_nativo_autocomplete(Boolean usar_geocode_nativo_autocomplete) {
        this.usar_geocode_nativo_autocomplete = usar_geocode_nativo_autocomplete;
    }

    public Boolean getUsarTelaEstimativasCategorias() {
        return usarTelaEstimativasCategorias;
    }

    public void setUsarTelaEstimativasCategorias(Boolean usarTelaEstimativasCategorias) {
        this.usarTelaEstimativasCategorias = usarTelaEstimativasCategorias;
    }

    public Boolean getPermitirDinamicaProgramada() {
        return permitirDinamicaProgramada;
    }

    public void setPermitirDinamicaProgramada(Boolean permitirDinamicaProgramada) {
        this.permitirDinamicaProgramada = permitirDinamicaProgramada;
    }

    public Boolean isUsarReskinSelecaoEnderecos() {
        return usarReskinSelecaoEnderecos;
    }

    public void setUsarReskinSelecaoEnderecos(boolean usarReskinSelecaoEnderecos) {
        this.usarReskinSelecaoEnderecos = usarReskinSelecaoEnderecos;
    }

    public boolean getUsarRedesignLogin() {
        return usarRedesignLogin;
    }

    public void setUsarRedesignLogin(boolean usarRedesignLogin) {
        this.usarRedesignLogin = usarRedesignLogin;
    }

    /**
     * A null value is reported as false.
     */
    public Boolean isDestacarVeiculoCondutor() {
        return destacarVeiculoCondutor != null && destacarVeiculoCondutor;
    }

    public void setDestacarVeiculoCondutor(Boolean usarDestacarVeiculoCondutor) {
        this.destacarVeiculoCondutor = usarDestacarVeiculoCondutor;
    }

    public boolean isDinamizarBuscaPorMotoristas() {
        return dinamizarBuscaPorMotoristas;
    }

    public void setDinamizarBuscaPorMotoristas(boolean dinamizarBuscaPorMotoristas) {
        this.dinamizarBuscaPorMotoristas = dinamizarBuscaPorMotoristas;
    }

    public boolean isUsarReskinIconesCondutor() {
        return usarReskinIconesCondutor;
    }

    public void setUsarReskinIconesCondutor(boolean usarReskinIconesCondutor) {
        this.usarReskinIconesCondutor = usarReskinIconesCondutor;
    }

    public boolean isPermitirInformarObjetoPerdido() {
        return permitirInformarObjetoPerdido;
    }
    private boolean permitirInformarObjetoPerdido;

    public void setPermitirInformarObjetoPerdido(boolean permitirInformarObjetoPerdido) {
        this.permitirInformarObjetoPerdido = permitirInformarObjetoPerdido;
    }

    public boolean isExibirOpcaoGeneroCadastro() {
        return exibirOpcaoGeneroCadastro;
    }

    public void setExibirOpcaoGeneroCadastro(boolean exibirOpcaoGeneroCadastro) {
        this.exibirOpcaoGeneroCadastro = exibirOpcaoGeneroCadastro;
    }

    public boolean isExigirFotoCliente() {
        return exigirFotoCliente;
    }

    public void setExigirFotoCliente(boolean exigirFotoCliente) {
        this.exigirFotoCliente = exigirFotoCliente;
    }

    public boolean isExibirFotoCliente() {
        return exibirFotoCliente;
    }

    public void setExibirFotoCliente(boolean exibirFotoCliente) {
        this.exibirFotoCliente = exibirFotoCliente;
    }

    public boolean isRenovarTokenAposDesautorizado() {
        return renovarTokenAposDesautorizado;
    }

    public void setRenovarTokenAposDesautorizado(boolean renovarTokenAposDesautorizado) {
        this.renovarTokenAposDesautorizado = renovarTokenAposDesautorizado;
    }

    public boolean isImpedirRenovacaoAposAtualizacaoPassageiro() {
        return impedirRenovacaoAposAtualizacaoPassageiro;
    }

    public void setImpedirRenovacaoAposAtualizacaoPassageiro(boolean impedirRenovacaoAposAtualizacaoPassageiro) {
        this.impedirRenovacaoAposAtualizacaoPassageiro = impedirRenovacaoAposAtualizacaoPassageiro;
    }

    /**
     * Maps a color code to its display name. The comparison upper-cases the code first, so
     * "ffc400" matches "FFC400" and yields "Amarelo". An empty or unrecognised code gives
     * "Piscina" when Util.isTaxiExecutivo holds and "Amarelo" otherwise. The table must list the
     * same codes as getCorAppTheme for names and themes to agree.
     */
    public String getNomeCorApp(Context context, String hexColor) {
        if (!Util.ehVazio(hexColor)) {
            switch(hexColor.toUpperCase()) {
                case "8BC34A":
                    return "Natureza";
                case "59835D":
                    return "Amazônia";
                case "FFC400":
                    return "Amarelo";
                case "04D7B1":
                    return "Esmeralda";
                case "FF7000":
                    return "Lírio";
                case "FF9C1B":
                    return "Laranja";
                case "F2C869":
                    return "Ouro";
                case "E48D4E":
                    return "Outono";
                case "CE3345":
                    return "Vermelho";
                case "E72F49":
                    return "Escarlate";
                case "951329":
                    return "Grená";
                case "E14F54":
                    return "Carmesim";
                case "BB1D44":
                    return "Carmim";
                case "FF355A":
                    return "Amaranto";
                case "FF6BA9":
                    return "Rosa";
                case "FF9294":
                    return "Salmão";
                case "DC256C":
                    return "Magenta";
                case "7148CC":
                    return "Violeta";
                case "8A7BFC":
                    return "Lilás";
                case "8B2EC6":
                    return "Roxo";
                case "2B7AFF":
                    return "Cobalto";
                case "3463B4":
                    return "Ardósia";
                case "0C6094":
                    return "Azul";
                case "00C0D9":
                    return "Acqua";
                case "13D1FE":
                    return "Piscina";
                case "00B1B3":
                    return "Turquesa";
                case "297188":
                    return "Petróleo";
                case "007068":
                    return "Nobre";
                case "0ED872":
                    return "Lima";
                case "02A862":
                    return "Verde";
                case "102B5E":
                    return "Executivo";
                case "2C2C2C":
                    return "Grafite";
                case "404857":
                    return "Chumbo";
                case "000000":
                    return "Preto";
            }
        }

        if (Util.isTaxiExecutivo(context)) {
            return "Piscina";
        } else {
            return "Amarelo";
        }
    }

    public int getCorAppTheme(Context ctx) {
        // In environments accepted by isTrialOuVendas, the user's per-backend choice replaces
        // cor_app in memory, possibly with null, before the lookup. salvar would later persist
        // that replacement.
        if(EnvironmentUtil.isTrialOuVendas(Util.getURL(ctx))) {
            cor_app = getCorAppEscolhida(ctx);
        }

        // The same case-insensitive code table as getNomeCorApp, returning a style resource
        // instead of a name.
        if (!Util.ehVazio(cor_app)) {
            switch (cor_app.toUpperCase()) {
                case "8BC34A":
                    return R.style.AppTheme_NaturezaTheme;
                case "59835D":
                    return R.style.AppTheme_AmazoniaTheme;
                case "FFC400":
                    return R.style.AppTheme_AmareloTheme;
                case "04D7B1":
                    return R.style.AppTheme_EsmeraldaTheme;
                case "FF7000":
                    return R.style.AppTheme_LirioTheme;
                case "FF9C1B":
                    return R.style.AppTheme_LaranjaTheme;
                case "F2C869":
                    return R.style.AppTheme_OuroTheme;
                case "E48D4E":
                    return R.style.AppTheme_OutonoTheme;
                case "CE3345":
                    return R.style.AppTheme_VermelhoTheme;
                case "E72F49":
                    return R.style.AppTheme_EscarlateTheme;
                case "951329":
                    return R.style.AppTheme_GrenaTheme;
                case "E14F54":
                    return R.style.AppTheme_CarmesimTheme;
                case "BB1D44":
                    return R.style.AppTheme_CarmimTheme;
                case "FF355A":
                    return R.style.AppTheme_AmarantoTheme;
                case "FF6BA9":
                    return R.style.AppTheme_RosaTheme;
                case "FF9294":
                    return R.style.AppTheme_SalmaoTheme;
                case "DC256C":
                    return R.style.AppTheme_MagentaTheme;
                case "7148CC":
                    return R.style.AppTheme_VioletaTheme;
                case "8A7BFC":
                    return R.style.AppTheme_LilasTheme;
                case "8B2EC6":
                    return R.style.AppTheme_RoxoTheme;
                case "2B7AFF":
                    return R.style.AppTheme_CobaltoTheme;
                case "3463B4":
                    return R.style.AppTheme_ArdosiaTheme;
                case "0C6094":
                    return R.style.AppTheme_AzulTheme;
                case "00C0D9":
                    return R.style.AppTheme_AcquaTheme;
                case "13D1FE":
                    return R.style.AppTheme_PiscinaTheme;
                case "00B1B3":
                    return R.style.AppTheme_TurquesaTheme;
                case "297188":
                    return R.style.AppTheme_PetroleoTheme;
                case "007068":
                    return R.style.AppTheme_NobreTheme;
                case "0ED872":
                    return R.style.AppTheme_LimaTheme;
                case "02A862":
                    return R.style.AppTheme_VerdeTheme;
                case "102B5E":
                    return R.style.AppTheme_ExecutivoTheme;
                case "2C2C2C":
                    return R.style.AppTheme_GrafiteTheme;
                case "404857":
                    return R.style.AppTheme_ChumboTheme;
                case "000000":
                    return R.style.AppTheme_PretoTheme;
            }
        }

        // An unknown or empty code also rewrites cor_app to the default code in memory, so
        // getCorApp afterwards reports the color actually applied. Example: cor_app "ABCDEF"
        // becomes "FFC400" with the Amarelo theme, or "13D1FE" with Piscina in the executive case.
        if (Util.isTaxiExecutivo(ctx)) {
            cor_app = "13D1FE";
            return R.style.AppTheme_PiscinaTheme;
        } else {
            cor_app = "FFC400";
            return R.style.AppTheme_AmareloTheme;
        }
    }

    public String getCorApp() {
        return cor_app;
    }

    public void setCorApp(String corApp) {
        this.cor_app = corApp;
    }

    /**
     * In trial or sales environments this re-reads the choice from preferences on each call, under
     * a key suffixed with the backend domain, so each backend keeps its own color. Elsewhere it
     * returns whatever is cached, which is null unless set earlier.
     */
    public String getCorAppEscolhida(Context ctx) {
        if (EnvironmentUtil.isTrialOuVendas(Util.getURL(ctx))) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            cor_app_escolhida = sharedPreferences.getString("ClienteSetupObj_cor_app_escolhida_" + EnvironmentUtil.getBackendDomain(ctx), null);
        }

        return cor_app_escolhida;
    }

    /**
     * Does nothing outside the environments accepted by isTrialOuVendas. Otherwise it commits
     * synchronously to the backend-specific key and updates the cache.
     */
    public void setCorAppEscolhida(Context ctx, String corAppEscolhida) {
        if (EnvironmentUtil.isTrialOuVendas(Util.getURL(ctx))) {
            SharedPreferences.Editor preferenceEditor = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
            preferenceEditor.putString("ClienteSetupObj_cor_app_escolhida_" + EnvironmentUtil.getBackendDomain(ctx), corAppEscolhida);
            preferenceEditor.commit();
            cor_app_escolhida = corAppEscolhida;
        }
    }

    /**
     * The in-app review state lives under its own key outside the ClienteSetupObj_ prefix and is
     * read fresh from preferences each time. It defaults to NONE.
     */
    public InAppAcaoPendenteEnum getInAppAcaoPendente(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        String inAppAcaoPendenteString = sharedPreferences.getString("InAppReview_acao_pendente", InAppAcaoPendenteEnum.NONE.toString());
        return InAppAcaoPendenteEnum.fromString(inAppAcaoPendenteString);
    }

    public void setInAppAcaoPendente(Context context, InAppAcaoPendenteEnum inAppAcaoPendente) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("InAppReview_acao_pendente", inAppAcaoPendente.toString());
        preferenceEditor.commit();
    }

    /**
     * The NPS state is read straight from preferences on each call and defaults to NONE.
     */
    public NPSAcaoPendenteEnum getNPSAcaoPendente(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        String npsAcaoPendenteString = sharedPreferences.getString("NPSReview_acao_pendente", NPSAcaoPendenteEnum.NONE.toString());
        return NPSAcaoPendenteEnum.toNPSAcaoPendenteEnum(npsAcaoPendenteString);
    }

    /**
     * Returns [score, feedback] only while an NPS answer is pending, otherwise an empty array.
     * Example: PENDING with stored "9" and "ok" returns {"9", "ok"}. NONE returns length 0.
     */
    public String[] getNPSRespostaPendente(Context context) {
        Boolean exists = getNPSAcaoPendente(context) == NPSAcaoPendenteEnum.PENDING;
        if (exists) {
            String[] response = new String[2];
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            response[0] = sharedPreferences.getString("NPSReview_nota", "0");
            response[1] = sharedPreferences.getString("NPSReview_feedback", "");
            return response;
        }
        return new String[0];
    }

    /**
     * Setting NONE also blanks the stored score and feedback, so a later pending read cannot
     * return an old answer.
     */
    public void setNPSAcaoPendente(Context context, NPSAcaoPendenteEnum acaoPendente) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        if (acaoPendente == NPSAcaoPendenteEnum.NONE) {
            preferenceEditor.putString("NPSReview_nota", "");
            preferenceEditor.putString("NPSReview_feedback", "");
        }
        preferenceEditor.putString("NPSReview_acao_pendente", acaoPendente.toString());
        preferenceEditor.commit();
    }

    /**
     * Marks the answer pending first, in its own commit, and then writes score and comment in a
     * second commit. Both are synchronous, so all three keys are on disk when this returns.
     */
    public void setNPSAcaoPendente(Context context, int nota, String comentario) {
        setNPSAcaoPendente(context, NPSAcaoPendenteEnum.PENDING);
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("NPSReview_nota", String.valueOf(nota));
        preferenceEditor.putString("NPSReview_feedback", comentario);
        preferenceEditor.commit();
    }

    public void setPermitir_agendamento_multidestinos(Boolean permitir_agendamento_multidestinos) {
        this.permitir_agendamento_multidestinos = permitir_agendamento_multidestinos;
    }

    public Boolean getPermitir_agendamento_multidestinos() {
        return permitir_agendamento_multidestinos;
    }

    public Boolean getPermitirMultidestinos() {
        return permitir_multidestinos;
    }

    public void setPermitirMultidestinos(boolean permitir_multidestinos) {
        this.permitir_multidestinos = permitir_multidestinos;
    }

    public Boolean getError_facebook_login() {
        return error_facebook_login;
    }

    public void setError_facebook_login(Boolean error_facebook_login) {
        this.error_facebook_login = error_facebook_login;
    }

    public boolean getAceite_pendente() {
        return aceite_pendente;
    }

    public void setAceite_pendente(boolean aceite_pendente) {
        this.aceite_pendente = aceite_pendente;
    }

    public boolean getTermos_uso_habilitado() {
        return termos_uso_habilitado;
    }

    public void setTermos_uso_habilitado(boolean termos_uso_habilitado) {
        this.termos_uso_habilitado = termos_uso_habilitado;
    }

    public boolean isPermitirCartaoApp() {
        return permitirCartaoApp;
    }

    public void setPermitirCartaoApp(boolean permitirCartaoApp) {
        this.permitirCartaoApp = permitirCartaoApp;
    }

    public boolean isEnviarLogsCorrida() {
        return enviarLogsCorrida;
    }

    public void setEnviarLogsCorrida(boolean enviarLogsCorrida) {
        this.enviarLogsCorrida = enviarLogsCorrida;
    }

    public boolean isPermitirCarteiraCreditos() {
        return permitirCarteiraCreditos;
    }

    public void setPermitirCarteiraCreditos(boolean permitirCarteiraCreditos) {
        this.permitirCarteiraCreditos = permitirCarteiraCreditos;
    }

    public Float getSaldoCreditos() {
        return saldoCreditos;
    }

    public void setSaldoCreditos(Float saldoCreditos) {
        this.saldoCreditos = saldoCreditos;
    }

    private boolean permitirCartaoApp;

    private boolean enviarLogsCorrida;

    private boolean permitirCarteiraCreditos;
    private Float saldoCreditos;

    /** Se o menu mostra os taxistas favoritos (exibe_favoritos da configuração da bandeira). */
    private boolean exibeFavoritos;

    public boolean isExibeFavoritos() {
        return exibeFavoritos;
    }

    public void setExibeFavoritos(boolean exibeFavoritos) {
        this.exibeFavoritos = exibeFavoritos;
    }

    /**
     * Pedido do servidor, nos dados do cliente, para abrir o convite de avaliação do app; só em
     * memória, vale até a próxima consulta dos dados.
     */
    private boolean exibirInAppReview;

    public boolean isExibirInAppReview() {
        return exibirInAppReview;
    }

    public void setExibirInAppReview(boolean exibirInAppReview) {
        this.exibirInAppReview = exibirInAppReview;
    }

    private boolean exigirCpfPortadorCartao;

    public boolean isExigirCpfPortadorCartao() {
        return exigirCpfPortadorCartao;
    }

    public void setExigirCpfPortadorCartao(boolean exigirCpfPortadorCartao) {
        this.exigirCpfPortadorCartao = exigirCpfPortadorCartao;
    }

    /**
     * Logs the user out and returns to a login screen. It ends the social login session, stops
     * location updates, clears review states, session, push topics and credentials, saves, wipes
     * the chosen addresses, coupon and notifications, and starts a fresh login task.
     */
    public static void doLogout(Context ctx) {
        // Preference and service work uses the application context. The original ctx is kept for
        // starting the activity and for the transition, which needs an Activity.
        final Context context = ctx.getApplicationContext();

        LoginManager.getInstance().logOut();

        LocationGooglePlayRetriever.getInstance(context).stopRetrieval();
        final ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(context);
        clienteSetup.setLogado(false);
        // The review states are written by their own commits before salvar, so they are cleared
        // even though salvar does not cover them.
        clienteSetup.setInAppAcaoPendente(context, InAppAcaoPendenteEnum.NONE);
        clienteSetup.setNPSAcaoPendente(context, NPSAcaoPendenteEnum.NONE);
        clienteSetup.setIdentityLogin(null);
        clienteSetup.setSessionToken(null);
        clienteSetup.setSessionTokenExpiresAt(null);
        clienteSetup.setClienteID(null);

        // Unsubscribes from every saved topic, ignoring failures, then stores an empty array. The
        // next login therefore has nothing left to drop.
        if (clienteSetup.getFcmTopics() != null) {
            for (String topic : clienteSetup.getFcmTopics()) {
                try {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                } catch (Exception ignored) {}
            }
        }
        clienteSetup.setFcmTopics(new String[0]);

        clienteSetup.setConfigPosition(null);
        // Asks RefreshDataUtil to reload configuration. When it reports back, the active screen is
        // asked to refresh its view only if it is a LoginActivity.
        RefreshDataUtil.refreshConfigData(context, false, new RefreshDataUtil.RefreshDataCallback() {
            @Override
            public void callback(String data, boolean shouldInitBroadcast) {
                Activity activeActivity = ((CustomApplication)ctx.getApplicationContext()).getActiveActivity();
                if (activeActivity instanceof LoginActivity) {
                    ((LoginActivity)activeActivity).atualizarInformacoesView();
                }
            }
        });

        // The four credentials are nulled so no automatic re-login is possible from stored data.
        clienteSetup.setSenha(null);
        clienteSetup.setFb_access_token(null);
        clienteSetup.setSmsTxmToken(null);
        clienteSetup.setGoogleAccessToken(null);
        // exigirAtivacaoCliente is set to true on logout.
        clienteSetup.setExigirAtivacaoCliente(true);
        // A single salvar persists everything reset above, including logado false and the empty
        // topic list.
        clienteSetup.salvar(context);

        // The in-memory origin and destination are cleared so the next user starts without them.
        EnderecoObj.getInstanceOrigem().apagar();
        EnderecoObj.getInstanceDestino().apagar();

        FormaPagamentoSetupObj.carregar(context).setCupom(null);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // The login screen is chosen by the redesign flag in the current configuration.
        Intent intent = clienteSetup.getUsarRedesignLogin() ? new Intent(ctx, LoginActivity.class) : new Intent(ctx, LoginAntigoActivity.class);
        // CLEAR_TASK with NEW_TASK starts the login screen in a fresh task, so Back cannot return
        // to screens from the logged-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The fade transition needs an Activity. When ctx is not one, the ClassCastException is
        // logged and the logout still completes.
        try {
            ((Activity)ctx).overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } catch (ClassCastException e) {
            CrashUtil.logException(e);
        }

        // Resets the stored permission-denied flag after logout.
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean("PERMISSION_DENIED_BY_USER", false);
        preferenceEditor.apply();
    }

    public Boolean isClienteValidado() {
        return clienteValidado;
    }

    public void setClienteValidado(Boolean clienteValidado) {
        this.clienteValidado = clienteValidado;
    }

    public void setEnviarLogsDesenhoMarcador(boolean enviarLogsDesenhoMarcador) {
        this.enviarLogsDesenhoMarcador = enviarLogsDesenhoMarcador;
    }

    public boolean isEnviarLogsDesenhoMarcador() {
        return this.enviarLogsDesenhoMarcador;
    }

    private boolean enviarLogsDesenhoMarcador;

    private boolean exibirOpcaoGeneroCadastro;

    private boolean exigirFotoCliente;

    private boolean exibirFotoCliente;

    private String urlFotoPassageiro;

    private boolean renovarTokenAposDesautorizado;

    private boolean impedirRenovacaoAposAtualizacaoPassageiro;

    public boolean isExibirMensagemDinamicaAtiva() {
        return exibirMensagemDinamicaAtiva;
    }

    private boolean exibirMensagemDinamicaAtiva;

    /**
     * Private: the value is set only from the estimates response in
     * carregarFromEstimativaCategoriasObj.
     */
    private void setExibirMensagemDinamicaAtiva(boolean exibirMensagemDinamicaAtiva) {
        this.exibirMensagemDinamicaAtiva = exibirMensagemDinamicaAtiva;
    }

    /**
     * True only when photos are shown, a photo URL exists, and the photo was not marked removed.
     * Example: exibir true, a non-empty URL and fotoRemovida true gives false.
     */
    public boolean possuiFotoPassageiro() {
        return exibirFotoCliente && !Util.ehVazio(urlFotoPassageiro) && !fotoRemovida;
    }

    public void setUrlFotoPassageiro(String url) {
        this.urlFotoPassageiro = url;
    }

    public String getUrlFotoPassageiro() {
        return urlFotoPassageiro;
    }

    public void setFotoRemovida(boolean isRemovida) {
        this.fotoRemovida = isRemovida;
    }

    public boolean isFotoRemovida() {
        return fotoRemovida;
    }

    private boolean primeiraVezSolicitandoFoto;

    /**
     * Stores the photo-prompt flag under a key suffixed with the current clienteID, so each
     * account on the device has its own state.
     */
    public void setPrimeiraVezSolicitandoFoto(Context context, boolean primeiraVez) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean("ClienteSetupObj_primeira_vez_solicitando_foto_" + clienteID, primeiraVez);
        preferenceEditor.apply();
    }

    /**
     * Reads the per-client flag, defaulting to true for an account that has never stored it, and
     * caches the result in the field.
     */
    public boolean isPrimeiraVezSolicitandoFoto(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        primeiraVezSolicitandoFoto = sharedPreferences.getBoolean("ClienteSetupObj_primeira_vez_solicitando_foto_" + clienteID, true);
        return primeiraVezSolicitandoFoto;
    }

    private boolean permitirIndicacao;

    public void setPermitirIndicacao(boolean permitirIndicacao) {
        this.permitirIndicacao = permitirIndicacao;
    }

    public boolean isPermitirIndicacao() {
        return this.permitirIndicacao;
    }

    /**
     * Takes no value: it records that the credit notice was shown by writing false under the
     * current client's key, and the per-client reader then reports false.
     */
    public void setPrimeiraVezExibindoAvisoCredito(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean("ClienteSetupObj_primeira_vez_exibindo_aviso_credito_" + clienteID, false);
        preferenceEditor.apply();
    }

    /**
     * Defaults to true, so each client sees the credit notice until
     * setPrimeiraVezExibindoAvisoCredito runs for that client.
     */
    public boolean isPrimeiraVezExibindoAvisoCredito(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("ClienteSetupObj_primeira_vez_exibindo_aviso_credito_" + clienteID, true);
    }

    /**
     * Set from each login response and not saved by salvar.
     */
    private Float valorRecargaPrimeiroLogin;

    public void setValorRecargaPrimeiroLogin(Float valorRecargaPrimeiroLogin) {
        this.valorRecargaPrimeiroLogin = valorRecargaPrimeiroLogin;
    }

    public Float getValorRecargaPrimeiroLogin() {
        return this.valorRecargaPrimeiroLogin;
    }

    public Float getDescontoCupomPrimeiraSolicitacao() {
        return descontoCupomPrimeiraSolicitacao;
    }

    public void setDescontoCupomPrimeiraSolicitacao(Float descontoCupomPrimeiraSolicitacao) {
        this.descontoCupomPrimeiraSolicitacao = descontoCupomPrimeiraSolicitacao;
    }

    public Float getValorMaximoCupomPrimeiraSolicitacao() {
        return valorMaximoCupomPrimeiraSolicitacao;
    }

    public void setValorMaximoCupomPrimeiraSolicitacao(Float valorMaximoCupomPrimeiraSolicitacao) {
        this.valorMaximoCupomPrimeiraSolicitacao = valorMaximoCupomPrimeiraSolicitacao;
    }

    public BandeiraConfiguracaoObj.PainelPersonalizado getPainelPersonalizado() {
        return painelPersonalizado;
    }

    public void setPainelPersonalizado(BandeiraConfiguracaoObj.PainelPersonalizado painelPersonalizado) {
        this.painelPersonalizado = painelPersonalizado;
    }

    /**
     * Persisted as three separate preference keys rather than as JSON. See salvar and carregar.
     */
    private BandeiraConfiguracaoObj.PainelPersonalizado painelPersonalizado;

    private String urlFotoAnuncio;

    public void setUrlFotoAnuncio(String urlFotoAnuncio) {
        this.urlFotoAnuncio = urlFotoAnuncio;
    }

    public String getUrlFotoAnuncio() {
        return urlFotoAnuncio;
    }

    private String urlAnuncio;

    public void setUrlAnuncio(String urlAnuncio) {
        this.urlAnuncio = urlAnuncio;
    }

    public String getUrlAnuncio() {
        return urlAnuncio;
    }

    public void setTipoCobrancaPendente(String tipoCobrancaPendente) {
        this.tipoCobrancaPendente = tipoCobrancaPendente;
    }

    /**
     * The three checks compare the stored code with one letter each. A null or any other code
     * makes all three false.
     */
    public boolean isTipoCobrancaPendenteCancelamento() {
        return "C".equals(this.tipoCobrancaPendente);
    }

    public boolean isTipoCobrancaPendenteValorInsuficiente() {
        return "I".equals(this.tipoCobrancaPendente);
    }

    public boolean isTipoCobrancaPendenteAmbos() {
        return "A".equals(this.tipoCobrancaPendente);
    }

    public void setValorPagoCobrancaPendente(Float valorPagoCobrancaPendente) {
        this.valorPagoCobrancaPendente = valorPagoCobrancaPendente;
    }

    public Float getValorPagoCobrancaPendente() {
        return valorPagoCobrancaPendente;
    }

    public void setValorFinalCobrancaPendente(Float valorFinalCobrancaPendente) {
        this.valorFinalCobrancaPendente = valorFinalCobrancaPendente;
    }

    public Float getValorFinalCobrancaPendente() {
        return valorFinalCobrancaPendente;
    }

    private int idUltimaNotificacao;

    private int idUltimaNotificacaoVisualizada;

    private boolean exibirCentralNotificacoes;

    private boolean exibirMuralCupons;

    private int qtdCuponsBanner;

    private boolean exibirFbLogin;

    private Boolean exibirTermosUso;

    private boolean facebookLoginWeb;

    private String urlFacebookLoginWeb;

    public void setIdUltimaNotificacao(int id) {
        this.idUltimaNotificacao = id;
    }

    public int getIdUltimaNotificacao() {
        return this.idUltimaNotificacao;
    }

    public void setIdUltimaNotificacaoVisualizada(int id) {
        this.idUltimaNotificacaoVisualizada = id;
    }

    public int getIdUltimaNotificacaoVisualizada() {
        return this.idUltimaNotificacaoVisualizada;
    }

    public boolean isExibirCentralNotificacoes() {
        return exibirCentralNotificacoes;
    }

    public void setExibirCentralNotificacoes(boolean exibirCentralNotificacoes) {
        this.exibirCentralNotificacoes = exibirCentralNotificacoes;
    }

    /**
     * Updates memory and writes only this one key, instead of running a full salvar.
     */
    public void salvarIdUltimaNotificacaoVisualizada(Context context, int idUltimaNotificacaoVisualizada) {
        setIdUltimaNotificacaoVisualizada(idUltimaNotificacaoVisualizada);
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, idUltimaNotificacaoVisualizada);
        preferenceEditor.apply();
    }

    /**
     * Same single-key pattern as salvarIdUltimaNotificacaoVisualizada, for the newest notification
     * id.
     */
    public void salvarIdUltimaNotificacao(Context context, int idUltimaNotificacao) {
        setIdUltimaNotificacao(idUltimaNotificacao);
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO, idUltimaNotificacao);
        preferenceEditor.apply();
    }

    public void setExibirMuralCupons(boolean exibirMuralCupons) {
        this.exibirMuralCupons = exibirMuralCupons;
    }

    public boolean isExibirMuralCupons() {
        return exibirMuralCupons;
    }

    public void setQtdCuponsBanner(Integer qtdCuponsBanner) {
        this.qtdCuponsBanner = qtdCuponsBanner;
    }

    /**
     * Updates memory and writes only the banner-coupon count key. The Integer is unboxed into the
     * int field and into putInt.
     */
    public void salvarQtdCuponsBanner(Context context, Integer qtdCuponsBanner) {
        setQtdCuponsBanner(qtdCuponsBanner);
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putInt(CLIENTE_SETUP_QTD_CUPONS_BANNER, qtdCuponsBanner);
        preferenceEditor.apply();
    }

    public int getQtdCuponsBanner() {
        return qtdCuponsBanner;
    }

    public void setExibirFbLogin(boolean exibirFbLogin) {
        this.exibirFbLogin = exibirFbLogin;
    }

    public boolean isExibirFbLogin() {
        return exibirFbLogin;
    }

    /**
     * A null value, meaning never configured, counts as showing the terms, matching carregar's
     * default of true.
     */
    public boolean isExibirTermosUso() {
        return exibirTermosUso == null || exibirTermosUso;
    }

    public void setExibirTermosUso(Boolean exibirTermosUso) {
        this.exibirTermosUso = exibirTermosUso;
    }

    public void setFacebookLoginWeb(boolean facebookLoginWeb) {
        this.facebookLoginWeb = facebookLoginWeb;
    }

    public boolean isFacebookLoginWeb() {
        return facebookLoginWeb;
    }

    public void setUrlFacebookWebLogin(String urlFacebookWebLogin) {
        this.urlFacebookLoginWeb = urlFacebookWebLogin;
    }

    public String getUrlFacebookLoginWeb() {
        return urlFacebookLoginWeb;
    }

    public void setAutenticacaoExternaToken(String autenticacaoExternaToken) {
        this.autenticacaoExternaToken = autenticacaoExternaToken;
    }

    public String getAutenticacaoExternaToken() {
        return this.autenticacaoExternaToken;
    }

    private boolean exibirGoogleLogin;

    public boolean isExibirGoogleLogin() {
        return this.exibirGoogleLogin;
    }

    public void setExibirGoogleLogin(boolean exibirGoogleLogin) {
        this.exibirGoogleLogin = exibirGoogleLogin;
    }

    public String getUrlGoogleLoginWeb() {
        return this.urlGoogleLoginWeb;
    }

    public void setUrlGoogleLoginWeb(String urlGoogleLoginWeb) {
        this.urlGoogleLoginWeb = urlGoogleLoginWeb;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    public String getGoogleAccessToken() {
        return this.googleAccessToken;
    }

    /**
     * The Google web-login URL is kept in memory only, while googleAccessToken below is written
     * and read by salvar and carregar.
     */
    private String urlGoogleLoginWeb;

    private String googleAccessToken;
}
