/*
 * Drives the app's HTTP services against the test server and checks what reaches their callbacks
 * when a request fails. Each helper builds a request, sends it through one service with a callback
 * that stores a Retorno in an AtomicReference, and polls with esperar until that reference is set.
 * Tests arrange failures through the server's hooks (falhar, naoResponder, expirarSessoes) and
 * then compare the callback's result with the server's request counts and last recorded request.
 * The cases are a validation message, renewal of an expired session followed by a resend, a
 * repeated GET versus a reported incomplete POST after a dropped connection, and HTTP 500.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ExcluirEnderecoObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.json.ObterTermoAtualObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.ExcluirEnderecoService;
import br.com.mellanor.passenger.taximachine.servico.ListarEnderecosService;
import br.com.mellanor.passenger.taximachine.servico.LoginPassageiroService;
import br.com.mellanor.passenger.taximachine.servico.ObterTermoAtualService;
import br.com.mellanor.passenger.taximachine.util.LoginFacade;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;

/** Error paths of the HTTP core, through the app's services and the server stand-in. */
public class BaseAsyncHttpResponseHandlerTest extends AppTeste {

    /** What one callback received: message, reply and the transport-error flag. */
    private static class Retorno {
        String msg;
        Serializable resposta;
        /**
         * Only login's three-argument callback supplies this flag; the helpers for the
         * two-argument services always store false.
         */
        boolean erro;
    }

    /**
     * Takes a Context instead of always using app, so a test can pass an Activity and read back
     * the dialog shown on a failure.
     */
    private Retorno listarEnderecos(Context ctx) {
        AtomicReference<Retorno> r = new AtomicReference<>();
        ListaEnderecosObj pedido = new ListaEnderecosObj();
        pedido.setCliente_id("101");
        assertTrue(new ListarEnderecosService(ctx, (msg, resposta) -> r.set(retorno(msg, resposta, false))).enviar(pedido));
        esperar(() -> r.get() != null);
        return r.get();
    }

    private Retorno excluirEndereco(String id) {
        AtomicReference<Retorno> r = new AtomicReference<>();
        ExcluirEnderecoObj pedido = new ExcluirEnderecoObj();
        pedido.setCliente_id("101");
        pedido.setId(id);
        new ExcluirEnderecoService(app, (msg, resposta) -> r.set(retorno(msg, resposta, false))).enviar(pedido);
        esperar(() -> r.get() != null);
        return r.get();
    }

    private Retorno login(String senha) {
        AtomicReference<Retorno> r = new AtomicReference<>();
        new LoginPassageiroService(app, (msg, resposta, erro) -> r.set(retorno(msg, resposta, erro))).enviar(credenciais(senha));
        esperar(() -> r.get() != null);
        return r.get();
    }

    /**
     * Same login in every call; the tests treat "segredo123" as the right password, and "errada"
     * must get the "Senha incorreta." message.
     */
    private static LoginObj credenciais(String senha) {
        LoginObj login = new LoginObj();
        login.setLogin("ana@exemplo.com.br");
        login.setSenha(senha);
        return login;
    }

    private static Retorno retorno(String msg, Serializable resposta, boolean erro) {
        Retorno r = new Retorno();
        r.msg = msg;
        r.resposta = resposta;
        r.erro = erro;
        return r;
    }

    @Test
    public void mensagemDeValidacaoChegaAoCallback() {
        // Id "99" is not among client 101's addresses: the refusal reaches the callback as its
        // message, and the server's list still holds 11 and 12.
        assertEquals("Endereço não encontrado.", excluirEndereco("99").msg);
        assertEquals(Arrays.asList("11", "12"), servidor.enderecos("101"));

        Retorno r = login("errada");
        assertEquals("Senha incorreta.", r.msg);
        // A wrong password is a validation answer, so it arrives as a message with the
        // transport-error flag false.
        assertFalse(r.erro);
    }

