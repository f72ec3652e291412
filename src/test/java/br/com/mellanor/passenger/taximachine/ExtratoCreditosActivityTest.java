/*
 * Tests the wallet against the server that AppTeste starts: balance, the statement loaded page by
 * page, and the top-up screen. Each test first loads the configuration and saves a login (entrar),
 * then builds the wallet directly or from the menu; replies come on other threads, so every check
 * on loaded data goes through esperar. The top-up screen is opened by clicking layAdicionar, and
 * its WebView's traffic is replayed with HttpURLConnection (pedir), since the shadow WebView only
 * records the URL and headers it was given. The screen's result goes back to the wallet with
 * devolver. Paging is read from the RecyclerView's item count and the posicaoPartida parameter of
 * the last statement request.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import br.com.mellanor.passenger.taximachine.obj.json.ObterExtratoCreditoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.ConfiguracaoActivity;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.ExtratoAdapter;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;

/** The wallet: balance and statement page by page (ExtratoCreditosActivity), top-up through the server's page. */
public class ExtratoCreditosActivityTest extends AppTeste {

    /**
     * Server path of the statement, used to count its requests and read their parameters.
     */
    private static final String EXTRATO = "passageiro/extratoCreditos";

    /** The company's configuration as the app loads it, then a saved login. */
    private void entrar(String clienteId, String email) throws Exception {
        // Stays null until the callback runs; either outcome, true or false, sets it and ends the
        // wait.
        AtomicReference<Boolean> config = new AtomicReference<>();
        RefreshDataUtil.refreshConfigData(app, false, (erro, ok) -> config.set(ok));
        esperar(() -> config.get() != null);
        // salvarLogin also clears the process's static objects, so only what was saved carries
        // over from the refresh.
        salvarLogin(clienteId, email);
    }

    /**
     * The rows loaded so far, summed over every page fetched, not just the last one.
     */
    private static int itens(Activity carteira) {
        return ((RecyclerView) carteira.findViewById(R.id.recyclerExtrato)).getAdapter().getItemCount();
    }

    private static int visibilidade(Activity tela, int id) {
        return tela.findViewById(id).getVisibility();
    }

