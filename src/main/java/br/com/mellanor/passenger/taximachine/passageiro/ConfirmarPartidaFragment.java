/*
 * Panel for confirming the pickup address under the map pin. The address starts from the
 * Serializable argument of newInstance, and the host replaces it through atualizarView as the pin
 * moves. enderecoAtualObj keeps the latest address, and the confirm button passes that address on.
 * The host wires the edit, reference and confirm actions through setCallbacks and calls
 * atualizarPontoReferencia after the reference changes. The view updaters do nothing to the screen
 * before onCreateView has bound the views.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Confirmação do local de embarque sob o pino do mapa: o endereço sob o pino, editar, ponto de
 * referência e confirmar. Fica num contêiner da tela (sem janela própria); dismiss o retira.
 */
public class ConfirmarPartidaFragment extends DialogFragment {

    private static final String ENDERECO = "ENDERECO";

    /**
     * The address the confirm button sends and getEnderecoAtualObj returns; it can be null.
     */
    private EnderecoObj enderecoAtualObj;
    private IBasicCallback onEditar;
    private IBasicCallback onPontoReferencia;
    private ISimpleCallback<EnderecoObj> onConfirmar;
    /**
     * These view references stay null until onCreateView, which is why every public updater checks
     * them first.
     */
    private TextView txtEnderecoPartida;
    private TextView txtPontoReferencia;
    private Button btnConfirmarPartida;

    public static ConfirmarPartidaFragment newInstance(EnderecoObj endereco) {
        ConfirmarPartidaFragment fragment = new ConfirmarPartidaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ENDERECO, endereco);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbacks(IBasicCallback onEditar, IBasicCallback onPontoReferencia, ISimpleCallback<EnderecoObj> onConfirmar) {
        this.onEditar = onEditar;
        this.onPontoReferencia = onPontoReferencia;
        this.onConfirmar = onConfirmar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmar_partida, container, false);
        txtEnderecoPartida = view.findViewById(R.id.txtEnderecoPartida);
        txtPontoReferencia = view.findViewById(R.id.txtPontoReferencia);
        btnConfirmarPartida = view.findViewById(R.id.btnConfirmarPartida);

        view.findViewById(R.id.btnEditarPartida).setOnClickListener(v -> {
            if (onEditar != null) onEditar.callback();
        });
        txtPontoReferencia.setOnClickListener(v -> {
            if (onPontoReferencia != null) onPontoReferencia.callback();
        });
        btnConfirmarPartida.setOnClickListener(v -> {
            // Sends the address held at tap time, which is null if the last update carried none.
            if (onConfirmar != null) onConfirmar.callback(enderecoAtualObj);
        });

        // Uses the same updaters the host calls, so the first text follows the same not-found and
        // empty-reference rules.
        atualizarView((EnderecoObj) requireArguments().getSerializable(ENDERECO));
        atualizarPontoReferencia();
        return view;
    }

    public void atualizarView(EnderecoObj endereco) {
        atualizarView(endereco, false);
    }

    /**
     * Mostra o endereço sob o pino; com semEndereco (nenhum endereço achado ali), o aviso no lugar.
     */
    public void atualizarView(EnderecoObj endereco, boolean semEndereco) {
        // Stored before the null-view check. A call made before onCreateView is still overwritten
        // there, because onCreateView applies the argument address again.
        enderecoAtualObj = endereco;
        if (txtEnderecoPartida == null) return;
        // With semEndereco true the passed address is still stored and only the text changes, so
        // confirm still sends that object unless the button has been disabled.
        if (semEndereco || endereco == null) {
            txtEnderecoPartida.setText(R.string.endereco_nao_encontrado);
        } else {
            txtEnderecoPartida.setText(endereco.getEndereco());
        }
    }

    public void habilitarBotaoConfirmar(boolean habilitar) {
        // Before onCreateView the call is dropped and the button keeps its layout state;
        // onCreateView does not apply it later.
        if (btnConfirmarPartida != null) btnConfirmarPartida.setEnabled(habilitar);
    }

    /**
     * O ponto de referência da solicitação em andamento, ou o convite para informar um.
     */
    public void atualizarPontoReferencia() {
        if (txtPontoReferencia == null) return;
        // Reads the stored request each time instead of caching it, so calling this after a
        // reference is saved shows the new text.
        String referencia = NovaSolicitacaoSetupObj.carregar(requireContext()).getReferenciaPartida();
        // When Util.ehVazio reports the reference as empty, the prompt text takes its place; the
        // same view is the tap target for adding one.
        if (Util.ehVazio(referencia)) {
            txtPontoReferencia.setText(R.string.adicionar_ponto_referencia);
        } else {
            txtPontoReferencia.setText(referencia);
        }
    }

    public EnderecoObj getEnderecoAtualObj() {
        return enderecoAtualObj;
    }
}
