/*
 * Exercises the My data screen and the screens its rows open, under Robolectric, against the HTTP
 * server the base class exposes as servidor. Each test logs client 101 in, saves the client
 * settings, opens the settings menu and taps the My data entry. Helpers type into fields, tap
 * buttons and drain the main looper, and read the latest alert's message. Another helper posts
 * straight to the server's login path to see which credentials it accepts afterwards. Results are
 * judged both on screen and in the client settings reloaded from the app.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.LoginActivity;
import br.com.mellanor.passenger.taximachine.MensagemErroModalActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.deletarConta.DeletarContaActivity;

/**
 * My data, opened from the menu: its rows, the stand-in's terms and privacy texts, the error modal; personal data,
 * password and account deletion against the stand-in.
 */
public class MeusDadosActivityTest extends AppTeste {

    /**
     * permiteAlterarSenha is saved before the menu is built, so My data reads it as it lays out
     * its rows, which decides whether the password row shows.
     */
    private MeusDadosActivity abrirPeloMenu(boolean permiteAlterarSenha) throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.setPermite_alterar_senha(permiteAlterarSenha);
        cliente.setNome("Ana Souza");
        cliente.setTelefone("(11) 98765-4321");
        cliente.setUsarRedesignLogin(true); // the company's configuration, as the splash saves it
        cliente.salvar(app);
        ConfiguracaoActivity menu = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        menu.findViewById(R.id.txtMenuMeusDados).performClick();
        return proximaTela(menu, MeusDadosActivity.class);
    }

    /**
     * Returns a view's current text as a String; the cast throws if the id isn't a TextView.
     */
    private static String texto(android.app.Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Menu → Meus dados → the row, and the screen it opens. */
    private <T extends Activity> T abrirLinha(int linha, Class<T> tela) throws Exception {
        // Always opens with password change allowed, so every row is on screen.
        MeusDadosActivity meusDados = abrirPeloMenu(true);
        meusDados.findViewById(linha).performClick();
        return proximaTela(meusDados, tela);
    }

    private static void digitar(Activity tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    private static void tocar(Activity tela, int id) {
        tela.findViewById(id).performClick();
        // Running the looper's queued work lets a check made right after tocar see what the click
        // posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills the current, new and confirmation fields in that order, then taps save.
     */
    private static void trocarSenha(AlterarSenhaActivity tela, String atual, String nova, String confirmacao) {
        digitar(tela, R.id.edtSenhaAtual, atual);
        digitar(tela, R.id.edtNovaSenha, nova);
        digitar(tela, R.id.edtConfirmarSenha, confirmacao);
        tocar(tela, R.id.btnSalvar);
    }

    /** The message of the notice the screen shows. */
    private static String aviso() {
        // The notice can follow a server reply, so this waits until the latest dialog is an
        // AlertDialog before reading its standard message view.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the stand-in's login path accepts this e-mail and password. */
    private boolean entra(String email, String senha) throws Exception {
        // Skips the app entirely: posts a form-encoded login to the server, with both values
        // URL-encoded so characters such as @ arrive intact.
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.url() + "passageiro/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("login=" + URLEncoder.encode(email, "UTF-8") + "&senha=" + URLEncoder.encode(senha, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Returns the reply's success field; a reply that isn't a JSON object, or lacks the field,
        // throws instead of giving false.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("success").getAsBoolean();
    }

    @Test
    public void linhasAbremSuasTelasETermosMostramOsTextosDoServidor() throws Exception {
        MeusDadosActivity tela = abrirPeloMenu(true);
        tela.findViewById(R.id.layDadosPessoais).performClick();
        proximaTela(tela, AlterarDadosPessoaisActivity.class);
        tela.findViewById(R.id.layAlterarSenha).performClick();
        proximaTela(tela, AlterarSenhaActivity.class);
        tela.findViewById(R.id.layDeletarConta).performClick();
        proximaTela(tela, DeletarContaActivity.class);

        // Both legal rows open the same activity; only the title and body tell which text the
        // server returned for each.
        tela.findViewById(R.id.layTermosDeUso).performClick();
        TermosUsoPrivacidadeActivity termos = proximaTela(tela, TermosUsoPrivacidadeActivity.class);
        assertEquals("Termos de uso", texto(termos, R.id.layModalTitle));
        assertEquals("Ao usar o app você concorda em seguir as regras de conduta nas corridas e em pagar a tarifa mostrada ao fim de cada uma.",
                texto(termos, R.id.txtTermo));

        tela.findViewById(R.id.layPoliticaPrivacidade).performClick();
        TermosUsoPrivacidadeActivity politica = proximaTela(tela, TermosUsoPrivacidadeActivity.class);
        assertEquals("Política de privacidade", texto(politica, R.id.layModalTitle));
        assertEquals("Sua localização é usada apenas durante as corridas; seus dados não são vendidos a terceiros.",
                texto(politica, R.id.txtTermo));
    }

    @Test
    public void termosQueOServidorNaoEntregaAbremOModalDeErro() throws Exception {
        // The server is told to fail the termo/atual path (count 1) before the screen opens, so
        // the terms row leads to the error modal.
        servidor.falhar("termo/atual", 1);
        MeusDadosActivity tela = abrirPeloMenu(true);
        tela.findViewById(R.id.layTermosDeUso).performClick();
        MensagemErroModalActivity modal = proximaTela(tela, MensagemErroModalActivity.class);
        assertEquals("Termos de uso", texto(modal, R.id.layModalTitle));
        assertEquals(app.getString(R.string.legal_indisponivel), texto(modal, R.id.txtMensagemErro));
    }

    @Test
    public void senhaOcultaQuandoOClienteNaoPodeAlterala() throws Exception {
        MeusDadosActivity tela = abrirPeloMenu(false);
        assertEquals(View.GONE, tela.findViewById(R.id.layAlterarSenha).getVisibility());
        // The divider beside the password row is hidden with it, while the terms row stays.
        assertEquals(View.GONE, tela.findViewById(R.id.divider_one).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layTermosDeUso).getVisibility());
    }

    @Test
    public void dadosPessoaisSalvosEONovoEmailEntra() throws Exception {
        AlterarDadosPessoaisActivity dados = abrirLinha(R.id.layDadosPessoais, AlterarDadosPessoaisActivity.class);
        assertEquals("Ana Souza", texto(dados, R.id.edtNome));
        assertEquals("(11) 98765-4321", texto(dados, R.id.edtTelefone));
        digitar(dados, R.id.edtNome, "Ana Souza Lima");
        digitar(dados, R.id.edtEmail, "ana.lima@exemplo.com.br");
        tocar(dados, R.id.btnSalvar);
        // Saving goes through the server, so the test waits for the screen to finish before
        // reloading the client settings.
        esperar(dados::isFinishing);

        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        assertEquals("Ana Souza Lima", cliente.getNome());
        assertEquals("ana.lima@exemplo.com.br", cliente.getEmail());
        // The change reached the server too: the new e-mail logs in with the unchanged password,
        // and the old e-mail no longer does.
        assertTrue(entra("ana.lima@exemplo.com.br", "segredo123"));
        assertFalse(entra("ana@exemplo.com.br", "segredo123"));
    }

    @Test
    public void nomeVazioERecusadoComAMensagemDoServidor() throws Exception {
        AlterarDadosPessoaisActivity dados = abrirLinha(R.id.layDadosPessoais, AlterarDadosPessoaisActivity.class);
        digitar(dados, R.id.edtNome, "");
        tocar(dados, R.id.btnSalvar);
        assertEquals("Informe o nome.", aviso());
        // A refused save keeps the screen open and leaves the stored name as it was.
        assertFalse(dados.isFinishing());
        assertEquals("Ana Souza", ClienteSetupObj.carregar(app).getNome());
    }

    @Test
    public void novaSenhaEntraEAAntigaNaoMais() throws Exception {
        AlterarSenhaActivity senha = abrirLinha(R.id.layAlterarSenha, AlterarSenhaActivity.class);
        trocarSenha(senha, "segredo123", "novaSenha9", "novaSenha9");
        esperar(senha::isFinishing);

        assertFalse(entra("ana@exemplo.com.br", "segredo123"));
        assertTrue(entra("ana@exemplo.com.br", "novaSenha9"));
        // The new password is also kept locally in the client settings.
        assertEquals("novaSenha9", ClienteSetupObj.carregar(app).getSenha());
    }

    @Test
    public void confirmacaoDiferenteESenhaAtualErradaSaoRecusadas() throws Exception {
        AlterarSenhaActivity senha = abrirLinha(R.id.layAlterarSenha, AlterarSenhaActivity.class);
        trocarSenha(senha, "errada", "novaSenha9", "novaSenha8");
        // A mismatched confirmation is caught on the device: an inline error shows, and the
        // change-password path gets zero requests.
        assertEquals(View.VISIBLE, senha.findViewById(R.id.txtErroSenha).getVisibility());
        assertEquals(0, servidor.requisicoes("passageiro/alterarSenha"));

        // With matching new passwords the request reaches the server, which refuses the wrong
        // current password with its own message; the old password still logs in.
        trocarSenha(senha, "errada", "novaSenha9", "novaSenha9");
        assertEquals("A senha atual não confere.", aviso());
        assertFalse(senha.isFinishing());
        assertTrue(entra("ana@exemplo.com.br", "segredo123"));
    }

    @Test
    public void contaExcluidaSaiParaOLoginQueNaoEntraMais() throws Exception {
        DeletarContaActivity tela = abrirLinha(R.id.layDeletarConta, DeletarContaActivity.class);
        tocar(tela, R.id.btnDeletarConta);
        // Tapping delete only opens a confirmation dialog; nothing is sent until its positive
        // button is pressed.
        assertEquals(0, servidor.requisicoes("passageiro/deletarConta"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva).performClick();

        proximaTela(tela, LoginActivity.class);
        // After deletion the app lands on login, the stored client is logged out, and the server
        // rejects the old credentials.
        assertFalse(ClienteSetupObj.carregar(app).isLogado());
        assertFalse(entra("ana@exemplo.com.br", "segredo123"));
    }
}
