/*
 * Shows the driver, vehicle and route of the ride in progress. onCreate only sets up the title,
 * back button and the button that opens AlterarPercursoActivity. onResume fills the views from the
 * saved SolicitacaoSetupObj driver and the cached DetalhesCorridaClienteObj response, so a route
 * shortened on the editing screen appears on return.
 */
package br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.databinding.DetalhesCorridaEnderecoRowBinding;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;

import java.util.Collections;
import java.util.List;

/**
 * Detalhes da corrida em andamento, abertos pelo cartão da corrida: o condutor, o veículo e o percurso (partida,
 * paradas, destino) dos últimos detalhes recebidos; a entrada para alterar o percurso.
 */
public class DetalhesCorridaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_corrida);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.corrida_detalhes_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnAlterarPercurso).setOnClickListener(v -> startActivity(new Intent(this, AlterarPercursoActivity.class)));
    }

    /**
     * Mostrado a cada volta à tela, para trazer o percurso alterado.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The driver name is set only when a driver is saved, and the plate and model only when
        // the driver has a vehicle. Otherwise those views keep what the layout or an earlier
        // onResume put there.
        SolicitacaoSetupObj.Taxista taxista = SolicitacaoSetupObj.carregar(this).getTaxista();
        if (taxista != null) {
            ((TextView) findViewById(R.id.txtNomeCondutor)).setText(taxista.getNome());
            if (taxista.getVeiculo() != null) {
                ((TextView) findViewById(R.id.txtPlaca)).setText(getString(R.string.placa_veiculo, taxista.getVeiculo().getPlaca()));
                // Without a color name, the text is just the model. With one, the modelo_cor
                // string combines model and color.
                String cor = taxista.getVeiculo().getNome_cor();
                ((TextView) findViewById(R.id.txtModeloCor)).setText(cor == null ? taxista.getVeiculo().getModelo() : getString(R.string.modelo_cor, taxista.getVeiculo().getModelo(), cor));
            }
        }

        DetalhesCorridaClienteObj.DetalhesCorridaClienteJson corrida = DetalhesCorridaClienteObj.getStaticResponse();
        // Missing details or a missing route give an empty list, so the loop draws no rows.
        List<EnderecoObj> percurso = corrida == null || corrida.getPercurso() == null ? Collections.emptyList() : corrida.getPercurso();
        LinearLayout llEnderecos = findViewById(R.id.llEnderecos);
        // Cleared because onResume runs on every return and would otherwise add a second set of
        // rows.
        llEnderecos.removeAllViews();
        for (int i = 0; i < percurso.size(); i++) {
            DetalhesCorridaEnderecoRowBinding linha = DetalhesCorridaEnderecoRowBinding.inflate(getLayoutInflater(), llEnderecos, true);
            linha.setLifecycleOwner(this);
            // The first row is the origin, the last is the destination, and the rows between are
            // stops.
            linha.setModel(new DetalhesCorridaEnderecoViewModel(percurso.get(i).getEndereco(), i == 0, i == percurso.size() - 1));
            linha.executePendingBindings();
        }
    }
}
