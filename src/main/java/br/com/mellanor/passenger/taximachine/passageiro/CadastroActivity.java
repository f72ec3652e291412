package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.TratarPassageiroObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.TratarPassageiroService;

/**
 * Cadastro do passageiro: nome, e-mail, telefone e senha (preenchidos com o que a LoginActivity recebeu), o CPF
 * quando a cidade o exige. O cadastro vai com a cidade escolhida e o token do login externo, se houver; criado o
 * cliente, devolve RESULT_OK, que leva de volta à etapa de login.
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
        EditText edtNome = findViewById(R.id.edtNomeCadastro);
        EditText edtEmail = findViewById(R.id.edtEmailCadastro);
        EditText edtTelefone = findViewById(R.id.edtTelefoneCadastro);
        EditText edtSenha = findViewById(R.id.edtSenhaCadastro);
        EditText edtCpf = findViewById(R.id.edtCpfCadastro);
        // A missing extra gives null, which leaves the field empty.
        edtNome.setText(intent.getStringExtra("INTENT_AUTO_PREENCHER_NOME"));
        edtEmail.setText(intent.getStringExtra("INTENT_AUTO_PREENCHER_EMAIL"));
        edtTelefone.setText(intent.getStringExtra("INTENT_AUTO_PREENCHER_TELEFONE"));

        ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
        // Read once. The CPF field's visibility and whether a CPF is sent both use this same value
        // for the life of the screen.
        boolean exigirCpf = cliObj.getExigirCpfPassageiro();
        edtCpf.setVisibility(exigirCpf ? View.VISIBLE : View.GONE);

        findViewById(R.id.btnConcluirCadastro).setOnClickListener(v -> {
            TratarPassageiroObj obj = new TratarPassageiroObj();
            obj.setNome(edtNome.getText().toString().trim());
            obj.setEmail(edtEmail.getText().toString().trim());
            obj.setTelefone(edtTelefone.getText().toString().trim());
            // The password is sent untrimmed, unlike the other fields.
            obj.setSenha(edtSenha.getText().toString());
            // When the CPF is not required it is left unset, even if the hidden field holds text.
            if (exigirCpf)
                obj.setCpf(edtCpf.getText().toString().trim());
            obj.setBandeiraId(cliObj.getBandeiraConfiguracaoId());
            // Both extras are null when the passenger did not come from an external login, and
            // they are sent that way.
            obj.setTokenLoginExterno(intent.getStringExtra("INTENT_TOKEN_LOGIN_EXTERNO"));
            obj.setTipoLoginExterno(intent.getStringExtra("INTENT_TIPO_LOGIN_EXTERNO"));

            // A recusa do servidor (e-mail ou telefone já cadastrado) é mostrada pelo serviço; a tela fica aberta.
            new TratarPassageiroService(this, (msg, resposta) -> {
                // instanceof also rejects a null response. The client data is stored before
                // RESULT_OK, so the caller finds it saved when the result arrives.
                if (resposta instanceof TratarPassageiroObj && ((TratarPassageiroObj) resposta).isSuccess()) {
                    cliObj.carregarFromTratarPassageiroObj(this, (TratarPassageiroObj) resposta);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }).enviar(obj);
        });
    }
}
