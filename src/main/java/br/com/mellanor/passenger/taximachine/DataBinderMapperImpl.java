/*
 * Maps the two data-binding row layouts to their binding classes. getDataBinder creates a binding
 * only when both the layout id and the root view's tag match. getLayoutId goes the other way, from
 * tag to layout id, and convertBrIdToString names binding variables by index. collectDependencies
 * adds the base adapters mapper as this mapper's single dependency.
 */
package br.com.mellanor.passenger.taximachine;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.mellanor.passenger.taximachine.databinding.AlterarPercursoEnderecoRowBindingImpl;
import br.com.mellanor.passenger.taximachine.databinding.DetalhesCorridaEnderecoRowBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * The app's data-binding layouts and their bindings, found by layout id and by the root's tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Compared with equals against the root view's tag, so the whole string, trailing _0 included,
     * must match.
     */
    private static final String TAG_ALTERAR_PERCURSO = "layout/alterar_percurso_endereco_row_0";
    private static final String TAG_DETALHES_CORRIDA = "layout/detalhes_corrida_endereco_row_0";
    /**
     * Indexed by BR id, so the order matters: convertBrIdToString(1) gives "model" and
     * convertBrIdToString(2) gives "viewmodel".
     */
    private static final String[] BR_IDS = {"_all", "model", "viewmodel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A matching layout id with a missing or different tag falls through, and if no other case
        // matches the result is null.
        if (layoutId == R.layout.alterar_percurso_endereco_row && TAG_ALTERAR_PERCURSO.equals(view.getTag())) {
            return new AlterarPercursoEnderecoRowBindingImpl(component, view);
        }
        if (layoutId == R.layout.detalhes_corrida_endereco_row && TAG_DETALHES_CORRIDA.equals(view.getTag())) {
            return new DetalhesCorridaEnderecoRowBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_ALTERAR_PERCURSO.equals(tag)) {
            return R.layout.alterar_percurso_endereco_row;
        }
        if (TAG_DETALHES_CORRIDA.equals(tag)) {
            return R.layout.detalhes_corrida_endereco_row;
        }
        // 0 stands for an unknown tag; it is returned for null as well, since equals on a constant
        // accepts null.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids outside 0..2, such as -1 or 3, give null instead of throwing
        // ArrayIndexOutOfBoundsException.
        return id >= 0 && id < BR_IDS.length ? BR_IDS[id] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
