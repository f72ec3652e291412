/*
 * Asks the server, at the path in URL, for the status of an external login. enviar stores the
 * request object before the base send runs, prepareToSend turns that object's authentication type
 * and token into parameters, and prepareToReceive parses the JSON reply with Gson into the same
 * class. Request and reply share the one objeto field.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.VerificarStatusLoginExternoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VerificarStatusLoginExternoService extends CoreCommJ {

    private static final String URL = "passageiro/retornarStatusLoginExterno";
    private static final String AUTENTICACAO = "autenticacao";
    private static final String TOKEN = "token";
    /**
     * Holds the request until a reply is parsed, then the parsed reply replaces it.
     */
    private VerificarStatusLoginExternoObj objeto;

    public VerificarStatusLoginExternoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        // Shows a progress indicator during the call but turns off error display.
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        Gson gson = new Gson();
        // A later prepareToSend on this instance would send the token and type from this parsed
        // reply, not from the original request.
        objeto = gson.fromJson(
                response, VerificarStatusLoginExternoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {

        Map<String, Object> map = new HashMap<>();

        // Reads objeto, which only enviar or prepareToReceive set; reached before either, this
        // throws NullPointerException.
        addParam(map, AUTENTICACAO, objeto.getTipoAutenticacao());
        addParam(map, TOKEN, objeto.getToken());

        return map;
    }

    @Override
    public boolean enviar(DefaultObj defaultObj) {
        // Throws ClassCastException for any other DefaultObj subtype; the assignment must come
        // before super.enviar() so the parameters have a source.
        objeto = (VerificarStatusLoginExternoObj) defaultObj;
        return super.enviar();
    }
}
