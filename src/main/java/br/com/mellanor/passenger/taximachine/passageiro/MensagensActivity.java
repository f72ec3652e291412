package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;

/**
 * Mensagens da corrida, aberta pelo cartão da corrida: o cabeçalho com título e voltar.
 */
public class MensagensActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.corrida_mensagens);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }
}
