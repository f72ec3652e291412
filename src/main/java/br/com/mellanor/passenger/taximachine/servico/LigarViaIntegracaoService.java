/*
 * Tells the server that the passenger is starting a call through the integration for a given ride.
 * Only the ride id comes from the request object; the caller role is always the fixed
 * RESPONSAVEL_LIGACAO value. The reply is parsed into the same type and replaces the request in
 * objeto. Neither progress nor errors are shown by the base class.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.LigarViaIntegracaoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe para interligação com o serviço que informa o início de ligação via integração.
 */

public class LigarViaIntegracaoService extends CoreCommJ {
    /**
     * Responsável pela ligação
     */
    public static final String RESPONSAVEL_LIGACAO = "cliente";

    // URL
    private static final String URL = "solicitacao/ligarViaIntegracao";

    // Nome dos parâmetros
    private static final String SOLICITACAO_ID = "solicitacao_id";
    /**
     * The value sent under this name is always RESPONSAVEL_LIGACAO, whatever the request object
     * holds.
     */
    private static final String RESPONSAVEL = "responsavel";

    private LigarViaIntegracaoObj objeto;

    public LigarViaIntegracaoService(Context context, ICallback callback) {
        super(context, callback, URL, true);

        // Não mostra progress bar da tela
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();
        // objeto must already have been set by enviar, since prepareToSend reads it with no null
        // check.
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(map, RESPONSAVEL, RESPONSAVEL_LIGACAO);
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, LigarViaIntegracaoObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (LigarViaIntegracaoObj)objeto;
        return super.enviar();
    }
}
