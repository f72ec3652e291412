package br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.MutableLiveData;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;

/**
 * Uma linha do percurso na alteração: as paradas têm a ação de remover enquanto a corrida permite editar (podeEditar).
 */
public class AlterarPercursoEnderecoViewModel extends DetalhesCorridaEnderecoViewModel {

    public final MutableLiveData<Boolean> dragMode = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> podeEditar;
    private final IBasicCallback onRemover;

    public AlterarPercursoEnderecoViewModel(String endereco, boolean primeiro, boolean ultimo, boolean podeEditar, IBasicCallback onRemover) {
        super(endereco, primeiro, ultimo);
        // Fixed per row. The activity passes the state it read when it built the rows.
        this.podeEditar = new MutableLiveData<>(podeEditar);
        this.onRemover = onRemover;
    }

    public Drawable getImgAcaoItem(View view) {
        return AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_remover_endereco);
    }

    public String getDescricaoAcaoItem(View view) {
        return view.getContext().getString(R.string.corrida_remover_parada);
    }

    public int getExibirAcaoItem(View view) {
        // Only stops get the remove action. The origin and the destination never show it, so the
        // route always keeps its ends.
        return isParada() && Boolean.TRUE.equals(podeEditar.getValue()) ? View.VISIBLE : View.GONE;
    }

    /**
     * As paradas não mudam de ordem nesta tela.
     */
    public int getExibirMoverItem(View view) {
        return View.GONE;
    }

    public void onClickAcao(View view) {
        // The callback already holds this row's index in the activity's route.
        onRemover.callback();
    }

    /**
     * Os endereços não são trocados nesta tela, só as paradas removidas.
     */
    public void onClickEndereco(View view) {
    }
}
