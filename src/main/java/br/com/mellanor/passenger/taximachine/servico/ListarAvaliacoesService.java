/*
 * Loads the passenger's list of ratings from the server, showing a progress message while it runs.
 * enviar keeps the request in objeto. prepareToSend sends only its user and client ids.
 * prepareToReceive parses the reply into the same type, replacing the request.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaAvaliacoesObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarAvaliacoesService extends CoreCommJ {
    /**
     * Organizador
     * ID do usuario
     * ID do passageiro
     */
    private static final String URL = "solicitacao/listaAvaliacoes";
    private static final String ID = "id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private ListaAvaliacoesObj objeto;

    public ListarAvaliacoesService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // The request is identified by the user and the client alone.
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The parsed reply takes the place of the request object, so after a response objeto no
        // longer holds the ids that were sent.
        objeto = gson.fromJson(json, ListaAvaliacoesObj.class);
        return objeto;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.carregandoAvaliacoes);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ListaAvaliacoesObj)objeto;

        return super.enviar();
    }
}
