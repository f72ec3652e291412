package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.ShadowLoginFlowObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Abre um fluxo de login de sessão no servidor e devolve o id do fluxo.
 */
public class ShadowLoginFlowService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/shadowLoginFlow";

    public ShadowLoginFlowService(Context context, ICallback2 callback) {
        // This is a GET with no parameters, so callService sends no query string, and a network
        // failure is repeated by the handler.
        super(context, callback, URL, true);
        // Faz parte da obtenção do token de sessão, então nenhum token vai junto.
        setSendSessionToken(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Sem parâmetros
        return null;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The reply carries the flow id that ShadowLoginService later sends as flow_id.
        return gson.fromJson(json, ShadowLoginFlowObj.class);
    }
}
