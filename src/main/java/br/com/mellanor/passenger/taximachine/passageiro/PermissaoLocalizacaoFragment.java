/*
 * Inflates the location step and reports which of its two buttons was tapped through a single
 * Boolean callback: true for allow, false for not now. Nothing here requests the permission; the
 * owner decides what each answer does.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;

/**
 * Etapa do cadastro que explica o uso da localização: permitir devolve true, agora não devolve false.
 */
public class PermissaoLocalizacaoFragment extends Fragment {

    /**
     * Set by the owner through the setter; it is a plain field, so a new instance of this fragment
     * has none until the setter is called again.
     */
    private ISimpleCallback<Boolean> onOpcaoSelecionada;

    public void setOnOpcaoSelecionadaCallback(ISimpleCallback<Boolean> onOpcaoSelecionada) {
        this.onOpcaoSelecionada = onOpcaoSelecionada;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissao_localizacao, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnPermitirLocalizacao = view.findViewById(R.id.btnPermitirLocalizacao);
        Button btnAgoraNaoLocalizacao = view.findViewById(R.id.btnAgoraNaoLocalizacao);

        btnPermitirLocalizacao.setOnClickListener(v -> this.selecionar(true));
        btnAgoraNaoLocalizacao.setOnClickListener(v -> this.selecionar(false));
    }

    /**
     * With no callback set, a tap does nothing.
     */
    private void selecionar(boolean aceito) {
        if (this.onOpcaoSelecionada != null)
            this.onOpcaoSelecionada.callback(aceito);
    }
}
