/*
 * Fetches one page of the client's credit statement. enviar(DefaultObj) stores an
 * ObterExtratoCreditoObj with the start position, and prepareToSend adds that position to the
 * client parameters as posicaoPartida. prepareToReceive then parses the reply into a new object of
 * the same class.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ObterExtratoCreditoObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Consulta o extrato da carteira de créditos do cliente: uma página a partir da posição pedida, o saldo e o token
 * da recarga.
 */
public class ObterExtratoCreditosService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/extratoCreditos";
    private static final String POSICAO_PARTIDA = "posicaoPartida";
    private ObterExtratoCreditoObj objeto;

    public ObterExtratoCreditosService(Context context, ICallback callback) {
        super(context, callback, URL, true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, POSICAO_PARTIDA, objeto.getPosicaoPartida());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The reply overwrites objeto, so the field no longer holds the request. A later page
        // needs a new request object with its own start position, passed to enviar(DefaultObj).
        objeto = gson.fromJson(json, ObterExtratoCreditoObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ObterExtratoCreditoObj) objeto;
        return super.enviar();
    }
}
