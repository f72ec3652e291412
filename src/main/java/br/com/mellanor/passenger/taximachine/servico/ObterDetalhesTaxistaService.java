/*
 * Looks up one driver by id. enviar(DefaultObj) stores a DetalhesTaxistaObj holding taxista_id,
 * and prepareToSend adds that id to the client parameters. prepareToReceive then parses the reply
 * into a new DetalhesTaxistaObj.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesTaxistaObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Consulta os dados de um condutor (nome, foto e avaliação média) para o detalhe de uma avaliação.
 */
public class ObterDetalhesTaxistaService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "taxista/detalhes";
    private static final String TAXISTA_ID = "taxista_id";

    /**
     * Holds the request until a reply arrives, and then the parsed reply replaces it. Sending
     * again therefore needs a fresh enviar(DefaultObj) call with the request object, rather than
     * reusing this field.
     */
    private DetalhesTaxistaObj objeto;

    public ObterDetalhesTaxistaService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, TAXISTA_ID, objeto.getTaxista_id());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, DetalhesTaxistaObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (DetalhesTaxistaObj) objeto;

        return super.enviar();
    }
}
