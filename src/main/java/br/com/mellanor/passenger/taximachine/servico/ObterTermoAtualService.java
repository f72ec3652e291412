package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ObterTermoAtualObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Obtém os termos de uso e a política de privacidade em vigor para a bandeira.
 */
public class ObterTermoAtualService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "termo/atual";

    /**
     * Nomes de parâmetros
     */
    private static final String BANDEIRA_ID = "bandeira_id";
    /**
     * Vazio antes do login.
     */
    private static final String CLIENTE_ID = "cliente_id";

    private ObterTermoAtualObj objeto;

    public ObterTermoAtualService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
        // Quem chama mostra a própria tela de erro.
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Starts from an empty map rather than paramsDoCliente(), so both ids come only from the
        // object and cliente_id goes as the caller set it.
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, BANDEIRA_ID, objeto.getBandeira_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ObterTermoAtualObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Takes an ObterTermoAtualObj. The response is a separate object, so this field keeps the
        // ids that were sent.
        this.objeto = (ObterTermoAtualObj) objeto;

        return super.enviar();
    }
}
