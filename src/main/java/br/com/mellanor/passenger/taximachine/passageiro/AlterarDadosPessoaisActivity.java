/*
 * Screen for editing the passenger's name, e-mail and phone. The fields are filled from the stored
 * ClienteSetupObj, and the save button sends the trimmed values through
 * AlterarDadosPessoaisService. Only a reply whose isSuccess() is true copies those same values
 * into the stored object and closes the screen.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.TratarPassageiroObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.AlterarDadosPessoaisService;

/**
 * Dados pessoais, aberta por Meus dados: nome, e-mail e telefone do ClienteSetupObj. Salvar os
 * envia; aceitos pelo servidor, ficam salvos no ClienteSetupObj e a tela fecha. Uma recusa do
 * servidor aparece no aviso do serviço.
 */
public class AlterarDadosPessoaisActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_dados_pessoais);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.conta_dados_pessoais);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        // Loaded once and reused by the save callback, so the object written back is this instance
        // with only name, e-mail and phone replaced.
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
        EditText edtNome = findViewById(R.id.edtNome);
        EditText edtEmail = findViewById(R.id.edtEmail);
        EditText edtTelefone = findViewById(R.id.edtTelefone);
        edtNome.setText(cliObj.getNome());
        edtEmail.setText(cliObj.getEmail());
        edtTelefone.setText(cliObj.getTelefone());

        findViewById(R.id.btnSalvar).setOnClickListener(v -> {
            // A new request object on each tap, so each send carries the field values as they are
            // at that moment.
            TratarPassageiroObj obj = new TratarPassageiroObj();
            obj.setNome(edtNome.getText().toString().trim());
            obj.setEmail(edtEmail.getText().toString().trim());
            obj.setTelefone(edtTelefone.getText().toString().trim());

            new AlterarDadosPessoaisService(this, (msg, resposta) -> {
                // A null or unsuccessful reply leaves the stored data and the screen unchanged. On
                // success the local copy takes the values that were sent (obj), not values read
                // from the reply.
                if (resposta != null && ((TratarPassageiroObj) resposta).isSuccess()) {
                    cliObj.setNome(obj.getNome());
                    cliObj.setEmail(obj.getEmail());
                    cliObj.setTelefone(obj.getTelefone());
                    cliObj.salvar(this);
                    finish();
                }
            }).enviar(obj);
        });
    }
}
