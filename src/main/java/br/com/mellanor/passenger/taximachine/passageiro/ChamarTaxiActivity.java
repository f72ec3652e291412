package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;

/**
 * A tela antiga de chamar táxi (sem a nova seleção de endereços): por ora só o cabeçalho com voltar.
 */
public class ChamarTaxiActivity extends BaseFragmentActivity {

    /**
     * boolean: a solicitação anterior não foi atendida e o passageiro pede de novo.
     */
    public static final String EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE = "EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE";
    /**
     * boolean: mostrar só os destinos (a partida já está escolhida).
     */
    public static final String EXTRA_EXIBIR_SOMENTE_DESTINOS = "EXTRA_EXIBIR_SOMENTE_DESTINOS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the generic list layout. llItens stays empty here; only the title and back button
        // are set.
        setContentView(R.layout.activity_lista_opcoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.chamar_taxi_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }
}
