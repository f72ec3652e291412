package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.ObterCidadesBandeiraObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Lista as cidades atendidas pela bandeira, para o passageiro escolher onde se cadastrar.
 */
public class ObterCidadesBandeiraService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "bandeira/cidades";

    public ObterCidadesBandeiraService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        // A tela de login mostra o próprio diálogo e a própria mensagem de erro.
        setShowError(false);
    }

    /**
     * No client parameters are added, unlike the services that start from paramsDoCliente(). This
     * service hands null to CoreCommJ, not an empty map.
     */
    @Override
    protected Map<String, Object> prepareToSend() {
        // Sem parâmetros
        return null;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ObterCidadesBandeiraObj.class);
    }
}
