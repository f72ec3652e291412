package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.MensagensCorridaObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Classe para interligação com os serviços das mensagens da corrida: a lista, o envio de uma mensagem do passageiro e
 * a marcação das do condutor como lidas, um por instância (a URL escolhida na construção).
 */
public class MensagensCorridaService extends CoreCommJ {

    // URLs
    public static final String URL_LISTAR = "solicitacao/mensagens";
    public static final String URL_ENVIAR = "solicitacao/enviarMensagem";
    public static final String URL_MARCAR_LIDAS = "solicitacao/marcarMensagensLidas";

    // Nome dos parâmetros
    private static final String SOLICITACAO_ID = "solicitacao_id";
    /**
     * Só no envio; sem mensagem o parâmetro não vai.
     */
    private static final String MENSAGEM = "mensagem";

    private MensagensCorridaObj objeto;

    /**
     * A lista vai por GET; o envio e a marcação, por POST.
     */
    public MensagensCorridaService(Context context, String url, ICallback callback) {
        // Only the exact URL_LISTAR string gives true. URL_ENVIAR, URL_MARCAR_LIDAS and any other
        // string give false.
        super(context, callback, url, URL_LISTAR.equals(url));
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacaoId());
        // Added for every URL, so the list and mark-read requests carry whatever mensagem the
        // object holds.
        addParam(map, MENSAGEM, objeto.getMensagem());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The parsed response replaces the request in this field.
        objeto = gson.fromJson(json, MensagensCorridaObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (MensagensCorridaObj) objeto;
        return super.enviar();
    }
}
