package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ObterTermoAtualObj;

/**
 * Mostra os termos de uso ou a política de privacidade enviados pelo servidor (texto ou HTML) sob o cabeçalho com
 * voltar.
 */
public class TermosUsoPrivacidadeActivity extends BaseFragmentActivity {

    private static final String TEXTO = "TEXTO";
    private static final String EXIBIR_VOLTAR = "EXIBIR_VOLTAR";
    private static final String EXIBIR_ACEITAR = "EXIBIR_ACEITAR";
    private static final String TITULO = "TITULO";

    /**
     * Abre os termos de uso do termo atual; os parâmetros são os de abrirTelaPoliticaPrivacidade.
     */
    public static void abrirTelaDeTermosOuPolitica(Activity activity, ObterTermoAtualObj.TermoAtualJson termo,
                                                   boolean exibirVoltar, boolean exibirAceitar, boolean finalizarTelaAnterior) {
        // A null term opens the screen with an empty text.
        abrirTela(activity, R.string.termos_de_uso_titulo, termo != null ? termo.getTermoUso() : null,
                exibirVoltar, exibirAceitar, finalizarTelaAnterior);
    }

    /**
     * Abre a política de privacidade do termo atual
     *
     * @param exibirVoltar          exibe o botão voltar do cabeçalho
     * @param exibirAceitar         exibe o botão aceitar, que fecha a tela com RESULT_OK
     * @param finalizarTelaAnterior fecha a tela que abriu esta
     */
    public static void abrirTelaPoliticaPrivacidade(Activity activity, ObterTermoAtualObj.TermoAtualJson termo,
                                                    boolean exibirVoltar, boolean exibirAceitar, boolean finalizarTelaAnterior) {
        abrirTela(activity, R.string.politica_privacidade_titulo, termo != null ? termo.getPoliticaPrivacidade() : null,
                exibirVoltar, exibirAceitar, finalizarTelaAnterior);
    }

    /**
     * finalizarTelaAnterior closes the caller right after starting this screen, so back does not
     * return to it.
     */
    private static void abrirTela(Activity activity, int titulo, String texto,
                                  boolean exibirVoltar, boolean exibirAceitar, boolean finalizarTelaAnterior) {
        Intent intent = new Intent(activity, TermosUsoPrivacidadeActivity.class);
        intent.putExtra(TITULO, titulo);
        intent.putExtra(TEXTO, texto);
        intent.putExtra(EXIBIR_VOLTAR, exibirVoltar);
        intent.putExtra(EXIBIR_ACEITAR, exibirAceitar);
        activity.startActivity(intent);
        if (finalizarTelaAnterior)
            activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos_uso_privacidade);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.layModalTitle)).setText(intent.getIntExtra(TITULO, R.string.politica_privacidade_titulo));
        View layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        // Back is shown unless the caller hid it. INVISIBLE keeps the header's layout in place.
        layVoltarModalBtn.setVisibility(intent.getBooleanExtra(EXIBIR_VOLTAR, true) ? View.VISIBLE : View.INVISIBLE);
        layVoltarModalBtn.setOnClickListener(v -> onBackPressed());

        String texto = intent.getStringExtra(TEXTO);
        ((TextView) findViewById(R.id.txtTermo)).setText(texto != null ? HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY) : null);

        View btnAceitarTermo = findViewById(R.id.btnAceitarTermo);
        // Accept is hidden unless asked for. When pressed it sets RESULT_OK and closes the screen.
        btnAceitarTermo.setVisibility(intent.getBooleanExtra(EXIBIR_ACEITAR, false) ? View.VISIBLE : View.GONE);
        btnAceitarTermo.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
