/*
 * Fetches the logged-in client's discount coupons: the base class's client parameters are the
 * whole request, and the reply is parsed into ListaCuponsObj. No request object is needed, so the
 * inherited enviar is used as it is.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.ListaCuponsObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Obtém os cupons de desconto do cliente logado.
 */
public class ListarCuponsService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "cupom/lista";

    public ListarCuponsService(Context context, ICallback callback) {
        // Passes true, the value MensagensCorridaService gives only to its list URL.
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        return paramsDoCliente();
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ListaCuponsObj.class);
    }
}
