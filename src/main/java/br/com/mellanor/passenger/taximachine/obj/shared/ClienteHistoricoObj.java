package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Endereços recentes do passageiro que o login traz (LoginJson.historico), guardados nas SharedPreferences (Gson JSON).
 */
public class ClienteHistoricoObj {

    private static ClienteHistoricoObj instance = null;

    private HistoricoEndereco[] historico;

    private ClienteHistoricoObj() {}

    public static ClienteHistoricoObj getInstance(Context context) {
        if (instance == null) {
            instance = new ClienteHistoricoObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.historico = new Gson().fromJson(sharedPreferences.getString("ClienteHistoricoObj_historico_json", ""), HistoricoEndereco[].class);
        }

        return instance;
    }

    /**
     * Troca o histórico pelo que o servidor enviou (null apaga) e salva.
     */
    public void setHistorico(HistoricoEndereco[] historico, Context context) {
        this.historico = historico;
        salvar(context);
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("ClienteHistoricoObj_historico_json", historico == null ? "" : new Gson().toJson(historico));
        preferenceEditor.apply();
    }

    public void apagar(Context context) {
        setHistorico(null, context);
    }

    public HistoricoEndereco[] getHistorico() {
        return historico;
    }

    /**
     * Um endereço do histórico.
     */
    public static class HistoricoEndereco implements Serializable {
        private Double lat;
        private Double lng;
        private String endereco;
        private String bairro;
        private String cidade;
        private String uf;
        private String apelido;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
