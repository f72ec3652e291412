/*
 * Sends a ride-estimate request for every category and parses the reply into a new
 * EstimativasCategoriasObj, the same class that carries the request. enviar(DefaultObj) stores the
 * request object, and then the base enviar() runs the exchange. That exchange calls prepareToSend
 * to build the parameters and prepareToReceive to parse the reply.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Pede as estimativas de cada categoria para a partida, as paradas e o destino, com os filtros, o
 * agendamento e o cupom escolhidos.
 */
public class EstimativasCategoriasService extends CoreCommJ {
    private static final String URL = "solicitacao/estimativasCategorias";
    private EstimativasCategoriasObj objeto;

    public EstimativasCategoriasService(Context context, ICallback2 callback) {
        super(context, callback, URL, false);
    }

    /**
     * Reads objeto, so it works only after enviar(DefaultObj) has stored a non-null request.
     * Unlike the services built on paramsDoCliente, it starts from an empty map, so the client id
     * is added explicitly.
     */
    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> map = new HashMap<>();

        addParam(map, "cliente_id", objeto.getClienteId());
        addParam(map, "lat_partida", objeto.getLatPartida());
        addParam(map, "lng_partida", objeto.getLngPartida());
        addParam(map, "latlng_paradas", objeto.getLatlngParadas());
        addParam(map, "filtros_solicitacao", objeto.getFiltrosSolicitacao());
        addParam(map, "data", objeto.getData());
        addParam(map, "hora", objeto.getHora());
        addParam(map, "cupom_desconto_id", objeto.getCupomDescontoId());
        addParam(map, "desabilitar_cupom_automatico", objeto.isDesabilitarCupomAutomatico());

        return map;
    }

    /**
     * The reply goes into a new object and objeto is left untouched, so the stored request stays
     * exactly as it was sent.
     */
    @Override
    protected Serializable prepareToReceive(String json) {
        return new Gson().fromJson(json, EstimativasCategoriasObj.class);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getString(R.string.carregando_estimativas);
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (EstimativasCategoriasObj) objeto;
        return super.enviar();
    }
}
