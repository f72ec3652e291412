/*
 * Sends only the client parameters from paramsDoCliente, with a progress indicator, and parses the
 * reply into a DeletarContaObj. DeletarContaActivity starts it with an empty DefaultObj and logs
 * out only when that reply's isSuccess is true.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.DeletarContaObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Exclui no servidor a conta do passageiro logado.
 */
public class DeletarContaService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/deletarConta";

    public DeletarContaService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // The account to delete is given only by the client parameters. No request object is read.
        return paramsDoCliente();
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        return new Gson().fromJson(json, DeletarContaObj.class);
    }
}
