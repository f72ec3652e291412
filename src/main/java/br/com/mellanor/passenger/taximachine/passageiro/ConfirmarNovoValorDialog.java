/*
 * Dialog that shows a new fare and asks the passenger to accept it. The amount travels in the
 * argument Bundle and is formatted with the stored currency symbol. The confirm button only calls
 * the callback from setCallback; closing the dialog after confirming is left to the host.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * O preço mudou com o novo local de embarque: mostra o novo valor e pede que o passageiro o
 * aceite. Voltar (cancelar) vai para a tela, que volta à partida anterior.
 */
public class ConfirmarNovoValorDialog extends DialogFragment {

    private static final String VALOR = "VALOR";

    private IBasicCallback onConfirmar;

    /**
     * A null valor stores no key, so the price text keeps whatever the layout has. A non-null
     * Float is unboxed into the Bundle, so it lasts as long as the fragment's arguments.
     */
    public static ConfirmarNovoValorDialog newInstance(Float valor) {
        ConfirmarNovoValorDialog dialog = new ConfirmarNovoValorDialog();
        Bundle args = new Bundle();
        if (valor != null) args.putFloat(VALOR, valor);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(IBasicCallback onConfirmar) {
        this.onConfirmar = onConfirmar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmar_novo_valor, container, false);
        TextView txtNovoValor = view.findViewById(R.id.txtNovoValor);
        // containsKey separates a missing value from a real 0, because getFloat would return 0 in
        // both cases.
        if (requireArguments().containsKey(VALOR)) {
            txtNovoValor.setText(Util.getValorDinheiroFormatado(requireContext(),
                    ClienteSetupObj.carregar(requireContext()).getSiglaMoeda(), requireArguments().getFloat(VALOR)));
        }
        view.findViewById(R.id.btnConfirmarNovoValor).setOnClickListener(v -> {
            // Until setCallback supplies a callback, confirming does nothing.
            if (onConfirmar != null) onConfirmar.callback();
        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) getActivity().onBackPressed();
    }
}
