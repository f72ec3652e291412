/*
 * Runs the passenger sign-in screen as a step machine held in etapa (welcome, login field,
 * password, SMS code, location permission, city selection), swapping fragments between
 * containerCampos and the full-screen containerTelaCheia. SMS codes and Facebook or Google tokens,
 * whether they come from the SDK, a deep link or a custom tab, all end in chamarServicoLogin,
 * which saves the client and opens the main passenger screen. Registration, or a social account
 * the server finds without e-mail, first loads cities, may ask for location, and only then opens
 * CadastroActivity. Steps requested while paused are stored and replayed in onResume.
 */
package br.com.mellanor.passenger.taximachine;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.gps.ICallbackLocalization;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoLoginEnum;
import br.com.mellanor.passenger.taximachine.obj.json.ConfiguracaoCadastroObj;
import br.com.mellanor.passenger.taximachine.obj.json.EnvironmentResponseObj;
import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.json.ObterCidadesBandeiraObj;
import br.com.mellanor.passenger.taximachine.obj.json.ObterTermoAtualObj;
import br.com.mellanor.passenger.taximachine.obj.json.VerificarStatusLoginExternoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.passageiro.CadastroActivity;
import br.com.mellanor.passenger.taximachine.passageiro.EsqueceuSenhaActivity;
import br.com.mellanor.passenger.taximachine.passageiro.MainPassageiroActivity;
import br.com.mellanor.passenger.taximachine.passageiro.PermissaoLocalizacaoFragment;
import br.com.mellanor.passenger.taximachine.passageiro.SelecaoCidadeFragment;
import br.com.mellanor.passenger.taximachine.passageiro.SobrePassageiroActivity;
import br.com.mellanor.passenger.taximachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.mellanor.passenger.taximachine.passageiro.ValidacaoSmsFragment;
import br.com.mellanor.passenger.taximachine.passageiro.VerificarStatusLoginExternoService;
import br.com.mellanor.passenger.taximachine.servico.ConfiguracaoCadastroService;
import br.com.mellanor.passenger.taximachine.servico.ObterCidadesBandeiraService;
import br.com.mellanor.passenger.taximachine.servico.ObterTermoAtualService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;
import br.com.mellanor.passenger.taximachine.util.EnvironmentUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.LocationGooglePlayRetriever;
import br.com.mellanor.passenger.taximachine.util.LoginFacade;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ICallbackLocalization so that locRet can report fixes to this activity. Both
 * obterLocalizacaoEAvancar and requisitarPermissaoLocalizacaoEAvancar pass the activity itself as
 * the listener, and measurementTaken then decides whether to open city selection.
 */
public class LoginActivity extends BaseFragmentActivity implements ICallbackLocalization {

    /* --- Componentes da tela principal --- */
    private CallbackManager callbackManager;
    /**
     * The back button's content description is rewritten as the step changes. The login step
     * describes going back to the welcome screen, while the password and SMS steps describe going
     * back to the e-mail field.
     */
    private ImageButton btnVoltar;
    /**
     * Created lazily by showPdLogin and set to null by hidePdLogin. Because of that, each login
     * attempt after a hide builds a fresh dialog.
     */
    private ProgressDialog pdLogin;
    /**
     * A separate dialog that cannot be cancelled, toggled only through configurarPdObtendoDados.
     * It covers waits for cities, location and the registration follow-up, which are independent
     * of pdLogin.
     */
    private ProgressDialog pdObtendoDados;
    private TextView txtHeader;
    /**
     * Set only when the login service rejects a Facebook token with an fb_email validation error.
     * The city-selection callback checks it before googleToken and the typed login to decide how
     * registration is opened. exibirFragmentLoginEmail clears it, so a stale token does not
     * survive a return to the login field.
     */
    private String fbToken;
    /**
     * The Google counterpart of fbToken. It is filled on a google_email validation error, and the
     * city-selection callback uses it only when fbToken is empty.
     */
    private String googleToken;
    /**
     * Raw phone or e-mail typed in the login fragment. It is reused for the SMS step, the password
     * screen, forgot-password prefill and registration autofill, and it is replaced by
     * LOGIN_ATUALIZADO when forgot-password returns one.
     */
    private String login;
    /**
     * Name returned by the external-login status check. irParaCadastro forwards it as
     * INTENT_AUTO_PREENCHER_NOME only when registration is opened with an external token.
     */
    private String nomeUsuario;
    /**
     * Last city list received in obterCidadesEAvancar. It is handed to the city fragment every
     * time configurarFragmentSelecaoCidade(true) shows that step.
     */
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    /**
     * Shared location retriever. It is started when location is needed and stopped in onStop, when
     * leaving city selection with back, and when the five-second timeout fires.
     */
    private LocationGooglePlayRetriever locRet;

    /* --- Dados do cliente --- */
    public static final String LOGIN_AUTOMATICO_FACEBOOK = "login_automatico_facebook";
    /**
     * Client setup persisted through salvar after each change, so values such as the chosen
     * bandeira id survive into later screens. It is loaded in onCreate and reloaded by
     * atualizarInformacoesView.
     */
    private ClienteSetupObj cliObj;

    /* --- Etapas da tela principal --- */
    private int etapa = 0;
    /**
     * Step values are compared with ==. atualizarVersaoAmbiente also relies on the welcome step
     * being 0 through its etapa > 0 test, so the environment strip never shows on the welcome
     * screen.
     */
    private static final int ETAPA_BOAS_VINDAS = 0;
    private static final int ETAPA_LOGIN = 1;
    private static final int ETAPA_SENHA = 2;
    private static final int ETAPA_SMS = 3;
    private static final int ETAPA_PERMISSAO_LOCALIZACAO = 4;
    private static final int ETAPA_SELECAO_CIDADE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ManagerUtil.setStatusBarTransparente(this, false);
        // With ADJUST_NOTHING the soft keyboard overlays the layout instead of resizing it, so the
        // constraint layout and its slide transitions keep their geometry while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        this.locRet = LocationGooglePlayRetriever.getInstance(this);

        /* --- Inicialização dos componentes da tela principal --- */
        this.btnVoltar = findViewById(R.id.layVoltarModalBtn);
        this.txtHeader = findViewById(R.id.layModalTitle);
        this.txtVersaoApp = findViewById(R.id.txtVersaoApp);
        this.containerBoasVindas = findViewById(R.id.fragmentBoasVindas);
        this.containerTelaCheia = findViewById(R.id.containerTelaCheia);
        this.containerCampos = findViewById(R.id.containerCampos);
        this.clInformacoesLogin = findViewById(R.id.clInformacoesLogin);
        this.incHeader = findViewById(R.id.incHeader);
        this.clAmbiente = findViewById(R.id.clAmbiente);
        this.clRoot = findViewById(R.id.clRoot);
        this.txtPoliticaPrivacidade = findViewById(R.id.txtPoliticaPrivacidade);
        this.layFaleConosco = findViewById(R.id.layFaleConosco);

        // Must run before the deep-link branch below, because chamarVerificarStatusLoginExterno
        // reads the stored external authentication token from cliObj.
        this.cliObj = ClienteSetupObj.carregar(this);

        /* --- Tratamento do deeplink de login via Web (Facebook/Google) --- */
        Uri deepLinkData = getIntent().getData();
        if (deepLinkData != null) {
            String tokenFb = "";
            Pattern patternFacebook = Pattern.compile(this.getPatternLoginWeb(TipoLoginEnum.FACEBOOK.getData()));
            Pattern patternMachineFacebook = Pattern.compile("^machine://facebook/(\\w+)$");
            Pattern patternGoogle = Pattern.compile(this.getPatternLoginWeb(TipoLoginEnum.GOOGLE.getData()));

            Matcher matcherFacebook = patternFacebook.matcher(deepLinkData.toString());
            Matcher matcherMachineFacebook = patternMachineFacebook.matcher(deepLinkData.toString());
            Matcher matcherGoogle = patternGoogle.matcher(deepLinkData.toString());

            if (matcherFacebook.matches()) {
                tokenFb = matcherFacebook.group(1);
            } else if (matcherMachineFacebook.matches()) {
                tokenFb = matcherMachineFacebook.group(1);
            } else if (matcherGoogle.matches()) {
                // A Google link with an empty capture cannot match, because [^/]+ needs at least
                // one character. The emptiness test is therefore a second guard before the status
                // request.
                if (!Util.ehVazio(matcherGoogle.group(1)))
                    this.chamarVerificarStatusLoginExterno(TipoLoginEnum.GOOGLE.getData());
            }

            if (!Util.ehVazio(tokenFb))
                this.chamarVerificarStatusLoginExterno(TipoLoginEnum.FACEBOOK.getData());
        }

