/*
 * Robolectric tests of the estimates screen, where a ride is priced per category and then
 * requested. abrirCom saves the login and a route, restarts, sets the position and builds the
 * screen, keeping its controller and activity in fields the helpers share. voltarDe replays the
 * pause, finish and resume order of coming back from a screen this one opened. Tests change
 * payment, options, coupons, scheduling and pickup, then check the prices in the rows and the ride
 * record the server keeps. The last test drives EstimativaCategoriaAdapter on its own to check a
 * recycled row.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.LoginActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.SplashActivity;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.Util;
import stubs.shadows.ShadowGoogleMap;

public class EstimativasCategoriasActivityTest extends AppTeste {

    /**
     * Controller and activity of the screen under test, set by abrirCom. voltarDe drives the
     * controller's lifecycle, and the other helpers read from the activity.
     */
    private ActivityController<EstimativasCategoriasActivity> controle;
    private EstimativasCategoriasActivity tela;

    private static EnderecoObj endereco(String texto, double lat, double lng) {
        EnderecoObj e = new EnderecoObj();
        e.setEndereco(texto);
        e.setLat(lat);
        e.setLng(lng);
        return e;
    }

    /** The route as the address screen leaves it (origin, then the destination last), and this screen opened. */
    private void abrirComRota(String clienteId, String email) throws Exception {
        abrirCom(clienteId, email, endereco("Avenida Paulista, 1578", -23.5614, -46.6559));
        esperarLinhas();
    }

    /** From Rua Augusta through the stops given (none: no destination yet), this screen opened. */
    private void abrirCom(String clienteId, String email, EnderecoObj... paradas) throws Exception {
        // The route is saved before the process restart, so the screen built afterwards loads it.
        // With no paradas given, the route has no destination.
        salvarLogin(clienteId, email);
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(app);
        nova.setEnderecoOrigem(endereco("Rua Augusta, 1200", -23.5558, -46.6577));
        nova.getListaParadas().addAll(List.of(paradas));
        nova.salvar(app);
        reiniciarProcesso();
        informarPosicao(-23.5558, -46.6577);
        // setup() runs the screen from creation through resume; the activity is kept in tela for
        // the helpers.
        controle = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup();
        tela = controle.get();
    }

    /** A first start brings the company's configuration (geocoding on the stand-in, the coupons' board). */
    private void primeiroInicio() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        proximaTela(splash, LoginActivity.class);
    }

    private void abrirComRota() throws Exception {
        abrirComRota("101", "ana@exemplo.com.br");
    }

    private void esperarLinhas() {
        // Ready once the adapter has exactly two categories, both laid out as child views, and
        // confirm is enabled.
        esperar(() -> linhas().getAdapter() != null && linhas().getAdapter().getItemCount() == 2 && linhas().getChildCount() == 2
                && tela.findViewById(R.id.btnConfirmar).isEnabled());
    }

    private RecyclerView linhas() {
        return tela.findViewById(R.id.recyclerCategorias);
    }

    private String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * linha indexes the laid-out child views, so the row must be on screen for its price to be
     * read.
     */
    private String preco(int linha) {
        return texto(linhas().getChildAt(linha), R.id.txtValorEstimativa);
    }

    private void tocar(int id) {
        tela.findViewById(id).performClick();
        // Idling the looper runs whatever the click posted before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Back from a screen this one opened: it pauses while the other is on top and resumes after. */
    private void voltarDe(android.app.Activity outra) {
        // The order matters. Pausing first matches this screen being covered; finishing the other
        // screen and then resuming lets this screen pick up what was chosen there.
        controle.pause();
        outra.finish();
        controle.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Confirm on the estimates, then confirm the pickup as the pin shows it. */
    private void confirmarEmbarque() {
        tocar(R.id.btnConfirmar);
        // The pickup button exists only after the first confirm, so the helper waits for it to be
        // enabled before tapping it.
        esperar(() -> tela.findViewById(R.id.btnConfirmarPartida) != null && tela.findViewById(R.id.btnConfirmarPartida).isEnabled());
        tocar(R.id.btnConfirmarPartida);
    }

    private JsonObject ultimaCorrida(String clienteId) {
        // The last ride in the server's list for the client is taken as the newest.
        List<JsonObject> corridas = servidor.corridas(clienteId);
        return corridas.get(corridas.size() - 1);
    }

    private String textoDoAviso() {
        // Waits for a dialog to show, then reads the standard android.R.id.message view of that
        // dialog.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog aviso = ShadowDialog.getLatestDialog();
        TextView mensagem = aviso.findViewById(android.R.id.message);
        return mensagem.getText().toString();
    }

    @Test
    public void rotaSalvaMostraUmaLinhaPorCategoriaEAEscolhidaMostraSeusDetalhes() throws Exception {
        abrirComRota();
        assertEquals("Comum", texto(linhas().getChildAt(0), R.id.txtNomeCategoria));
        assertEquals("Executivo", texto(linhas().getChildAt(1), R.id.txtNomeCategoria));
        // 0.66 km and 1 minute from the stand-in's fares: 5 + 0.66 x 2 + 0.3 and 8 + 0.66 x 3.2 + 0.5
        assertEquals("R$ 6.60", preco(0));
        assertEquals("R$ 10.58", preco(1));

        // Tapping a row opens a dialog showing that category's details.
        linhas().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog detalhes = ShadowDialog.getLatestDialog();
        assertTrue(detalhes.isShowing());
        assertEquals("Comum", texto(detalhes.getWindow().getDecorView(), R.id.txtNomeCategoria));
    }

    @Test
    public void outroPagamentoMudaOPrecoEOIdaEVoltaReestima() throws Exception {
        abrirComRota();
        tocar(R.id.clMetodoPagamento);
        PagamentosCategoriasActivity pagamentos = proximaTela(tela, PagamentosCategoriasActivity.class);
        android.widget.LinearLayout tipos = pagamentos.findViewById(R.id.llItens);
        // In the payment list, index 1 is the credit card.
        assertEquals("Cartão de crédito", ((TextView) tipos.getChildAt(1)).getText().toString());
        tipos.getChildAt(1).performClick();
        voltarDe(pagamentos);
        // The card's automatic discount (its first) is 5 %; the full price stays beside it
        assertEquals("R$ 6.27", preco(0));
        // With the card, the first row shows 6.60 × 0.95 = 6.27 and keeps the undiscounted 6.60 in
        // its own field.
        assertEquals("R$ 6.60", texto(linhas().getChildAt(0), R.id.txtValorOriginal));
        assertEquals("Cartão de crédito", texto(tela.getWindow().getDecorView(), R.id.txtNomeMetodoPagamento));

        tocar(R.id.clOpcionaisHeader);
        OpcionaisActivity opcionais = proximaTela(tela, OpcionaisActivity.class);
        android.widget.LinearLayout filtros = opcionais.findViewById(R.id.llItens);
        // The first option is the round trip. Turning it on makes the screen ask for estimates
        // again with com_retorno true.
        assertEquals("Ida e volta", ((SwitchCompat) filtros.getChildAt(0)).getText().toString());
        filtros.getChildAt(0).performClick();
        voltarDe(opcionais);
        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 2);
        assertTrue(servidor.ultimaRequisicao("solicitacao/estimativasCategorias").parametro("filtros_solicitacao").contains("\"com_retorno\":true"));
        // twice the distance, 3 minutes: 5 + 1.3 x 2 + 3 x 0.3, less the card's 5 %
        esperar(() -> "R$ 8.07".equals(preco(0)));
    }

    @Test
    public void cupomAutomaticoDaEstimativaAparece() throws Exception {
        // Client 102 gets a coupon with the estimate. The payment label gains + cupom, and the
        // first price, 5.94, is 90 % of the 6.60 that client 101 sees on the same route.
        abrirComRota("102", "bruno@exemplo.com.br");
        assertEquals("Dinheiro + cupom", texto(tela.getWindow().getDecorView(), R.id.txtNomeMetodoPagamento));
        assertEquals("R$ 5.94", preco(0));
    }

    @Test
    public void descontoEscolhidoVaiComOPedido() throws Exception {
        abrirComRota();
        tocar(R.id.clMetodoPagamento);
        PagamentosCategoriasActivity pagamentos = proximaTela(tela, PagamentosCategoriasActivity.class);
        ((android.widget.LinearLayout) pagamentos.findViewById(R.id.llItens)).getChildAt(1).performClick();
        voltarDe(pagamentos);
        confirmarEmbarque();

        RecyclerView descontos = tela.findViewById(R.id.recyclerDescontos);
        // After confirming with the card, three discount rows appear. Choosing the third sends
        // percDesconto 15, so the estimate becomes 6.60 × 0.85 = 5.61, sent with payment type C.
        esperar(() -> descontos != null && descontos.getChildCount() == 3);
        assertEquals("5% de desconto", texto(descontos.getChildAt(0), R.id.txtPercDesconto));
        assertEquals("Sem desconto", texto(descontos.getChildAt(1), R.id.txtPercDesconto));
        assertEquals("1 motorista disponível", texto(descontos.getChildAt(2), R.id.txtQtdMotoristas));
        descontos.getChildAt(2).performClick();
        // The radio button changes only after the click's posted work runs, so a second of looper
        // time passes first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((android.widget.RadioButton) descontos.getChildAt(2).findViewById(R.id.radioBtnDesconto)).isChecked());
        View fragmento = tela.findViewById(R.id.fragmentDescontos);
        fragmento.findViewById(R.id.btnConfirmar).performClick();

        proximaTela(tela, MainPassageiroActivity.class);
        JsonObject corrida = ultimaCorrida("101");
        assertEquals(15f, corrida.get("percDesconto").getAsFloat(), 0f);
        assertEquals("5.61", corrida.get("estimativa_valor").getAsString());
        assertEquals("C", corrida.get("tipo_pagamento").getAsString());
    }

    @Test
    public void agendamentoRecusaHorarioDentroDaAntecedenciaEAgendaNoServidor() throws Exception {
        abrirComRota();
        tocar(R.id.txtAgendar);
        // The date and time pickers exist only after tapping schedule.
        DatePicker data = tela.findViewById(R.id.datePickerAgendamento);
        TimePicker hora = tela.findViewById(R.id.timePickerAgendamento);
        // Ten minutes from now falls inside the lead time, so the screen moves the pickers
        // forward. The check only requires the chosen time to be at least 15 minutes after ten
        // minutes from now.
        Calendar cedo = Calendar.getInstance();
        cedo.add(Calendar.MINUTE, 10);
        data.updateDate(cedo.get(Calendar.YEAR), cedo.get(Calendar.MONTH), cedo.get(Calendar.DAY_OF_MONTH));
        hora.setHour(cedo.get(Calendar.HOUR_OF_DAY));
        hora.setMinute(cedo.get(Calendar.MINUTE));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Calendar escolhido = Calendar.getInstance();
        escolhido.set(data.getYear(), data.getMonth(), data.getDayOfMonth(), hora.getHour(), hora.getMinute());
        // moved forward to the 30 minutes' lead time
        assertTrue(escolhido.getTimeInMillis() - cedo.getTimeInMillis() >= 15 * 60000);

        // Two days ahead at 10:00 is outside the lead time. Confirming sends a second estimate
        // request with hora 10:00 and waits for the rows again.
        Calendar depois = Calendar.getInstance();
        depois.add(Calendar.DAY_OF_MONTH, 2);
        data.updateDate(depois.get(Calendar.YEAR), depois.get(Calendar.MONTH), depois.get(Calendar.DAY_OF_MONTH));
        hora.setHour(10);
        hora.setMinute(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tocar(R.id.btnConfirmarAgendamento);
        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 2);
        assertEquals("10:00", servidor.ultimaRequisicao("solicitacao/estimativasCategorias").parametro("hora"));
        esperarLinhas();

        confirmarEmbarque();
        esperar(() -> servidor.requisicoes("solicitacao/agendarTaxi") == 1);
        esperar(() -> "G".equals(ultimaCorrida("101").get("status_solicitacao").getAsString()));
        // Calendar months start at 0, hence the + 1. A date in March gives 2 + 1 = 3, written as
        // 03.
        String dia = String.format(java.util.Locale.US, "%04d-%02d-%02d 10:00", depois.get(Calendar.YEAR), depois.get(Calendar.MONTH) + 1, depois.get(Calendar.DAY_OF_MONTH));
        assertEquals(dia, ultimaCorrida("101").get("data_hora_agendamento").getAsString());
    }

    @Test
    public void pedidoCriaACorridaNoServidorComOPontoDeReferenciaEAbreAHome() throws Exception {
        abrirComRota();
        tocar(R.id.btnConfirmar);
        esperar(() -> tela.findViewById(R.id.txtPontoReferencia) != null);
        tocar(R.id.txtPontoReferencia);
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog referencia = ShadowDialog.getLatestDialog();
        android.widget.EditText campo = referencia.findViewById(R.id.edtPontoReferencia);
        // The field drops line breaks, so Portão\nazul becomes Portãoazul.
        campo.setText("Portão\nazul");
        assertEquals("Portãoazul", campo.getText().toString());
        campo.setText("Portão azul");
        referencia.findViewById(R.id.btnSalvarPontoReferencia).performClick();
        ShadowLooper.idleMainLooper();
        // The saved reference shows on the screen and reaches the ride as referenciaPartida.
        esperar(() -> "Portão azul".equals(texto(tela.getWindow().getDecorView(), R.id.txtPontoReferencia)));
        esperar(() -> tela.findViewById(R.id.btnConfirmarPartida).isEnabled());
        tocar(R.id.btnConfirmarPartida);

        proximaTela(tela, MainPassageiroActivity.class);
        JsonObject corrida = ultimaCorrida("101");
        assertEquals("1", corrida.get("categoria_id").getAsString());
        assertEquals("D", corrida.get("tipo_pagamento").getAsString());
        assertEquals("Avenida Paulista, 1578", corrida.get("endereco_desejado").getAsString());
        assertEquals("Portão azul", corrida.get("referenciaPartida").getAsString());
        assertEquals("P", corrida.get("status_solicitacao").getAsString());
    }

    @Test
    public void pedidoRecusadoMostraAMensagemDoServidor() throws Exception {
        abrirComRota();
        // The ride count is taken before the request. The server's refusal text is shown in a
        // dialog, and the count does not change.
        int corridas = servidor.corridas("101").size();
        servidor.naoHaTaxistasLivres();
        confirmarEmbarque();
        assertEquals("Nenhum motorista livre por perto. Não é possível pedir a viagem.", textoDoAviso());
        assertEquals(corridas, servidor.corridas("101").size());
    }

    @Test
    public void respostaQueNaoChegaTerminaNaVerificacaoDaCorridaAtiva() throws Exception {
        abrirComRota();
        int corridas = servidor.corridas("101").size();
        // Only the first solicitarTaxi call goes unanswered. The counts pin down the retry path:
        // one active-ride check, two requests, one new ride.
        servidor.naoResponder("solicitacao/solicitarTaxi", 1);
        confirmarEmbarque();
        // the check finds no ride (the lost request never reached the server), so the request goes again
        esperar(() -> servidor.requisicoes("solicitacao/solicitarTaxi") == 2);
        assertEquals(1, servidor.requisicoes("solicitacao/corridaAtiva"));
        proximaTela(tela, MainPassageiroActivity.class);
        assertEquals(corridas + 1, servidor.corridas("101").size());
    }

    @Test
    public void embarqueMovidoMaisDe50mReestimaEPedeOAceiteDoNovoPreco() throws Exception {
        primeiroInicio();
        abrirComRota();
        tocar(R.id.btnConfirmar);
        esperar(() -> tela.findViewById(R.id.btnConfirmarPartida) != null && tela.findViewById(R.id.btnConfirmarPartida).isEnabled());
        // the camera settles on the pickup first
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The pin moves from the origin (-23.5558, -46.6577) to (-23.5614, -46.6559). That is
        // 0.0056° of latitude, about 620 m, far past 50 m. The pickup text takes the new address,
        // and confirming asks for new estimates and then for acceptance of the new price.
        ShadowGoogleMap.getUltimo().arrastarPara(new LatLng(-23.5614, -46.6559));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        esperar(() -> tela.findViewById(R.id.btnConfirmarPartida).isEnabled());
        assertEquals("Avenida Paulista, 1578", texto(tela.getWindow().getDecorView(), R.id.txtEnderecoPartida));
        tocar(R.id.btnConfirmarPartida);
        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 2);
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtNovoValor) != null);
        Dialog novoValor = ShadowDialog.getLatestDialog();
        String preco = ((TextView) novoValor.findViewById(R.id.txtNovoValor)).getText().toString();
        novoValor.findViewById(R.id.btnConfirmarNovoValor).performClick();
        proximaTela(tela, MainPassageiroActivity.class);
        JsonObject corrida = ultimaCorrida("101");
        assertEquals("Avenida Paulista, 1578", corrida.get("endereco_partida").getAsString());
        // The price shown in the new-value dialog equals the estimativa_valor stored with the
        // ride, with R$ in front.
        assertEquals("R$ " + corrida.get("estimativa_valor").getAsString(), preco);
    }

    @Test
    public void editarOEmbarqueReabreATelaDeEnderecos() throws Exception {
        abrirComRota();
        tocar(R.id.btnConfirmar);
        esperar(() -> tela.findViewById(R.id.btnEditarPartida) != null);
        tocar(R.id.btnEditarPartida);
        proximaTela(tela, SelecaoEnderecosActivity.class);
    }

    @Test
    public void pedidoComValorVencidoReestimaComATarifaNova() throws Exception {
        abrirComRota();
        // mudarBandeirada raises category 1's bandeirada to 7.0. The first price goes from 6.60 to
        // 8.60, 2 more, and no active-ride check runs.
        servidor.mudarBandeirada("1", 7.0);
        confirmarEmbarque();
        // the stand-in refuses the old price ("estimativa_valor"); the screen asks for the estimates again
        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 2);
        esperar(() -> "R$ 8.60".equals(preco(0)));
        assertEquals(0, servidor.requisicoes("solicitacao/corridaAtiva"));
    }

    @Test
    public void pedidoSemFotoObrigatoriaLevaAAdicionarAFoto() throws Exception {
        abrirComRota();
        // The configuration is changed after the screen opened and still applies when the ride is
        // requested. The warning's positive button opens the photo screen in the logged-in flow.
        servidor.configurar("exigir_foto_cliente", true);
        confirmarEmbarque();
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva).performClick();
        AdicionarFotoPassageiroActivity foto = proximaTela(tela, AdicionarFotoPassageiroActivity.class);
        assertTrue(foto.getIntent().getBooleanExtra("FLUXO_LOGADO", false));
    }

    @Test
    public void cupomEscolhidoReestimaComOSeuDescontoEVaiComOPedido() throws Exception {
        primeiroInicio();
        abrirComRota();
        // After the first start, the coupons row is visible and counts one coupon.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layCupons).getVisibility());
        assertEquals("1 cupom disponível", texto(tela.getWindow().getDecorView(), R.id.txtCuponsDisponiveis));
        tocar(R.id.layCupons);
        CuponsActivity cupons = proximaTela(tela, CuponsActivity.class);
        android.widget.LinearLayout lista = cupons.findViewById(R.id.llItens);
        esperar(() -> lista.getChildCount() == 1);
        assertEquals("Boas-vindas: 20% de desconto (Dinheiro, Cartão de crédito)", ((TextView) lista.getChildAt(0)).getText().toString());
        // Choosing the coupon closes its screen. Back here, a second estimate goes out with
        // cupom_desconto_id 88, and the ride later carries cupomDescontoId 88.
        lista.getChildAt(0).performClick();
        esperar(cupons::isFinishing);
        voltarDe(cupons);
        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 2);
        assertEquals("88", servidor.ultimaRequisicao("solicitacao/estimativasCategorias").parametro("cupom_desconto_id"));
        // 6.60 less the coupon's 20 %
        esperar(() -> "R$ 5.28".equals(preco(0)));
        assertEquals("Dinheiro + cupom", texto(tela.getWindow().getDecorView(), R.id.txtNomeMetodoPagamento));

        confirmarEmbarque();
        proximaTela(tela, MainPassageiroActivity.class);
        JsonObject corrida = ultimaCorrida("101");
        assertEquals("88", corrida.get("cupomDescontoId").getAsString());
        assertEquals("5.28", corrida.get("estimativa_valor").getAsString());
    }

    @Test
    public void cartaoNoAppEscolhidoNosCartoesVaiComOPedido() throws Exception {
        // a start with the saved login brings the client's data, with the card saved in the app
        salvarLogin("101", "ana@exemplo.com.br");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        proximaTela(splash, MainPassageiroActivity.class);
        // The card list may arrive after the home opens. The route screen is opened only once it
        // exists, so the payment list can offer the card in the app.
        esperar(() -> ClienteCartoesObj.getInstance(app).getCartoes() != null);
        abrirComRota();

        tocar(R.id.clMetodoPagamento);
        PagamentosCategoriasActivity pagamentos = proximaTela(tela, PagamentosCategoriasActivity.class);
        android.widget.LinearLayout tipos = pagamentos.findViewById(R.id.llItens);
        // In the payment list, index 2 is the card in the app, and tapping it opens the card list.
        assertEquals("Cartão no app", ((TextView) tipos.getChildAt(2)).getText().toString());
        tipos.getChildAt(2).performClick();
        CartaoActivity cartoes = proximaTela(pagamentos, CartaoActivity.class);
        android.widget.LinearLayout lista = cartoes.findViewById(R.id.llItens);
        assertEquals("visa \u00B7\u00B7\u00B7\u00B7 1234", ((TextView) lista.getChildAt(0)).getText().toString());
        lista.getChildAt(0).performClick();
        // The card screen's result is handed to the payments screen by hand. Payments then
        // finishes, and the chosen card becomes this screen's payment method.
        shadowOf(pagamentos).receiveResult(cartoes.getIntent(), shadowOf(cartoes).getResultCode(), shadowOf(cartoes).getResultIntent());
        assertTrue(pagamentos.isFinishing());
        voltarDe(pagamentos);
        assertEquals("visa \u00B7\u00B7\u00B7\u00B7 1234", texto(tela.getWindow().getDecorView(), R.id.txtNomeMetodoPagamento));

        confirmarEmbarque();
        proximaTela(tela, MainPassageiroActivity.class);
        JsonObject corrida = ultimaCorrida("101");
        // The ride carries payment type A and the chosen card's id.
        assertEquals("A", corrida.get("tipo_pagamento").getAsString());
        assertEquals("cc-41", corrida.get("cc_id").getAsString());
    }

    @Test
    public void semDestinoOAvisoAbreATelaDeEnderecosEODestinoEscolhidoVoltaAsEstimativas() throws Exception {
        // Turns off the reskinned address selection so the older address screen opens.
        servidor.configurar("usar_reskin_selecao_enderecos", false);
        primeiroInicio();
        // With no stops, an estimate is still asked for once and the no-destination notice shows.
        abrirCom("101", "ana@exemplo.com.br");
        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 1 && linhas().getChildCount() == 2);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.clSemDestino).getVisibility());
        tocar(R.id.clSemDestino);
        SelecaoEnderecosActivity enderecos = proximaTela(tela, SelecaoEnderecosActivity.class);
        // Picks an address with the address screen test's helper. Tapping advance then closes that
        // screen.
        SelecaoEnderecosActivityTest.escolher(enderecos, 1, "masp", "MASP");
        enderecos.findViewById(R.id.btnAvancar).performClick();
        assertTrue(enderecos.isFinishing());
        voltarDe(enderecos);

        esperar(() -> servidor.requisicoes("solicitacao/estimativasCategorias") == 2);
        // The second estimate sends the destination's latitude in latlng_paradas and prices the
        // first row at 6.60, as the saved route does. The notice is then hidden.
        assertTrue(servidor.ultimaRequisicao("solicitacao/estimativasCategorias").parametro("latlng_paradas").contains("-23.5614"));
        esperar(() -> "R$ 6.60".equals(preco(0)));
        assertEquals(View.GONE, tela.findViewById(R.id.clSemDestino).getVisibility());
    }

    @Test
    public void linhaRecicladaMedeSoASuaPosicaoNovaENaoRecebeOIconeDaAnterior() {
        // two categories: the first's icon is not on the server, the second's is already cached
        String[] icones = {servidor.url() + "icones/nenhum.png", servidor.url() + "icones/executivo.png"};
        // The cache key is the md5 of the icon URL, so saving an 8 by 8 bitmap under it makes the
        // second icon available without a download.
        BitmapDrawableCache.getInstance(app).salvarDrawable(Util.md5(icones[1]),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Themed context, so the row views the adapter inflates find their theme attributes.
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categorias = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each category gets id 1 or 2 and its own icon URL.
            CategoriaObj c = new Gson().fromJson("{\"id\": \"" + (i + 1) + "\", \"nome\": \"Categoria\", \"urlIcone\": \"" + icones[i] + "\"}", CategoriaObj.class);
            categorias.add(new EstimativaCategoriaAdapter.EstimativaCategoriaView(c, "D", v -> { }, null, ctx));
        }
        // One-slot array, so the lambda can store the total height the adapter reports.
        int[] alturaTotal = new int[1];
        EstimativaCategoriaAdapter adapter = new EstimativaCategoriaAdapter(ctx, categorias, "R$", "1", t -> alturaTotal[0] = t);
        RecyclerView lista = new RecyclerView(ctx);
        lista.setLayoutManager(new LinearLayoutManager(ctx));
        // one holder bound to the first row, then recycled for the second
        EstimativaCategoriaAdapter.CategoriaHolder linha = adapter.onCreateViewHolder(lista, 0);
        // One holder is bound to position 0 and then re-bound to position 1, as recycling does.
        adapter.onBindViewHolder(linha, 0);
        adapter.onBindViewHolder(linha, 1);

        // only position 1 has been laid out: 0 + 50 + 0
        linha.itemView.layout(0, 0, 100, 50);
        assertEquals(50, alturaTotal[0]);

        // the first category's icon download fails after the row shows the second's
        long fim = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall time so the first category's icon download has come back. The
        // icon container is still visible, so that late failure did not change the row now showing
        // the second category.
        esperar(() -> System.currentTimeMillis() > fim);
        assertEquals(View.VISIBLE, linha.itemView.findViewById(R.id.clContainerIcone).getVisibility());
    }
}
