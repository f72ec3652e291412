/*
 * Builds one switch per request filter listed in the client setup, under a header whose back
 * button calls onBackPressed. Each switch starts from the state saved in
 * FiltrosSolicitacaoSetupObj, which is loaded against the same filter array. Every toggle writes
 * its filter id into the active-filter map and saves at once, so the screen has no confirm step.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;

/**
 * Os filtros da solicitação que a estimativa oferece, um interruptor cada, salvos em
 * FiltrosSolicitacaoSetupObj a cada toque.
 */
public class OpcionaisActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_opcoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.opcionais_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        EstimativasCategoriasObj.FiltroSolicitacao[] filtros = ClienteSetupObj.carregar(this).getFiltros_solicitacao();
        FiltrosSolicitacaoSetupObj filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, filtros);
        LinearLayout llItens = findViewById(R.id.llItens);
        // With no filters the list stays empty and only the header shows.
        if (filtros == null) return;
        for (EstimativasCategoriasObj.FiltroSolicitacao filtro : filtros) {
            SwitchCompat opcao = new SwitchCompat(this);
            opcao.setTextAppearance(R.style.MenuItem);
            // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px on each side.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            opcao.setPadding(padding, padding, padding, padding);
            opcao.setText(filtro.getNome());
            opcao.setChecked(filtrosSetupObj.getValue(filtro.getId()));
            opcao.setOnCheckedChangeListener((v, ligado) -> {
                filtrosSetupObj.getFiltrosAtivos().put(filtro.getId(), ligado);
                // Saving inside the listener persists each toggle right away, so leaving by back
                // keeps every change.
                filtrosSetupObj.salvar(this);
            });
            llItens.addView(opcao);
        }
    }
}