    /**
     * Scrolls to the bottom of the content; the tests expect reaching the end to ask for the next
     * page.
     */
    private static void rolarAteOFim(Activity carteira) {
        NestedScrollView scroll = carteira.findViewById(R.id.scrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    /** "Adicionar": the top-up screen the wallet starts, with the intent it was started with. */
    private static AdicionarCreditosActivity abrirRecarga(Activity carteira) {
        // The button is waited for rather than clicked at once, so the click is never made on a
        // hidden view.
        esperar(() -> visibilidade(carteira, R.id.layAdicionar) == View.VISIBLE);
        carteira.findViewById(R.id.layAdicionar).performClick();
        return proximaTela(carteira, AdicionarCreditosActivity.class);
    }

    /** The top-up screen's result, handed back to the wallet as Android would. */
    private static void devolver(Activity carteira, AdicionarCreditosActivity recarga) {
        // The screen must have finished, with its result set, before that result is relayed.
        assertTrue(recarga.isFinishing());
        // Passing the top-up screen's own start intent lets Robolectric find its request code, so
        // the wallet's onActivityResult gets the code it started it with.
        shadowOf(carteira).receiveResult(recarga.getIntent(), shadowOf(recarga).getResultCode(), shadowOf(recarga).getResultIntent());
    }

    /** A request to the page's address as the WebView or the page's form sends it. */
    private static HttpURLConnection pedir(String url, Map<String, String> cabecalhos, String formulario) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 303 and its Location header come back to the caller as
        // they are.
        c.setInstanceFollowRedirects(false);
        cabecalhos.forEach(c::setRequestProperty);
        if (formulario != null) {
            // With output enabled, writing the body turns the request into a POST; without a form
            // it stays a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(formulario.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Forces the exchange to happen; an error status does not throw here, so callers can read
        // the code.
        c.getResponseCode();
        return c;
    }

    @Test
    public void menuAbreACarteiraComSaldoEPrimeiraPagina() throws Exception {
        entrar("101", "ana@exemplo.com.br");
        ConfiguracaoActivity menu = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibilidade(menu, R.id.txtMenuCarteira));
        menu.findViewById(R.id.txtMenuCarteira).performClick();
        ExtratoCreditosActivity carteira = proximaTela(menu, ExtratoCreditosActivity.class);

        // Three rows are fewer than a page, so the "no more transactions" label is already shown
        // after the first request.
        esperar(() -> itens(carteira) == 3);
        assertEquals("R$", ((TextView) carteira.findViewById(R.id.txtSiglaMoeda)).getText().toString());
        assertEquals("31.50", ((TextView) carteira.findViewById(R.id.txtSaldo)).getText().toString());
        // The balance is also kept in the saved client data, as a float.
        assertEquals(Float.valueOf(31.5f), ClienteSetupObj.carregar(app).getSaldoCreditos());
        assertEquals("0", servidor.ultimaRequisicao(EXTRATO).parametro("posicaoPartida"));
        assertEquals(View.VISIBLE, visibilidade(carteira, R.id.txtSemMaisTransacoes));
        assertEquals(View.VISIBLE, visibilidade(carteira, R.id.layAdicionar));
    }

    @Test
    public void rolarCarregaAteUmaPaginaCurtaEUmaRecargaReabreAsPaginas() throws Exception {
        entrar("101", "ana@exemplo.com.br");
        // Eighteen credits on top of the three rows the account already has make 21: a first page
        // of 20, then a page of 1.
        for (int i = 0; i < 18; i++)
            servidor.creditar("101", 1);
        ExtratoCreditosActivity carteira = Robolectric.buildActivity(ExtratoCreditosActivity.class).setup().get();
        esperar(() -> itens(carteira) == 20);
        assertEquals(View.GONE, visibilidade(carteira, R.id.txtSemMaisTransacoes));

        rolarAteOFim(carteira);
        esperar(() -> itens(carteira) == 21);
        // The second page starts where the first ended, at 20; its single row is shorter than a
        // page, so the label comes back.
        assertEquals("20", servidor.ultimaRequisicao(EXTRATO).parametro("posicaoPartida"));
        assertEquals(View.VISIBLE, visibilidade(carteira, R.id.txtSemMaisTransacoes));
        rolarAteOFim(carteira);
        // Lets the main looper run once; the count of two then shows that scrolling after a short
        // page sends no request.
        esperar(() -> true);
        assertEquals(2, servidor.requisicoes(EXTRATO));

        // A top-up made meanwhile, back from the page (OK): the statement starts over and pages again.
        servidor.creditar("101", 5);
        AdicionarCreditosActivity recarga = abrirRecarga(carteira);
        recarga.onBackPressed();
        devolver(carteira, recarga);
        // The third request comes from the reload on return; it starts over from the first page
        // instead of adding to the 21 rows.
        esperar(() -> servidor.requisicoes(EXTRATO) == 3 && itens(carteira) == 20);
        assertEquals(View.GONE, visibilidade(carteira, R.id.txtSemMaisTransacoes));
        rolarAteOFim(carteira);
        esperar(() -> itens(carteira) == 22);
    }

    @Test
    public void recargaPelaPaginaVoltaComNovoSaldoEONovoItem() throws Exception {
        entrar("102", "bruno@exemplo.com.br");
        ExtratoCreditosActivity carteira = Robolectric.buildActivity(ExtratoCreditosActivity.class).setup().get();
        AdicionarCreditosActivity recarga = abrirRecarga(carteira);
        // Account 102 has no rows, so the empty label shows and the divider is hidden; the wallet
        // is checked while the top-up screen is open.
        assertEquals(View.VISIBLE, visibilidade(carteira, R.id.txtNenhumaTransacao));
        assertEquals(View.GONE, visibilidade(carteira, R.id.viewDivisora2));

        // The WebView's part: the page at the server's address with the token the statement brought.
        WebView wv = recarga.findViewById(R.id.wvAdicionarCreditos);
        ShadowWebView web = shadowOf(wv);
        assertEquals(servidor.url() + "webview/recargaCliente", web.getLastLoadedUrl());
        // The token reaches the screen as an intent extra, and the page request must carry it as a
        // Bearer Authorization header.
        String token = recarga.getIntent().getStringExtra(AdicionarCreditosActivity.EXTRA_JWT);
        assertEquals("Bearer " + token, web.getLastAdditionalHttpHeaders().get("Authorization"));
        HttpURLConnection pagina = pedir(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders(), null);
        assertEquals(200, pagina.getResponseCode());
        // The page must put the same token into its form as a field value.
        assertTrue(new String(pagina.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("value=\"" + token + "\""));

        // The page's part: the form's top-up, then the page goes to its close address.
        HttpURLConnection pago = pedir(web.getLastLoadedUrl(), Map.of(), "token=" + token + "&valor=25.00");
        assertEquals(303, pago.getResponseCode());
        // The WebViewClient must claim the close address (return true) and set RESULT_OK on the
        // screen.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(wv, pago.getHeaderField("Location")));
        assertEquals(Activity.RESULT_OK, shadowOf(recarga).getResultCode());
        devolver(carteira, recarga);

        // The new row and a balance of 25.00 both show that the statement was reloaded after the
        // top-up.
        esperar(() -> itens(carteira) == 1);
        assertEquals("25.00", ((TextView) carteira.findViewById(R.id.txtSaldo)).getText().toString());
        assertEquals("Recarga por Pix", ((ExtratoAdapter) ((RecyclerView) carteira.findViewById(R.id.recyclerExtrato)).getAdapter()).getExtratoList().get(0).getNome());
        assertEquals(View.GONE, visibilidade(carteira, R.id.txtNenhumaTransacao));
        assertEquals(View.VISIBLE, visibilidade(carteira, R.id.viewDivisora2));
        assertEquals(View.VISIBLE, visibilidade(carteira, R.id.viewDivisora3));
    }

    @Test
    public void servidorQueFalhaMostraOPainelEOBotaoVoltaSemRecarregar() throws Exception {
        entrar("101", "ana@exemplo.com.br");
        ExtratoCreditosActivity carteira = Robolectric.buildActivity(ExtratoCreditosActivity.class).setup().get();
        AdicionarCreditosActivity recarga = abrirRecarga(carteira);
        WebView wv = recarga.findViewById(R.id.wvAdicionarCreditos);
        ShadowWebView web = shadowOf(wv);

        // The page request below gets an error status; the shadow WebView reports no errors on its
        // own, so the error is handed to onReceivedHttpError by hand, with the real status code.
        servidor.falhar("webview/recargaCliente", 1);
        HttpURLConnection pagina = pedir(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders(), null);
        WebResourceResponse resposta = new WebResourceResponse("text/plain", "utf-8", pagina.getResponseCode(), "Erro", Map.of(), null);
        web.getWebViewClient().onReceivedHttpError(wv, pedido(web.getLastLoadedUrl()), resposta);
        // The error swaps the WebView for the "system unavailable" panel.
        assertEquals(View.VISIBLE, visibilidade(recarga, R.id.clSistemaIndisponivel));
        assertEquals(View.GONE, wv.getVisibility());

        recarga.findViewById(R.id.btnVoltar).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recarga).getResultCode());
        devolver(carteira, recarga);
        esperar(() -> true);
        // A cancelled return must not reload the statement, so there is still one request, the
        // first.
        assertEquals(1, servidor.requisicoes(EXTRATO));
    }

