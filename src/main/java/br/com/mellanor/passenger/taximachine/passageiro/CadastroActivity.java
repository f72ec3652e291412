package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Cadastro na forma mais simples: mostra o nome e o login recebidos da LoginActivity e concluir
 * devolve RESULT_OK, que leva de volta à etapa de login.
 */
public class CadastroActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cadastro_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        /* --- Dados recebidos para preencher o cadastro --- */
        Intent intent = getIntent();
        StringBuilder dados = new StringBuilder();
        for (String extra : new String[]{"INTENT_AUTO_PREENCHER_NOME", "INTENT_AUTO_PREENCHER_EMAIL", "INTENT_AUTO_PREENCHER_TELEFONE"}) {
            String valor = intent.getStringExtra(extra);
            if (!Util.ehVazio(valor))
                dados.append(dados.length() > 0 ? "\n" : "").append(valor);
        }
        ((TextView) findViewById(R.id.txtLoginCadastro)).setText(dados);

        findViewById(R.id.btnConcluirCadastro).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
