/*
 * Runs the numbered-steps modal inside Robolectric and prints what it shows; it asserts nothing.
 * The JSON in PASSOS is parsed with Gson into a PassosModalObj, which goes to
 * PassosFullScreenModalActivity as an intent extra, and the built screen is passed to
 * Iniciar.mostrar. The same step descriptions then feed an InstrucoesAdapter, whose rows are
 * printed one by one. Last, one of the modal's two buttons is pressed and the result code and
 * extras it set are printed.
 */
package br.com.mellanor.passenger.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import br.com.mellanor.passenger.taximachine.obj.PassosModalObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.InstrucoesAdapter;

/**
 * README's example of the numbered steps, run like the start command: it opens PassosFullScreenModalActivity with
 * steps of its own and prints the screen (its PNG under target/screens/), lists the same steps with
 * InstrucoesAdapter, presses an action (-Dacao=negativa for the second button) and prints what the modal returns.
 */
public class ExemploPassos extends AppTeste {

    /**
     * Gson's fromJson on a string parses leniently, which is what lets the unquoted keys and
     * single-quoted strings through; the three steps give three adapter rows.
     */
    private static final String PASSOS = "{titulo: 'Como pagar com Pix', descricaoPrimaria: 'Siga os passos no app do seu banco.',"
            + " acaoPositivaTitulo: 'Entendi', acaoNegativaTitulo: 'Agora não', passos: [{descricao: 'Copie o código Pix'},"
            + " {descricao: 'Abra o app do banco e cole o código', subdescricao: 'O código vale por 30 minutos'}, {descricao: 'Confirme o pagamento'}]}";

    @Test
    public void exemplo() throws Exception {
        // Set before anything touches AWT, so that producing the screen's image needs no display.
        System.setProperty("java.awt.headless", "true");
        PassosModalObj dados = new Gson().fromJson(PASSOS, PassosModalObj.class);
        Intent intent = new Intent(app, PassosFullScreenModalActivity.class).putExtra(PassosFullScreenModalActivity.DADOS_ALIMENTAR_TELA, dados);
        PassosFullScreenModalActivity modal = Robolectric.buildActivity(PassosFullScreenModalActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup, so the printed screen shows the finished
        // layout.
        ShadowLooper.idleMainLooper();
        Iniciar.mostrar(1, modal);

        // Only each step's descriptions are kept, so the adapter gets plain strings and the second
        // step's subdescricao is dropped.
        String[] instrucoes = dados.getPassos().stream().map(PassosModalObj.PassosObj::getDescricao).toArray(String[]::new);
        InstrucoesAdapter adapter = new InstrucoesAdapter(modal, instrucoes);
        ListView lista = new ListView(modal);
        lista.setAdapter(adapter);
        System.out.println("== " + InstrucoesAdapter.class.getName());
        // getCount comes from the adapter, so three rows; getView with a null convertView inflates
        // a new row each time rather than reusing one.
        for (int i = 0; i < lista.getCount(); i++) {
            View linha = adapter.getView(i, null, lista);
            System.out.println("   " + ((TextView) linha.findViewById(R.id.txtItem)).getText() + "  " + ((TextView) linha.findViewById(R.id.txtDescricao)).getText());
        }

        // Only the exact value "negativa" picks the second button; an absent property or any other
        // value presses the positive one.
        modal.findViewById("negativa".equals(System.getProperty("acao")) ? R.id.btnAcaoNegativa : R.id.btnAcaoPositiva).performClick();
        Intent resultado = shadowOf(modal).getResultIntent();
        // RESULT_OK is printed by name, and any other code as its raw number.
        System.out.println("== resultado " + (shadowOf(modal).getResultCode() == android.app.Activity.RESULT_OK ? "RESULT_OK" : shadowOf(modal).getResultCode()));
        for (String chave : resultado.getExtras().keySet()) {
            System.out.println("   " + chave + " = " + resultado.getExtras().get(chave));
        }
    }
}
