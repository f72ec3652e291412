/*
 * Loads the passenger's favorite drivers from the server while showing a progress message. enviar
 * keeps the request in objeto. prepareToSend sends its user and client ids. prepareToReceive
 * parses the reply into the same type and stores it back in objeto.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarTaxistasFavoritosService extends CoreCommJ {
    /**
     * Organizador
     * ID do usuario
     * ID do passageiro
     */
    private static final String URL = "solicitacao/listaCondutoresFavoritos";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    private ListaTaxistasFavoritosObj objeto;

    public ListarTaxistasFavoritosService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // prepareToSend reads objeto with no null check, so enviar must have stored a request
        // before the parameters are built.
        addParam(map, USER_ID, objeto.getUserId());
        addParam(map, CLIENTE_ID, objeto.getClienteId());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Gson fills ListaTaxistasFavoritosObj from the reply's fields by name; the result
        // replaces the request object.
        objeto = gson.fromJson(json, ListaTaxistasFavoritosObj.class);
        return objeto;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.carregandoTaxistasFavoritos);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ListaTaxistasFavoritosObj)objeto;

        return super.enviar();
    }
}
