package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.DetalhesCorridaClienteObj;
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
}
