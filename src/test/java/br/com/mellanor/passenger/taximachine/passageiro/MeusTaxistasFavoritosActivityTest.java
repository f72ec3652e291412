/*
 * Tests the favourite drivers screen reached from the settings menu, under Robolectric.
 * abrirFavoritos logs client 101 in, opens the menu and taps the favourites entry. It keeps the
 * free and busy sections in fields that the tests and helpers read, and it waits until either
 * section has a row. Helpers pull a section's driver names and the state of a row's five heart
 * images, which the tests match against each driver's rating. The tests then follow a row into the
 * details screen, the call action and the back key.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

public class MeusTaxistasFavoritosActivityTest extends AppTeste {

    /**
     * Set by abrirFavoritos; null in a test until that has run.
     */
    private ViewGroup livres;
    private ViewGroup ocupados;

    /** The menu of client 101, whose favourites are Carlos (free, 4.8), Marta (busy, 4.6) and Ana Maria (busy, no rating yet). */
    private ConfiguracaoActivity abrirMenu(boolean exibeFavoritos) throws Exception {
        ClienteSetupObj.carregar(app).setExibeFavoritos(exibeFavoritos);
        salvarLogin("101", "ana@exemplo.com.br");
        return Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
    }

    private MeusTaxistasFavoritosActivity abrirFavoritos() throws Exception {
        ConfiguracaoActivity menu = abrirMenu(true);
        menu.findViewById(R.id.txtMenuTaxistasFavoritos).performClick();
        MeusTaxistasFavoritosActivity favoritos = proximaTela(menu, MeusTaxistasFavoritosActivity.class);
        livres = favoritos.findViewById(R.id.layTaxistasDisponiveis);
        ocupados = favoritos.findViewById(R.id.layTaxistasOcupados);
        // Rows are added after the screen opens, so reading the sections earlier would find them
        // empty.
        esperar(() -> livres.getChildCount() + ocupados.getChildCount() > 0);
        return favoritos;
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * Names in on-screen order, taken from each child row's driver name view.
     */
    private static List<String> nomes(ViewGroup secao) {
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < secao.getChildCount(); i++)
            nomes.add(texto(secao.getChildAt(i), R.id.txtNomeTaxista));
        return nomes;
    }

    private static List<Integer> coracoes(View linha) {
        List<Integer> coracoes = new ArrayList<>();
        for (int id : new int[]{R.id.imgCoracao1, R.id.imgCoracao2, R.id.imgCoracao3, R.id.imgCoracao4, R.id.imgCoracao5}) {
            ImageView img = linha.findViewById(id);
            // A hidden heart counts as View.GONE and a visible one as the drawable resource it
            // came from, so the 4.8 rating reads as full, full, full, full, half.
            coracoes.add(img.getVisibility() != View.VISIBLE ? View.GONE : shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        return coracoes;
    }

    @Test
    public void menuAbreOsFavoritosLivresAParteComOsCoracoesDaMedia() throws Exception {
        MeusTaxistasFavoritosActivity favoritos = abrirFavoritos();

        assertEquals("Disponíveis", texto(favoritos.getWindow().getDecorView(), R.id.txtLabelTaxistasDisponiveis));
        assertEquals(List.of("Carlos Pereira"), nomes(livres));
        assertEquals("Ocupados", texto(favoritos.getWindow().getDecorView(), R.id.txtLabelTaxistasOcupados));
        assertEquals(List.of("Marta Alves", "Ana Maria Souza"), nomes(ocupados));
        int cheio = R.drawable.ic_favorite_full, meio = R.drawable.ic_favorite_half;
        assertEquals(List.of(cheio, cheio, cheio, cheio, meio), coracoes(livres.getChildAt(0)));
        // A rating that doesn't parse hides the hearts.
        assertEquals(List.of(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE), coracoes(ocupados.getChildAt(1)));
    }

    @Test
    public void menuSemFavoritosQuandoAConfiguracaoNaoOsExibe() throws Exception {
        // With the setting off, the menu hides the favourites entry altogether.
        assertEquals(View.GONE, abrirMenu(false).findViewById(R.id.txtMenuTaxistasFavoritos).getVisibility());
    }

    @Test
    public void taxistaLivreAbreOsDetalhesEChamarLevaOTaxistaAosEnderecos() throws Exception {
        MeusTaxistasFavoritosActivity favoritos = abrirFavoritos();
        // The first free row is the driver rated 4.8, whose details repeat that average.
        livres.getChildAt(0).performClick();
        MeusTaxistasFavoritosDetalhesActivity detalhes = proximaTela(favoritos, MeusTaxistasFavoritosDetalhesActivity.class);
        View tela = detalhes.getWindow().getDecorView();

        assertEquals("Carlos Pereira", texto(tela, R.id.layModalTitle));
        assertEquals("Carlos Pereira", texto(tela, R.id.txtNomeTaxista));
        assertEquals("Avaliação média: 4.8", texto(tela, R.id.txtAvaliacaoMedia));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imgFotoTaxista).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btnChamar).getVisibility());
        tela.findViewById(R.id.btnChamar).performClick();
        // Chamar starts the address selection screen rather than a ride; shadowOf records the
        // intent without launching it.
        Intent chamada = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(SelecaoEnderecosActivity.class.getName(), chamada.getComponent().getClassName());
        // The driver travels as the string 501 under the EXTRA_INITIAL_INTENTS key.
        assertEquals("501", chamada.getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
    }

    @Test
    public void taxistaOcupadoNaoTemChamarEOCabecalhoTemDuasPalavras() throws Exception {
        MeusTaxistasFavoritosActivity favoritos = abrirFavoritos();
        ocupados.getChildAt(1).performClick();
        MeusTaxistasFavoritosDetalhesActivity detalhes = proximaTela(favoritos, MeusTaxistasFavoritosDetalhesActivity.class);

        // The header keeps the first two words of the three-word name, and Chamar is made
        // invisible, still taking its space.
        assertEquals("Ana Maria", texto(detalhes.getWindow().getDecorView(), R.id.layModalTitle));
        assertEquals(View.INVISIBLE, detalhes.findViewById(R.id.btnChamar).getVisibility());
    }

    @Test
    public void voltarRetornaAoMenuUmaVez() throws Exception {
        MeusTaxistasFavoritosActivity favoritos = abrirFavoritos();
        // Down and up are both sent so the back key counts as a full press.
        favoritos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        favoritos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        Intent menu = shadowOf(favoritos).getNextStartedActivity();
        assertEquals(ConfiguracaoActivity.class.getName(), menu.getComponent().getClassName());
        // Masking leaves only CLEAR_TOP, so any other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The menu is reached through CLEAR_TOP only: the screen doesn't also go back on its own.
        assertNull(shadowOf(favoritos).getNextStartedActivity());
        assertFalse(favoritos.isFinishing());
    }
}
