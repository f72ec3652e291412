/*
 * Follows the login screen's other routes: creating an account through the location permission,
 * the city choice and the sign-up form, the Facebook sign-up of an unknown user, refused sign-ups,
 * forgot password, the privacy terms, the contact page and the switch of environment. Each test
 * opens the login through the splash with abrirLogin; screens opened for a result are closed and
 * handed back with devolverResultado, since Robolectric does not deliver results by itself. Checks
 * combine the views, the saved ClienteSetupObj and the requests recorded by servidor.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.obj.json.EnvironmentResponseObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.CadastroActivity;
import br.com.mellanor.passenger.taximachine.passageiro.EsqueceuSenhaActivity;
import br.com.mellanor.passenger.taximachine.passageiro.MainPassageiroActivity;
import br.com.mellanor.passenger.taximachine.passageiro.SobrePassageiroActivity;
import br.com.mellanor.passenger.taximachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.mellanor.passenger.taximachine.util.EnvironmentUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import stubs.server.Servidor;
import stubs.shadows.ShadowLoginManager;

/** The other routes of the login screen: sign-up, forgot password, terms, contact and the environment switch. */
public class LoginRotasTest extends AppTeste {

    /**
     * Fine and coarse location are denied or granted together, and both are passed to the
     * permission callback.
     */
    private static final String[] LOCALIZACAO = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set by abrirLogin; every test and helper works on this instance.
     */
    private LoginActivity login;

