/*
 * Drives the login screen through Robolectric: each test starts at SplashActivity, follows the
 * intent it launches to LoginActivity, passes the welcome step, then signs in by e-mail and
 * password, SMS code, Facebook token or Google web login and checks that the app moves on to
 * MainPassageiroActivity. abrirLogin sets the controller and activity fields, so every test calls
 * it first. Checks read both the screen's views and the requests that servidor recorded under the
 * endpoint names the app calls.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.MainPassageiroActivity;
import br.com.mellanor.passenger.taximachine.servico.core.AppSigHelper;
import stubs.shadows.ShadowLoginManager;

public class LoginActivityTest extends AppTeste {

    /**
     * Kept besides the activity so a test can drive lifecycle steps later, as the Google test does
     * for the return from the browser.
     */
    private ActivityController<LoginActivity> controle;
    private LoginActivity login;

    /** Starts the app at the splash, follows it to the login screen and passes the welcome step. */
    private void abrirLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by three seconds so the splash's delayed work can run before
        // its started activity is looked for.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // peek only looks at the started intent while waiting; get takes it, and its class name
        // must be LoginActivity.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The splash's own intent is reused, so LoginActivity gets whatever extras the splash put
        // in it.
        controle = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = controle.get();
        tocar(R.id.btnComecar);
    }

    private void digitar(int id, String texto) {
        ((EditText) login.findViewById(id)).setText(texto);
    }

    private void tocar(int id) {
        login.findViewById(id).performClick();
        // Idles the main looper after the click so work the handler posted has run before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The password field is reached in two steps: the e-mail with Continue, then the password with
     * Enter.
     */
    private void entrarComSenha(String email, String senha) {
        digitar(R.id.edtLogin, email);
        tocar(R.id.btnContinuar);
        digitar(R.id.edtSenha, senha);
        tocar(R.id.btnEntrar);
    }

    private String erroLogin() {
        return ((TextView) login.findViewById(R.id.txtErroLogin)).getText().toString();
    }

    @Test
    public void emailESenhaEntraESenhaErradaMostraAMensagemDoServidor() {
        abrirLogin();
        // the manifest's version, shown off the welcome step and sent with the login
        assertEquals("v1.0.0", ((TextView) login.findViewById(R.id.txtVersaoApp)).getText().toString());
        entrarComSenha("ana@exemplo.com.br", "errada");
        // The server's reply arrives asynchronously and is shown in an AlertDialog, so the test
        // waits for that dialog before reading its message.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Senha incorreta.", ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.dismiss();

        // After the dialog is dismissed the password step is still on screen, so only the password
        // is typed again.
        digitar(R.id.edtSenha, "segredo123");
        tocar(R.id.btnEntrar);
        proximaTela(login, MainPassageiroActivity.class);
        assertEquals("segredo123", servidor.ultimaRequisicao("passageiro/login").parametro("senha"));
        // The screen shows v1.0.0 while the request carries the same version as A1.0.0.
        assertEquals("A1.0.0", servidor.ultimaRequisicao("passageiro/login").parametro("versao"));
        // the saved login keeps the password: renewing an expired session sends it again
        assertEquals("segredo123", ClienteSetupObj.carregar(app).getSenha());
        // until the logout, which takes it out of the preferences
        ClienteSetupObj.doLogout(login);
        // The logout must remove the password key from the SHARED_PREFS preferences.
        assertFalse(app.getSharedPreferences("SHARED_PREFS", 0).contains("ClienteSetupObj_senha"));
    }

    @Test
    public void emailVazioOuInvalidoERecusadoPelaTela() {
        abrirLogin();
        // Both an empty e-mail and one without a domain suffix are refused by the screen itself;
        // the last check confirms that no login request reached the server.
        digitar(R.id.edtLogin, "");
        tocar(R.id.btnContinuar);
        assertEquals(login.getString(R.string.login_email_erro_vazio), erroLogin());

        digitar(R.id.edtLogin, "ana@exemplo");
        tocar(R.id.btnContinuar);
        assertEquals(login.getString(R.string.login_email_erro_invalido), erroLogin());
        assertEquals(0, servidor.requisicoes("passageiro/login"));
    }

    @Test
    public void smsEntraComOCodigoRecebido() {
        abrirLogin();
        // Eleven digits are taken as a phone number: the code the test waits for is filed under
        // the formatted number (11) 98765-4321.
        digitar(R.id.edtLogin, "11987654321");
        tocar(R.id.btnContinuar);
        esperar(() -> servidor.ultimoCodigoSms("(11) 98765-4321") != null);
        // the step's header; the app's hash goes with the request and ends the SMS, so the phone may read it by itself
        assertEquals(login.getString(R.string.confirmarTelefone), ((TextView) login.findViewById(R.id.txtHeader)).getText().toString());
        // The first signature from AppSigHelper is the hash the app must send and that the SMS
        // must end with after a newline.
        String hash = new AppSigHelper(app).getAppSignatures().get(0);
        assertEquals(hash, servidor.ultimaRequisicao("passageiro/solicitarCodigoSms").parametro("app_hash"));
        assertTrue(servidor.ultimaMensagemSms("(11) 98765-4321").endsWith("\n" + hash));
        digitar(R.id.edtCodigoSms, servidor.ultimoCodigoSms("(11) 98765-4321"));
        tocar(R.id.btnValidarCodigo);
        proximaTela(login, MainPassageiroActivity.class);
    }

    @Test
    public void facebookEntraComOTokenDoSdk() {
        abrirLogin();
        // Set before the click so the Facebook login returns this token to the app.
        ShadowLoginManager.tokenDoProximoLogin = "fb-token-ana";
        tocar(R.id.btnEntrarFacebook);
        // The click first opens the SDK's FacebookActivity; only after that does the app log in
        // and move to the main screen.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        proximaTela(login, MainPassageiroActivity.class);
        assertEquals("fb-token-ana", servidor.ultimaRequisicao("passageiro/login").parametro("fb_access_token"));
    }

    @Test
    public void googleEntraAoVoltarDoLoginWeb() {
        abrirLogin();
        // The Google button opens a web address carrying the external-login token the server
        // issued for this attempt.
        tocar(R.id.btnEntrarGoogle);
        Intent aba = shadowOf(login).getNextStartedActivity();
        assertTrue(aba.getDataString().contains("loginExterno/G?token=" + servidor.ultimoTokenExterno()));

        // Once the server links that token to a Google token, the activity is taken through stop,
        // restart and resume as on returning from the browser, after which it must log in with the
        // Google token.
        servidor.registrarLoginExterno(servidor.ultimoTokenExterno(), "google-token-bruno");
        controle.pause().stop().restart().start().resume();
        proximaTela(login, MainPassageiroActivity.class);
        assertEquals("google-token-bruno", servidor.ultimaRequisicao("passageiro/login").parametro("google_access_token"));
    }
}
