package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Obtém os dados atuais do cliente logado, no mesmo formato da resposta do login.
 */
public class ObterDadosClienteService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/dados";

    /**
     * Nomes de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    public ObterDadosClienteService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // O cliente é o guardado no aparelho; o LoginObj passado a enviar vai vazio.
        addParam(map, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(map, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LoginObj.class);
    }
}
