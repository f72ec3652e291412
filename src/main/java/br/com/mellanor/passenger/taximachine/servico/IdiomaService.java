/*
 * Fetches language information from the server; the request carries no parameters and the reply is
 * parsed into an IdiomaObj.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.IdiomaObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Classe para interligação com o serviço de retorno de informação de idiomas
 */
public class IdiomaService extends CoreCommJ {
    /**
     * URL RESTFul
     */
    private static final String URL_IDIOMA = "idioma";

    // Objeto de processamento
    private DefaultObj objeto;

    public IdiomaService(Context context, ICallback callback) {
        super(context, callback, URL_IDIOMA, true);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // No parameters are sent, so the object passed to enviar is never read when the request is
        // built.
        return null;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, IdiomaObj.class);

        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Any DefaultObj is accepted without a cast because objeto is typed DefaultObj;
        // prepareToReceive later replaces it with the parsed IdiomaObj.
        this.objeto = objeto;

        return super.enviar();
    }
}
