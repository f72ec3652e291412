/*
 * Checks two screens that show numbered steps: PassosFullScreenModalActivity, fed a PassosModalObj
 * built from JSON through an intent extra, which shows the title and the steps and returns which
 * action was pressed in its result intent; and InstrucoesAdapter, which numbers each instruction
 * row.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.mellanor.passenger.taximachine.obj.PassosModalObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.InstrucoesAdapter;

public class PassosFullScreenModalActivityTest extends AppTeste {

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraTituloEPassosNumeradosEDevolveAAcao() {
        // Gson reads this lenient JSON with unquoted names and single quotes; the second step
        // alone has a sub-description.
        PassosModalObj dados = new Gson().fromJson("{titulo: 'Como pagar com Pix', acaoPositivaTitulo: 'Entendi', acaoNegativaTitulo: 'Agora não',"
                + " passos: [{descricao: 'Copie o código'}, {descricao: 'Pague no banco', subdescricao: 'Vale por 30 minutos'}]}", PassosModalObj.class);
        Intent intent = new Intent(app, PassosFullScreenModalActivity.class).putExtra(PassosFullScreenModalActivity.DADOS_ALIMENTAR_TELA, dados);
        PassosFullScreenModalActivity modal = Robolectric.buildActivity(PassosFullScreenModalActivity.class, intent).setup().get();

        assertEquals("Como pagar com Pix", texto(modal.findViewById(android.R.id.content), R.id.layModalTitle));
        LinearLayout passos = modal.findViewById(R.id.layContentPassos);
        // Two steps fill three children because a spacer sits between them, so the second step is
        // child 2.
        assertEquals(3, passos.getChildCount()); // two steps with a spacer between them
        assertEquals("2", texto(passos.getChildAt(2), R.id.txtNumeroDoPasso));
        assertEquals("Vale por 30 minutos", texto(passos.getChildAt(2), R.id.txtSubdescricaoDoPasso));
        // The first step has no sub-description, so its sub-description row is hidden.
        assertEquals(View.GONE, passos.getChildAt(0).findViewById(R.id.laySubdescricaoDoPasso).getVisibility());

        // Pressing the negative action sets only its flag in the result; the positive flag is
        // absent.
        modal.findViewById(R.id.btnAcaoNegativa).performClick();
        Intent resultado = shadowOf(modal).getResultIntent();
        assertTrue(resultado.getBooleanExtra(PassosFullScreenModalActivity.PRESSIONOU_ACAO_NEGATIVA, false));
        assertFalse(resultado.hasExtra(PassosFullScreenModalActivity.PRESSIONOU_ACAO_POSITIVA));
    }

    @Test
    public void instrucoesNumeradasAPartirDeUm() {
        InstrucoesAdapter adapter = new InstrucoesAdapter(app, new String[]{"Copie o código", "Pague no banco"});
        // Position 1 shows as number 2: rows are numbered from one.
        View linha = adapter.getView(1, null, new ListView(app));
        assertEquals("2", texto(linha, R.id.txtItem));
        assertEquals("Pague no banco", texto(linha, R.id.txtDescricao));
    }
}
