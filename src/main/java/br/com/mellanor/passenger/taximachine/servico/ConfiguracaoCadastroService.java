/*
 * Requests what passenger registration needs for one bandeira. enviar stores the
 * ConfiguracaoCadastroObj and starts the request with a progress indicator but without the base
 * class's error display. prepareToSend sends that object's bandeira_id, and prepareToReceive
 * parses the reply into a new ConfiguracaoCadastroObj.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ConfiguracaoCadastroObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Obtém o que o cadastro de passageiro exige na bandeira escolhida (telefone, CPF, foto).
 */
public class ConfiguracaoCadastroService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/configuracaoCadastro";

    /**
     * Nomes de parâmetros
     */
    private static final String BANDEIRA_ID = "bandeira_id";

    /**
     * Request object set by enviar. Its bandeira_id is the only value prepareToSend reads from it.
     */
    private ConfiguracaoCadastroObj objeto;

    public ConfiguracaoCadastroService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
        // A tela de login mostra a própria mensagem de erro.
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Starts from an empty map, not from paramsDoCliente, so the request is built without the
        // client parameters.
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, BANDEIRA_ID, objeto.getBandeiraId());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ConfiguracaoCadastroObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ConfiguracaoCadastroObj) objeto;

        return super.enviar();
    }
}
