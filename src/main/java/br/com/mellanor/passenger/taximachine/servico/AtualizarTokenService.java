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
 * Envia ao servidor o token Firebase guardado no aparelho, com o cliente logado, se houver.
 */
public class AtualizarTokenService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/atualizarToken";

    /**
     * Nomes de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    public AtualizarTokenService(Context context, ICallback callback) {
        super(context, callback, URL, false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // Os dois valores vêm do que está guardado, não do objeto passado a enviar.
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
