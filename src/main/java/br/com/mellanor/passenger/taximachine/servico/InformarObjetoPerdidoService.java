/*
 * Reports to the server an object lost during a ride. enviar keeps the request in objeto.
 * prepareToSend loads the stored client setup for the client id and takes the ride id,
 * description, date and phone from objeto. prepareToReceive parses the reply into the same type,
 * replacing the request. A progress indicator with the sending message is shown while the call
 * runs, and the base class's own error display is turned off.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.InformarObjetoPerdidoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe para interligação com o serviço de informação de objeto perdido.
 */

public class InformarObjetoPerdidoService extends CoreCommJ {
    /**
     * URL
     */
    private static final String URL = "objetoPerdido/informar";

    /**
     * Strings de parâmetros
     */
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String DESCRICAO = "descricao";
    private static final String DATA = "data";
    private static final String TELEFONE = "telefone";

    // Objeto da classe
    private InformarObjetoPerdidoObj objeto;

    public InformarObjetoPerdidoService(Context context, ICallback callback) {
        super(context, callback, URL, false);

        // Configurando características
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);

        HashMap<String, Object> map = new HashMap<>();
        // The client id is read from local storage, not from objeto, so it reflects whatever setup
        // is saved at the moment the parameters are built.
        addParam(map, CLIENTE_ID, clienteSetupObj.getClienteID());
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(map, DESCRICAO, objeto.getDescricao());
        addParam(map, DATA, objeto.getData());
        addParam(map, TELEFONE, objeto.getTelefone());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, InformarObjetoPerdidoObj.class);

        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (InformarObjetoPerdidoObj)objeto;

        return super.enviar();
    }

    @Override
    protected String getProgressMessage() {
        // Uses Context.getString directly, which yields the same text as going through
        // getResources the way the other services here do.
        return ctx.getString(R.string.enviando);
    }
}
