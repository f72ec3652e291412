/*
 * Tests the passenger's ride history from the settings menu. This covers paging, month headers,
 * the receipt overlay with its download, the lost-object form, and the action on a cancelled ride.
 * entrar logs in and stores the client setup, with currency, phone and lost-object permission,
 * before any screen reads it. abrirHistorico sets tela and rv, and linha, formularioObjetoPerdido
 * and the receipt checks use both. The last test drives HistoricoAdapter directly on one recycled
 * row, without the activity.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.HistoricoAdapter;
import br.com.mellanor.passenger.taximachine.util.Util;

public class MinhasCorridasActivityTest extends AppTeste {

    /**
     * The history screen and its list, set by abrirHistorico; any test that reads them must call
     * it first.
     */
    private MinhasCorridasActivity tela;
    private RecyclerView rv;

    @Before
    public void entrar() throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        // The setup is loaded, changed and saved back, so the screens that load it later see "R$"
        // as currency, this phone number and the lost-object option enabled.
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.setSiglaMoeda("R$");
        cliente.setTelefone("(11) 98765-4321");
        cliente.setPermitirInformarObjetoPerdido(true);
        cliente.salvar(app);
    }

    private void abrirHistorico() {
        ConfiguracaoActivity menu = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        menu.findViewById(R.id.txtMenuMinhasCorridas).performClick();
        tela = proximaTela(menu, MinhasCorridasActivity.class);
        rv = tela.findViewById(R.id.rvCorridas);
        // The first page must hold at least 10 rides before any row is looked up; the paging test
        // relies on exactly 10 of them.
        esperar(() -> rv.getAdapter().getItemCount() >= 10);
    }

    /** The row of the ride, scrolled into view. */
    private View linha(String id) {
        // The ride is found by its position in the adapter, so it must already be loaded; the
        // search only stops on a matching id.
        HistoricoAdapter adapter = (HistoricoAdapter) rv.getAdapter();
        int pos = 0;
        while (!adapter.getItem(pos).getId().equals(id))
            pos++;
        // The position is copied into a variable that is never reassigned, so the lambda below can
        // capture it.
        int posicao = pos;
        // Scrolling makes the list bind the row; an off-screen position has no view holder, so the
        // code waits until the holder exists.
        rv.scrollToPosition(posicao);
        esperar(() -> rv.findViewHolderForAdapterPosition(posicao) != null);
        return rv.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void menuAbreAsCorridasComStatusValorEMesesEAProximaPaginaNoFimDaLista() {
        abrirHistorico();
        View primeira = linha("9004");
        assertEquals(Util.formataMesAno("2024-07").toString(), texto(primeira, R.id.txtLabelMesAno));
        assertEquals("Finalizada", texto(primeira, R.id.txtStatus));
        // The expected texts come from the same Util formatters the app uses, so the test does not
        // depend on the JVM's locale for month names or currency.
        assertEquals(Util.getCurrencyValue("25.9", "R$", false), texto(primeira, R.id.txtValorFinal));
        assertEquals("Detalhes", texto(primeira, R.id.txtAcao));
        View cancelada = linha("9005");
        assertEquals("Cancelada", texto(cancelada, R.id.txtStatus));
        assertEquals("Contestar cobrança", texto(cancelada, R.id.txtAcao));
        // 9003 shares its month with the row above it, so its header is hidden.
        assertEquals(View.GONE, linha("9003").findViewById(R.id.txtLabelMesAno).getVisibility());
        // April 2023 right after April 2024 gets its own header
        View abril2023 = linha("9008");
        assertEquals(View.VISIBLE, abril2023.findViewById(R.id.txtLabelMesAno).getVisibility());
        assertEquals(Util.formataMesAno("2023-04").toString(), texto(abril2023, R.id.txtLabelMesAno));

        // Reaching 9010, the last of the 10 first-page rides, asks for page 2 with the client id;
        // that page adds one ride, for 11 in total.
        linha("9010");
        esperar(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals("2", servidor.ultimaRequisicao("solicitacao/historico").parametro("pagina"));
        assertEquals("101", servidor.ultimaRequisicao("solicitacao/historico").parametro("cliente_id"));
        // Reaching 9011 triggers a third request, which brings nothing back.
        linha("9011");
        esperar(() -> servidor.requisicoes("solicitacao/historico") == 3);
        // Scrolling back to the top and down to the end again must not send a fourth request,
        // because the empty page ended the list.
        rv.scrollToPosition(0);
        rv.scrollToPosition(10);
        // A condition that is already true gives the app one pass to send any request before the
        // count is read.
        esperar(() -> true);
        assertEquals("an empty page ends the list", 3, servidor.requisicoes("solicitacao/historico"));
    }

    @Test
    public void corridaFinalizadaMostraORecibo() throws Exception {
        abrirHistorico();
        // Ride 9004 is finished, so tapping its row opens the receipt overlay inside the same
        // screen.
        linha("9004").performClick();
        View recibo = tela.findViewById(R.id.layRecibo);
        assertEquals(View.VISIBLE, recibo.getVisibility());
        assertTrue(texto(recibo, R.id.txtDataHora).startsWith("02/07/2024"));
        assertEquals("visa ···· 1234", texto(recibo, R.id.txtMetodoPagamento));
        assertEquals(Util.formatarMoeda(25.9, "R$"), texto(recibo, R.id.txtValorTotal));
        assertEquals(Util.formatarMoeda(10, "R$"), texto(recibo, R.id.txtValorSaldo));
        // Discount and coupon show as negatives, each being 2 off the total of 25.90, next to a
        // wallet balance of 10.
        assertEquals("-" + Util.formatarMoeda(2, "R$"), texto(recibo, R.id.txtValorDesconto));
        assertEquals("-" + Util.formatarMoeda(2, "R$"), texto(recibo, R.id.txtValorCupom));
        // String.format uses the JVM's default locale, so the cashback text is expected in that
        // locale's decimal format.
        assertTrue(texto(recibo, R.id.txtCashback).contains(String.format("R$%.2f", 1.3)));
        ListView partes = recibo.findViewById(R.id.listValorDetalhes);
        assertEquals(3, partes.getAdapter().getCount());
        View bandeirada = partes.getAdapter().getView(0, null, partes);
        assertEquals("Bandeirada", texto(bandeirada, R.id.txtDescricaoDetalhe));
        assertEquals(Util.formatarMoeda(5.5, "R$"), texto(bandeirada, R.id.txtValorDetalhe));
        // the receipt scrolls: on the default (small) screen every line keeps its height
        esperar(() -> partes.getChildCount() == 3);
        for (int id : new int[]{R.id.txtValorTotal, R.id.listValorDetalhes, R.id.txtValorSaldo, R.id.txtValorDesconto,
                R.id.txtValorCupom, R.id.txtCashback, R.id.clBaixarRecibo})
            assertTrue(tela.getResources().getResourceEntryName(id), recibo.findViewById(id).getHeight() > 0);
        for (int i = 0; i < 3; i++)
            assertTrue(partes.getChildAt(i).getHeight() > 0);
        RecyclerView rota = recibo.findViewById(R.id.rvRota);
        // Waiting for position 1 makes sure both route stops, origin and destination, are bound.
        esperar(() -> rota.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Avenida Paulista, 1578", texto(rota.findViewHolderForAdapterPosition(0).itemView, R.id.txtEndereco));
        assertEquals("Rua Oscar Freire, 900", texto(rota.findViewHolderForAdapterPosition(1).itemView, R.id.txtEndereco));

        recibo.findViewById(R.id.clBaixarRecibo).performClick();
        Intent baixar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, baixar.getAction());
        String pagina;
        // The download is an ACTION_VIEW intent whose URL is fetched here, and its body is read as
        // UTF-8.
        try (InputStream in = new URL(baixar.getDataString()).openStream()) {
            pagina = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page formats money its own way, with a comma as the decimal sign, unlike the
        // locale-based views above.
        assertTrue(pagina, pagina.contains("Recibo da corrida 9004") && pagina.contains("Bandeirada: R$ 5,50") && pagina.contains("Total: R$ 25,90"));

        // The back button of the overlay only hides the receipt; the history screen stays open.
        recibo.findViewById(R.id.layVoltarModalBtn).performClick();
        assertEquals(View.GONE, recibo.getVisibility());
    }

    @Test
    public void reciboSemDescontoCupomCarteiraNemCashbackNaoMostraEssasLinhas() {
        abrirHistorico();
        linha("9008").performClick();
        View recibo = tela.findViewById(R.id.layRecibo);
        // Ride 9008 has no wallet, discount, coupon, cashback or fare parts, so each of those rows
        // must be GONE, with its label and not just its value.
        for (int id : new int[]{R.id.txtValorSaldoLabel, R.id.txtValorDescontoLabel, R.id.txtValorCupomLabel, R.id.txtValorCupom,
                R.id.clGanhoCashback, R.id.listValorDetalhes})
            assertEquals(tela.getResources().getResourceEntryName(id), View.GONE, recibo.findViewById(id).getVisibility());
        assertEquals(Util.formatarMoeda(14.2, "R$"), texto(recibo, R.id.txtValorTotal));
        // right after a login the company's payment types aren't loaded: the app's own name for the code
        assertEquals("Dinheiro", texto(recibo, R.id.txtMetodoPagamento));
    }

    private AlertDialog formularioObjetoPerdido() {
        // The button lives in the receipt overlay, so a receipt must already be open.
        tela.findViewById(R.id.btnObjetoPerdido).performClick();
        // The form is taken as the newest dialog Robolectric has seen.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void esperarAviso(String mensagem) {
        esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A message dialog matches only while it is still showing and has this exact text.
            return d instanceof AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && mensagem.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        // Dismissing the notice means a later call cannot match this dialog again, because the
        // check requires a dialog that is showing.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void objetoPerdidoChegaAoServidorEDescricaoVaziaMostraAMensagemDele() {
        abrirHistorico();
        linha("9004").performClick();

        AlertDialog form = formularioObjetoPerdido();
        EditText descricao = form.findViewById(R.id.edtDescricao);
        descricao.setText("Guarda-chuva\npreto");
        // The description field drops line breaks as text is set.
        assertEquals("a line break is removed", "Guarda-chuvapreto", descricao.getText().toString());
        descricao.setText("Guarda-chuva preto");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarAviso("Recebemos seu aviso; a empresa entrará em contato.");
        // The request carries the ride id, the typed text, the client phone stored in entrar, and
        // a date that starts with the ride's date.
        assertEquals("9004", servidor.ultimaRequisicao("objetoPerdido/informar").parametro("solicitacao_id"));
        assertEquals("Guarda-chuva preto", servidor.ultimaRequisicao("objetoPerdido/informar").parametro("descricao"));
        assertEquals("(11) 98765-4321", servidor.ultimaRequisicao("objetoPerdido/informar").parametro("telefone"));
        assertTrue(servidor.ultimaRequisicao("objetoPerdido/informar").parametro("data").startsWith("02/07/2024"));

        // A new form opens with an empty description, and the message shown for it is the text
        // returned after the request.
        formularioObjetoPerdido().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarAviso("Descreva o objeto perdido.");
    }

    @Test
    public void cancelamentoComTaxaAbreOContato() {
        abrirHistorico();
        // 9005 is a cancelled ride with a fee, and its action area reads "Contestar cobrança".
        linha("9005").findViewById(R.id.layAcao).performClick();
        proximaTela(tela, SobrePassageiroActivity.class);
    }

    private static CorridaFinalizadaJson corrida(String json) {
        // Gson's default parsing accepts the single-quoted strings and unquoted names in the
        // samples below.
        return new Gson().fromJson(json, CorridaFinalizadaJson.class);
    }

    /** One row recycled through every status: each shows its own action, click state, value and strike-through. */
    @Test
    public void linhaReaproveitadaMostraSoOQueOStatusDela() {
        // The activity only serves as a context for inflating the adapter's views.
        ConfiguracaoActivity ctx = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        List<CorridaFinalizadaJson> itens = new ArrayList<>(Arrays.asList(
                corrida("{id:'1', status_solicitacao:'C', data_hora_solicitacao:'2024-04-18 22:10:00', endereco_partida:'A', valorCancelamento:7.5, statusPagamentoCancelamento:'D'}"),
                corrida("{id:'2', status_solicitacao:'F', data_hora_solicitacao:'2023-04-10 10:00:00', endereco_partida:'A', valor_corrida:10}"),
                corrida("{id:'3', status_solicitacao:'E', data_hora_solicitacao:'2023-04-09 10:00:00', endereco_partida:'A', valor_corrida:10}"),
                corrida("{id:'4', status_solicitacao:'N', data_hora_solicitacao:'2023-04-08 10:00:00', endereco_partida:'A', valor_corrida:10}"),
                corrida("{id:'5', status_solicitacao:'C', data_hora_solicitacao:'2023-04-07 10:00:00', endereco_partida:'A', valorCancelamento:0}")));
        HistoricoAdapter adapter = new HistoricoAdapter(ctx, itens);
        RecyclerView lista = new RecyclerView(ctx);
        lista.setLayoutManager(new LinearLayoutManager(ctx));
        // One holder is created and bound to each item in turn, so each bind must reset whatever
        // the bind before it set.
        HistoricoAdapter.ViewHolder holder = adapter.onCreateViewHolder(lista, 0);
        View v = holder.itemView;
        TextView rasurado = v.findViewById(R.id.txtValorRasurado);

        // Item 1 is cancelled with a 7.50 fee: the struck-through value shows, the final value is
        // zero, and the contest link stays hidden.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, rasurado.getVisibility());
        assertTrue((rasurado.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(Util.getCurrencyValue("0", "R$", false), texto(v, R.id.txtValorFinal));
        assertEquals(View.GONE, v.findViewById(R.id.layContestarCobranca).getVisibility());

        // Item 2 is finished: after the cancelled bind, the row becomes clickable again and loses
        // the strike-through. Its header shows because April 2023 follows April 2024.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Detalhes", texto(v, R.id.txtAcao));
        assertTrue(v.isClickable());
        assertEquals(0, rasurado.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("same month, other year: a header", View.VISIBLE, v.findViewById(R.id.txtLabelMesAno).getVisibility());

        // Item 3 is in progress, with no action and no click. Its header hides because the 9th of
        // April 2023 comes right after the 10th, in the same month.
        adapter.onBindViewHolder(holder, 2);
        assertEquals("Em andamento", texto(v, R.id.txtStatus));
        assertEquals("", texto(v, R.id.txtAcao));
        assertFalse(v.isClickable());
        assertEquals(View.GONE, v.findViewById(R.id.txtLabelMesAno).getVisibility());

        adapter.onBindViewHolder(holder, 3);
        assertEquals("Não atendida", texto(v, R.id.txtStatus));
        assertEquals(View.GONE, v.findViewById(R.id.txtValorFinal).getVisibility());

        // Item 5 is cancelled with a fee of 0, so the value slot shows the no-charge text and the
        // contest link stays hidden.
        adapter.onBindViewHolder(holder, 4);
        assertEquals("Cancelamento sem cobrança", texto(v, R.id.txtValorFinal));
        assertEquals(View.GONE, v.findViewById(R.id.layContestarCobranca).getVisibility());
    }
}
