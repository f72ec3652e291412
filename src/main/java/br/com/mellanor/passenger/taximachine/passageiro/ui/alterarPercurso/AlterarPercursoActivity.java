/*
 * Shows the current ride's route from the cached ride details, one data-bound row per address, and
 * lets the passenger remove stops. onCreate copies the cached route into percurso, and
 * exibirPercurso rebuilds every row from it. A row's remove action calls removerParada with its
 * index. That sends the shortened stop list through AlterarPercursoService and, only on success,
 * replaces percurso, updates the cached details and redraws.
 */
package br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.databinding.AlterarPercursoEnderecoRowBinding;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.AlterarPercursoObj;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.AlterarPercursoService;

import java.util.ArrayList;
import java.util.List;

/**
 * Alteração do percurso da corrida em andamento, aberta pelos detalhes da corrida: as linhas do percurso; a ação de
 * uma parada a remove, enquanto a corrida permite editar, e manda ao servidor as paradas que ficam.
 */
public class AlterarPercursoActivity extends BaseFragmentActivity {

    private LinearLayout llEnderecos;
    /**
     * Starts empty, so no rows are drawn when no details are cached. It is never edited in place,
     * only replaced with a whole new list.
     */
    private List<EnderecoObj> percurso = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_percurso);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.corrida_alterar_percurso);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        llEnderecos = findViewById(R.id.llEnderecos);

        DetalhesCorridaClienteObj.DetalhesCorridaClienteJson corrida = DetalhesCorridaClienteObj.getStaticResponse();
        if (corrida != null && corrida.getPercurso() != null) {
            percurso = new ArrayList<>(corrida.getPercurso());
        }
        exibirPercurso();
    }

    private void exibirPercurso() {
        // Read once per redraw and passed to every row. Rows show the remove action only for
        // stops, and only while this is true.
        boolean podeEditar = StatusSolicitacaoEnum.isSolicitacaoAceita(this);
        // Clearing first keeps a redraw after a removal from stacking new rows under the old ones.
        llEnderecos.removeAllViews();
        for (int i = 0; i < percurso.size(); i++) {
            // The final copy lets the lambda keep the index the row had when drawn. The index
            // stays correct because every successful removal redraws all rows.
            final int indice = i;
            AlterarPercursoEnderecoRowBinding linha = AlterarPercursoEnderecoRowBinding.inflate(getLayoutInflater(), llEnderecos, true);
            linha.setLifecycleOwner(this);
            // Index 0 marks the origin and the last index the destination. With a single address,
            // both flags are true.
            linha.setModel(new AlterarPercursoEnderecoViewModel(percurso.get(i).getEndereco(), i == 0, i == percurso.size() - 1,
                    podeEditar, () -> removerParada(indice)));
            linha.executePendingBindings();
        }
    }

    /**
     * O servidor recebe as paradas sem a removida (a partida e o destino não vão); a tela e os detalhes da corrida
     * passam a ter o novo percurso quando ele aceita.
     */
    private void removerParada(int indice) {
        // Works on a copy, so percurso keeps matching the rows on screen until the server accepts.
        List<EnderecoObj> novoPercurso = new ArrayList<>(percurso);
        novoPercurso.remove(indice);

        AlterarPercursoObj alteracao = new AlterarPercursoObj();
        alteracao.setSolicitacaoId(SolicitacaoSetupObj.carregar(this).getSolicitacaoID());
        // Example: with [origin, A, B, destination], removing A (index 1) gives [origin, B,
        // destination], and only [B] is sent.
        alteracao.setParadas(new ArrayList<>(novoPercurso.subList(1, novoPercurso.size() - 1)));
        new AlterarPercursoService(this, (mensagem, resposta) -> {
            if (resposta instanceof DefaultObj && ((DefaultObj) resposta).isSuccess()) {
                // Only a DefaultObj answer whose isSuccess is true changes the screen and the
                // cache. Any other answer leaves the route as it was.
                percurso = novoPercurso;
                if (DetalhesCorridaClienteObj.getStaticResponse() != null) {
                    DetalhesCorridaClienteObj.getStaticResponse().setPercurso(novoPercurso);
                }
                exibirPercurso();
            }
        }).enviar(alteracao);
    }
}
