package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.IncluirEnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves one address (a favourite) on the server and, once the server reports success, adds the
 * saved address to the local address list too.
 */
public class IncluirEnderecoService extends CoreCommJ {
    /**
     * Organizador
     * ID do usuario
     * ID do passageiro
     * Apelido, endereço e posição do endereço a salvar
     */
    private static final String URL = "endereco/inclusao";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private static final String APELIDO = "apelido";
    private static final String ENDERECO = "endereco";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private IncluirEnderecoObj objeto;

    public IncluirEnderecoService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, APELIDO, objeto.getApelido());
        addParam(map, ENDERECO, objeto.getEndereco());
        addParam(map, LAT, objeto.getLat());
        addParam(map, LNG, objeto.getLng());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The parsed response replaces the request in this field, so from here on the field holds
        // the server's answer.
        objeto = gson.fromJson(json, IncluirEnderecoObj.class);

        // The local copy is added only on success, so a failed call leaves both lists unchanged.
        if (objeto.isSuccess() && objeto.getResponse() != null) {
            // The local list gets the address the server returned in getResponse(), not the fields
            // that were sent.
            EnderecoUtil.incluirListaEnderecos(ctx, objeto.getResponse());
        }

        return objeto;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.inclusaoEnderecoCliente);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Takes an IncluirEnderecoObj holding user_id, cliente_id, apelido, endereco, lat and lng;
        // prepareToSend reads all of them from this field.
        this.objeto = (IncluirEnderecoObj) objeto;

        return super.enviar();
    }
}
