/*
 * Tests the app-review invitation that the home screen opens when the server's client data asks
 * for it. abrirConvite saves a login, marks client 101 on the server, builds
 * MainPassageiroActivity and waits for it to start InAppReviewModalActivity; escolher presses a
 * button and relays the result to the home screen. The home screen then sends the choice to
 * registrarAcaoAppReview. The second test shows that a choice whose request fails is kept as a
 * pending action in ClienteSetupObj and sent the next time the home screen starts.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import br.com.mellanor.passenger.taximachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.MainPassageiroActivity;

public class InAppReviewModalActivityTest extends AppTeste {

    /**
     * Path of the choice request, used to make it fail and to count it.
     */
    private static final String CAMINHO = "passageiro/registrarAcaoAppReview";

    /**
     * Kept so that escolher can hand the invitation's result back to the screen that opened it.
     */
    private MainPassageiroActivity home;

    /** Ana logged in, the stand-in's client data asking for the invitation: the home screen opens it. */
    private InAppReviewModalActivity abrirConvite() throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        // Must come before the home screen is built, since building it is what opens the
        // invitation.
        servidor.pedirAvaliacaoApp("101");
        home = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        return proximaTela(home, InAppReviewModalActivity.class);
    }

    /** Presses a button of the invitation and hands its result back to the home screen, as Android does. */
    private void escolher(InAppReviewModalActivity convite, int botao) {
        convite.findViewById(botao).performClick();
        assertTrue(convite.isFinishing());
        shadowOf(home).receiveResult(convite.getIntent(), shadowOf(convite).getResultCode(), shadowOf(convite).getResultIntent());
    }

    @Test
    public void avaliarAbreALojaEAEscolhaChegaAoServidor() throws Exception {
        InAppReviewModalActivity convite = abrirConvite();
        assertEquals(convite.getString(R.string.avaliacao), ((TextView) convite.findViewById(R.id.layModalTitle)).getText().toString());
        escolher(convite, R.id.btnReviewModalColorido);

        // The colored button sends the home screen to the store page of this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // The choice reaches the server asynchronously, so the test waits for it to be recorded.
        esperar(() -> !servidor.acoesAvaliacaoApp("101").isEmpty());
        assertEquals(List.of("avaliar"), servidor.acoesAvaliacaoApp("101"));
    }

    @Test
    public void escolhaQueNaoChegaFicaPendenteEVaiNoProximoInicio() throws Exception {
        // Set before the choice, so the one request it sends fails.
        servidor.falhar(CAMINHO, 1);
        escolher(abrirConvite(), R.id.btnReviewModalTransparente);
        esperar(() -> servidor.requisicoes(CAMINHO) == 1);
        // After the failed request the choice stays saved as pending.
        assertEquals(InAppAcaoPendenteEnum.PERGUNTAR_DEPOIS, ClienteSetupObj.carregar(app).getInAppAcaoPendente(app));

        // A new process: memory is cleared but the pending choice stays saved, so the next home
        // screen resends it and resets it to NONE.
        reiniciarProcesso();
        Robolectric.buildActivity(MainPassageiroActivity.class).setup();
        esperar(() -> ClienteSetupObj.carregar(app).getInAppAcaoPendente(app) == InAppAcaoPendenteEnum.NONE);
        assertEquals(List.of("perguntar_depois"), servidor.acoesAvaliacaoApp("101"));
    }
}
