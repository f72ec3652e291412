package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarCodigoSmsObj;
import br.com.mellanor.passenger.taximachine.servico.core.AppSigHelper;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pede ao servidor que envie por SMS um código de verificação para o telefone informado.
 */
public class SolicitarCodigoSmsService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL_SOLICITAR_CODIGO_SMS = "passageiro/solicitarCodigoSms";

    /**
     * Nomes de parâmetros
     */
    private static final String TELEFONE = "telefone";
    /**
     * Hash do app que o servidor põe no fim do SMS, para o aparelho ler o código sozinho
     */
    private static final String APP_HASH = "app_hash";

    private SolicitarCodigoSmsObj objeto;

    public SolicitarCodigoSmsService(Context context, ICallback callback) {
        // This is a POST, so a network failure is not repeated unless setForceRetry is turned on.
        super(context, callback, URL_SOLICITAR_CODIGO_SMS, false);
        // O passageiro ainda não está logado nesta etapa.
        super.setSendSessionToken(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();
        addParam(map, TELEFONE, objeto.getTelefone());
        // Only the first signature hash is sent; when there is none, the request goes without
        // app_hash.
        ArrayList<String> hashes = new AppSigHelper(ctx).getAppSignatures();
        if (!hashes.isEmpty())
            addParam(map, APP_HASH, hashes.get(0));

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        return new Gson().fromJson(json, SolicitarCodigoSmsObj.class);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Passing anything but a SolicitarCodigoSmsObj throws ClassCastException here.
        this.objeto = (SolicitarCodigoSmsObj) objeto;

        return super.enviar();
    }
}
