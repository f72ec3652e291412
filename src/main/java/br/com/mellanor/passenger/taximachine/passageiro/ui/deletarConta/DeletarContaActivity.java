package br.com.mellanor.passenger.taximachine.passageiro.ui.deletarConta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.DeletarContaObj;
import br.com.mellanor.passenger.taximachine.servico.DeletarContaService;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;

/**
 * Excluir conta, aberta por Meus dados: diz o que a exclusão quer dizer e pede a confirmação.
 * Confirmada e feita no servidor, o app sai da conta como o "Sair" do menu, até a tela de login.
 */
public class DeletarContaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deletar_conta);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.conta_deletar);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        // Nothing is sent until the user confirms in the sheet. Cancel has no action.
        findViewById(R.id.btnDeletarConta).setOnClickListener(v -> ModalBottomSheet.show(this,
                getString(R.string.conta_deletar_confirmar), getString(R.string.acaoNaoPodeSerDesfeita), View.VISIBLE, View.VISIBLE,
                getString(R.string.excluir), () -> new DeletarContaService(this, (msg, resposta) -> {
                    // The app logs out only on a non-null, successful response. Otherwise the user
                    // stays on this screen, still logged in.
                    if (resposta != null && ((DeletarContaObj) resposta).isSuccess()) {
                        logout();
                    }
                }).enviar(new DefaultObj()),
                getString(R.string.cancelar), null));
    }
}
