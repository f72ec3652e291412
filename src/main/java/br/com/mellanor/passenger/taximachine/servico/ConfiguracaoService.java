package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.BandeiraConfiguracaoObj;
import br.com.mellanor.passenger.taximachine.servico.core.BooleanJsonAdapter;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Obtém a configuração da bandeira; com o cliente logado, também para a posição dele.
 */
public class ConfiguracaoService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "bandeira/configuracao";

    /**
     * Nomes de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LAT = "lat";
    private static final String LNG = "lng";

    private BandeiraConfiguracaoObj objeto;

    public ConfiguracaoService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Built by hand instead of from paramsDoCliente(), so the ids and the position are only
        // what the caller put in the object.
        HashMap<String, Object> map = new HashMap<>();

        // Lidos pelos getters: os campos do pedido são transient e o Gson não os enxerga.
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, LAT, objeto.getLat());
        addParam(map, LNG, objeto.getLng());

        return map;
    }

    /**
     * The adapter is registered for Boolean.class only. Gson treats primitive boolean as a
     * separate type, so a primitive boolean field still uses Gson's plain rules, where the string
     * "1" reads as false.
     */
    @Override
    protected Serializable prepareToReceive(String json) {
        // Os Boolean da configuração também podem vir como "1"/"0" ou "true"/"false".
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanJsonAdapter()).create();
        return gson.fromJson(json, BandeiraConfiguracaoObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Unlike several services here, the response does not replace this field, so it keeps the
        // request that was sent.
        this.objeto = (BandeiraConfiguracaoObj) objeto;

        return super.enviar();
    }
}
