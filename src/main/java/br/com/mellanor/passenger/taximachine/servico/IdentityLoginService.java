/*
 * Sends the passenger's identity check to the server, combining credentials held in the request
 * object with values loaded from local storage. On each call, prepareToSend loads the push
 * configuration and the stored client setup. It takes the password and the Facebook, Google and
 * SMS tokens from objeto, and the client id, email and phone from the stored setup. The reply is
 * parsed into the same type and replaces the request in objeto.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.IdentityLoginObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.core.BaseCallback;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IdentityLoginService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL_INDENTIDADE = "passageiro/identidade";

    /**
     * Nomes de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String FB_ACCESS_TOKEN = "fb_access_token";
    private static final String GOOGLE_ACCESS_TOKEN = "google_access_token";
    private static final String TXM_SMS_TOKEN = "txm_sms_token";
    private static final String SENHA = "senha";
    private static final String EMAIL = "email";
    private static final String TELEFONE = "telefone";

    private IdentityLoginObj objeto;

    public IdentityLoginService(Context context, BaseCallback callback) {
        super(context, callback, URL_INDENTIDADE, false);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);

        HashMap<String, Object> map = new HashMap<>();
        // Here user_id is the token from the stored push configuration, not an id taken from
        // objeto as in the other services of this package.
        addParam(map, USER_ID, fcmConfigObj.getToken());
        addParam(map, CLIENTE_ID, clienteSetupObj.getClienteID());
        addParam(map, SENHA, objeto.getSenha());
        addParam(map, FB_ACCESS_TOKEN, objeto.getFbAccessToken());
        addParam(map, TXM_SMS_TOKEN, objeto.getSmsTxmToken());
        addParam(map, GOOGLE_ACCESS_TOKEN, objeto.getGoogleAccessToken());
        // Email and phone come from the stored client setup rather than from objeto, so they must
        // already be saved there when enviar is called.
        addParam(map, EMAIL, clienteSetupObj.getEmail());
        addParam(map, TELEFONE, clienteSetupObj.getTelefone());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, IdentityLoginObj.class);

        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (IdentityLoginObj)objeto;

        return super.enviar();
    }
}