    /** Starts the app at the splash, follows it to the login screen and passes the welcome step. */
    private void abrirLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        tocar(login, R.id.btnComecar);
    }

    private static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    private static void tocar(Activity tela, int id) {
        tela.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Hands the screen's result back to the login screen, as Android does when it closes. */
    private void devolverResultado(Activity tela) {
        // Only a screen that has finished has a final result to hand back.
        assertTrue(tela.isFinishing());
        // The screen's own starting intent is given as the request, so Robolectric can match it to
        // the request code used when the login screen started it.
        shadowOf(login).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The phone's location is on: GPS and network providers enabled. */
    private void ligarLocalizacao() {
        // With both providers enabled the phone counts as having location switched on, whatever
        // the permissions are.
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The city step: picks the city by its name and confirms. */
    private void escolherCidade(String nome) {
        // The city list shows only after the cities reply arrives, so the test waits for it to be
        // both inflated and shown.
        esperar(() -> login.findViewById(R.id.lvCidades) != null && login.findViewById(R.id.lvCidades).isShown());
        ListView lista = login.findViewById(R.id.lvCidades);
        // The server lists São Paulo first and Campinas second; escolherCidade depends on that
        // order.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("São Paulo", lista.getAdapter().getItem(0));
        assertEquals("Campinas", lista.getAdapter().getItem(1));
        // Any name other than São Paulo selects position 1, Campinas.
        int posicao = nome.equals("São Paulo") ? 0 : 1;
        // The row view comes from the adapter itself, so the click passes the same view the list
        // would show for that position.
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
        tocar(login, R.id.btnConfirmarCidade);
    }

    /** Fills the sign-up form (the e-mail only when given) and sends it. */
    private static void cadastrar(CadastroActivity cadastro, String nome, String email, String telefone, String senha) {
        digitar(cadastro, R.id.edtNomeCadastro, nome);
        // With a null e-mail the field keeps what the screen prefilled, such as the e-mail typed
        // on the login screen.
        if (email != null)
            digitar(cadastro, R.id.edtEmailCadastro, email);
        digitar(cadastro, R.id.edtTelefoneCadastro, telefone);
        digitar(cadastro, R.id.edtSenhaCadastro, senha);
        tocar(cadastro, R.id.btnConcluirCadastro);
    }

    @Test
    public void criarContaPassaPelaLocalizacaoEPelaCidadeEEntraComOEmailEASenhaNovos() {
        // Denied at the start so the location step appears before the city list.
        shadowOf(app).denyPermissions(LOCALIZACAO);
        ligarLocalizacao();
        abrirLogin();
        digitar(login, R.id.edtLogin, "nova@exemplo.com.br");
        tocar(login, R.id.btnCriarConta);

        // two cities: the location step comes first
        esperar(() -> login.findViewById(R.id.btnPermitirLocalizacao) != null && login.findViewById(R.id.btnPermitirLocalizacao).isShown());
        // The cities are fetched exactly once before the location step.
        assertEquals(1, servidor.requisicoes("bandeira/cidades"));
        tocar(login, R.id.btnPermitirLocalizacao);
        // The permission request uses request code 1508, the same code given to the callback
        // below.
        assertEquals(1508, shadowOf(login).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(LOCALIZACAO);
        // Robolectric does not call the permission callback itself, so the test grants the
        // permissions and then calls it with both results granted.
        login.onRequestPermissionsResult(1508, LOCALIZACAO, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A position in Campinas is reported after the permission is granted.
        informarPosicao(-22.9056, -47.0608);

        escolherCidade("Campinas");
        CadastroActivity cadastro = proximaTela(login, CadastroActivity.class);
        Intent aberta = cadastro.getIntent();
        // Choosing Campinas sends bandeira_id 2 to the sign-up configuration and saves the same id
        // in the client's setup.
        assertEquals("2", servidor.ultimaRequisicao("passageiro/configuracaoCadastro").parametro("bandeira_id"));
        assertEquals("2", ClienteSetupObj.carregar(app).getBandeiraConfiguracaoId());
        assertEquals("nova@exemplo.com.br", aberta.getStringExtra("INTENT_AUTO_PREENCHER_EMAIL"));
        assertEquals("nova@exemplo.com.br", texto(cadastro, R.id.edtEmailCadastro));

        // Campinas asks for the CPF
        assertTrue(cadastro.findViewById(R.id.edtCpfCadastro).isShown());
        digitar(cadastro, R.id.edtCpfCadastro, "12345678909");
        cadastrar(cadastro, "Nova Cliente", null, "(19) 91234-5678", "novasenha");
        // The sign-up screen finishes itself after a successful sign-up, which the test waits for.
        esperar(cadastro::isFinishing);
        Servidor.Requisicao pedido = servidor.ultimaRequisicao("passageiro/cadastro");
        assertEquals("2", pedido.parametro("bandeira_id"));
        assertEquals("12345678909", pedido.parametro("cpf"));
        // With the result handed back, the login screen returns to its e-mail field and hides the
        // full-screen container.
        devolverResultado(cadastro);
        assertTrue(login.findViewById(R.id.edtLogin).isShown());
        assertEquals(View.GONE, login.findViewById(R.id.containerTelaCheia).getVisibility());

        // The new account then signs in with the e-mail and password chosen at sign-up.
        digitar(login, R.id.edtLogin, "nova@exemplo.com.br");
        tocar(login, R.id.btnContinuar);
        digitar(login, R.id.edtSenha, "novasenha");
        tocar(login, R.id.btnEntrar);
        proximaTela(login, MainPassageiroActivity.class);
        assertEquals("Nova Cliente", ClienteSetupObj.carregar(app).getNome());
    }

    @Test
    public void facebookDeQuemNaoEClienteCadastraComOTokenEDepoisEntraPeloFacebook() {
        ligarLocalizacao();
        // The position is known before the screen opens, so no location step should appear.
        informarPosicao(-23.5505, -46.6333);
        abrirLogin();
        ShadowLoginManager.tokenDoProximoLogin = "fb-token-carla";
        tocar(login, R.id.btnEntrarFacebook);
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // location allowed and a fix already known: no location step, and nothing left covering the cities
        esperar(() -> login.findViewById(R.id.lvCidades) != null && login.findViewById(R.id.lvCidades).isShown());
        // The location step is never inflated on this path, so its button is not found at all.
        assertTrue(login.findViewById(R.id.btnPermitirLocalizacao) == null);
        // The cities must not be covered by a dialog still showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        escolherCidade("São Paulo");
        CadastroActivity cadastro = proximaTela(login, CadastroActivity.class);
        Intent aberta = cadastro.getIntent();
        // São Paulo maps to bandeira_id 1.
        assertEquals("1", servidor.ultimaRequisicao("passageiro/configuracaoCadastro").parametro("bandeira_id"));
        // The Facebook token and the login type F travel as extras to the sign-up screen.
        assertEquals("fb-token-carla", aberta.getStringExtra("INTENT_TOKEN_LOGIN_EXTERNO"));
        assertEquals("F", aberta.getStringExtra("INTENT_TIPO_LOGIN_EXTERNO"));

        // an e-mail other than the Facebook account's: the account is linked to the new client
        assertTrue(!cadastro.findViewById(R.id.edtCpfCadastro).isShown());
        cadastrar(cadastro, "Carla Dias", "carla.dias@exemplo.com.br", "(11) 91111-2222", "senhadacarla");
        esperar(cadastro::isFinishing);
        devolverResultado(cadastro);
        // The token is set again before the second Facebook login.
        ShadowLoginManager.tokenDoProximoLogin = "fb-token-carla";
        tocar(login, R.id.btnEntrarFacebook);
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        proximaTela(login, MainPassageiroActivity.class);
        // The account is saved with the e-mail typed at sign-up, not the one from Facebook.
        assertEquals("carla.dias@exemplo.com.br", ClienteSetupObj.carregar(app).getEmail());
    }

    @Test
    public void cadastroComEmailOuTelefoneDeOutroClienteMostraAMensagemDoServidor() {
        ligarLocalizacao();
        informarPosicao(-23.5505, -46.6333);
        abrirLogin();
        digitar(login, R.id.edtLogin, "ana@exemplo.com.br");
        tocar(login, R.id.btnCriarConta);
        escolherCidade("São Paulo");
        CadastroActivity cadastro = proximaTela(login, CadastroActivity.class);

        // With no e-mail typed the prefilled address is sent and refused; the second attempt
        // changes the e-mail but uses a phone the server already knows.
        cadastrar(cadastro, "Outra Ana", null, "(11) 92222-3333", "segredo");
        assertEquals("E-mail já cadastrado.", aviso());
        cadastrar(cadastro, "Outra Ana", "outra.ana@exemplo.com.br", "(21) 99876-5432", "segredo");
        assertEquals("Telefone já cadastrado.", aviso());
        // A refused sign-up keeps the screen open and leaves its result as canceled.
        assertTrue(!cadastro.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cadastro).getResultCode());
    }

    /** Waits for the warning dialog, returns its text and closes it. */
    private static String aviso() {
        // Waits until an AlertDialog is both the latest dialog and showing, since a dismissed one
        // may still be the latest.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read after dismissing; the dialog's views still hold the text.
        aviso.dismiss();
        return ((TextView) aviso.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void esqueciSenhaAtualizaOLoginDaTela() {
        abrirLogin();
        digitar(login, R.id.edtLogin, "ana@exemplo.com.br");
        tocar(login, R.id.btnContinuar);
        // The forgot-password link is on the password step, reached through Continue.
        tocar(login, R.id.txtEsqueciSenha);

        EsqueceuSenhaActivity esqueceu = proximaTela(login, EsqueceuSenhaActivity.class);
        // The e-mail typed on the login screen is prefilled on the forgot-password screen.
        assertEquals("ana@exemplo.com.br", texto(esqueceu, R.id.edtEmailEsqueceuSenha));
        digitar(esqueceu, R.id.edtEmailEsqueceuSenha, "ana.souza@exemplo.com.br");
        tocar(esqueceu, R.id.btnEnviarEsqueceuSenha);
        // Handing the result back makes the login screen show the new e-mail and save it in the
        // client's setup.
        devolverResultado(esqueceu);

        assertEquals("ana.souza@exemplo.com.br", texto(login, R.id.txtLoginSenha));
        assertEquals("ana.souza@exemplo.com.br", ClienteSetupObj.carregar(app).getEmail());
    }

    @Test
    public void politicaDePrivacidadeMostraOTextoDoServidorOuOModalDeErro() {
        abrirLogin();
        tocar(login, R.id.txtPoliticaPrivacidade);
        TermosUsoPrivacidadeActivity termos = proximaTela(login, TermosUsoPrivacidadeActivity.class);
        // The terms are requested for bandeira_id 1 and their text is shown as it came from the
        // server.
        assertEquals("1", servidor.ultimaRequisicao("termo/atual").parametro("bandeira_id"));
        assertEquals("Sua localização é usada apenas durante as corridas; seus dados não são vendidos a terceiros.", texto(termos, R.id.txtTermo));

        // The next termo/atual request fails, so the same link now opens the error modal with the
        // terms title and the unavailable message.
        servidor.falhar("termo/atual", 1);
        tocar(login, R.id.txtPoliticaPrivacidade);
        MensagemErroModalActivity erro = proximaTela(login, MensagemErroModalActivity.class);
        assertEquals(login.getString(R.string.termos_de_uso_titulo), texto(erro, R.id.layModalTitle));
        assertEquals(login.getString(R.string.algoDeuErrado), texto(erro, R.id.txtCabecalhoErro));
        assertEquals(login.getString(R.string.legal_indisponivel), texto(erro, R.id.txtMensagemErro));
        // The modal's button closes it.
        tocar(erro, R.id.btnMensagemErro);
        assertTrue(erro.isFinishing());
    }

    @Test
    public void faleConoscoAbreAPaginaDeContatoDaBandeira() {
        abrirLogin();
        // shown because the server's configuration has url_sobre
        assertTrue(login.findViewById(R.id.layFaleConosco).isShown());
        tocar(login, R.id.layFaleConosco);
        SobrePassageiroActivity sobre = proximaTela(login, SobrePassageiroActivity.class);
        assertEquals("https://www.exemplo.com.br/sobre", shadowOf((WebView) sobre.findViewById(R.id.wvSobre)).getLastLoadedUrl());
    }

    @Test
    public void trocarAmbienteSalvaOEscolhidoERecarregaATela() {
        // an app key that no environment of the list has
        EnvironmentUtil.setEnvironment(app, servidor.url(), new EnvironmentResponseObj.EnvironmentBandeira("tm0009-pax"));
        abrirLogin();
        // The configuration requests made so far are counted so the reload after the switch can be
        // checked as exactly one more.
        int configuracoes = servidor.requisicoes("bandeira/configuracao");
        esperar(() -> servidor.requisicoes("ambiente/lista") > 0);
        // The click is repeated until the dialog shows, since the environment list is only ready
        // after its reply arrives.
        esperar(() -> {
            tocar(login, R.id.btnAlterarAmbiente);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // No environment name is saved for the key tm0009-pax.
        assertEquals("", EnvironmentUtil.getEnvironmentBandeira(app));
        AlertDialog ambientes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the environments dialog is Local; choosing it opens a second dialog with
        // the flags.
        assertEquals("Local", ambientes.getListView().getAdapter().getItem(1));
        shadowOf(ambientes.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();

        AlertDialog bandeiras = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Demonstração", bandeiras.getListView().getAdapter().getItem(0));
        shadowOf(bandeiras.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();

        // Choosing a flag starts a new LoginActivity and finishes the current one, which requests
        // the configuration once more.
        proximaTela(login, LoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(configuracoes + 1, servidor.requisicoes("bandeira/configuracao"));
        assertEquals("Demonstração", EnvironmentUtil.getEnvironmentBandeira(app));
        // The chosen flag saves its own app key and name.
        assertEquals("tm0001-pax", Util.getAppKey(app));
        assertEquals(servidor.url(), "http://" + EnvironmentUtil.loadSavedInputIP(app) + "/api/");
    }
}
