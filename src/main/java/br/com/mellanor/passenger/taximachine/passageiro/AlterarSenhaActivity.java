package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.AlterarSenhaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.AlterarSenhaService;

/**
 * Alterar senha, aberta por Meus dados: senha atual, nova senha e a confirmação. Uma confirmação
 * diferente é recusada na tela, sem pedido; o servidor confere a senha atual (a recusa aparece no
 * aviso do serviço). Aceita, a nova senha fica no ClienteSetupObj, com que o app entra de novo.
 */
public class AlterarSenhaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_senha);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.conta_alterar_senha);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        EditText edtSenhaAtual = findViewById(R.id.edtSenhaAtual);
        EditText edtNovaSenha = findViewById(R.id.edtNovaSenha);
        EditText edtConfirmarSenha = findViewById(R.id.edtConfirmarSenha);
        TextView txtErroSenha = findViewById(R.id.txtErroSenha);

        findViewById(R.id.btnSalvar).setOnClickListener(v -> {
            // Passwords are not trimmed, unlike the other fields, so leading and trailing spaces
            // count.
            String novaSenha = edtNovaSenha.getText().toString();
            // The comparison is exact and case-sensitive. Two empty fields match and go to the
            // server.
            if (!novaSenha.equals(edtConfirmarSenha.getText().toString())) {
                txtErroSenha.setVisibility(View.VISIBLE);
                return;
            }
            // Hidden again on a matching attempt, so an earlier mismatch message does not linger.
            txtErroSenha.setVisibility(View.GONE);

            AlterarSenhaObj obj = new AlterarSenhaObj();
            obj.setSenhaAtual(edtSenhaAtual.getText().toString());
            obj.setNovaSenha(novaSenha);
            new AlterarSenhaService(this, (msg, resposta) -> {
                if (resposta != null && ((AlterarSenhaObj) resposta).isSuccess()) {
                    // Loaded fresh at success time, and only the password is changed before
                    // saving.
                    ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
                    cliObj.setSenha(novaSenha);
                    cliObj.salvar(this);
                    finish();
                }
            }).enviar(obj);
        });
    }
}
