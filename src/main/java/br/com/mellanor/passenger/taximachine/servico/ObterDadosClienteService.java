/*
 * Fetches the logged-in client's current data using only the base class's client parameters. The
 * reply is parsed into LoginObj, the class LoginPassageiroService also returns, so one handler can
 * read either reply.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Obtém os dados atuais do cliente logado, no mesmo formato da resposta do login.
 */
public class ObterDadosClienteService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/dados";

    public ObterDadosClienteService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    /**
     * Nothing beyond the client parameters is sent, so the inherited enviar is called directly,
     * with no request object.
     */
    @Override
    protected Map<String, Object> prepareToSend() {
        return paramsDoCliente();
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LoginObj.class);
    }
}
