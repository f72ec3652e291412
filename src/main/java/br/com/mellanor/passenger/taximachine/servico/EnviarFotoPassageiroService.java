/*
 * Uploads the passenger's profile photo. enviar stores the EnviarFotoPassageiroObj and starts the
 * request with a progress indicator, leaving error display to the screen. prepareToSend sends the
 * object's user id, the saved client id and the photo bytes as Base64. prepareToReceive parses the
 * reply into an EnviarFotoPassageiroObj that replaces the stored one.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;
import android.util.Base64;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.EnviarFotoPassageiroObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Envia a foto de perfil do passageiro (JPEG em Base64); a resposta traz a URL em que ela ficou salva.
 */
public class EnviarFotoPassageiroService extends CoreCommJ {

    private static final String URL = "passageiro/enviarFoto";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String FOTO_PASSAGEIRO = "foto_passageiro";

    private EnviarFotoPassageiroObj objeto;

    public EnviarFotoPassageiroService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
        // A tela mostra o próprio erro (ou segue sem ele).
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUserId());
        // Read from the saved ClienteSetupObj when the request is built, not from the request
        // object.
        addParam(map, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        // NO_WRAP leaves out the line breaks Base64 otherwise inserts, so the photo goes as one
        // unbroken value. Every 3 bytes become 4 characters, so a 30,000-byte JPEG becomes 40,000
        // characters.
        addParam(map, FOTO_PASSAGEIRO, Base64.encodeToString(objeto.getFotoPassageiro(), Base64.NO_WRAP));
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        objeto = new Gson().fromJson(json, EnviarFotoPassageiroObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (EnviarFotoPassageiroObj) objeto;
        return super.enviar();
    }
}
