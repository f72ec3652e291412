/*
 * Tests the address picker the passenger reaches from the home screen. It covers searching a
 * destination, adding, dragging and removing a stop, skipping the destination, discarding edits,
 * favorites, picking on a map, replacing the origin, and a failed search. abrirEnderecos goes
 * through the splash twice, first to the login and then to the home screen, and returns once the
 * origin row reads "Praça da Sé, 1". Rows are read and typed through the holders of
 * recyclerEnderecos. Saved routes are checked by loading NovaSolicitacaoSetupObj, often after
 * reiniciarProcesso.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.LoginActivity;
import br.com.mellanor.passenger.taximachine.SplashActivity;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.EnderecoInputAdapter;
import stubs.shadows.ShadowGoogleMap;

public class SelecaoEnderecosActivityTest extends AppTeste {

    /**
     * The expected class name of the estimates screen, compared with the component of the intent
     * that was started.
     */
    private static final String ESTIMATIVAS = EstimativasCategoriasActivity.class.getName();

    private static SplashActivity abrirSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is advanced by 3 seconds, so work the splash posts with a delay can run
        // before the next screen is looked for.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return splash;
    }

    /**
     * The company's configuration from a first start, then logged in at Praça da Sé: splash, home screen, then "Para
     * onde?" (or a tap on the own position), once the origin is filled.
     */
    private SelecaoEnderecosActivity abrirEnderecos(int entrada) throws Exception {
        // With no login stored, the first splash leads to the login screen.
        proximaTela(abrirSplash(), LoginActivity.class);
        salvarLogin("101", "ana@exemplo.com.br");
        informarPosicao(-23.55052, -46.633308);
        // After the login and position are stored, a second splash leads to the home screen
        // instead.
        MainPassageiroActivity home = proximaTela(abrirSplash(), MainPassageiroActivity.class);
        home.findViewById(entrada).performClick();
        SelecaoEnderecosActivity tela = proximaTela(home, SelecaoEnderecosActivity.class);
        // The first row is the origin, filled from the stored position; the test goes on only when
        // it has its address.
        esperar(() -> "Praça da Sé, 1".equals(texto(tela, 0)));
        return tela;
    }

    private static EditText campo(SelecaoEnderecosActivity tela, int linha) {
        RecyclerView lista = tela.findViewById(R.id.recyclerEnderecos);
        // The cast expects the address holder; a row that is not bound has no holder, and the call
        // throws.
        return ((EnderecoInputAdapter.EnderecoHolder) lista.findViewHolderForAdapterPosition(linha)).getEditText();
    }

    private static String texto(SelecaoEnderecosActivity tela, int linha) {
        RecyclerView lista = tela.findViewById(R.id.recyclerEnderecos);
        RecyclerView.ViewHolder holder = lista.findViewHolderForAdapterPosition(linha);
        // Returns null for a row that is not bound, which lets the tests check that a row is gone.
        return holder == null ? null : ((EnderecoInputAdapter.EnderecoHolder) holder).getEditText().getText().toString();
    }

    /** Types into a row, a letter at a time, and lets the debounce and the reply pass. */
    private static void digitar(SelecaoEnderecosActivity tela, int linha, String texto) {
        EditText edt = campo(tela, linha);
        edt.requestFocus();
        for (char letra : texto.toCharArray()) {
            // Letters go in one at a time, with 100 ms of looper time after each, so the field
            // sees separate edits.
            edt.append(String.valueOf(letra));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One more second of looper time lets the delayed search run and its reply be shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The suggestion row (initial or autocomplete list) whose first line is this text. */
    private static View sugestao(SelecaoEnderecosActivity tela, int lista, String primeiraLinha) {
        RecyclerView recycler = tela.findViewById(lista);
        // The lambda cannot assign a local variable, so the match is kept in a one-element array.
        View[] achada = new View[1];
        esperar(() -> {
            // Only bound children are scanned, so the suggestion must be on screen. When several
            // rows share the text, the last one wins.
            for (int i = 0; i < recycler.getChildCount(); i++)
                if (primeiraLinha.equals(((TextView) recycler.getChildAt(i).findViewById(R.id.txtPrimeiraLinha)).getText().toString()))
                    achada[0] = recycler.getChildAt(i);
            return achada[0] != null;
        });
        return achada[0];
    }

    /** Types into a row and picks the search suggestion with this first line; the row then shows it. */
    static void escolher(SelecaoEnderecosActivity tela, int linha, String busca, String sugestao) {
        digitar(tela, linha, busca);
        sugestao(tela, R.id.recyclerAutocomplete, sugestao).performClick();
        esperar(() -> sugestao.equals(texto(tela, linha)));
    }

    private static View linha(SelecaoEnderecosActivity tela, int linha) {
        // The row's view of the given position; this throws if that row is not bound.
        return ((RecyclerView) tela.findViewById(R.id.recyclerEnderecos)).findViewHolderForAdapterPosition(linha).itemView;
    }

    @Test
    public void destinoBuscadoEAvancarSalvamARotaEAbremAsEstimativas() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        // Row 1 is the destination; typing "masp" and picking "MASP" saves that name as the
        // destination's nickname.
        escolher(tela, 1, "masp", "MASP");

        tela.findViewById(R.id.btnAvancar).performClick();
        Intent estimativas = shadowOf(tela).getNextStartedActivity();
        assertEquals(ESTIMATIVAS, estimativas.getComponent().getClassName());
        // The route is loaded after reiniciarProcesso, so the check reads what was saved, not what
        // is held in memory.
        reiniciarProcesso();
        NovaSolicitacaoSetupObj salvo = NovaSolicitacaoSetupObj.carregar(app);
        assertEquals("Praça da Sé, 1", salvo.getEnderecoOrigem().getEndereco());
        assertEquals("Avenida Paulista, 1578", salvo.getEnderecoDestino().getEndereco());
        assertEquals("MASP", salvo.getEnderecoDestino().getApelido());
    }

    @Test
    public void paradaAcrescentadaArrastadaERemovidaMudamAOrdemEOsTiposDaRota() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        escolher(tela, 1, "masp", "MASP");
        // The button on the destination row adds a new empty row, at index 2, for the next
        // address.
        linha(tela, 1).findViewById(R.id.btnAcao).performClick();
        esperar(() -> "".equals(texto(tela, 2)));
        escolher(tela, 2, "estacao", "Estação da Luz");

        // the passenger drags the destination up by its handle, over the stop
        RecyclerView lista = tela.findViewById(R.id.recyclerEnderecos);
        View alca = linha(tela, 2).findViewById(R.id.imgArraste);
        int[] l = new int[2], a = new int[2];
        lista.getLocationOnScreen(l);
        alca.getLocationOnScreen(a);
        // The touch point is the centre of the handle in the list's own coordinates: the handle's
        // screen position, minus the list's screen position, plus half its size.
        float x = a[0] - l[0] + alca.getWidth() / 2f, y = a[1] - l[1] + alca.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        float altura = linha(tela, 1).getHeight();
        // There are 13 moves of a tenth of a row each, 20 ms apart, so the finger ends 1.3 rows
        // higher, past the row above.
        for (int i = 1; i <= 13; i++) {
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - i * altura / 10, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 1.3f * altura, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        NovaSolicitacaoSetupObj rota = NovaSolicitacaoSetupObj.carregar(app);
        // After the swap, "Estação da Luz" is first with type 2 and "MASP" last with type 3.
        assertEquals("Estação da Luz", rota.getListaParadas().get(0).getApelido());
        assertEquals(2, rota.getListaParadas().get(0).getTipoEndereco());
        assertEquals("MASP", rota.getListaParadas().get(1).getApelido());
        assertEquals(3, rota.getListaParadas().get(1).getTipoEndereco());

        // the stop's button removes it; the route goes on with the destination only
        linha(tela, 1).findViewById(R.id.btnAcao).performClick();
        esperar(() -> "MASP".equals(texto(tela, 1)) && texto(tela, 2) == null);
        tela.findViewById(R.id.btnAvancar).performClick();
        assertEquals(ESTIMATIVAS, shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        reiniciarProcesso();
        assertEquals(1, NovaSolicitacaoSetupObj.carregar(app).getListaParadas().size());
        assertEquals("MASP", NovaSolicitacaoSetupObj.carregar(app).getEnderecoDestino().getApelido());
    }

    @Test
    public void naoInformarDestinoSegueSemDestino() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        // A short query is typed before the initial-options list is searched.
        digitar(tela, 1, "ru");
        sugestao(tela, R.id.recyclerOpcoesIniciais, tela.getString(R.string.naoInformarDestino)).performClick();
        assertEquals(ESTIMATIVAS, shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        reiniciarProcesso();
        // Skipping the destination still saves one, marked as not informed, instead of leaving it
        // null.
        assertTrue(NovaSolicitacaoSetupObj.carregar(app).getEnderecoDestino().isNaoInformado());
    }

    @Test
    public void voltarDescartaAsEdicoes() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        escolher(tela, 1, "masp", "MASP");
        tela.findViewById(R.id.layVoltarModalBtn).performClick();
        assertTrue(tela.isFinishing());
        // Closing the screen keeps the picked destination out of the saved route.
        assertNull(NovaSolicitacaoSetupObj.carregar(app).getEnderecoDestino());
    }

    @Test
    public void estrelaSalvaOFavoritoQueMeusFavoritosListaEALixeiraExclui() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        // The favorites reply must have arrived before the star is tapped.
        esperar(() -> ListaEnderecosObj.getStaticResponse(app) != null);
        // A history entry for this address makes it appear among the initial options with a star.
        ClienteHistoricoObj.getInstance(app).addHistoricoDesejado(app, -23.5636, -46.6702, "Rua Oscar Freire, 900", "Jardim Paulista", "São Paulo", "SP", null);
        digitar(tela, 1, "ru");
        sugestao(tela, R.id.recyclerOpcoesIniciais, "Rua Oscar Freire, 900").findViewById(R.id.imgIconeFinal).performClick();
        // Tapping the star saves the address on servidor, taking client 101 from 2 stored
        // addresses to 3.
        esperar(() -> servidor.enderecos("101").size() == 3);
        esperar(() -> shadowOf(((ImageView) sugestao(tela, R.id.recyclerOpcoesIniciais, "Rua Oscar Freire, 900")
                .findViewById(R.id.imgIconeFinal)).getDrawable()).getCreatedFromResId() == R.drawable.ic_favoritado);

        sugestao(tela, R.id.recyclerOpcoesIniciais, tela.getString(R.string.meusFavoritos)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // In the favorites list, the first line holds the full address with district, city and
        // state, and its end icon deletes.
        sugestao(tela, R.id.recyclerFavoritos, "Rua Oscar Freire, 900 - Jardim Paulista, São Paulo - SP").findViewById(R.id.imgIconeFinal).performClick();
        // Deletion happens only after the confirm dialog's positive button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva).performClick();
        esperar(() -> servidor.enderecos("101").size() == 2);
        RecyclerView favoritos = tela.findViewById(R.id.recyclerFavoritos);
        esperar(() -> favoritos.getChildCount() == 2);
    }

    @Test
    public void meusFavoritosSeguemListadosQuandoAVistaDoFragmentERecriada() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        esperar(() -> ListaEnderecosObj.getStaticResponse(app) != null);
        digitar(tela, 1, "ru");
        sugestao(tela, R.id.recyclerOpcoesIniciais, tela.getString(R.string.meusFavoritos)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView antes = tela.findViewById(R.id.recyclerFavoritos);
        esperar(() -> antes.getChildCount() == 2);

        // the fragment instance survives while its view is destroyed and made again
        Fragment fragment = tela.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFavoritos);
        // Detaching and attaching the fragment destroys its view and builds it again while the
        // instance stays.
        tela.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        tela.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The list is looked up again, because the old RecyclerView belongs to the destroyed view.
        RecyclerView depois = tela.findViewById(R.id.recyclerFavoritos);
        esperar(() -> depois.getChildCount() == 2);
    }

    @Test
    public void mapaDevolveOEnderecoSobOPino() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        digitar(tela, 1, "ru");
        sugestao(tela, R.id.recyclerOpcoesIniciais, tela.getString(R.string.escolher_no_mapa)).performClick();
        // The map is opened for a result, and that intent is used here to build the map screen by
        // hand.
        Intent pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        LocalizacaoAtualActivity mapa = Robolectric.buildActivity(LocalizacaoAtualActivity.class, pedido).setup().get();
        TextView endereco = mapa.findViewById(R.id.txtEnderecoPino);
        esperar(() -> "Praça da Sé, 1".equals(endereco.getText().toString()));
        // Dragging the map moves the pin, and the address under it is looked up again.
        ShadowGoogleMap.getUltimo().arrastarPara(new LatLng(-23.5612, -46.6558));
        esperar(() -> "Avenida Paulista, 1578".equals(endereco.getText().toString()));
        mapa.findViewById(R.id.btnConfirmarLocal).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
        // The result is delivered with no data intent, and the row and the saved destination are
        // still expected to show the map's choice.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, null);
        esperar(() -> "Avenida Paulista, 1578".equals(texto(tela, 1)));
        assertEquals(new LatLng(-23.5612, -46.6558), NovaSolicitacaoSetupObj.carregar(app).getEnderecoDestino().getLatLng());
    }

    @Test
    public void escolherALocalizacaoAtualVoltaAHomeComAOrigem() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtPosicaoPassageiro);
        // Opening from the passenger's own position shows only the origin row.
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.recyclerEnderecos)).getAdapter().getItemCount());
        // The origin is cleared first, so the typed search replaces it.
        campo(tela, 0).setText("");
        escolher(tela, 0, "masp", "MASP");
        tela.findViewById(R.id.btnAvancar).performClick();

        // Choosing the origin this way goes back to the home screen, not to the estimates, and
        // closes the picker.
        proximaTela(tela, MainPassageiroActivity.class);
        assertEquals("MASP", NovaSolicitacaoSetupObj.carregar(app).getEnderecoOrigem().getApelido());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void sugestoesQueFalhamMostramOErro() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        // servidor is told to fail the autocomplete endpoint, with a count of 1.
        servidor.falhar("maps/place/autocomplete/json", 1);
        digitar(tela, 1, "masp");
        TextView erro = tela.findViewById(R.id.txtErro);
        esperar(() -> erro.getVisibility() == View.VISIBLE);
        assertTrue(erro.getText().toString().startsWith(tela.getString(R.string.naoFoiPossivelObterEnderecos)));
        // On failure the progress indicator is hidden again, not left spinning beside the error.
        assertEquals(View.GONE, tela.findViewById(R.id.clProgressBar).getVisibility());
    }
}
