/*
 * Loads the passenger's saved addresses from the server and also publishes the response through a
 * static holder on ListaEnderecosObj, so it can be read without the returned object. A static
 * isRunning flag, shared by every instance, stops a second request from starting while one is in
 * flight. enviar refuses while the flag is set, and hideProgress clears it.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarEnderecosService extends CoreCommJ {
    /**
     * Organizador
     * ID do usuario
     * ID do passageiro
     */
    private static final String URL = "endereco/lista";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private ListaEnderecosObj objeto;
    /**
     * Static so the guard covers every instance of this service, not only the one that started the
     * request.
     */
    private static boolean isRunning;

    public ListarEnderecosService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ListaEnderecosObj.class);

        ListaEnderecosObj.setStaticResponse(objeto.getResponse());

        return objeto;
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // The handler calls this at the end of every request, failed or not, so a failure does
        // not block later address lists.
        isRunning = false;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.enderecosCliente);
    }

    @Override
    public synchronized boolean enviar(DefaultObj objeto) {
        if (isRunning)
            return false;

        isRunning = true;

        this.objeto = (ListaEnderecosObj)objeto;

        // If the base class does not start the request, it returns false and the flag is cleared
        // at once. Otherwise the flag stays true until hideProgress runs.
        return isRunning = super.enviar();
    }
}
