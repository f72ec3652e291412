package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ShadowLoginObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Conclui o login de sessão num fluxo aberto e recebe o token de sessão e sua validade.
 */
public class ShadowLoginService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/shadowLogin";

    /**
     * Nomes de parâmetros
     */
    private static final String IDENTIFIER = "identifier";
    private static final String FLOW_ID = "flow_id";
    /**
     * O sha1 do token externo, ou a senha do passageiro.
     */
    private static final String PASSWORD = "password";

    private ShadowLoginObj objeto;

    public ShadowLoginService(Context context, ICallback2 callback) {
        // This is a POST, so a network failure is not repeated unless setForceRetry is turned on
        // before enviar.
        super(context, callback, URL, false);
        // Este pedido é o que traz o token novo; o antigo não vai junto.
        setSendSessionToken(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Only the three login fields are sent; no stored client ids are added here.
        HashMap<String, Object> map = new HashMap<>();

        // A null field is dropped in callService, so a missing value is left out rather than sent
        // empty.
        addParam(map, IDENTIFIER, objeto.getIdentifier());
        addParam(map, FLOW_ID, objeto.getFlowId());
        addParam(map, PASSWORD, objeto.getPassword());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ShadowLoginObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // This must be set before super.enviar(), which calls prepareToSend and reads this object
        // right away.
        this.objeto = (ShadowLoginObj) objeto;

        return super.enviar();
    }
}
