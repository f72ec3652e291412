/*
 * Checks an SMS code against a phone number by POSTing both as a form and reading the reply as a
 * ValidarCodigoSmsObj. The request object must be handed in through enviar(DefaultObj), which
 * stores it for prepareToSend. Because this is a POST, a network failure is not repeated unless
 * setForceRetry(true) is set.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ValidarCodigoSmsObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Confere no servidor o código SMS digitado para o telefone; a resposta traz o token de validação.
 */
public class ValidarCodigoSmsService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL_VALIDAR_CODIGO_SMS = "passageiro/validarCodigoSms";

    /**
     * Nomes de parâmetros
     */
    private static final String TELEFONE = "telefone";
    private static final String CODIGO = "codigo";

    private ValidarCodigoSmsObj objeto;

    /**
     * With sendSessionToken off, callService adds no Session-Token header even when one is stored,
     * so getSessionTokenEnviado returns null.
     */
    public ValidarCodigoSmsService(Context context, ICallback callback) {
        super(context, callback, URL_VALIDAR_CODIGO_SMS, false);
        // O passageiro ainda não está logado nesta etapa.
        super.setSendSessionToken(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();
        // A null phone or code is left out of the form entirely rather than sent empty.
        addParam(map, TELEFONE, objeto.getTelefone());
        addParam(map, CODIGO, objeto.getCodigo());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        return new Gson().fromJson(json, ValidarCodigoSmsObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ValidarCodigoSmsObj) objeto;

        return super.enviar();
    }
}
