package br.com.mellanor.passenger.taximachine.obj.json;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;

import java.io.Serializable;

/**
 * Pedido e resposta da lista de endereços salvos do passageiro; a última lista recebida fica em memória para as telas.
 */
public class ListaEnderecosObj extends DefaultObj {

    /**
     * This cache is shared by every caller for the life of the process. It is replaced only
     * through setStaticResponse, which accepts null and empties it again.
     */
    private static EnderecoJson[] staticResponse;

    private String user_id;
    private String cliente_id;
    private EnderecoJson[] response;

    /**
     * A lista em memória; enquanto não há nenhuma e o passageiro está logado, pede-a ao servidor
     * (EnderecoUtil.setMeusEnderecos; a resposta chega depois por setStaticResponse) e devolve null.
     */
    public static EnderecoJson[] getStaticResponse(Context context) {
        // Only a null cache sends the request, so an empty array counts as loaded and is not
        // fetched again. While the cache stays null, every call by a logged-in passenger sends
        // another request.
        if (staticResponse == null && ClienteSetupObj.carregar(context).isLogado()) {
            EnderecoUtil.setMeusEnderecos(context);
        }

        // This may be null even right after the request is sent, so callers must handle null.
        return staticResponse;
    }

    public static void setStaticResponse(EnderecoJson[] response) {
        staticResponse = response;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public EnderecoJson[] getResponse() {
        return response;
    }

    /**
     * Um endereço salvo.
     */
    public static class EnderecoJson implements Serializable {
        private String id;
        private String apelido;
        private String endereco;
        /**
         * Primitive doubles read a missing coordinate as 0.0, which is a real point. They do not
         * read as an absent value.
         */
        private double lat;
        private double lng;

        public String getId() {
            return id;
        }

        public String getApelido() {
            return apelido;
        }

        public String getEndereco() {
            return endereco;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
