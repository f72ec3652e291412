/*
 * Requests one page of the passenger's ride history from the server and parses the reply into the
 * same object type that carried the request. enviar keeps the request in objeto. prepareToSend
 * reads the user id, client id, page number and finished-only flag from it. prepareToReceive then
 * overwrites objeto with the parsed reply.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe para consulta do histórico de corridas
 */

public class HistoricoCorridasFinalizadasService extends CoreCommJ {
    /**
     * URL RESTFul
     */
    private static final String URL = "solicitacao/historico";

    /**
     * Strings de parâmetro
     */
    private static final String PAGINA = "pagina";
    private static final String APENAS_FINALIZADAS = "apenas_finalizadas";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";

    // Objeto de processamento
    private HistoricoCorridasFinalizadasObj objeto;

    public HistoricoCorridasFinalizadasService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String , Object> map = new HashMap<>();

        // prepareToSend dereferences objeto with no null check, so it relies on enviar having
        // stored the request before the parameters are built.
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, PAGINA, objeto.getPagina());
        // The finished-only flag goes out as the boolean from the getter, next to the page number,
        // so each request names one page under that filter.
        addParam(map, APENAS_FINALIZADAS, objeto.isApenasFinalizadas());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, HistoricoCorridasFinalizadasObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (HistoricoCorridasFinalizadasObj)objeto;
        return super.enviar();
    }
}
