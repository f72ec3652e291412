/*
 * Sends a password change. enviar stores the AlterarSenhaObj and starts the request with a
 * progress indicator. prepareToSend adds senha_atual and nova_senha to the client parameters from
 * paramsDoCliente, and prepareToReceive parses the reply into an AlterarSenhaObj.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.AlterarSenhaObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Troca a senha do passageiro logado; o servidor confere a senha atual antes de guardar a nova.
 */
public class AlterarSenhaService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/alterarSenha";

    /**
     * Nomes de parâmetros
     */
    private static final String SENHA_ATUAL = "senha_atual";
    private static final String NOVA_SENHA = "nova_senha";

    /**
     * Holds the request from enviar until prepareToSend, then the parsed reply that
     * prepareToReceive also returns.
     */
    private AlterarSenhaObj objeto;

    public AlterarSenhaService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, SENHA_ATUAL, objeto.getSenhaAtual());
        addParam(map, NOVA_SENHA, objeto.getNovaSenha());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        objeto = new Gson().fromJson(json, AlterarSenhaObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast requires an AlterarSenhaObj. Any other DefaultObj subclass throws
        // ClassCastException before the request starts.
        this.objeto = (AlterarSenhaObj) objeto;
        return super.enviar();
    }
}
