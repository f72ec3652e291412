/*
 * Follows the passenger's ratings flow through real screens. It logs in, opens the settings menu,
 * taps the ratings entry and follows to the rating list, then taps a row to reach its detail
 * screen. Rows and detail texts fill in after each screen opens, so every check first waits on the
 * views it reads. The last check reads the marker on the most recent ShadowGoogleMap.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import stubs.shadows.ShadowGoogleMap;

public class MinhasAvaliacoesActivityTest extends AppTeste {

    /**
     * Reads the text of the view with this id under the given root; the cast throws if that id is
     * not a TextView.
     */
    private static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void menuAbreAsAvaliacoesEUmaAbreSeuDetalhe() throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        ConfiguracaoActivity menu = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        menu.findViewById(R.id.txtMenuMinhasAvaliacoes).performClick();
        MinhasAvaliacoesActivity avaliacoes = proximaTela(menu, MinhasAvaliacoesActivity.class);
        ViewGroup linhas = avaliacoes.findViewById(R.id.llAvaliacoes);
        // The list is empty when the screen opens, so rows are counted only once at least one has
        // appeared.
        esperar(() -> linhas.getChildCount() > 0);

        assertEquals(2, linhas.getChildCount());
        assertTrue(((TextView) linhas.getChildAt(1)).getText().toString().startsWith("João Santos"));
        // Row 0 is the one opened, while row 1 was only checked by name; the detail values below
        // belong to row 0.
        linhas.getChildAt(0).performClick();
        MinhasAvaliacoesDetalheActivity detalhe = proximaTela(avaliacoes, MinhasAvaliacoesDetalheActivity.class);
        View tela = detalhe.getWindow().getDecorView();
        // The name field is used as the signal that the detail has loaded, because every text
        // below is filled at the same time.
        esperar(() -> texto(tela, R.id.txtNomeTaxista).length() > 0);

        assertEquals("Carlos Pereira", texto(tela, R.id.txtNomeTaxista));
        assertEquals("Avaliação média: 4.8", texto(tela, R.id.txtAvaliacaoMedia));
        assertEquals("Sua nota: 5 de 5", texto(tela, R.id.txtNota));
        assertEquals("Ótima corrida", texto(tela, R.id.txtMensagem));
        assertEquals("14 min", texto(tela, R.id.txtTempo));
        assertTrue(texto(tela, R.id.txtSaida).endsWith("Rua Augusta, 1200"));
        assertEquals("9001", texto(tela, R.id.txtNumOS));
        // The map is read through the ShadowGoogleMap of the last map created, and its markers may
        // come after the texts.
        esperar(() -> !ShadowGoogleMap.getUltimo().getMarcadores().isEmpty());
        assertEquals(new LatLng(-23.5558, -46.6577), ShadowGoogleMap.getUltimo().getMarcadores().get(0).getPosition());
    }
}
