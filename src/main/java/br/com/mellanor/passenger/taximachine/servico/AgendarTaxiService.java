/*
 * Sends a ride scheduling request. enviar stores the AgendarTaxiObj and starts the request, with a
 * progress indicator showing the agendandoTaxi text. prepareToSend turns the object into user_id,
 * versao and solicitacao parameters, and prepareToReceive parses the reply with Gson into a new
 * AgendarTaxiObj.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.AgendarTaxiObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Agenda a corrida para a data e a hora da solicitação.
 */
public class AgendarTaxiService extends CoreCommJ {
    private static final String URL = "solicitacao/agendarTaxi";
    /**
     * Set by enviar and read by prepareToSend, so enviar must run first. Its argument must be an
     * AgendarTaxiObj or the cast throws ClassCastException.
     */
    private AgendarTaxiObj objeto;

    public AgendarTaxiService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Built from an empty map, not from paramsDoCliente, so only these three values are added
        // here.
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, "user_id", objeto.getUser_id());
        addParam(map, "versao", objeto.getVersao());
        addParam(map, "solicitacao", objeto.getSolicitacao());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        return new Gson().fromJson(json, AgendarTaxiObj.class);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getString(R.string.agendandoTaxi);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (AgendarTaxiObj) objeto;
        return super.enviar();
    }
}