    @Test
    public void erro401RenovaASessaoEReenvia() {
        AtomicReference<Boolean> config = new AtomicReference<>();
        RefreshDataUtil.refreshConfigData(app, false, (erro, ok) -> config.set(ok));
        esperar(() -> config.get() != null);
        assertTrue(config.get());

        AtomicReference<LoginObj> logado = new AtomicReference<>();
        LoginFacade.getInstance(app).doLogin(credenciais("segredo123"), (msg, resposta, erro) -> logado.set(resposta));
        esperar(() -> logado.get() != null);
        // Saved as LoginActivity saves a login, with the password that the renewal's shadow login sends.
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.carregarFromLoginObj(app, logado.get(), "ana@exemplo.com.br", "segredo123");
        String tokenAntigo = cliente.getSessionToken();
        assertEquals("passageiro-101", cliente.getIdentityLogin());
        assertFalse(tokenAntigo.isEmpty());

        // Every session issued so far now counts as expired, so the next address request carries a
        // token the server refuses with 401.
        servidor.expirarSessoes();
        Retorno r = listarEnderecos(app);

        assertNull(r.msg);
        assertEquals(2, ((ListaEnderecosObj) r.resposta).getResponse().length);
        // Two list requests: the refused one and the resend after renewal. Two shadow logins: one
        // from doLogin and one for the renewal.
        assertEquals(2, servidor.requisicoes("endereco/lista"));
        assertEquals(2, servidor.requisicoes("passageiro/shadowLogin"));
        // The renewed token is saved back to ClienteSetupObj, differs from the old one, and is the
        // token the resent request carried.
        String tokenNovo = ClienteSetupObj.carregar(app).getSessionToken();
        assertNotEquals(tokenAntigo, tokenNovo);
        assertEquals(tokenNovo, servidor.ultimaRequisicao("endereco/lista").cabecalho("Session-Token"));
    }

    @Test
    public void semRespostaRepeteOGetEAvisaOPostIncompleto() {
        // The first two requests to termo/atual have their connection closed with no reply; the
        // third is answered.
        servidor.naoResponder("termo/atual", 2);
        AtomicReference<Retorno> termo = new AtomicReference<>();
        ObterTermoAtualObj pedido = new ObterTermoAtualObj();
        pedido.setBandeira_id("1");
        new ObterTermoAtualService(app, (msg, resposta) -> termo.set(retorno(msg, resposta, false))).enviar(pedido);
        for (int falha = 1; falha <= 2; falha++) {
            // the retry waits 2 s on the main looper's queue, not in a sleep of the thread that got the failure
            long antes = SystemClock.uptimeMillis();
            // Stops once a retry is queued at least 2000 ms past antes, or once the callback
            // already has a result.
            esperar(() -> termo.get() != null || shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= antes + 2000);
            assertEquals(antes, SystemClock.uptimeMillis());
            // Advancing the main looper by 2 s runs the queued retry, which sends the next
            // request.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        esperar(() -> termo.get() != null);
        // No message and the term with id "7": the third attempt's reply reached the callback as
        // if nothing had failed.
        assertNull(termo.get().msg);
        assertEquals("7", ((ObterTermoAtualObj) termo.get().resposta).getResponse().getId());
        // 3 = two dropped attempts plus the answered one.
        assertEquals(3, servidor.requisicoes("termo/atual"));

        servidor.naoResponder("endereco/exclusao", 1);
        AtomicReference<Throwable> incompleto = new AtomicReference<>();
        ExcluirEnderecoObj exclusao = new ExcluirEnderecoObj();
        exclusao.setCliente_id("101");
        exclusao.setId("11");
        // After a dropped POST, the service must report onIncompletePost and never reach callback,
        // which throws if called.
        new ExcluirEnderecoService(app, new ICallbackIncompletePost() {
            @Override
            public void onIncompletePost(Throwable erro) {
                incompleto.set(erro);
            }

            @Override
            public void callback(String msg, Serializable resposta) {
                throw new AssertionError("callback after an incomplete post");
            }
        }).enviar(exclusao);
        esperar(() -> incompleto.get() != null);
        // One request only: the POST was not sent again after its connection was dropped.
        assertEquals(1, servidor.requisicoes("endereco/exclusao"));
    }

    @Test
    public void erro500ChegaComoErro() {
        // The next login request gets HTTP 500; the three-argument callback must report it with
        // erro true and no reply.
        servidor.falhar("passageiro/login", 1);
        Retorno r = login("segredo123");
        assertTrue(r.erro);
        assertNull(r.resposta);

        servidor.falhar("endereco/lista", 1);
        // The list request goes through a started Activity so that the error dialog it opens can
        // be read back with ShadowDialog.
        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertNull(listarEnderecos(tela).msg);
        Dialog aviso = ShadowDialog.getLatestDialog();
        // The dialog's message view must hold the app's text for HTTP 500, read through the same
        // Activity.
        assertEquals(tela.getString(R.string.internet_error_500), ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void listaDeEnderecosVoltaAFuncionarAposUmaFalha() {
        // Only the next request fails; the second call must then return both addresses.
        servidor.falhar("endereco/lista", 1);
        assertNull(listarEnderecos(app).resposta);
        assertEquals(2, ((ListaEnderecosObj) listarEnderecos(app).resposta).getResponse().length);
    }
}
