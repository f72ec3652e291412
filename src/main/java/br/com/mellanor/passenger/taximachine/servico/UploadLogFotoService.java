/*
 * Uploads a passenger photo for logging by POSTing the user id, a UUID and the photo bytes as
 * Base64 text. No progress or error dialog ever appears. The caller learns of a failure only
 * through its callback, or from enviar returning false when the device is offline.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;
import android.util.Base64;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.UploadLogFotoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Guarda no servidor de logs, sob um UUID, uma foto em que a checagem não achou rosto (JPEG em Base64). Sem
 * progresso nem erro: quem chama não espera a resposta.
 */
public class UploadLogFotoService extends CoreCommJ {

    private static final String URL = "passageiro/uploadLogFoto";

    private static final String USER_ID = "user_id";
    private static final String UUID = "uuid";
    private static final String FOTO_PASSAGEIRO = "foto_passageiro";

    private UploadLogFotoObj objeto;

    public UploadLogFotoService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUserId());
        addParam(map, UUID, objeto.getUuid());
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the form
        // value.
        addParam(map, FOTO_PASSAGEIRO, Base64.encodeToString(objeto.getFotoPassageiro(), Base64.NO_WRAP));
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // The reply replaces the stored request object. A retry is unaffected because CoreCommJ
        // read the parameters once in enviar, and the next enviar call sets the object again.
        objeto = new Gson().fromJson(json, UploadLogFotoObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (UploadLogFotoObj) objeto;
        return super.enviar();
    }
}
