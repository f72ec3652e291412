/*
 * Holds one route row's address and first/last flags as LiveData for data binding. From the flags
 * it derives the row's icon and content description: origin for the first row, destination for the
 * last, stop otherwise. The route-editing row model extends it and relies on isParada.
 */
package br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.MutableLiveData;

import br.com.mellanor.passenger.taximachine.R;

/**
 * Uma linha do percurso da corrida: o endereço, e se é a partida (primeiro) ou o destino (ultimo); as linhas entre
 * eles são paradas.
 */
public class DetalhesCorridaEnderecoViewModel {

    public final MutableLiveData<String> endereco;
    public final MutableLiveData<Boolean> primeiro;
    public final MutableLiveData<Boolean> ultimo;

    public DetalhesCorridaEnderecoViewModel(String endereco, boolean primeiro, boolean ultimo) {
        this.endereco = new MutableLiveData<>(endereco);
        this.primeiro = new MutableLiveData<>(primeiro);
        this.ultimo = new MutableLiveData<>(ultimo);
    }

    public Drawable getImgItem(View view) {
        // The first flag is tested before the last, so a one-address route shows as the origin.
        return AppCompatResources.getDrawable(view.getContext(), isPrimeiro() ? R.drawable.ic_endereco_origem
                : (isUltimo() ? R.drawable.ic_endereco_destino : R.drawable.ic_endereco_parada));
    }

    public String getContentDescriptionItem(View view) {
        return view.getContext().getString(isPrimeiro() ? R.string.corrida_origem
                : (isUltimo() ? R.string.corrida_destino : R.string.corrida_parada));
    }

    protected boolean isParada() {
        return !isPrimeiro() && !isUltimo();
    }

    private boolean isPrimeiro() {
        // Boolean.TRUE.equals treats a null value as false, so a null flag counts as neither end.
        return Boolean.TRUE.equals(primeiro.getValue());
    }

    private boolean isUltimo() {
        return Boolean.TRUE.equals(ultimo.getValue());
    }
}
