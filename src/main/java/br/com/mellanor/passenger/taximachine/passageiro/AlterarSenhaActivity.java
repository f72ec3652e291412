package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;

/**
 * Alterar senha, aberta por Meus dados: o cabeçalho com título e voltar.
 */
public class AlterarSenhaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_conta);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.conta_alterar_senha);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }
}
