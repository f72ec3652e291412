/*
 * Shows the cities as a single-choice list and hands the id of the checked city to a callback when
 * confirm is tapped. The city array can arrive before or after the view exists. setCidades always
 * stores it but fills the list only once the ListView is bound, and onViewCreated replays the
 * stored array. After each new list or reset, confirm stays disabled until the user taps a row.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ObterCidadesBandeiraObj;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;

/**
 * Etapa do cadastro em que o passageiro escolhe a cidade; confirmar devolve o id da cidade escolhida.
 */
public class SelecaoCidadeFragment extends Fragment {

    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    private ListView lvCidades;
    private Button btnConfirmarCidade;
    private ISimpleCallback<Integer> onCidadeSelecionada;

    public void setOnCidadeSelecionadaCallback(ISimpleCallback<Integer> onCidadeSelecionada) {
        this.onCidadeSelecionada = onCidadeSelecionada;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selecao_cidade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.lvCidades = view.findViewById(R.id.lvCidades);
        this.btnConfirmarCidade = view.findViewById(R.id.btnConfirmarCidade);

        this.lvCidades.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Any row tap enables confirm; the checked position itself is tracked by the ListView's
        // single-choice mode.
        this.lvCidades.setOnItemClickListener((parent, item, posicao, id) -> this.btnConfirmarCidade.setEnabled(true));
        this.btnConfirmarCidade.setOnClickListener(v -> {
            // The names were built in the same order as the cities array, so the checked position
            // indexes straight into it.
            int posicao = this.lvCidades.getCheckedItemPosition();
            if (posicao != ListView.INVALID_POSITION && this.onCidadeSelecionada != null)
                this.onCidadeSelecionada.callback(this.cidades[posicao].getId());
        });

        this.setCidades(this.cidades);
    }

    /**
     * Lista as cidades pelo nome
     */
    public void setCidades(ObterCidadesBandeiraObj.CidadeBandeira[] cidades) {
        this.cidades = cidades;
        // Before the view exists only the array is kept; a null array leaves the current list as
        // it is.
        if (this.lvCidades == null || cidades == null)
            return;

        String[] nomes = new String[cidades.length];
        for (int i = 0; i < cidades.length; i++)
            nomes[i] = cidades[i].getNome();
        this.lvCidades.setAdapter(new ArrayAdapter<>(this.requireContext(), android.R.layout.simple_list_item_single_choice, nomes));
        this.resetCidadeSelecionada();
    }

    public void resetCidadeSelecionada() {
        if (this.lvCidades != null) {
            this.lvCidades.clearChoices();
            // clearChoices only clears the internal state, so the rows are redrawn to uncheck
            // their radio buttons.
            this.lvCidades.invalidateViews();
            this.btnConfirmarCidade.setEnabled(false);
        }
    }
}
