package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.LoginActivity;
import br.com.mellanor.passenger.taximachine.SplashActivity;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.EnderecoInputAdapter;

public class SelecaoEnderecosActivityTest extends AppTeste {

    private static final String ESTIMATIVAS = "br.com.mellanor.passenger.taximachine.passageiro.EstimativasCategoriasActivity";

    private static SplashActivity abrirSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return splash;
    }

    /**
     * The company's configuration from a first start, then logged in at Praça da Sé: splash, home screen, then "Para
     * onde?" (or a tap on the own position).
     */
    private SelecaoEnderecosActivity abrirEnderecos(int entrada) throws Exception {
        proximaTela(abrirSplash(), LoginActivity.class);
        salvarLogin("101", "ana@exemplo.com.br");
        informarPosicao(-23.55052, -46.633308);
        MainPassageiroActivity home = proximaTela(abrirSplash(), MainPassageiroActivity.class);
        home.findViewById(entrada).performClick();
        SelecaoEnderecosActivity tela = proximaTela(home, SelecaoEnderecosActivity.class);
        esperar(() -> "Praça da Sé, 1".equals(texto(tela, 0)));
        return tela;
    }

    private static EditText campo(SelecaoEnderecosActivity tela, int linha) {
        RecyclerView lista = tela.findViewById(R.id.recyclerEnderecos);
        return ((EnderecoInputAdapter.EnderecoHolder) lista.findViewHolderForAdapterPosition(linha)).getEditText();
    }

    private static String texto(SelecaoEnderecosActivity tela, int linha) {
        RecyclerView lista = tela.findViewById(R.id.recyclerEnderecos);
        RecyclerView.ViewHolder holder = lista.findViewHolderForAdapterPosition(linha);
        return holder == null ? null : ((EnderecoInputAdapter.EnderecoHolder) holder).getEditText().getText().toString();
    }

    /** Types into a row, a letter at a time, and lets the debounce and the reply pass. */
    private static void digitar(SelecaoEnderecosActivity tela, int linha, String texto) {
        EditText edt = campo(tela, linha);
        edt.requestFocus();
        for (char letra : texto.toCharArray()) {
            edt.append(String.valueOf(letra));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The suggestion row (initial or autocomplete list) whose first line is this text. */
    private static View sugestao(SelecaoEnderecosActivity tela, int lista, String primeiraLinha) {
        RecyclerView recycler = tela.findViewById(lista);
        esperar(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++)
                if (primeiraLinha.equals(((TextView) recycler.getChildAt(i).findViewById(R.id.txtPrimeiraLinha)).getText().toString()))
                    return true;
            return false;
        });
        for (int i = 0; ; i++)
            if (primeiraLinha.equals(((TextView) recycler.getChildAt(i).findViewById(R.id.txtPrimeiraLinha)).getText().toString()))
                return recycler.getChildAt(i);
    }

    @Test
    public void destinoBuscadoEAvancarSalvamARotaEAbremAsEstimativas() throws Exception {
        SelecaoEnderecosActivity tela = abrirEnderecos(R.id.txtParaOnde);
        digitar(tela, 1, "masp");
        sugestao(tela, R.id.recyclerAutocomplete, "MASP").performClick();
        esperar(() -> "MASP".equals(texto(tela, 1)));

        tela.findViewById(R.id.btnAvancar).performClick();
        Intent estimativas = shadowOf(tela).getNextStartedActivity();
        assertEquals(ESTIMATIVAS, estimativas.getComponent().getClassName());
        reiniciarProcesso();
        NovaSolicitacaoSetupObj salvo = NovaSolicitacaoSetupObj.carregar(app);
        assertEquals("Praça da Sé, 1", salvo.getEnderecoOrigem().getEndereco());
        assertEquals("Avenida Paulista, 1578", salvo.getEnderecoDestino().getEndereco());
        assertEquals("MASP", salvo.getEnderecoDestino().getApelido());
    }

}
