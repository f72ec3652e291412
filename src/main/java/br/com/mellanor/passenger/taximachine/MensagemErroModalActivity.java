package br.com.mellanor.passenger.taximachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Modal de erro em tela cheia: mostra o título, o cabeçalho e a mensagem recebidos; o botão fecha.
 */
public class MensagemErroModalActivity extends BaseFragmentActivity {

    /**
     * Extra keys, shared by irParaTela and onCreate; both must use the same constants.
     */
    private static final String TITULO = "TITULO";
    private static final String MENSAGEM = "MENSAGEM";
    private static final String CABECALHO = "CABECALHO";
    private static final String EXIBIR_VOLTAR = "EXIBIR_VOLTAR";

    /**
     * Abre o modal com os textos (ids de string) informados
     *
     * @param exibirVoltar exibe o botão voltar do cabeçalho
     * @param animar       abre com a transição de fade
     */
    public static void irParaTela(Activity activity, int titulo, int cabecalho, int mensagem, boolean exibirVoltar, boolean animar) {
        Intent intent = new Intent(activity, MensagemErroModalActivity.class);
        intent.putExtra(TITULO, titulo);
        intent.putExtra(CABECALHO, cabecalho);
        intent.putExtra(MENSAGEM, mensagem);
        intent.putExtra(EXIBIR_VOLTAR, exibirVoltar);
        activity.startActivity(intent);
        // Called right after startActivity so the fade replaces the default transition of this
        // launch.
        if (animar)
            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem_erro_modal);

        // Each text is a string resource id. A missing extra reads as 0, which setText cannot
        // resolve, so callers must pass all three.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.layModalTitle)).setText(intent.getIntExtra(TITULO, 0));
        ((TextView) findViewById(R.id.txtCabecalhoErro)).setText(intent.getIntExtra(CABECALHO, 0));
        ((TextView) findViewById(R.id.txtMensagemErro)).setText(intent.getIntExtra(MENSAGEM, 0));

        View layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        // Absent extra means visible; INVISIBLE keeps the header's layout unchanged.
        layVoltarModalBtn.setVisibility(intent.getBooleanExtra(EXIBIR_VOLTAR, true) ? View.VISIBLE : View.INVISIBLE);
        layVoltarModalBtn.setOnClickListener(v -> onBackPressed());

        // The back button goes through onBackPressed, but this button only calls finish.
        findViewById(R.id.btnMensagemErro).setOnClickListener(v -> finish());
    }
}
