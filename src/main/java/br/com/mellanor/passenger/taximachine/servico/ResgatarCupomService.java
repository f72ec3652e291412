/*
 * Redeems one coupon by id. enviar(DefaultObj) stores a ResgatarCupomObj, and prepareToSend adds
 * its cupom_desconto_id to the client parameters. prepareToReceive then parses the reply into a
 * new ResgatarCupomObj, which replaces the stored request.
 */
package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ResgatarCupomObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Resgata um cupom do cliente para a próxima solicitação; a resposta traz o cupom e os tipos de pagamento que ele
 * aceita.
 */
public class ResgatarCupomService extends CoreCommJ {
    /**
     * URL da requisição
     */
    private static final String URL = "cupom/resgatar";
    private static final String CUPOM_DESCONTO_ID = "cupom_desconto_id";

    private ResgatarCupomObj objeto;

    public ResgatarCupomService(Context context, ICallback callback) {
        // Passes false, as MensagensCorridaService does for its send and mark-read URLs, which it
        // documents as POST.
        super(context, callback, URL, false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, CUPOM_DESCONTO_ID, objeto.getCupomDescontoId());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ResgatarCupomObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Any DefaultObj other than a ResgatarCupomObj fails this cast before the request is
        // built.
        this.objeto = (ResgatarCupomObj) objeto;
        return super.enviar();
    }
}
