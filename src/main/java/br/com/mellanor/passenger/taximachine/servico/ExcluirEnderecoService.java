/*
 * Asks the server to delete one saved address of a passenger and, when the server reports success,
 * also removes that address from the locally stored list. enviar keeps the request in objeto.
 * prepareToSend turns its user, client and address ids into parameters. prepareToReceive parses
 * the reply, which then replaces the request object in the same field.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ExcluirEnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExcluirEnderecoService extends CoreCommJ {
    /**
     * Organizador
     * ID do usuario
     * ID do passageiro
     * ID do endereço que deve ser excluído
     */
    private static final String URL = "endereco/exclusao";
    private static final String ID = "id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private ExcluirEnderecoObj objeto;

    public ExcluirEnderecoService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, ID, objeto.getId());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();

        // The address id is copied first because the next line overwrites objeto with the parsed
        // reply. Without the copy, the local list would be pruned with the reply's id rather than
        // the id that was sent.
        String id = objeto.getId();
        objeto = gson.fromJson(json, ExcluirEnderecoObj.class);

        if (objeto.isSuccess()) {
            EnderecoUtil.excluirListaEnderecos(ctx, id);
        }

        return objeto;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.exclusaoEnderecoCliente);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ExcluirEnderecoObj)objeto;

        return super.enviar();
    }
}
