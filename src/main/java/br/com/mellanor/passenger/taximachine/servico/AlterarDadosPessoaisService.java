package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.TratarPassageiroObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Envia o nome, o e-mail e o telefone do passageiro logado; o servidor recusa um nome vazio ou um
 * e-mail de outro cliente com a mensagem de validação.
 */
public class AlterarDadosPessoaisService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/alterarDados";

    /**
     * Nomes de parâmetros
     */
    private static final String NOME = "nome";
    private static final String EMAIL = "email";
    private static final String TELEFONE = "telefone";

    private TratarPassageiroObj objeto;

    public AlterarDadosPessoaisService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // The three personal fields are added on top of the logged client's params.
        Map<String, Object> map = paramsDoCliente();
        addParam(map, NOME, objeto.getNome());
        addParam(map, EMAIL, objeto.getEmail());
        addParam(map, TELEFONE, objeto.getTelefone());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // The parsed response replaces the object that was sent and is what the callback receives.
        objeto = new Gson().fromJson(json, TratarPassageiroObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Any object other than a TratarPassageiroObj throws here, before any request is made.
        this.objeto = (TratarPassageiroObj) objeto;
        return super.enviar();
    }
}
