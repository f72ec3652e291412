/*
 * Logs the passenger in with whichever credential the LoginObj carries. enviar(DefaultObj) stores
 * that object, and then the base enviar() calls prepareToSend to copy its fields into request
 * parameters. It then calls prepareToReceive to parse the reply into a new LoginObj, and the
 * stored request itself is not replaced.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Login do passageiro com a credencial preenchida: senha, código SMS, Facebook ou Google.
 */
public class LoginPassageiroService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/login";

    /**
     * Nomes de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";
    private static final String FB_ACCESS_TOKEN = "fb_access_token";
    private static final String GOOGLE_ACCESS_TOKEN = "google_access_token";
    /**
     * "T" para telefone com código SMS.
     */
    private static final String TIPO_LOGIN = "tipo_login";
    private static final String SMS_CODE = "sms_code";
    private static final String TXM_SMS_TOKEN = "txm_sms_token";
    private static final String VERSAO = "versao";

    /**
     * Set only by enviar(DefaultObj). prepareToSend dereferences it, so a send that skips that
     * override fails with a NullPointerException.
     */
    private LoginObj objeto;

    public LoginPassageiroService(Context context, ICallback2 callback) {
        super(context, callback, URL, false);
        // O login é o que dá um token de sessão; um token antigo não vai junto.
        setSendSessionToken(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, LOGIN, objeto.getLogin());
        addParam(map, SENHA, objeto.getSenha());
        // Every credential field is passed to addParam on each call, whatever login type was
        // picked; the LoginObj decides what values they hold.
        addParam(map, FB_ACCESS_TOKEN, objeto.getFbAccessToken());
        addParam(map, GOOGLE_ACCESS_TOKEN, objeto.getGoogleAccessToken());
        addParam(map, TIPO_LOGIN, objeto.getTipoLogin());
        addParam(map, SMS_CODE, objeto.getSmsCode());
        addParam(map, TXM_SMS_TOKEN, objeto.getTxmSmsToken());
        addParam(map, VERSAO, objeto.getVersao());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // LoginObj is also the class ObterDadosClienteService parses its reply into.
        return gson.fromJson(json, LoginObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast throws ClassCastException for any DefaultObj that is not a LoginObj, before
        // anything is built or sent.
        this.objeto = (LoginObj) objeto;

        return super.enviar();
    }
}