        this.txtHeader.setText(R.string.app_name);
        this.btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.onBackPressed();
            }
        });
        // Fetches the current terms for the saved bandeira id. A successful answer opens the
        // privacy-policy screen with the response; a null or unsuccessful answer shows the
        // unavailable-legal-text error modal instead.
        this.txtPoliticaPrivacidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterTermoAtualService service = new ObterTermoAtualService(LoginActivity.this, new ICallback() {
                    @Override
                    public void callback(String msg, Serializable resposta) {
                        ObterTermoAtualObj termosObj = null;
                        boolean valido = false;
                        if (resposta != null) {
                            termosObj = (ObterTermoAtualObj) resposta;
                            valido = termosObj.isSuccess();
                        }

                        if (valido) {
                            TermosUsoPrivacidadeActivity.abrirTelaPoliticaPrivacidade(LoginActivity.this, termosObj.getResponse(), true, false, false);
                        } else {
                            MensagemErroModalActivity.irParaTela(LoginActivity.this, R.string.termos_de_uso_titulo, R.string.algoDeuErrado, R.string.legal_indisponivel, false, true);
                        }
                    }
                });
                ObterTermoAtualObj obterTermoObj = new ObterTermoAtualObj();
                obterTermoObj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
                // The request carries only the bandeira id; the client id is explicitly set to
                // null.
                obterTermoObj.setCliente_id(null);
                service.enviar(obterTermoObj);
            }
        });
        this.layFaleConosco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iSobre = new Intent(LoginActivity.this, SobrePassageiroActivity.class);
                LoginActivity.this.startActivity(iSobre);
                LoginActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        /* --- Inicialização dos callbacks do Facebook --- */
        this.callbackManager = CallbackManager.Factory.create();
        // Results of the SDK login started by fazerLoginFacebook come back here through
        // callbackManager, which onActivityResult feeds. A success with a non-null access token
        // goes straight to chamarLoginViaFacebook. A cancel shows the web-login error modal only
        // when cliObj's getError_facebook_login flag is set, while every SDK error is logged and
        // shows the modal.
        LoginManager.getInstance().registerCallback(this.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult != null) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            if (accessToken != null) {
                                LoginActivity.this.chamarLoginViaFacebook(loginResult.getAccessToken().getToken());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (LoginActivity.this.cliObj.getError_facebook_login()) {
                            LoginActivity.this.showErrorWebLogin(TipoLoginEnum.FACEBOOK.getData());
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        CrashUtil.logException(exception);
                        LoginActivity.this.showErrorWebLogin(TipoLoginEnum.FACEBOOK.getData());
                    }
                });

        /* --- Exibição das telas --- */
        if (this.cliObj.getPrimeiraVez()) {
            // The first-run flag is cleared and saved before the welcome fragment is shown, so the
            // welcome screen appears on a single launch. Later launches hide the full-screen
            // container and open the login field directly.
            this.cliObj.setPrimeiraVez(false);
            this.cliObj.salvar(this);

            this.exibirFragmentBoasVindas();
        } else {
            this.configurarFragmentSms(false);
            this.exibirFragmentLoginEmail();
        }

        /* --- Auto login --- */
        if (this.getIntent().getBooleanExtra(LOGIN_AUTOMATICO_FACEBOOK, false)) {
            // With the LOGIN_AUTOMATICO_FACEBOOK extra, a token cached by the Facebook SDK is sent
            // to the login service at once. Without a cached token, fazerLoginFacebook starts the
            // web or SDK flow instead.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            String fbToken = null;
            if (accessToken != null) {
                fbToken = accessToken.getToken();
            }

            if (!Util.ehVazio(fbToken))
                this.chamarLoginViaFacebook(fbToken);
            else
                this.fazerLoginFacebook();
        }

        /* --- Registrar os callbacks para retorno de activities --- */
        this.cadastroResultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Registration finished successfully. The city screen is closed and the saved
                // password is cleared, and the login field is shown again so the new account can
                // sign in.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    LoginActivity.this.configurarFragmentSelecaoCidade(false);
                    LoginActivity.this.cliObj.setSenha(null);
                    LoginActivity.this.cliObj.salvar(LoginActivity.this);
                    LoginActivity.this.exibirFragmentLoginEmail();
                }
            }
        });

        // Handles the forgot-password or define-password screen when it was started through this
        // launcher. Only a RESULT_OK that carries LOGIN_ATUALIZADO, arriving while the activity
        // still exists, changes anything.
        this.esqueceuSenhaResultLaucher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null && result.getData().hasExtra("LOGIN_ATUALIZADO") && !isDestroyed()) {// Se precisou definir uma nova senha, vai atualizar o login
                    this.login = result.getData().getStringExtra("LOGIN_ATUALIZADO");
                    if (this.login != null) {
                        this.cliObj.setEmail(this.login);
                        // The returned login is always stored as the e-mail, with the phone and
                        // password cleared. LoginEmailFragment.atualizarLogin then runs, and
                        // afterwards whichever of the login or password fragments is visible
                        // refreshes from the new value.
                        this.cliObj.setTelefone(null);
                        this.cliObj.setSenha(null);
                        this.cliObj.salvar(this);
                    }

                    LoginEmailFragment.atualizarLogin(this);

                    if (this.loginEmailFragment != null && this.loginEmailFragment.isVisible()) {
                        this.loginEmailFragment.atualizarDados();
                    } else if (this.loginSenhaFragment != null && this.loginSenhaFragment.isVisible()) {
                        this.loginSenhaFragment.atualizarView(this.login);
                    }
                }
            }
        });
    }

    private String getPatternLoginWeb(String tipoAutenticacao) {
        /* --- Formato do link para voltar ao app: <cliente>://facebook/<token> --- */
        /* --- O ID do cliente é a terceira parte do packagename --- */
        String[] packagePartes = this.getApplicationContext().getPackageName().split("\\.");
        String clienteID = packagePartes[2];
        if (TipoLoginEnum.GOOGLE.getData().equals(tipoAutenticacao)) {
            return "^" + Pattern.quote(clienteID) + PATTERN_DEEPLINK_GOOGLE_LOGIN_WEB;
        } else if (TipoLoginEnum.FACEBOOK.getData().equals(tipoAutenticacao)) {
            return "^" + Pattern.quote(clienteID) + PATTERN_DEEPLINK_FACEBOOK_LOGIN_WEB;
        }

        return null;
    }

    /**
     * When web login is enabled with a URL, the URL opens in a custom tab and fbLoginWebAberto is
     * set. onResume then asks the server for the login status once the user comes back from the
     * tab. Otherwise the Facebook SDK login asks for public_profile and email, and its result
     * returns through callbackManager.
     */
    private void fazerLoginFacebook() {
        if (this.cliObj.isFacebookLoginWeb() && !Util.ehVazio(this.cliObj.getUrlFacebookLoginWeb())) {
            this.fbLoginWebAberto = true;
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(this, Uri.parse(this.cliObj.getUrlFacebookLoginWeb()));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Google login exists only as a web flow. If it is disabled or has no URL, the call does
     * nothing, and googleLoginWebAberto stays false so onResume runs no status check.
     */
    private void fazerLoginGoogle() {
        if (this.cliObj.isExibirGoogleLogin() && !Util.ehVazio(this.cliObj.getUrlGoogleLoginWeb())) {
            this.googleLoginWebAberto = true;
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(this, Uri.parse(this.cliObj.getUrlGoogleLoginWeb()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the password step discards the password fragment and returns to the login
        // field. Back from the login field returns to the welcome screen.
        if (this.etapa == ETAPA_SENHA) {
            this.loginSenhaFragment.dismiss();
            this.loginSenhaFragment = null;

            this.configurarFragmentSms(false);
            this.exibirFragmentLoginEmail();
        } else if (this.etapa == ETAPA_LOGIN) {// Último step antes da BoasVindas
            this.loginEmailFragment.dismiss();
            this.loginEmailFragment = null;

            this.exibirFragmentBoasVindas();
        } else if (this.etapa == ETAPA_SMS) {
            // Leaving the SMS step needs confirmation. Only the second button, the one that goes
            // back anyway, hides the SMS container and reopens the login field; the first button
            // just keeps waiting for the code.
            ModalBottomSheet.show(this, this.getString(R.string.temCertezaDesejaVoltar), this.getString(R.string.avisoSaidaTelaSms), 0, 0, this.getString(R.string.aguardarCodigoSms), null, this.getString(R.string.voltarMesmoAssim), () -> {
                this.configurarFragmentSms(false);
                this.exibirFragmentLoginEmail();
            });
        } else if (this.etapa == ETAPA_PERMISSAO_LOCALIZACAO) {
            /* --- Voltar para etapa de email ---*/
            this.configurarFragmentPermissaoLocalizacao(false);
            this.exibirFragmentLoginEmail();
        } else if (this.etapa == ETAPA_SELECAO_CIDADE) {
            // From city selection, back goes to the login field when location is already usable.
            // Otherwise it reopens the permission step, because that step comes before city
            // selection on this path. Location retrieval stops in both cases.
            if (this.possuiPermissaoLocalizacao()) {
                this.configurarFragmentSelecaoCidade(false);
                this.exibirFragmentLoginEmail();
            } else {
                /* --- Voltar para a etapa de localização --- */
                this.configurarFragmentPermissaoLocalizacao(true);
            }

            /* --- Para não ficar pegando localização enquanto não está sendo usada --- */
            this.locRet.stopRetrieval();
        } else {
            // On the welcome step, and on any value not listed above, back closes the activity.
            this.finish();
        }
    }

    /**
     * Reloads the client setup from storage and shows the contact link only when an about URL is
     * configured. It then asks the login fragment, if one exists, to refresh which login options
     * it shows.
     */
    public void atualizarInformacoesView() {
        this.cliObj = ClienteSetupObj.carregar(this);

        // Fale conosco
        this.layFaleConosco.setVisibility(Util.ehVazio(this.cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);

        if (this.loginEmailFragment != null)
            this.loginEmailFragment.atualizarExibicaoLogins();
    }

    /* --- CADASTRO --- */
    private ActivityResultLauncher<Intent> cadastroResultLauncher;

    /* --- ESQUECEU A SENHA --- */
    private ActivityResultLauncher<Intent> esqueceuSenhaResultLaucher;

    /* --- Containers e layouts da tela --- */
    private ConstraintLayout clInformacoesLogin;
    private ConstraintLayout clAmbiente;
    private ConstraintLayout clRoot;
    private FragmentContainerView containerBoasVindas;
    private FragmentContainerView containerTelaCheia;
    private FragmentContainerView containerCampos;

    /* --- Fragments --- */
    private BoasVindasFragment boasVindasFragment;
    private LoginEmailFragment loginEmailFragment;
    private LoginSenhaFragment loginSenhaFragment;
    private ValidacaoSmsFragment validacaoSmsFragment;
    private PermissaoLocalizacaoFragment permissaoLocalizacaoFragment;
    private SelecaoCidadeFragment selecaoCidadeFragment;
    /**
     * Set when a login succeeds while isPaused is true. onResume then clears it and opens the main
     * screen, because starting it from the background callback is deferred.
     */
    private boolean prosseguirLogin = false;
    /**
     * Holds ETAPA_PERMISSAO_LOCALIZACAO or ETAPA_SELECAO_CIDADE when showing that step was
     * requested while the activity was paused, destroyed or finishing. A value of -1 means nothing
     * is pending.
     */
    private int prosseguirParaEtapa = -1;
    private ConfiguracaoCadastroService configuracaoCadastroService;
    private BottomSheetDialog dialogAvisoGps;// Aviso ao usuário que negou permissões para o GPS
    /**
     * Keeps the system permission prompt or the GPS-enable dialog from being launched again while
     * one is pending. It is set when either is shown, and cleared when the result for request code
     * 1001 or 1508 arrives.
     */
    boolean permissaoRequisitada;
    /**
     * Marks that a web login page was opened in a custom tab. The next onResume treats returning
     * to the app as the end of that web login.
     */
    private boolean fbLoginWebAberto;
    private boolean googleLoginWebAberto;

    /* --- Fale conosco --- */
    private View incHeader;
    private TextView txtVersaoApp;
    private TextView txtPoliticaPrivacidade;
    private LinearLayout layFaleConosco;

    /* --- Variáveis globais --- */
    private static final String PATTERN_DEEPLINK_FACEBOOK_LOGIN_WEB = "://facebook/(\\w+)$";
    private static final String PATTERN_DEEPLINK_GOOGLE_LOGIN_WEB = "://google/([^/]+)$";
    /**
     * Duration of the slide transitions used by the SMS, permission and city steps.
     */
    private static final int ANIMACAO_DURACAO_MS = 200;

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the login callback and by both full-screen step methods, which postpone work
        // while the activity is paused instead of touching fragments or starting activities.
        this.isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Finishes a login that succeeded while the activity was paused.
        if (this.prosseguirLogin) {
            this.prosseguirLogin = false;
            this.startActivity(new Intent(LoginActivity.this, MainPassageiroActivity.class));
        }

        /* --- Exibe a etapa de permissões de localização --- */
        if (this.prosseguirParaEtapa == ETAPA_PERMISSAO_LOCALIZACAO)
            this.configurarFragmentPermissaoLocalizacao(true);
        else if (this.prosseguirParaEtapa == ETAPA_SELECAO_CIDADE)
            this.configurarFragmentSelecaoCidade(true);

        // Cleared after one replay, so a deferred step is shown only once even if the activity
        // pauses and resumes again.
        this.prosseguirParaEtapa = -1;

        /* --- Login externo pela Web --- */
        if (this.fbLoginWebAberto) {
            // Returning from the custom tab triggers a status check for whichever web login was
            // opened, with Facebook checked first. The flag is cleared so later resumes do not
            // repeat the check.
            this.chamarVerificarStatusLoginExterno(TipoLoginEnum.FACEBOOK.getData());
            this.fbLoginWebAberto = false;
        } else if (this.googleLoginWebAberto) {
            this.chamarVerificarStatusLoginExterno(TipoLoginEnum.GOOGLE.getData());
            this.googleLoginWebAberto = false;
        }
    }

    /**
     * Asks the server whether the web login tied to the stored external token has finished. A
     * status of TOKEN with a non-empty token signs in with that token and stores the returned
     * name. Any other status returns silently, except ERRO_CONEXAO, and a failed or empty response
     * shows the connection warning. A reply of any other type is ignored.
     */
    private void chamarVerificarStatusLoginExterno(String tipoLogin) {
        ICallback callback = new ICallback() {
            @Override
            public void callback(String msg, Serializable resposta) {
                if (resposta instanceof VerificarStatusLoginExternoObj) {
                    VerificarStatusLoginExternoObj retorno = (VerificarStatusLoginExternoObj) resposta;

                    String statusLoginExterno = null;
                    String tokenLoginExterno = null;
                    if (retorno.isSuccess() && retorno.getResponse() != null) {
                        statusLoginExterno = retorno.getResponse().getStatus();
                        tokenLoginExterno = retorno.getResponse().getToken();

                        if (!Util.ehVazio(statusLoginExterno) && !Util.ehVazio(tokenLoginExterno) && "TOKEN".equals(statusLoginExterno)) {// Redirecionar o usuário para realizar login
                            LoginActivity.this.nomeUsuario = retorno.getResponse().getNome();

                            if (TipoLoginEnum.FACEBOOK.getData().equals(tipoLogin))
                                LoginActivity.this.chamarLoginViaFacebook(tokenLoginExterno);
                            else if (TipoLoginEnum.GOOGLE.getData().equals(tipoLogin))
                                LoginActivity.this.chamarLoginViaGoogle(tokenLoginExterno);
                            return;
                        }

                        // Reached with a successful response whose status is not a usable TOKEN.
                        // Only ERRO_CONEXAO falls through to the connection warning; every other
                        // status ends here without feedback.
                        if (!"ERRO_CONEXAO".equals(statusLoginExterno)) {
                            return;
                        }
                    }

                    /* --- Exibir mensagem de falha de conexão --- */
                    Util.showMessageAviso(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.internetNOK));
                }
            }
        };


        VerificarStatusLoginExternoService service = new VerificarStatusLoginExternoService(this, callback);
        VerificarStatusLoginExternoObj statusLoginObj = new VerificarStatusLoginExternoObj();
        statusLoginObj.setToken(this.cliObj.getAutenticacaoExternaToken());
        // The type is sent as F for Facebook and G for anything else, so an unknown type is
        // checked as Google.
        statusLoginObj.setTipoAutenticacao(TipoLoginEnum.isFacebook(tipoLogin) ? "F" : "G");
        service.enviar(statusLoginObj);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates whenever the screen is no longer visible. The city step restarts
        // them through obterLocalizacaoEAvancar when needed.
        this.locRet.stopRetrieval();
    }

    /**
     * Exibir tela das boas vindas
     */
    private void exibirFragmentBoasVindas() {
        /* --- Fragment das boas-vindas --- */
        this.etapa = ETAPA_BOAS_VINDAS;
        // A new welcome fragment is added, not replaced, into its own container on each call. The
        // header, environment strip, privacy link and contact link are hidden because they belong
        // to the later steps.
        this.boasVindasFragment = BoasVindasFragment.newInstance();

        this.containerBoasVindas.setVisibility(View.VISIBLE);
        this.incHeader.setVisibility(View.GONE);
        this.clAmbiente.setVisibility(View.GONE);
        this.txtPoliticaPrivacidade.setVisibility(View.GONE);
        this.layFaleConosco.setVisibility(View.GONE);

        /* --- Colorir a status bar --- */
        ManagerUtil.setStatusBarColorida(this);

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.fragmentBoasVindas, this.boasVindasFragment)
                .commit();
    }

    /**
     * Leaves the welcome screen by restoring the transparent status bar and dismissing and
     * forgetting the welcome fragment. It then hides that container before opening the login
     * field, with the SMS container closed.
     */
    public void avancarTelaLogin() {
        /* --- Tornar a status bar transparente com conteúdo escuro --- */
        ManagerUtil.setStatusBarTransparente(this, false);

        /* --- Remoção da tela de boas vindas --- */
        if (this.boasVindasFragment != null) {
            this.boasVindasFragment.dismiss();
            this.boasVindasFragment = null;
        }
        this.containerBoasVindas.setVisibility(View.GONE);

        /* --- Exibição do fragment de login --- */
        this.configurarFragmentSms(false);
        this.exibirFragmentLoginEmail();
    }

    /**
     * Exibir tela de digitação de login (email/usuário/telefone)
     */
    private void exibirFragmentLoginEmail() {
        // Every call creates a new login fragment and replaces whatever occupies containerCampos,
        // such as the password fragment. The contact link follows the about URL, and the
        // environment strip is refreshed now that etapa is above 0.
        this.btnVoltar.setContentDescription(this.getString(R.string.botao_voltar_boas_vindas));
        this.etapa = ETAPA_LOGIN;
        this.txtHeader.setText(R.string.app_name);
        this.incHeader.setVisibility(View.VISIBLE);
        this.txtPoliticaPrivacidade.setVisibility(View.VISIBLE);
        this.layFaleConosco.setVisibility(Util.ehVazio(this.cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
        this.loginEmailFragment = LoginEmailFragment.newInstance();
        this.atualizarVersaoAmbiente();
        // Social tokens are cleared on entering the login field. A later city selection therefore
        // registers with the typed login unless a new validation error sets a token again.
        this.fbToken = null;
        this.googleToken = null;

        // The callbacks are wired in this order: back to welcome, login type resolved, Facebook
        // chosen, Google chosen, and loading started. The resolved-type callback routes to SMS,
        // the web-login notice, the removed-Facebook notice, registration, or the password step.
        this.loginEmailFragment.setCallbacks(() -> {
            /* --- Voltar BoasVindas --- */
            this.loginEmailFragment.dismiss();
            this.loginEmailFragment = null;

            this.exibirFragmentBoasVindas();
        }, (tipoLogin, rawTelefoneOuEmail) -> {
            // Only the registration branch leaves the loading dialog up, because
            // obterCidadesEAvancar is still waiting for cities. Every other outcome, including a
            // null type or value, hides it at the end.
            boolean configurationLoading = false;
            if (tipoLogin != null && rawTelefoneOuEmail != null) {
                this.login = rawTelefoneOuEmail;
                this.fbToken = null;
                this.googleToken = null;

                if (TipoLoginEnum.isSms(tipoLogin)) {
                    /* --- Exibir SMS --- */
                    this.loginEmailFragment.removerFocoEdtLogin();
                    this.configurarFragmentSms(true);
                } else if (TipoLoginEnum.isFacebook(tipoLogin)) {
                    // When the Facebook button is disabled in cliObj, the user is offered to
                    // define a password instead of a web login.
                    if (this.cliObj.isExibirFbLogin())
                        this.exibirAvisoWebLogin(tipoLogin);
                    else
                        this.showFacebookRemovidoDialog();
                } else if (TipoLoginEnum.isGoogle(tipoLogin)) {
                    this.exibirAvisoWebLogin(tipoLogin);
                } else if (TipoLoginEnum.isCadastro(tipoLogin)) {
                    /* --- Obter as cidades e exibir seleção de cidade --- */
                    this.loginEmailFragment.removerFocoEdtLogin();
                    this.obterCidadesEAvancar(rawTelefoneOuEmail);
                    configurationLoading = true;
                } else {
                    /* --- Segue para exibição do digite sua senha --- */
                    this.loginEmailFragment.dismiss();
                    this.loginEmailFragment = null;

                    this.configurarFragmentSms(false);
                    this.exibirFragmentLoginSenha(rawTelefoneOuEmail);
                }
            }

            this.configurarPdObtendoDados(configurationLoading);
        }, (rawTelefoneOuEmail) -> {// Login pelo Facebook
            this.login = rawTelefoneOuEmail;
            this.fazerLoginFacebook();
        }, (rawTelefoneOuEmail) -> {
            this.login = rawTelefoneOuEmail;

            this.fazerLoginGoogle();
        }, () -> {// Em loading
            this.configurarPdObtendoDados(true);
        });

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.containerCampos, this.loginEmailFragment)
                .commit();
    }

    /**
     * Shows the linked-account notice. Continuing with the service starts the matching login flow,
     * while creating a password opens the define-password screen for the current login.
     */
    private void exibirAvisoWebLogin(String tipoLogin) {
        this.showAvisoWebLogin(this, tipoLogin, new IBasicCallback() {
            @Override
            public void callback() {
                if (TipoLoginEnum.isFacebook(tipoLogin)) {
                    LoginActivity.this.fazerLoginFacebook();
                } else if (TipoLoginEnum.isGoogle(tipoLogin)) {
                    LoginActivity.this.fazerLoginGoogle();
                }
            }
        }, new IBasicCallback() {
            @Override
            public void callback() {
                /* --- Criar uma senha --- */
                LoginActivity.this.abrirDefinirNovaSenha();
            }
        });
    }

    /**
     * The servico argument is reused as the display name. Google and Facebook types are mapped to
     * their string resource and logo, while any other value is shown as given. The sheet cannot be
     * cancelled by touch or back, and each of its three actions dismisses it after running its
     * callback.
     */
    private BottomSheetDialog showAvisoWebLogin(Context context, String servico, IBasicCallback callbackWebLogin, IBasicCallback callbackCriarSenha) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.modal_aviso_web_login);

        TextView txtTituloWebLogin = bottomSheetDialog.findViewById(R.id.txtTituloWebLogin);
        TextView txtDescricaoWebLogin = bottomSheetDialog.findViewById(R.id.txtDescricaoWebLogin);
        TextView txtContinuarComServico = bottomSheetDialog.findViewById(R.id.txtContinuarComServico);
        ImageView imgServico = bottomSheetDialog.findViewById(R.id.imgServico);
        Button btnCriarSenha = bottomSheetDialog.findViewById(R.id.btnCriarSenha);
        Button btnCancelar = bottomSheetDialog.findViewById(R.id.btnCancelar);
        ConstraintLayout clWebLogin = bottomSheetDialog.findViewById(R.id.clWebLogin);

        /* --- Resgatar o nome do serviço --- */
        if (TipoLoginEnum.isGoogle(servico)) {
            servico = context.getString(R.string.google);
            imgServico.setImageDrawable(context.getDrawable(R.drawable.ic_google_logo));
        } else if (TipoLoginEnum.isFacebook(servico)) {
            servico = context.getString(R.string.facebook);
            imgServico.setImageDrawable(context.getDrawable(R.drawable.facebook_button_logo2));
        }
        txtTituloWebLogin.setText(context.getString(R.string.conta_vinculada_servico, servico));
        txtDescricaoWebLogin.setText(context.getString(R.string.faca_login_com_sua_conta, servico));
        txtContinuarComServico.setText(context.getString(R.string.continuar_com_servico, servico));

        btnCriarSenha.setOnClickListener(v -> {
            if (callbackCriarSenha != null) {
                callbackCriarSenha.callback();
            }

            bottomSheetDialog.dismiss();
        });
        // Adjusts the create-password button's text contrast against its background.
        StyleUtil.corrigirContrasteTextoButton(context, btnCriarSenha);

        clWebLogin.setOnClickListener(v -> {
            if (callbackWebLogin != null) {
                callbackWebLogin.callback();
            }

            bottomSheetDialog.dismiss();
        });

        btnCancelar.setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();

        return bottomSheetDialog;
    }

    /**
     * Offered when Facebook login is no longer shown. Defining a password opens the
     * forgot-password screen through the launcher with DEFINIR_NOVA_SENHA and the current login,
     * so a LOGIN_ATUALIZADO result updates this screen.
     */
    private void showFacebookRemovidoDialog() {
        ModalBottomSheet.show(this, this.getString(R.string.defina_uma_senha_de_acesso), this.getString(R.string.login_facebook_nao_esta_mais_disponivel), 0, 0,
                this.getString(R.string.definir_senha), () -> {
                    /* --- Ir para tela Esqueceu minha senha --- */
                    Intent iEsquecuSenha = new Intent(this, EsqueceuSenhaActivity.class);
                    iEsquecuSenha.putExtra("DEFINIR_NOVA_SENHA", true);
                    iEsquecuSenha.putExtra("LOGIN_ESQUECEU_SENHA", this.login);
                    this.esqueceuSenhaResultLaucher.launch(iEsquecuSenha);
                    this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
                }, this.getString(R.string.cancelar), null);
    }

    /**
     * Opens the same define-password screen with the same extras, but through startActivity. No
     * result comes back to esqueceuSenhaResultLaucher, so the login shown here stays as it was.
     */
    private void abrirDefinirNovaSenha() {
        /* --- Ir para tela Esqueceu minha senha --- */
        Intent iEsquecuSenha = new Intent(this, EsqueceuSenhaActivity.class);
        iEsquecuSenha.putExtra("DEFINIR_NOVA_SENHA", true);
        iEsquecuSenha.putExtra("LOGIN_ESQUECEU_SENHA", this.login);
        this.startActivity(iEsquecuSenha);
        LoginActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    /**
     * Exibir tela de digitação de senha
     */
    private void exibirFragmentLoginSenha(String rawTelefoneOuEmail) {
        // The typed login reaches the password fragment as its LOGIN argument, and its
        // forgot-password action calls chamarEsqueciSenha. The privacy and contact links are
        // hidden on this step.
        this.etapa = ETAPA_SENHA;
        this.incHeader.setVisibility(View.VISIBLE);
        this.btnVoltar.setContentDescription(this.getString(R.string.botao_voltar_tela_email));
        this.txtPoliticaPrivacidade.setVisibility(View.GONE);
        this.layFaleConosco.setVisibility(View.GONE);

        /* --- Exibir fragment do login --- */
        this.loginSenhaFragment = LoginSenhaFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("LOGIN", rawTelefoneOuEmail);
        this.loginSenhaFragment.setArguments(args);
        this.loginSenhaFragment.setCallback((email) -> this.chamarEsqueciSenha(email));
        this.atualizarVersaoAmbiente();

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.containerCampos, this.loginSenhaFragment)
                .commit();
    }

    /* --- Etapa permissão de localização --- */
    private void configurarFragmentPermissaoLocalizacao(boolean state) {
        // Showing the step while paused, destroyed or finishing is only recorded, and onResume
        // replays it. Hiding (state false) always runs at once.
        if (state && (this.isPaused || this.isDestroyed() || this.isFinishing())) {
            this.prosseguirParaEtapa = ETAPA_PERMISSAO_LOCALIZACAO;
            return;
        }

        Transition transition = new Slide(Gravity.END);
        transition.setDuration(ANIMACAO_DURACAO_MS);
        transition.addTarget(this.containerTelaCheia);

        // beginDelayedTransition must start before the visibility changes below, so the slide
        // animates containerTelaCheia in or out. With state false only the containers change, and
        // etapa is left for the caller to set.
        TransitionManager.beginDelayedTransition(this.clRoot, transition);

        this.containerTelaCheia.setVisibility(state ? View.VISIBLE : View.GONE);
        this.containerCampos.setVisibility(state ? View.GONE : View.VISIBLE);
        this.clInformacoesLogin.setVisibility(state ? View.GONE : View.VISIBLE);

        if (state) {
            this.etapa = ETAPA_PERMISSAO_LOCALIZACAO;
            this.txtHeader.setText(R.string.localizacao);

            /* --- Esconder o teclado do smartphone --- */
            ManagerUtil.hideSoftKeyboard(this);

            // The permission fragment and its callback are created once and reused for later
            // visits. Accepting starts the permission and GPS checks; declining goes straight to
            // city selection without location.
            if (this.permissaoLocalizacaoFragment == null) {
                this.permissaoLocalizacaoFragment = new PermissaoLocalizacaoFragment();
                this.permissaoLocalizacaoFragment.setOnOpcaoSelecionadaCallback(new ISimpleCallback<Boolean>() {
                    @Override
                    public void callback(Boolean aceito) {
                        if (aceito)  {
                            LoginActivity.this.requisitarPermissaoLocalizacaoEAvancar();
                        } else {
                            /* --- Avançar para a etapa de seleção da cidade --- */
                            LoginActivity.this.configurarFragmentSelecaoCidade(true);
                        }
                    }
                });
            }

            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.containerTelaCheia, this.permissaoLocalizacaoFragment)
                    .setCustomAnimations(R.anim.anim_slide_left, R.anim.anim_slide_exit_left)
                    .commitNow();
        }
    }

    private void configurarFragmentSelecaoCidade(boolean state) {
        // Same deferral rule as the permission step: a show requested while paused becomes
        // prosseguirParaEtapa and is replayed by onResume.
        if (state && (this.isPaused || this.isDestroyed() || this.isFinishing())) {
            this.prosseguirParaEtapa = ETAPA_SELECAO_CIDADE;
            return;
        }

        Transition transition = new Slide(Gravity.END);
        transition.setDuration(ANIMACAO_DURACAO_MS);
        transition.addTarget(this.containerTelaCheia);

        TransitionManager.beginDelayedTransition(this.clRoot, transition);

        this.containerTelaCheia.setVisibility(state ? View.VISIBLE : View.GONE);
        this.containerCampos.setVisibility(state ? View.GONE : View.VISIBLE);
        this.clInformacoesLogin.setVisibility(state ? View.GONE : View.VISIBLE);

        if (state) {
            this.etapa = ETAPA_SELECAO_CIDADE;
            this.txtHeader.setText(R.string.cidade);

            /* --- Esconder o teclado do smartphone --- */
            ManagerUtil.hideSoftKeyboard(this);

            if (this.selecaoCidadeFragment == null) {
                this.selecaoCidadeFragment = new SelecaoCidadeFragment();
                this.selecaoCidadeFragment.setOnCidadeSelecionadaCallback(new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer bandeiraID) {
                        // A bandeira id above zero is saved as the client's city. Zero or a
                        // negative id is only logged, and registration still proceeds with
                        // whatever id cliObj already holds.
                        if (bandeiraID > 0) {
                            LoginActivity.this.cliObj.setBandeiraConfiguracaoId(String.valueOf(bandeiraID));
                            LoginActivity.this.cliObj.salvar(LoginActivity.this);
                        } else {
                            CrashUtil.logException(new Exception("Bandeira selecionada inválida: " + bandeiraID));
                        }

                        /* --- Indo para tela de cadastro --- */
                        if (!Util.ehVazio(LoginActivity.this.fbToken))
                            LoginActivity.this.irParaCadastro(null, LoginActivity.this.fbToken, TipoLoginEnum.FACEBOOK.getData());
                        else if (!Util.ehVazio(LoginActivity.this.googleToken))
                            LoginActivity.this.irParaCadastro(null, LoginActivity.this.googleToken, TipoLoginEnum.GOOGLE.getData());
                        else
                            LoginActivity.this.irParaCadastro(LoginActivity.this.login);
                    }
                });
            }

            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .setCustomAnimations(R.anim.anim_slide_left, R.anim.anim_slide_exit_left)
                    .replace(R.id.containerTelaCheia, this.selecaoCidadeFragment)
                    .commitNow();

            // The list is set after commitNow has attached the fragment. The previous selection is
            // reset each time the step opens, so an earlier choice is not carried over.
            this.selecaoCidadeFragment.setCidades(this.cidades);
            this.selecaoCidadeFragment.resetCidadeSelecionada();
        }
    }

    /**
     * Atualizar a exibição da versão do app e ambiente do Machine .NET
     */
    private void atualizarVersaoAmbiente() {
        // Outside production the version strip shows, but only after the welcome step. The version
        // text is v followed by the app version string without its first character.
        if (!EnvironmentUtil.isProd(Util.getPropertiesURL(this))) {
            if (this.etapa > 0) {
                this.clAmbiente.setVisibility(View.VISIBLE);
                String version = "v" + ManagerUtil.getAppVersion(this).substring(1);
                this.txtVersaoApp.setText(version);
            }
        }

        /* --- Exibir botão Alterar Ambiente para QA/staging --- */
        Button btnAlterarAmbiente = findViewById(R.id.btnAlterarAmbiente);
        // When environment switching is allowed, the button shows the backend prefix with its
        // first letter capitalised, for example staging becomes Staging. The saved bandeira name,
        // or ... when none is saved, appears on a second line.
        if (EnvironmentUtil.permiteAlterarAmbiente(this)) {
            String backendUrlPrefix = EnvironmentUtil.getBackendUrlPrefix(this);
            String urlPrefix = backendUrlPrefix.substring(0, 1).toUpperCase() + backendUrlPrefix.substring(1);
            String bandeiraNome = EnvironmentUtil.getEnvironmentBandeira(this);
            boolean inicializarLista = !Util.ehVazio(bandeiraNome);// Nome da bandeira já salvo

            btnAlterarAmbiente.setText(urlPrefix + "\n" + (!Util.ehVazio(bandeiraNome) ? bandeiraNome : "..."));
            btnAlterarAmbiente.setVisibility(View.VISIBLE);
            // Clicking before the environment list has loaded only shows a toast.
            // onClickBotaoAmbiente needs the list stored by the load callback below.
            btnAlterarAmbiente.setOnClickListener(v -> {
                if(this.ambientes != null)
                    onClickBotaoAmbiente();
                else
                    Toast.makeText(this, R.string.mensagem_erro_obter_ambientes, Toast.LENGTH_SHORT).show();
            });

            /* --- Carregar a lista de ambientes --- */
            EnvironmentUtil.loadEnvironmentsList(this, (erro, resposta) -> {
                EnvironmentResponseObj response = (EnvironmentResponseObj) resposta;
                if (response != null) {
                    if (response.isSuccess()) {
                        /* --- Exibir nome da bandeira do ambiente --- */
                        this.ambientes = response.getResponse();

                        // Runs only when no bandeira name was saved yet. The current URL is
                        // matched case-insensitively against each environment, and then the app
                        // key against its bandeiras; the last match wins and is saved again.
                        // Without a match, the name found by app key alone is kept.
                        if (!inicializarLista) {// Nome da bandeira não foi salvo
                            String refreshTokenURL = Util.getURL(this);
                            String refreshTokenAppKey = Util.getAppKey(this);
                            String nomeBandeira = EnvironmentUtil.getBandeiraPelaAppKey(this);

                            /* --- Atualizar o nome da bandeira --- */
                            for (EnvironmentResponseObj.EnvironmentResponseJson ambiente : this.ambientes) {
                                if (refreshTokenURL.equalsIgnoreCase(ambiente.getUrl())) {
                                    for (EnvironmentResponseObj.EnvironmentBandeira bandeira : ambiente.getBandeiras()) {
                                        if (refreshTokenAppKey.equalsIgnoreCase(bandeira.getAppkey())) {
                                            nomeBandeira = bandeira.getNome();

                                            /* --- Para salvar o nome da bandeira novamente --- */
                                            EnvironmentUtil.setEnvironment(this, ambiente.getUrl(), bandeira);
                                        }
                                    }
                                }
                            }

                            final String texto = urlPrefix + "\n" + nomeBandeira;
                            // The button text is changed through the handler, the same way the
                            // login callback updates the UI.
                            this.handler.post(() -> btnAlterarAmbiente.setText(texto));
                        }
                    }
                }
            });
        } else {
            // When switching is not allowed, the environment strip is hidden entirely, even
            // outside production.
            this.clAmbiente.setVisibility(View.GONE);
        }
    }

    /* --- Etapa SMS --- */
    private void configurarFragmentSms(boolean state) {
        // Unlike the permission and city steps, the SMS step has no pause deferral. Calling it
        // with false is also how the other screens make sure the full-screen container is closed.
        Transition transition = new Slide(Gravity.END);
        transition.setDuration(ANIMACAO_DURACAO_MS);
        transition.addTarget(this.containerTelaCheia);

        TransitionManager.beginDelayedTransition(this.clRoot, transition);

        this.containerTelaCheia.setVisibility(state ? View.VISIBLE : View.GONE);
        this.containerCampos.setVisibility(state ? View.GONE : View.VISIBLE);
        this.clInformacoesLogin.setVisibility(state ? View.GONE : View.VISIBLE);

        if (state) {
            this.etapa = ETAPA_SMS;

            /* --- Esconder o teclado do smartphone --- */
            ManagerUtil.hideSoftKeyboard(this);

            /* --- Instanciar fragment do SMS --- */
            if (this.validacaoSmsFragment == null) {
                // The SMS fragment is created once with the first login that reaches this step.
                // Later visits reuse it: the else branch gives it the new phone, requests a new
                // code and empties the inputs.
                this.validacaoSmsFragment = ValidacaoSmsFragment.newInstance(this.login);
                // Two callbacks are wired. The first switches to the password step for the same
                // login, and the second sends the validated code and its validation token to
                // chamarServicoLogin.
                this.validacaoSmsFragment.setCallbacks(() -> {
                    /* --- Ir para tela de senha --- */
                    this.configurarFragmentSms(false);
                    this.exibirFragmentLoginSenha(this.login);
                }, (codigoSMS, txmToken) -> {
                    /* --- SMS validado, procede para login --- */
                    LoginObj loginObj = new LoginObj();
                    loginObj.setLogin(this.login);
                    loginObj.setTipoLogin("T");
                    loginObj.setSmsCode(codigoSMS);// Código do SMS
                    loginObj.setTxmSmsToken(txmToken);// Token da validação do SMS

                    this.chamarServicoLogin(loginObj);
                });

                getSupportFragmentManager().beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.containerTelaCheia, this.validacaoSmsFragment)
                        .setCustomAnimations(R.anim.anim_slide_left, R.anim.anim_slide_exit_right)
                        .commit();
            } else {
                this.txtHeader.setText(R.string.codigoDeVerificacao);
                this.validacaoSmsFragment.setTelefone(this.login);
                this.validacaoSmsFragment.solicitarCodigo();
                this.validacaoSmsFragment.esvaziarInputs();
            }
            this.btnVoltar.setContentDescription(this.getString(R.string.botao_voltar_tela_email));
        } else {
            // Closing the step stops the SMS broadcast receiver, so codes arriving after the user
            // leaves are no longer read.
            if (this.validacaoSmsFragment != null)
                this.validacaoSmsFragment.removerSmsBroadcastReceiver();// Parar o recebimento do SMS
        }
    }

    /* --- ALTERAR AMBIENTE --- */
    private EnvironmentResponseObj.EnvironmentResponseJson[] ambientes = null;

    /**
     * Builds a dialog with the manual-entry option at index 0 followed by each environment. With
     * environments A and B, the options are manual, A, B, and picking 2 selects ambientes[1].
     */
    private void onClickBotaoAmbiente() {
        if (this.ambientes == null || this.ambientes.length == 0) {// Nenhum ambiente configurado
            Toast.makeText(this, "Lista de ambientes vazia", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] opcoes = new String[this.ambientes.length + 1];// Incluir opção de digitar o endereço manualmente
        for (int i = 0; i < this.ambientes.length; i++)
            opcoes[i + 1] = this.ambientes[i].getNome();
        opcoes[0] = "Inserir manualmente";

        Util.showMultipleOptionsDialogWithMessage(this, "Escolha o ambiente desejado", "", opcoes,
                (dialog, which) -> {
                    int opcaoSelecionada = which;
                    if (opcaoSelecionada == 0) {// Usuário escolheu inserir o endereço manualmente
                        /* --- Inserir IP do Docker --- */
                        String savedIpString = EnvironmentUtil.loadSavedInputIP(this);
                        showCustomEnvironmentDialog("Insira o endereço",
                                "Para Docker, conecte-se na mesma rede que o computador servidor e insira abaixo o IP de rede e a porta alocada.\n\nApós confirmar, o endereço será formatado para:\nhttp://<endereco>/api/",
                                savedIpString, (view1) -> {
                                    /* --- Validar endereço do Docker --- */
                                    String ipDockerString = (String) view1.getTag();
                                    if (!ipDockerString.startsWith("http://") && !ipDockerString.startsWith("https://")) {
                                        ipDockerString = "http://" + ipDockerString;
                                    }
                                    if (!ipDockerString.endsWith("/")) {
                                        ipDockerString = ipDockerString + "/";
                                    }
                                    if (!ipDockerString.endsWith("api/")) {
                                        ipDockerString = ipDockerString + "api/";
                                    }

                                    /* --- Inserir Key do Machine --- */
                                    String savedKeyString = EnvironmentUtil.loadSavedInputAppKey(this);
                                    String finalIpDockerString = ipDockerString;
                                    showCustomEnvironmentDialog("Insira a chave de app",
                                            "A chave pode ser encontrada na aba API ao acessar a configuração da bandeira pelo Admin geral (chefão).\n\nCaso demore para carregar o servidor, verifique se o endereço foi inserido corretamente.",
                                            savedKeyString, (view2) -> {
                                                /* --- Salvar no shared preferences e atualizar --- */
                                                String keyMachineString = (String) view2.getTag();
                                                // A manually entered environment is built from the
                                                // typed key alone, without a bandeira name.
                                                EnvironmentResponseObj.EnvironmentBandeira bandeira = new EnvironmentResponseObj.EnvironmentBandeira(keyMachineString);
                                                changeEnvironmennt(finalIpDockerString, bandeira);
                                            });
                                });
                    } else if (opcaoSelecionada >= 1 && opcaoSelecionada <= this.ambientes.length) {
                        // Options are shifted by one because index 0 is manual entry. The second
                        // dialog's index then points straight into that environment's bandeiras.
                        EnvironmentResponseObj.EnvironmentResponseJson ambienteSelecionado = this.ambientes[opcaoSelecionada - 1];// Seleção do dialog
                        int length = ambienteSelecionado.getBandeiras().length;
                        String[] nomesBandeiras = new String[ambienteSelecionado.getBandeiras().length];// Array de bandeiras
                        for (int i = 0; i < length; i++)
                            nomesBandeiras[i] = ambienteSelecionado.getBandeiras()[i].getNome();

                        /* --- Exibir lista de bandeiras para esse ambiente --- */
                        Util.showMultipleOptionsDialogWithMessage(this, "Escolha uma bandeira do ambiente " + ambienteSelecionado.getNome(), "", nomesBandeiras,
                                (dialog1, which1) -> {
                                    int opcaoBandeira = which1;
                                    EnvironmentResponseObj.EnvironmentBandeira bandeiraSelecionada = ambienteSelecionado.getBandeiras()[opcaoBandeira];
                                    changeEnvironmennt(ambienteSelecionado.getUrl(), bandeiraSelecionada);
                                });
                    } else {
                        // Reached for any index outside the listed options.
                        Toast.makeText(this, R.string.mensagem_erro_alterar_ambiente, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Saves the new URL and bandeira, then refreshes configuration data. Only on success are the
     * typed address and key kept for prefill, and the activity restarts without animation. On
     * failure nothing else happens, although the new environment is already saved.
     */
    private void changeEnvironmennt(String url, EnvironmentResponseObj.EnvironmentBandeira bandeira) {
        /* --- Salvar no shared prefs --- */
        EnvironmentUtil.setEnvironment(this, url, bandeira);

        /* --- Refresh outros dados --- */
        RefreshDataUtil.refreshConfigData(this, true, (mensagem, success) -> {
            if (!success)
                return;

            EnvironmentUtil.saveInputIpAndAppKey(this);

            /* -- Atualizar na tela --- */
            this.finish();
            this.overridePendingTransition(0, 0);
            // The restart reuses this activity's own intent, so its data and extras, such as
            // LOGIN_AUTOMATICO_FACEBOOK, are delivered again.
            this.startActivity(this.getIntent());
            this.overridePendingTransition(0, 0);
        });
    }

    /**
     * Shows a one-field dialog. On OK the typed text travels to the listener as the clicked
     * button's tag, and empty input is ignored. Back dismisses after the short animation time, and
     * the keyboard opens once the dialog is shown.
     */
    public void showCustomEnvironmentDialog(String title, String message, String savedInput, View.OnClickListener listener) {
        /* --- Inflar o layout do diálogo --- */
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.txm_dialog, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        /* --- Editar atributos do layout --- */
        TextView txtTitle = dialogView.findViewById(R.id.title);
        txtTitle.setText(title);
        TextView txtMessage = dialogView.findViewById(R.id.message);
        txtMessage.setText(message);

        EditText editTextDialog = dialogView.findViewById(R.id.editText);
        editTextDialog.setVisibility(View.VISIBLE);
        if (!Util.ehVazio(savedInput)) {
            editTextDialog.setText(savedInput);
            editTextDialog.setSelection(savedInput.length());
        }

        /* --- Atraso para fechar o diálogo após o clique --- */
        int shortDuration = this.getResources().getInteger(android.R.integer.config_shortAnimTime);

        View viewButton = dialogView.findViewById(R.id.viewButton);
        viewButton.setVisibility(View.VISIBLE);

        Button btnOK = dialogView.findViewById(R.id.btnOK);
        btnOK.setText(R.string.confirmar);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener((v) -> {
            String ipDocker = editTextDialog.getText().toString();
            if (!Util.ehVazio(ipDocker)) {// TODO: Tratar IP inserido errado
                v.setTag(ipDocker);
                listener.onClick(v);
            }
        });

        Button btnCancelar = dialogView.findViewById(R.id.btnCancelar);
        btnCancelar.setText(R.string.voltar);
        btnCancelar.setOnClickListener((v) -> v.postDelayed(() -> dialog.dismiss(), shortDuration));

        /* --- Abrir o teclado automaticamente para digitação --- */
        dialog.setOnShowListener((dialogInterface) -> this.handler.post(() -> {
            // Posted from the show listener so the keyboard is requested once the dialog window is
            // showing.
            ManagerUtil.showSoftKeyboard(this, editTextDialog);
        }));

        dialog.show();
    }

    /**
     * The login is prefilled in forgot-password only when it is a valid e-mail or a masked phone;
     * any other text is left out. The result comes back through esqueceuSenhaResultLaucher.
     */
    public void chamarEsqueciSenha(String login) {
        Intent intent = new Intent(this, EsqueceuSenhaActivity.class);
        if (Util.ehEmailValido(login) || Util.isTelefoneComMascara(login))
            intent.putExtra("LOGIN_ESQUECEU_SENHA", login);
        this.esqueceuSenhaResultLaucher.launch(intent);
        this.overridePendingTransition(0, 0);
    }

    private void chamarLoginViaFacebook(String fbAccessToken) {
        LoginObj loginObj = new LoginObj();
        // A Facebook login carries only the access token; chamarServicoLogin adds the device and
        // version fields.
        loginObj.setFb_access_token(fbAccessToken);
        this.chamarServicoLogin(loginObj);
    }

    private void chamarLoginViaGoogle(String token) {
        LoginObj loginObj = new LoginObj();
        // A Google login carries only the Google token.
        loginObj.setGoogleAccessToken(token);
        this.chamarServicoLogin(loginObj);
    }

    /**
     * The three tokens are read before the call because the callback needs them, either to store
     * with the client or to retry as registration. The request also gets the stored FCM token as
     * user id and the app version. pdLogin stays visible until the callback runs.
     */
    void chamarServicoLogin(LoginObj loginObj) {
        final String fbAccessToken = loginObj.getFbAccessToken();
        final String txmToken = loginObj.getTxmSmsToken();
        final String googleAccessToken = loginObj.getGoogleAccessToken();

        loginObj.setUser_id(FcmConfigObj.carregar(this).getToken());
        loginObj.setVersao(ManagerUtil.getAppVersion(this));

        LoginFacade loginFacade = LoginFacade.getInstance(this);
        this.showPdLogin();
        loginFacade.doLogin(loginObj, new LoginFacade.ILoginCallback() {
            @Override
            public void callback(String msgErro, LoginObj resposta, boolean isErroConexao) {
                // All handling is posted to the handler before the callback touches dialogs,
                // fragments or activities.
                LoginActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.hidePdLogin();
                        boolean exibirError = true;
                        boolean tratarResposta = false;

                        // The instanceof test also rejects null. A non-null reply of any other
                        // type is only logged, and then falls through to the error message.
                        if (resposta instanceof LoginObj) {
                            if (resposta.isSuccess()) {
                                /* --- Salvar dados do passageiro e login via AutoLogin --- */
                                LoginActivity.this.cliObj.carregarFromLoginObj(LoginActivity.this, resposta, LoginActivity.this.login, loginObj.getSenha(), fbAccessToken, txmToken, googleAccessToken);

                                EnderecoUtil.setMeusEnderecos(LoginActivity.this.getApplicationContext());

                                /* --- Ir para a tela principal --- */
                                if (LoginActivity.this.isPaused) {
                                    // While paused, the main screen is not started here; onResume
                                    // starts it through prosseguirLogin.
                                    LoginActivity.this.prosseguirLogin = true;
                                } else {
                                    Intent mainIntent = new Intent(LoginActivity.this, MainPassageiroActivity.class);
                                    LoginActivity.this.startActivity(mainIntent);
                                }
                                exibirError = false;
                            } else if (resposta.getValidationErrors() != null && resposta.getValidationErrors().length > 0 && resposta.getValidationErrors()[0] != null) {
                                // Only the first validation error is inspected. fb_email or
                                // google_email means the social account is usable for
                                // registration, so the token is kept and cities are loaded instead
                                // of showing an error.
                                String field = resposta.getValidationErrors()[0].getField();
                                if ("fb_email".equalsIgnoreCase(field)) {
                                    /* --- O e-mail da conta do Facebook não retornou do servidor do Machine --- */
                                    /* --- Carregar a próxima etapa de cadastro --- */
                                    LoginActivity.this.fbToken = fbAccessToken;
                                    LoginActivity.this.obterCidadesEAvancar(null, LoginActivity.this.fbToken, TipoLoginEnum.FACEBOOK.getData());
                                    exibirError = false;
                                    tratarResposta = true;
                                } else if ("google_email".equalsIgnoreCase(field)) {
                                    LoginActivity.this.googleToken = googleAccessToken;
                                    LoginActivity.this.obterCidadesEAvancar(null, LoginActivity.this.googleToken, TipoLoginEnum.GOOGLE.getData());
                                    exibirError = false;
                                    tratarResposta = true;
                                }
                            }
                        } else if (resposta != null) {
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta não é do machine e não veio nula"));
                        }

                        // The waiting dialog stays up only when a registration city load was
                        // started.
                        LoginActivity.this.configurarPdObtendoDados(tratarResposta);
                        if (exibirError) {
                            // Every failure logs out of the Facebook SDK, which clears the cached
                            // token that auto login reads.
                            LoginManager.getInstance().logOut();

                            // A connection failure takes precedence over the server message. A
                            // failure with no message shows nothing beyond the logout.
                            if (isErroConexao)
                                Util.showMessageAviso(LoginActivity.this, R.string.mensagem_erro_falha_conexão);
                            else if (!Util.ehVazio(msgErro))
                                Util.showMessageAviso(LoginActivity.this, msgErro);
                        }
                    }
                });
            }
        });
    }

    /**
     * Skipped while finishing; otherwise it reuses the existing dialog or creates one.
     */
    private void showPdLogin() {
        if (!this.isFinishing()) {
            if (this.pdLogin == null) {
                this.pdLogin = Util.getProgressDialog(LoginActivity.this);
                this.pdLogin.setMessage(this.getString(R.string.verificando));
                this.pdLogin.setIndeterminate(true);
            }

            this.pdLogin.show();
        }
    }

    private void hidePdLogin() {
        // Only a showing dialog is dismissed and dropped.
        if (this.pdLogin != null && this.pdLogin.isShowing()) {
            this.pdLogin.dismiss();
            this.pdLogin = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1001 is the GPS-enable dialog started in requisitarPermissaoLocalizacaoEAvancar;
        // accepting it re-runs that check. Every other code, including the Facebook SDK login
        // result, goes to callbackManager.
        if (requestCode == 1001) {// Retorno do diálogo de ativação do GPS
            this.permissaoRequisitada = false;
            if (resultCode == Activity.RESULT_OK) {
                this.requisitarPermissaoLocalizacaoEAvancar();
            }
        } else {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Chamado após a permissão ser aceita / negada caso o system dialog de permissão seja chamado
     * @param requestCode Código da requisição
     * @param permissions Permissões de localização
     * @param grantResults Resultados
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts as refused, so results for any code other than 1508 never advance the flow.
        boolean permissaoRecusadaPeloUsuario = true;
        if (requestCode == 1508) {
            this.permissaoRequisitada = false;

            /* --- Salvar permissão --- */
            SharedPreferences sp = this.getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
            SharedPreferences.Editor edt = sp.edit();

            if (grantResults.length > 0) {
                // Both fine and coarse location must be granted. For example, GRANTED then DENIED
                // stores the denied flag and does not advance, while an empty result array counts
                // as denied.
                boolean aceito = (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED);
                if (aceito) {
                    permissaoRecusadaPeloUsuario = false;
                }

                // Stored so the next request opens the settings modal instead of the system
                // prompt.
                edt.putBoolean("PERMISSION_DENIED_BY_USER", !aceito);

            } else {
                /* --- Erro na checagem da permissão --- */
                edt.putBoolean("PERMISSION_DENIED_BY_USER", true);
            }
            edt.apply();
        }

        if (!permissaoRecusadaPeloUsuario) {
            /* --- Aplicar as configs de localização que o usuário acabou de ligar --- */
            this.requisitarPermissaoLocalizacaoEAvancar();
        }
    }

    /**
     * Only one GPS-settings modal is kept. Its dismiss listener clears the field, so the modal can
     * be shown again later.
     */
    private void exibirModalErroGps() {
        if (this.dialogAvisoGps == null) {
            this.dialogAvisoGps = ModalBottomSheet.show(this, this.getString(R.string.habilitarAcessoGps), this.getString(R.string.descricaoHabilitarGpsPermissoes), null, 0, 0,
                    this.getString(R.string.abrirPermissoes), this::abrirDetalhesDoApp, this.getString(R.string.agoraNao), null, true, dialog -> this.dialogAvisoGps = null);
        }
    }

    private void abrirDetalhesDoApp() {
        /* --- Abrir uma activity para exibir as informações Detalhes do App nas configurações de aplicativos do device --- */
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's details page in system settings, where the user can grant location by
        // hand.
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);

        this.startActivityForResult(intent, 2508);
    }

    /**
     * Checks permissions first. With both granted and more than two active providers, it fetches
     * the location and advances. With two or fewer, it starts retrieval and asks for the GPS
     * dialog once. Without permissions, it shows the settings modal if the user denied before, or
     * else requests both permissions once.
     */
    private void requisitarPermissaoLocalizacaoEAvancar() {
        int activeProviders = this.locRet.getActiveProviders();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if (activeProviders <= 2) {
                if (!this.permissaoRequisitada) {
                    /* --- Exibir o modal allow GPS automatically turned on --- */
                    this.locRet.startRetrieval(this, this);
                    this.locRet.showDialog(this, 1001);
                    this.permissaoRequisitada = true;
                }
            } else {
                /* --- Prosseguir: permissões concedidas e providers de localização ativos --- */
                this.obterLocalizacaoEAvancar();
            }
        } else {
            /* --- Requisitar permissões --- */
            if (!this.permissaoRequisitada) {
                SharedPreferences sp = this.getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
                boolean permissaoJaDenegada = sp.getBoolean("PERMISSION_DENIED_BY_USER", false);
                if (permissaoJaDenegada) {
                    this.exibirModalErroGps();
                } else {
                    String[] permissoesAtivar = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    ActivityCompat.requestPermissions(this, permissoesAtivar, 1508);
                    this.permissaoRequisitada = true;
                }
            }
        }
    }

    private boolean possuiPermissaoLocalizacao() {
        // Uses the same test as requisitarPermissaoLocalizacaoEAvancar: both permissions granted
        // and more than two active providers.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                this.locRet.getActiveProviders() > 2);
    }

    /* --- MEDIDOR DE GPS --- */
    private static final int TIMEOUT_OBTENCAO_LOCALIZACAO_MS = 5 * 1000;
    /**
     * Created once and reused as the timeout that advances to city selection without a fix. It
     * also marks, for measurementTaken, that a location request has been made.
     */
    private Runnable aguardandoLocalizacaoRunnable;

    /**
     * Após obter permissão e habilitar GPS e provider de localização, deve buscar a localização
     */
    private void obterLocalizacaoEAvancar() {
        if (this.aguardandoLocalizacaoRunnable == null) {
            this.aguardandoLocalizacaoRunnable = new Runnable() {
                @Override
                public void run() {
                    /* --- Nem tentar mais buscar localização --- */
                    LoginActivity.this.locRet.stopRetrieval();

                    /* --- Prosseguir para etapa de selecionar a cidade --- */
                    LoginActivity.this.configurarFragmentSelecaoCidade(true);
                    LoginActivity.this.configurarPdObtendoDados(false);
                }
            };
        }

        /* --- Pedir localização atual do GPS --- */
        this.locRet.startRetrieval(this, this);

        /* --- Avançar mesmo sem localização após o timeout --- */
        this.handler.removeCallbacks(this.aguardandoLocalizacaoRunnable);
        // Removing first keeps a single pending timeout across repeated calls. If no fix arrives
        // within 5000 ms, retrieval stops and city selection opens anyway.
        this.handler.postDelayed(this.aguardandoLocalizacaoRunnable, TIMEOUT_OBTENCAO_LOCALIZACAO_MS);
        this.configurarPdObtendoDados(true);
    }

    /**
     * Hiding sets the dialog to null, so the next show creates a new one.
     */
    private void configurarPdObtendoDados(boolean mostrarPdObtendoDados) {
        if (mostrarPdObtendoDados) {
            if (this.pdObtendoDados == null) {
                this.pdObtendoDados = Util.getProgressDialog(LoginActivity.this);
                this.pdObtendoDados.setMessage(this.getString(R.string.verificando));
                this.pdObtendoDados.setIndeterminate(true);
                this.pdObtendoDados.setCancelable(false);
            }

            this.pdObtendoDados.show();
        } else {
            if (this.pdObtendoDados != null) {
                this.pdObtendoDados.dismiss();
                this.pdObtendoDados = null;
            }
        }
    }

    @Override
    public void measurementTaken(GPSDataObj gps, boolean isSameLocation) {
        // Each fix after obterLocalizacaoEAvancar has run cancels the pending timeout and hides
        // the waiting dialog.
        if (this.aguardandoLocalizacaoRunnable != null) {
            /* --- Retornou a requisição de localização --- */
            this.handler.removeCallbacks(this.aguardandoLocalizacaoRunnable);

            this.configurarPdObtendoDados(false);

            // City selection opens only when it is not already on screen, so repeated fixes do not
            // run the fragment transaction again.
            if (this.selecaoCidadeFragment == null || !this.selecaoCidadeFragment.isVisible() || this.containerTelaCheia.getVisibility() != View.VISIBLE) {
                this.configurarFragmentSelecaoCidade(true);// Prossegue para info cidades
            }
        }
    }

    @Override
    public void measurementError(ConnectionResult connectionResult) {
        /* --- No momento, apenas fica aguardando o TIMEOUT ser atingido e avança a tela --- */
    }

    /* --- OBTER INFORMAÇÕES DAS CIDADES --- */
    private void obterCidadesEAvancar(String login) {
        this.obterCidadesEAvancar(login, null, null);
    }

    /**
     * After loading cities: with zero cities, or one without a valid id, the problem is logged and
     * registration opens directly. One city with an id above 0 is saved first. Two or more lead to
     * location, which starts retrieval when already permitted and otherwise opens the permission
     * step.
     */
    private void obterCidadesEAvancar(String login, String rawToken, String tipoLogin) {
        ObterCidadesBandeiraService cidadesBandeiraService = new ObterCidadesBandeiraService(this, new ICallback() {
            @Override
            public void callback(String msg, Serializable resposta) {
                boolean tratarObter = false;
                boolean error = true;
                if (resposta != null) {
                    ObterCidadesBandeiraObj cidadesObj = (ObterCidadesBandeiraObj) resposta;
                    if (cidadesObj.isSuccess()) {
                        error = false;
                        LoginActivity.this.cidades = cidadesObj.getResponse();
                        if (Util.ehVazio(LoginActivity.this.cidades) || LoginActivity.this.cidades.length <= 1) {
                            if (!Util.ehVazio(LoginActivity.this.cidades) && LoginActivity.this.cidades.length == 1
                                    && LoginActivity.this.cidades[0] != null && LoginActivity.this.cidades[0].getId() > 0) {
                                LoginActivity.this.cliObj.setBandeiraConfiguracaoId(String.valueOf(LoginActivity.this.cidades[0].getId()));
                                LoginActivity.this.cliObj.salvar(LoginActivity.this);
                            } else {// Nenhuma cidade válida
                                CrashUtil.logException(new Exception("Erro ao obter cidades: " + (LoginActivity.this.cidades == null ? "null" : Arrays.toString(LoginActivity.this.cidades))));
                            }

                            LoginActivity.this.irParaCadastro(login, rawToken, tipoLogin);
                        } else {
                            /* --- Exibir etapa de seleção de cidade --- */
                            if (LoginActivity.this.possuiPermissaoLocalizacao()) {// Já concedeu permissão de localização
                                LoginActivity.this.obterLocalizacaoEAvancar();
                                tratarObter = true;
                            } else {// Solicitar permissão de localização
                                LoginActivity.this.configurarFragmentPermissaoLocalizacao(true);
                            }
                        }
                    }
                }

                // The waiting dialog stays only while location is being fetched; otherwise it
                // closes here.
                LoginActivity.this.configurarPdObtendoDados(tratarObter);

                if (error) {
                    // Shown when the reply was null or unsuccessful, using the server message, or
                    // a generic connection message when it is empty.
                    ModalBottomSheet.show(LoginActivity.this, LoginActivity.this.getString(R.string.aviso), Util.ehVazio(msg) ? LoginActivity.this.getString(R.string.mensagem_erros_conexao) : msg);
                }
            }
        });

        ObterCidadesBandeiraObj obterCidadesBandeiraObj = new ObterCidadesBandeiraObj();
        // The boolean returned by enviar decides whether the waiting dialog shows while the
        // request runs; the callback later settles it.
        this.configurarPdObtendoDados(cidadesBandeiraService.enviar(obterCidadesBandeiraObj));
    }

    /**
     * Error sheet for a failed web login. Signing in with a password only closes the sheet and
     * leaves the login field. Defining a password opens forgot-password through the launcher
     * without a prefilled login.
     */
    private void showErrorWebLogin(String tipo) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.modal_aviso_erro_web_login);

        TextView txtNaoFoiPossivelFazerLogin = bottomSheetDialog.findViewById(R.id.txtNaoFoiPossivelFazerLogin);
        Button btnEntrarComSenha = bottomSheetDialog.findViewById(R.id.btnEntrarComSenha);
        Button btnDefinirNovaSenha = bottomSheetDialog.findViewById(R.id.btnDefinirNovaSenha);
        Button btnCancelar = bottomSheetDialog.findViewById(R.id.btnCancelar);

        StyleUtil.corrigirContrasteTextoButton(this, btnEntrarComSenha);

        String tipoTexto = tipo;
        if (TipoLoginEnum.isFacebook(tipo))
            tipoTexto = this.getString(R.string.facebook);
        else if (TipoLoginEnum.isGoogle(tipo))
            tipoTexto = this.getString(R.string.google);

        txtNaoFoiPossivelFazerLogin.setText(this.getString(R.string.nao_foi_possivel_fazer_login, tipoTexto));

        btnEntrarComSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        btnDefinirNovaSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* --- Ir para tela Esqueceu minha senha --- */
                Intent iEsquecuSenha = new Intent(LoginActivity.this, EsqueceuSenhaActivity.class);
                iEsquecuSenha.putExtra("DEFINIR_NOVA_SENHA", true);
                LoginActivity.this.esqueceuSenhaResultLaucher.launch(iEsquecuSenha);
                LoginActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
                bottomSheetDialog.dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /* --- CADASTRO --- */
    private void irParaCadastro(String login) {
        this.irParaCadastro(login, null, null);
    }

    /**
     * Loads the registration settings for the saved bandeira id. On success it stores them and
     * opens CadastroActivity through cadastroResultLauncher, whose RESULT_OK returns to the login
     * field. Any failure shows a warning sheet instead.
     */
    private void irParaCadastro(String login, String tokenLoginExterno, String tipoLoginExterno) {
        ICallback callback = new ICallback() {
            @Override
            public void callback(String msg, Serializable resposta) {
                if (resposta != null) {
                    ConfiguracaoCadastroObj retornoConfCadastro = (ConfiguracaoCadastroObj) resposta;
                    if (retornoConfCadastro.isSuccess()) {
                        LoginActivity.this.cliObj.carregarFromConfiguracaoCadastroObj(LoginActivity.this, retornoConfCadastro);

                        boolean exibirTelefone = Util.isTelefoneComMascara(login);
                        boolean shouldShowExternalLoginAutofill = !Util.ehVazio(tokenLoginExterno);

                        /* --- Exibir activity CADASTRO --- */
                        Intent iCadastro = new Intent(LoginActivity.this, CadastroActivity.class);
                        // Exactly one autofill extra is sent: the external token when one is
                        // given, else the login as a phone when masked, else as an e-mail. For
                        // example, an e-mail with no token fills INTENT_AUTO_PREENCHER_EMAIL, and
                        // a Facebook token fills INTENT_TOKEN_LOGIN_EXTERNO.
                        iCadastro.putExtra(shouldShowExternalLoginAutofill ? "INTENT_TOKEN_LOGIN_EXTERNO" : (exibirTelefone ?
                        "INTENT_AUTO_PREENCHER_TELEFONE" : "INTENT_AUTO_PREENCHER_EMAIL"), shouldShowExternalLoginAutofill ? tokenLoginExterno : login);
                        // The login type extra is always added, as null when registration does not
                        // come from a social login.
                        iCadastro.putExtra("INTENT_TIPO_LOGIN_EXTERNO", tipoLoginExterno);
                        if (shouldShowExternalLoginAutofill && !Util.ehVazio(LoginActivity.this.nomeUsuario)) {
                            iCadastro.putExtra("INTENT_AUTO_PREENCHER_NOME", LoginActivity.this.nomeUsuario);
                        }

                        LoginActivity.this.cadastroResultLauncher.launch(iCadastro);
                        return;
                    }
                }

                ModalBottomSheet.show(LoginActivity.this, LoginActivity.this.getString(R.string.aviso), Util.ehVazio(msg) ? LoginActivity.this.getString(R.string.mensagem_erros_conexao) : msg);
            }
        };

        /* --- Serviço Configurações iniciais do Cadastro --- */
        this.configuracaoCadastroService = new ConfiguracaoCadastroService(this, callback);
        // The request carries only the bandeira id, which may have just been set by city selection
        // or by a single-city answer.
        ConfiguracaoCadastroObj confCadObj = new ConfiguracaoCadastroObj();
        confCadObj.setBandeiraId(this.cliObj.getBandeiraConfiguracaoId());

        this.configuracaoCadastroService.enviar(confCadObj);
    }
}
