/*
 * Dialog where the passenger types a one-line reference for the pickup point. The field starts
 * with the reference saved in NovaSolicitacaoSetupObj. The save button hands the trimmed text to
 * the callback given to setCallbacks and leaves saving and closing to the host.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.mellanor.passenger.taximachine.InputFilterRemoverQuebraLinhas;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;

/**
 * O passageiro digita um ponto de referência para o local de embarque (uma linha). Voltar
 * (cancelar) vai para a tela, que fecha o diálogo sem mudar nada.
 */
public class AdicionarPontoReferenciaDialog extends DialogFragment {

    /**
     * Null until setCallbacks runs; while it is null, a tap on the save button does nothing.
     */
    private ISimpleCallback<String> onSalvar;

    public static AdicionarPontoReferenciaDialog newInstance() {
        return new AdicionarPontoReferenciaDialog();
    }

    public void setCallbacks(ISimpleCallback<String> onSalvar) {
        this.onSalvar = onSalvar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_adicionar_ponto_referencia, container, false);
        EditText edtPontoReferencia = view.findViewById(R.id.edtPontoReferencia);
        // setFilters replaces any filters from the layout, so InputFilterRemoverQuebraLinhas is
        // the only filter on this field.
        edtPontoReferencia.setFilters(new InputFilter[]{new InputFilterRemoverQuebraLinhas()});
        edtPontoReferencia.setText(NovaSolicitacaoSetupObj.carregar(requireContext()).getReferenciaPartida());
        view.findViewById(R.id.btnSalvarPontoReferencia).setOnClickListener(v -> {
            // The trimmed text is passed even when it is empty (a field holding only spaces gives
            // ""), so the callback decides what an empty reference means.
            if (onSalvar != null) onSalvar.callback(edtPontoReferencia.getText().toString().trim());
        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // getActivity() is null once the fragment is detached, so the back call is skipped then.
        if (getActivity() != null) getActivity().onBackPressed();
    }
}
