/*
 * Sends a ride's new stop list. enviar keeps the AlterarPercursoObj and starts the request.
 * prepareToSend adds solicitacao_id and paradas to the map from paramsDoCliente, and
 * prepareToReceive parses the reply into an AlterarPercursoObj that replaces the stored one.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.AlterarPercursoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Classe para interligação com o serviço que troca as paradas da corrida em andamento.
 */
public class AlterarPercursoService extends CoreCommJ {

    // URL
    private static final String URL = "solicitacao/alterarPercurso";

    // Nome dos parâmetros
    private static final String SOLICITACAO_ID = "solicitacao_id";
    /**
     * As AlterarPercursoActivity builds it, paradas holds only the stops between origin and
     * destination, not those two addresses.
     */
    private static final String PARADAS = "paradas";

    private AlterarPercursoObj objeto;

    public AlterarPercursoService(Context context, ICallback callback) {
        super(context, callback, URL, false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(map, PARADAS, objeto.getParadas());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, AlterarPercursoObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast requires an AlterarPercursoObj. This must run before prepareToSend reads
        // objeto.
        this.objeto = (AlterarPercursoObj) objeto;
        return super.enviar();
    }
}
