/*
 * Sends the client parameters from paramsDoCliente unchanged, with no fields of its own, and
 * parses the reply as a plain DefaultObj. It does not override enviar(DefaultObj) and keeps no
 * request object.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Envia ao servidor o token Firebase guardado no aparelho, com o cliente logado, se houver.
 */
public class AtualizarTokenService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/atualizarToken";

    public AtualizarTokenService(Context context, ICallback callback) {
        super(context, callback, URL, false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Adds nothing to the client parameters, so no request object is read.
        return paramsDoCliente();
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DefaultObj.class);
    }
}
