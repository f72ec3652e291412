package br.com.mellanor.passenger.taximachine.passageiro.ui.deletarConta;

import android.os.Bundle;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;

/**
 * Excluir conta, aberta por Meus dados: o cabeçalho com título e voltar.
 */
public class DeletarContaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_conta);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.conta_deletar);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }
}
