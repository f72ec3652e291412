package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.InputFilterRemoverQuebraLinhas;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.MensagensCorridaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.servico.MensagensCorridaService;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.io.Serializable;

/**
 * Mensagens da corrida em andamento, abertas pelo cartão da corrida: as do condutor e as do passageiro, da mais antiga
 * à mais nova, cada uma com a sua hora, e o campo para escrever uma. A lista vem do servidor ao abrir; depois dela as
 * do condutor ficam lidas lá, e o cartão volta a "Digite sua mensagem" na sua próxima atualização.
 */
public class MensagensActivity extends BaseFragmentActivity {

    private LinearLayout llMensagens;
    private EditText edtMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.corrida_mensagens);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        llMensagens = findViewById(R.id.llMensagens);
        edtMensagem = findViewById(R.id.edtMensagem);
        edtMensagem.setFilters(new InputFilter[]{new InputFilterRemoverQuebraLinhas()});
        findViewById(R.id.btnEnviar).setOnClickListener(v -> enviarMensagem());

        // Messages are marked read only after the list was shown. A failed listing leaves them
        // unread. The mark-read reply is ignored.
        new MensagensCorridaService(this, MensagensCorridaService.URL_LISTAR, (mensagem, resposta) -> {
            if (exibirMensagens(resposta)) {
                new MensagensCorridaService(this, MensagensCorridaService.URL_MARCAR_LIDAS, null).enviar(pedido());
            }
        }).enviar(pedido());
    }

    /**
     * Builds a new request each time, with the ride id read from storage at that moment.
     */
    private MensagensCorridaObj pedido() {
        MensagensCorridaObj pedido = new MensagensCorridaObj();
        pedido.setSolicitacaoId(SolicitacaoSetupObj.carregar(this).getSolicitacaoID());
        return pedido;
    }

    /**
     * Um texto vazio não vai ao servidor; o enviado entra na lista quando o servidor o aceita.
     */
    private void enviarMensagem() {
        String texto = edtMensagem.getText().toString();
        // The text is checked and sent as typed.
        if (Util.ehVazio(texto)) {
            return;
        }
        MensagensCorridaObj pedido = pedido();
        pedido.setMensagem(texto);
        new MensagensCorridaService(this, MensagensCorridaService.URL_ENVIAR, (mensagem, resposta) -> {
            // The field is cleared only when the server accepts the message, so a failed send
            // keeps the text.
            if (exibirMensagens(resposta)) {
                edtMensagem.setText("");
            }
        }).enviar(pedido);
    }

    /**
     * Mostra as mensagens da resposta, as do passageiro à direita; false sem resposta de sucesso (o erro o serviço
     * já mostrou).
     */
    private boolean exibirMensagens(Serializable resposta) {
        if (!(resposta instanceof MensagensCorridaObj) || !((MensagensCorridaObj) resposta).isSuccess()
                || ((MensagensCorridaObj) resposta).getResponse() == null) {
            return false;
        }
        // The whole list is rebuilt from each reply. A sent message appears only once the server
        // returns it in the list.
        llMensagens.removeAllViews();
        for (MensagensCorridaObj.Mensagem m : ((MensagensCorridaObj) resposta).getResponse()) {
            LinearLayout linha = (LinearLayout) getLayoutInflater().inflate(R.layout.item_mensagem, llMensagens, false);
            // Passenger messages sit at the end side, which is right in left-to-right layouts; the
            // driver's sit at the start.
            linha.setGravity(m.isDoPassageiro() ? Gravity.END : Gravity.START);
            ((TextView) linha.findViewById(R.id.txtMensagem)).setText(m.getTexto());
            ((TextView) linha.findViewById(R.id.txtDataHora)).setText(Util.getDataDiaMesHora(this, Util.getDateFromString(m.getData_hora())));
            llMensagens.addView(linha);
        }
        return true;
    }
}
