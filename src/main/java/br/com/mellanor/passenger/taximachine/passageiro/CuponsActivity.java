package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;

/**
 * Os cupons do passageiro, aberta pelas estimativas: por ora só o cabeçalho com voltar.
 */
public class CuponsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_opcoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cupons_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }
}
