package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.enumerator.ErrConnStatusEnum;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Consulta a corrida ativa do cliente; a resposta é registrada no log da corrida.
 */
public class ObterCorridaAtivaClienteService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "solicitacao/corridaAtiva";

    public ObterCorridaAtivaClienteService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        return paramsDoCliente();
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DetalhesCorridaClienteObj.class);
    }

    /**
     * Depois de um pedido de corrida sem resposta: entrega ErrConnStatusEnum.DIFF_STATUS quando o
     * servidor tem uma corrida ativa em outro status que o salvo (o pedido chegou), senão a
     * resposta como veio (null sem conexão).
     */
    public static void checkStatusSolicitacao(Context context, ICallback callback) {
        ObterCorridaAtivaClienteService service = new ObterCorridaAtivaClienteService(context, (msg, resposta) -> {
            DetalhesCorridaClienteObj obj = resposta instanceof DetalhesCorridaClienteObj ? (DetalhesCorridaClienteObj) resposta : null;
            // DIFF_STATUS is returned only when every level down to the status is present and its
            // code differs from the one saved in SolicitacaoSetupObj. An equal status, a failure
            // or no active ride passes the response through unchanged.
            if (obj != null && obj.isSuccess() && obj.getResponse() != null && obj.getResponse().getSolicitacao() != null
                    && obj.getResponse().getSolicitacao().getStatusSolicitacao() != null
                    && !obj.getResponse().getSolicitacao().getStatusSolicitacao().getStatus().equals(SolicitacaoSetupObj.carregar(context).getStatus())) {
                callback.callback(msg, ErrConnStatusEnum.DIFF_STATUS);
            } else {
                callback.callback(msg, resposta);
            }
        });
        // No error is shown here; the caller learns the outcome only through the callback.
        service.setShowError(false);
        // This service keeps no request object, and prepareToSend uses only paramsDoCliente(). A
        // false return is reported as (null, null), the same shape as no connection.
        if (!service.enviar(null)) {
            callback.callback(null, null);
        }
    }
}
