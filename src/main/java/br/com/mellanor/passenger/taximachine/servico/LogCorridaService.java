/*
 * Uploads a ride's log to the server, either to the regular log endpoint or to the one used for
 * push-triggered sends. The endpoint is chosen once in the constructor from viaPush and stays
 * fixed for that instance. prepareToSend sends the user, client and ride ids together with the log
 * and an error value for a log that could not be obtained. prepareToReceive parses the reply into
 * the same type, replacing the request.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.LogCorridaObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe para interligação com o serviço de envio de log da corrida
 */
public class LogCorridaService extends CoreCommJ {
    /**
     * URL
     */
    private static final String URL = "solicitacao/logSolicitacao";
    private static final String URL_VIA_PUSH = "solicitacao/logCorridaPassageiro";

    /**
     * Strings de parâmetros
     */
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String LOG_CORRIDA = "log_corrida";
    private static final String ERRO_OBTENCAO_LOG = "erro_obtencao_log";

    private LogCorridaObj objeto;

    /**
     * Construtor básico
     * @param context contexto
     * @param viaPush usa a URL de envio via push
     * @param callback Callback implementado
     */
    public LogCorridaService(Context context, boolean viaPush, ICallback callback) {
        // For example, viaPush true posts to solicitacao/logCorridaPassageiro, while false posts
        // to solicitacao/logSolicitacao.
        super(context, callback, viaPush ? URL_VIA_PUSH : URL, false);

        // Força o reenvio
        setForceRetry(true);
        setShowProgress(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, USER_ID, objeto.getUserId());
        addParam(map, CLIENTE_ID, objeto.getClienteId());
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(map, LOG_CORRIDA, objeto.getLogCorrida());
        // Both the log and the retrieval error are added on every call; which of them carries
        // content depends on what the caller set in LogCorridaObj.
        addParam(map, ERRO_OBTENCAO_LOG, objeto.getErroObtencaoLog());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, LogCorridaObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (LogCorridaObj)objeto;
        return super.enviar();
    }
}
