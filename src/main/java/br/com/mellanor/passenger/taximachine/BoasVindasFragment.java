/*
 * Shows the first-access welcome layout and hands its start button to the host LoginActivity,
 * which moves on to the login step. The fragment keeps no state of its own.
 */
package br.com.mellanor.passenger.taximachine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Tela de boas-vindas do primeiro acesso; o botão começar leva a LoginActivity para a etapa de login.
 */
public class BoasVindasFragment extends Fragment {

    public static BoasVindasFragment newInstance() {
        return new BoasVindasFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boas_vindas, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnComecar = view.findViewById(R.id.btnComecar);
        // The cast means the host must be a LoginActivity; under any other activity the click
        // throws ClassCastException.
        btnComecar.setOnClickListener(v -> ((LoginActivity) this.requireActivity()).avancarTelaLogin());
    }

    /**
     * Remove o fragment da tela
     */
    public void dismiss() {
        // The guard skips the removal when the fragment is not attached, because
        // getParentFragmentManager throws when there is no manager.
        if (this.isAdded())
            this.getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