    @Test
    public void linhasMarcamCreditoDebitoEstornoEEstornadoComOSinalECor() throws Exception {
        entrar("101", "ana@exemplo.com.br");
        // One row of each kind: a credit, a negative debit, a refunded credit (estornado) and a
        // refund event (tipoFatoGerador estorno_evento_mpay).
        ObterExtratoCreditoObj.ExtratoItem[] itens = new Gson().fromJson("["
                + "{nome:'Recarga', dataHora:'2024-05-01 09:00:00', valor:'10.00', estornado:false, tipoFatoGerador:'R'},"
                + "{nome:'Corrida', dataHora:'2024-05-02 09:00:00', valor:'-5.50', estornado:false, tipoFatoGerador:'C'},"
                + "{nome:'Recarga cancelada', dataHora:'2024-05-03 09:00:00', valor:'7.00', estornado:true, tipoFatoGerador:'R'},"
                + "{nome:'Estorno', dataHora:'2024-05-04 09:00:00', valor:'3.00', estornado:false, tipoFatoGerador:'estorno_evento_mpay'}]",
                ObterExtratoCreditoObj.ExtratoItem[].class);
        ExtratoAdapter adapter = new ExtratoAdapter(app, new ArrayList<>(Arrays.asList(itens)));
        // Worked out row by row: the credit gets "+ " and green; the debit shows "- " with its
        // amount and no minus; the refunded credit has no sign and is struck through; the refund
        // event has no sign, shows the refund icon and hides its divider. Every row but the first
        // is black.
        String[] valores = {"+ R$10.00", "- R$5.50", "R$7.00", "R$3.00"};
        int verde = ContextCompat.getColor(app, R.color.verde1);
        int preto = ContextCompat.getColor(app, R.color.solid_black);
        for (int i = 0; i < itens.length; i++) {
            // A new holder for each row; the FrameLayout is only the parent used to inflate it,
            // and 0 is the view type.
            ExtratoAdapter.ExtratoHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, i);
            TextView valor = holder.itemView.findViewById(R.id.txtValor);
            assertEquals(valores[i], valor.getText().toString());
            assertEquals(i == 0 ? verde : preto, valor.getCurrentTextColor());
            assertEquals(i == 2, (valor.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, holder.itemView.findViewById(R.id.imgEstorno).getVisibility());
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, holder.itemView.findViewById(R.id.viewDivisora).getVisibility());
        }
    }

    /** The main-frame GET of the page, as the WebView reports it with an HTTP error. */
    private static WebResourceRequest pedido(String url) {
        // Holds only what onReceivedHttpError needs to tell the main frame's GET of the page apart
        // from other requests.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
