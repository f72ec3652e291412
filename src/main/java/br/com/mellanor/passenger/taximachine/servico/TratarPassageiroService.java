/*
 * Registers a passenger by POSTing the fields of a TratarPassageiroObj as a form and reading the
 * reply back as the same type. The request object must come in through enviar(DefaultObj), which
 * stores it for prepareToSend to read. A progress dialog appears while the request runs, but only
 * when the context is an Activity that is not finishing.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.TratarPassageiroObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Cadastra o passageiro na cidade escolhida; com o token de um login externo (Facebook ou Google), a conta externa
 * fica ligada ao cliente criado.
 */
public class TratarPassageiroService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/cadastro";

    /**
     * Nomes de parâmetros
     */
    private static final String NOME = "nome";
    private static final String EMAIL = "email";
    private static final String TELEFONE = "telefone";
    private static final String SENHA = "senha";
    private static final String CPF = "cpf";
    private static final String BANDEIRA_ID = "bandeira_id";
    private static final String TOKEN_LOGIN_EXTERNO = "token_login_externo";
    /**
     * "F" (Facebook) ou "G" (Google).
     */
    private static final String TIPO_LOGIN_EXTERNO = "tipo_login_externo";

    private TratarPassageiroObj objeto;

    public TratarPassageiroService(Context context, ICallback callback) {
        // false selects POST, so a network failure is not retried unless setForceRetry(true) is
        // called first.
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // Fields left null, such as the external login token and type on a plain e-mail sign-up,
        // are dropped by callService and never reach the form.
        addParam(map, NOME, objeto.getNome());
        addParam(map, EMAIL, objeto.getEmail());
        addParam(map, TELEFONE, objeto.getTelefone());
        addParam(map, SENHA, objeto.getSenha());
        addParam(map, CPF, objeto.getCpf());
        addParam(map, BANDEIRA_ID, objeto.getBandeiraId());
        addParam(map, TOKEN_LOGIN_EXTERNO, objeto.getTokenLoginExterno());
        addParam(map, TIPO_LOGIN_EXTERNO, objeto.getTipoLoginExterno());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TratarPassageiroObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Any other DefaultObj subtype throws ClassCastException here, before connectivity is
        // checked or anything is sent.
        this.objeto = (TratarPassageiroObj) objeto;

        return super.enviar();
    }
}
