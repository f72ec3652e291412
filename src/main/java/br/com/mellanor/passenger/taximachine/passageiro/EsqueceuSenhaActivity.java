/*
 * Collects an e-mail and returns it to the caller; this screen sends no request. The field is
 * prefilled from LOGIN_ESQUECEU_SENHA only when that login passes Util.ehEmailValido. Sending
 * checks the trimmed text with the same test: it either shows the error text or returns the
 * e-mail.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Esqueceu a senha (ou definir nova senha, com DEFINIR_NOVA_SENHA) na forma mais simples: o e-mail,
 * preenchido com LOGIN_ESQUECEU_SENHA, volta em LOGIN_ATUALIZADO com RESULT_OK.
 */
public class EsqueceuSenhaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);

        ((TextView) findViewById(R.id.layModalTitle)).setText(getIntent().getBooleanExtra("DEFINIR_NOVA_SENHA", false)
                ? R.string.defina_uma_senha_de_acesso : R.string.esqueceu_senha_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        EditText edtEmailEsqueceuSenha = findViewById(R.id.edtEmailEsqueceuSenha);
        TextView txtErroEsqueceuSenha = findViewById(R.id.txtErroEsqueceuSenha);
        String login = getIntent().getStringExtra("LOGIN_ESQUECEU_SENHA");
        // A login that fails the e-mail check is not copied in, so the field starts empty.
        if (Util.ehEmailValido(login))
            edtEmailEsqueceuSenha.setText(login);

        findViewById(R.id.btnEnviarEsqueceuSenha).setOnClickListener(v -> {
            String email = edtEmailEsqueceuSenha.getText().toString().trim();
            if (!Util.ehEmailValido(email)) {
                // Invalid input keeps the screen open with the error shown; this code never hides
                // the error again.
                txtErroEsqueceuSenha.setVisibility(View.VISIBLE);
                return;
            }

            Intent retorno = new Intent();
            retorno.putExtra("LOGIN_ATUALIZADO", email);
            // The returned e-mail is the trimmed text, so leading and trailing spaces typed in the
            // field are dropped.
            setResult(Activity.RESULT_OK, retorno);
            finish();
        });
    }
}
