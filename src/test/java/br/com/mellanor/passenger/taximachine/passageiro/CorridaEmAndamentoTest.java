/*
 * Robolectric tests of a ride in progress on the home screen, driven by the server reached through
 * servidor. A ride is set up in one of two ways: saving a pending request locally while creating
 * it on the server, or requesting it through the estimates screen. Each servidor.avancarCorrida
 * call then moves it one stage, and acompanhar advances the main looper so the home's periodic
 * updates pick up the change. The tests check the ride card stage by stage, calling the driver,
 * messages, ride details and removing a stop, and the requests that reach the server carrying the
 * ride id.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.SplashActivity;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;
import br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;

public class CorridaEmAndamentoTest extends AppTeste {

    /** Partida no centro (Sé), uma parada, destino na Paulista: o condutor livre mais próximo é Carlos Pereira. */
    private static final String CORRIDA = "{endereco_partida: 'Rua Boa Vista, 100', lat_partida: -23.5503, lng_partida: -46.6340,"
            + " paradas: [{endereco: 'Rua Augusta, 1200', lat: -23.5558, lng: -46.6577}],"
            + " endereco_desejado: 'Avenida Paulista, 1578', lat_desejado: -23.5614, lng_desejado: -46.6559}";

    /**
     * Server id of the ride created by corridaSolicitada. Tests compare request parameters such as
     * solicitacao_id against it.
     */
    private String corridaId;

    /** Uma corrida que o servidor guarda para o cliente 101, com o login salvo e o pedido salvo como a solicitação o deixa. */
    private void corridaSolicitada() throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        // The server holds the ride for client 101; the app learns of it through its own saved
        // request below.
        corridaId = servidor.novaCorrida("101", CORRIDA);
        SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(app);
        // Clears any request left over, then stores the state a new request leaves: status P with
        // the searching message, the client id and the time it was made.
        solicitacao.apagar(app);
        // Written in Gson's lenient form, with unquoted names and single quotes, which
        // Gson.fromJson accepts.
        solicitacao.setSolicitacao(new Gson().fromJson("{statusSolicitacao: {status: 'P', mensagem_clienteCorreta: 'Procurando um motorista para você'}}", SolicitarTaxiObj.SolicitarTaxiJson.class));
        solicitacao.setClienteID("101");
        solicitacao.setTimestampSolicitacao(System.currentTimeMillis());
        solicitacao.salvar(app);
        // Restarts after saving, so the home built next starts from the saved request.
        reiniciarProcesso();
    }

    private MainPassageiroActivity homeComACorridaAceita() throws Exception {
        corridaSolicitada();
        // One step moves the server's ride to accepted. The home built afterwards must show the
        // driver's name before it is returned.
        servidor.avancarCorrida("101");
        MainPassageiroActivity home = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        esperar(() -> texto(home, R.id.txtNomeCondutor).equals("Carlos Pereira"));
        return home;
    }

    /** Espera a condição deixando passar o tempo das atualizações da home. */
    private static void acompanhar(BooleanSupplier condicao) {
        // Each check first advances the main looper by INTERVALO_ATUALIZACAO_CORRIDA milliseconds,
        // so the home's timed ride updates get to run between checks.
        esperar(() -> {
            ShadowLooper.idleMainLooper(MainPassageiroActivity.INTERVALO_ATUALIZACAO_CORRIDA, TimeUnit.MILLISECONDS);
            return condicao.getAsBoolean();
        });
    }

    private String minutosAteOCondutor() {
        // Takes the server's estimate in seconds and integer-divides it into whole minutes, as the
        // home shows them: 250 s gives 4 and 59 s gives 0.
        return String.valueOf(Integer.parseInt(servidor.corridaEmAndamento("101").get("estimativa_segundos_passageiro").getAsString()) / 60);
    }

    private static String texto(android.app.Activity tela, int id) {
        // Returns empty text when the view does not exist yet, so conditions checked before the
        // layout appears fail instead of throwing.
        TextView v = tela.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** A ride requested on the estimates screen (Rua Augusta to Avenida Paulista), which then opens the home screen. */
    private MainPassageiroActivity pedirCorrida() throws Exception {
        // Saves an origin and a single stop, which is the destination, in the new-request setup.
        // Then restarts and places the user at the origin.
        salvarLogin("101", "ana@exemplo.com.br");
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(app);
        nova.setEnderecoOrigem(endereco("Rua Augusta, 1200", -23.5558, -46.6577));
        nova.getListaParadas().add(endereco("Avenida Paulista, 1578", -23.5614, -46.6559));
        nova.salvar(app);
        reiniciarProcesso();
        informarPosicao(-23.5558, -46.6577);
        EstimativasCategoriasActivity estimativas = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get();
        // Two category rows and an enabled confirm mean the estimates have arrived. The first
        // confirm shows the pickup step, whose button must be enabled before the ride is
        // requested.
        esperar(() -> ((RecyclerView) estimativas.findViewById(R.id.recyclerCategorias)).getChildCount() == 2
                && estimativas.findViewById(R.id.btnConfirmar).isEnabled());
        estimativas.findViewById(R.id.btnConfirmar).performClick();
        esperar(() -> estimativas.findViewById(R.id.btnConfirmarPartida) != null && estimativas.findViewById(R.id.btnConfirmarPartida).isEnabled());
        estimativas.findViewById(R.id.btnConfirmarPartida).performClick();
        return proximaTela(estimativas, MainPassageiroActivity.class);
    }

    private static EnderecoObj endereco(String texto, double lat, double lng) {
        EnderecoObj e = new EnderecoObj();
        e.setEndereco(texto);
        e.setLat(lat);
        e.setLng(lng);
        return e;
    }

    @Test
    public void cartaoSegueACorridaPedidaAteOFimQuandoOLogChegaAoServidor() throws Exception {
        MainPassageiroActivity home = pedirCorrida();
        esperar(() -> texto(home, R.id.txtMsgTitulo).equals("Procurando um motorista para você"));
        List<JsonObject> corridas = servidor.corridas("101");
        // The newest ride on the server must be the one the app saved as its current request.
        String corridaId = corridas.get(corridas.size() - 1).get("id").getAsString();
        assertEquals(corridaId, SolicitacaoSetupObj.carregar(app).getSolicitacaoID());

        // accepted, no ride record yet: the server's message, the clock in whole minutes
        servidor.avancarCorrida("101");
        acompanhar(() -> texto(home, R.id.txtNomeCondutor).equals("Carlos Pereira"));
        assertEquals("Motorista a caminho", texto(home, R.id.txtMsgTitulo));
        assertEquals(minutosAteOCondutor(), texto(home, R.id.txtTempo));
        assertEquals("FQA-1B23", texto(home, R.id.txtPlaca));
        assertEquals("ONIX - PRATA", texto(home, R.id.txtModeloCor));
        assertEquals("4.8", texto(home, R.id.txtAvaliacao));

        // on the way, half as far: 3 minutes or less is "arriving"
        servidor.avancarCorrida("101");
        acompanhar(() -> texto(home, R.id.txtMsgTitulo).equals("Motorista chegando"));
        assertEquals(minutosAteOCondutor(), texto(home, R.id.txtTempo));

        servidor.avancarCorrida("101");
        acompanhar(() -> texto(home, R.id.txtMsgTitulo).equals("O motorista chegou"));
        // Once the driver has arrived, the time block is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.clTempo).getVisibility());

        servidor.avancarCorrida("101");
        acompanhar(() -> texto(home, R.id.txtMsgTitulo).equals("Em viagem"));

        // The fifth step ends the ride. The app sends its log once, with the ride id and a log
        // naming DetalhesCorridaClienteService, empties the ride container, and clears the saved
        // request id to empty text.
        servidor.avancarCorrida("101");
        acompanhar(() -> servidor.requisicoes("solicitacao/logSolicitacao") == 1);
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.containerDadosCorrida)).getChildCount());
        assertEquals(corridaId, servidor.ultimaRequisicao("solicitacao/logSolicitacao").parametro("solicitacao_id"));
        assertTrue(servidor.ultimaRequisicao("solicitacao/logSolicitacao").parametro("log_corrida").contains("DetalhesCorridaClienteService"));
        assertEquals("", SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
    }

    @Test
    public void reinicioComLoginSalvoTrazACorridaAtiva() throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        // The ride exists and is accepted only on the server, with nothing saved locally. The
        // splash and home must learn of it from the server.
        servidor.novaCorrida("101", CORRIDA);
        servidor.avancarCorrida("101");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        MainPassageiroActivity home = proximaTela(splash, MainPassageiroActivity.class);
        esperar(() -> texto(home, R.id.txtNomeCondutor).equals("Carlos Pereira"));
        assertEquals("FQA-1B23", texto(home, R.id.txtPlaca));
    }

    @Test
    public void ligarPelaIntegracaoChegaAoServidor() throws Exception {
        // Calls go through the integration only when this configuration is on. A session token is
        // also opened for the client and enabled.
        servidor.configurar("ligacao_via_integracao", true);
        MainPassageiroActivity home = homeComACorridaAceita();
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.setSessionToken(servidor.abrirSessao("101"));
        cliente.setEnableSessionToken(true);

        home.findViewById(R.id.btnLigar).performClick();
        esperar(() -> servidor.requisicoes("solicitacao/ligarViaIntegracao") == 1);
        assertEquals(corridaId, servidor.ultimaRequisicao("solicitacao/ligarViaIntegracao").parametro("solicitacao_id"));
    }

    @Test
    public void ligarSemIntegracaoDiscaParaOCondutor() throws Exception {
        MainPassageiroActivity home = homeComACorridaAceita();
        home.findViewById(R.id.btnLigar).performClick();
        // Without the integration, the tap opens an ACTION_VIEW intent with a tel: Uri for the
        // driver's phone.
        Intent discador = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, discador.getAction());
        assertEquals("tel:11976543210", discador.getDataString());
    }

    @Test
    public void mensagensEDetalhesAbremEAParadaRemovidaChegaAoServidor() throws Exception {
        MainPassageiroActivity home = homeComACorridaAceita();
        home.findViewById(R.id.viewMensagensBtn).performClick();
        proximaTela(home, MensagensActivity.class);

        home.findViewById(R.id.clVerDetalhes).performClick();
        DetalhesCorridaActivity detalhes = proximaTela(home, DetalhesCorridaActivity.class);
        ViewGroup linhas = detalhes.findViewById(R.id.llEnderecos);
        // Three rows: origin, the single stop at index 1, and the destination. The line above the
        // first row and the line below the last row are invisible, so the route line starts and
        // ends at them.
        assertEquals(3, linhas.getChildCount());
        assertEquals("Rua Augusta, 1200", ((TextView) linhas.getChildAt(1).findViewById(R.id.txtEndereco)).getText().toString());
        assertEquals(View.INVISIBLE, linhas.getChildAt(0).findViewById(R.id.viewTopLine).getVisibility());
        assertEquals(View.INVISIBLE, linhas.getChildAt(2).findViewById(R.id.viewBottomLine).getVisibility());

        detalhes.findViewById(R.id.btnAlterarPercurso).performClick();
        AlterarPercursoActivity alterar = proximaTela(detalhes, AlterarPercursoActivity.class);
        ViewGroup linhasAlterar = alterar.findViewById(R.id.llEnderecos);
        // The origin row has no action icon. Removing the stop at row 1 leaves two rows, and the
        // server's route then holds two points.
        assertEquals(View.GONE, linhasAlterar.getChildAt(0).findViewById(R.id.imgAcaoLinha).getVisibility());
        linhasAlterar.getChildAt(1).findViewById(R.id.imgAcaoLinha).performClick();
        esperar(() -> linhasAlterar.getChildCount() == 2);
        assertEquals(2, servidor.corridaEmAndamento("101").getAsJsonArray("percurso").size());
    }

    private static String mensagem(ViewGroup lista, int i) {
        return ((TextView) lista.getChildAt(i).findViewById(R.id.txtMensagem)).getText().toString();
    }

    @Test
    public void mensagensDoCondutorLidasERespostaEnviada() throws Exception {
        MainPassageiroActivity home = homeComACorridaAceita();
        // Two driver messages arrive while the home polls. The button counts both as new.
        servidor.mensagemDoCondutor("101", "Estou chegando");
        servidor.mensagemDoCondutor("101", "Carro prata na esquina");
        acompanhar(() -> texto(home, R.id.txtMensagensButton).equals("Novas mensagens (2)"));

        home.findViewById(R.id.viewMensagensBtn).performClick();
        MensagensActivity mensagens = proximaTela(home, MensagensActivity.class);
        ViewGroup lista = mensagens.findViewById(R.id.llMensagens);
        // The messages list in the order they were sent, each with a non-empty date and time.
        esperar(() -> lista.getChildCount() == 2);
        assertEquals("Estou chegando", mensagem(lista, 0));
        assertEquals("Carro prata na esquina", mensagem(lista, 1));
        assertFalse(((TextView) lista.getChildAt(0).findViewById(R.id.txtDataHora)).getText().toString().isEmpty());

        ((EditText) mensagens.findViewById(R.id.edtMensagem)).setText("Estou na portaria");
        // The reply becomes row 2 and is sent to enviarMensagem with the ride id.
        mensagens.findViewById(R.id.btnEnviar).performClick();
        esperar(() -> lista.getChildCount() == 3);
        assertEquals("Estou na portaria", mensagem(lista, 2));
        assertEquals("Estou na portaria", servidor.ultimaRequisicao("solicitacao/enviarMensagem").parametro("mensagem"));
        assertEquals(corridaId, servidor.ultimaRequisicao("solicitacao/enviarMensagem").parametro("solicitacao_id"));

        mensagens.findViewById(R.id.layVoltarModalBtn).performClick();
        assertTrue(mensagens.isFinishing());
        // After the messages have been read, the home hides the messages block and shows the
        // prompt to type a message.
        acompanhar(() -> home.findViewById(R.id.txtDigiteSuaMensagem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.clComponentesMensagens).getVisibility());
    }

    @Test
    public void mensagemVaziaNaoEEnviada() throws Exception {
        MainPassageiroActivity home = homeComACorridaAceita();
        home.findViewById(R.id.viewMensagensBtn).performClick();
        MensagensActivity mensagens = proximaTela(home, MensagensActivity.class);
        // Waiting for the mark-as-read request makes sure the screen has finished opening before
        // anything is sent.
        esperar(() -> servidor.requisicoes("solicitacao/marcarMensagensLidas") == 1);

        ((EditText) mensagens.findViewById(R.id.edtMensagem)).setText("  ");
        mensagens.findViewById(R.id.btnEnviar).performClick();
        // Input made only of spaces is not sent. The half second and the looper idle give any send
        // a chance to happen before the test counts zero requests and zero rows.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, servidor.requisicoes("solicitacao/enviarMensagem"));
        assertEquals(0, ((ViewGroup) mensagens.findViewById(R.id.llMensagens)).getChildCount());
    }

    @Test
    public void corridaAindaNaoAceitaNaoLigaNemAbreDetalhes() throws Exception {
        corridaSolicitada();
        MainPassageiroActivity home = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        // Still searching for a driver: neither the call button nor the details area starts any
        // screen.
        esperar(() -> texto(home, R.id.txtMsgTitulo).equals("Procurando um motorista para você"));
        home.findViewById(R.id.btnLigar).performClick();
        home.findViewById(R.id.clVerDetalhes).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
