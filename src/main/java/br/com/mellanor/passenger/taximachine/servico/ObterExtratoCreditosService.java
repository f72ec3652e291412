package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Consulta o extrato da carteira de créditos do cliente.
 */
public class ObterExtratoCreditosService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/extratoCreditos";

    /**
     * Nomes de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    public ObterExtratoCreditosService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // O cliente é o guardado no aparelho.
        addParam(map, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(map, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DefaultObj.class);
    }
}
