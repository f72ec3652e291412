package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarTaxiObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallbackIncompletePost;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Pede a corrida na hora. Não é repetido após uma falha de rede: o servidor pode ter criado a
 * corrida, e quem chama verifica a corrida ativa (onIncompletePost).
 */
public class SolicitarTaxiService extends CoreCommJ {
    private static final String URL = "solicitacao/solicitarTaxi";
    private SolicitarTaxiObj objeto;

    public SolicitarTaxiService(Context context, ICallbackIncompletePost callback) {
        super(context, callback, URL, false);
        // The dialog only appears when the context is an Activity that is not finishing; see
        // progress().
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        // solicitacao is an object, not text or a number, so paramToString sends it as JSON in the
        // form.
        addParam(map, "user_id", objeto.getUser_id());
        addParam(map, "versao", objeto.getVersao());
        addParam(map, "solicitacao", objeto.getSolicitacao());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // The request is kept: the reply carries the ride, not the request the screen reads back.
        SolicitarTaxiObj.SolicitacaoObj solicitacao = objeto.getSolicitacao();
        objeto = new Gson().fromJson(json, SolicitarTaxiObj.class);
        // This is put back after parsing, because Gson builds a new object from the reply alone.
        objeto.setSolicitacao(solicitacao);
        return objeto;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getString(R.string.solicitandoTaxi);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (SolicitarTaxiObj) objeto;
        return super.enviar();
    }
}
