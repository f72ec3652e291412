package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.rota.json.LatLongObj;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Endereços recentes do passageiro (partidas e destinos): os que o login traz (LoginJson.historico) e os das corridas pedidas, guardados nas SharedPreferences (Gson JSON).
 */
public class ClienteHistoricoObj {

    /**
     * Quantos endereços recentes de cada tipo (partida, destino) ficam guardados.
     */
    private static final int QTD_MAXIMA_POR_TIPO = 10;

    /**
     * Distância (metros) até a qual uma posição é tida como a de um endereço do histórico.
     */
    private static final double DISTANCIA_MAXIMA_METROS = 30;

    private static ClienteHistoricoObj instance = null;

    private HistoricoEndereco[] historico;

    private ClienteHistoricoObj() {}

    /**
     * Loads from preferences only on the first call. Later calls ignore context and return the
     * same instance.
     */
    public static ClienteHistoricoObj getInstance(Context context) {
        if (instance == null) {
            instance = new ClienteHistoricoObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // Nothing saved, or a cleared list (stored as ""), loads as a null historico.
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
     * As partidas recentes, da mais nova à mais antiga; null quando não há nenhuma.
     */
    public HistoricoEndereco[] getHistoricoPartida() {
        return getHistoricoDoTipo(HistoricoEndereco.TIPO_PARTIDA);
    }

    /**
     * Os destinos recentes, do mais novo ao mais antigo; null quando não há nenhum.
     */
    public HistoricoEndereco[] getHistoricoDesejado() {
        return getHistoricoDoTipo(HistoricoEndereco.TIPO_DESEJADO);
    }

    public void addHistoricoPartida(Context context, Double lat, Double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
        addHistorico(context, new HistoricoEndereco(HistoricoEndereco.TIPO_PARTIDA, lat, lng, endereco, bairro, cidade, uf, apelido));
    }

    public void addHistoricoDesejado(Context context, Double lat, Double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
        addHistorico(context, new HistoricoEndereco(HistoricoEndereco.TIPO_DESEJADO, lat, lng, endereco, bairro, cidade, uf, apelido));
    }

    /**
     * O endereço do histórico mais perto da posição, se a até DISTANCIA_MAXIMA_METROS dela; null se nenhum.
     */
    public HistoricoEndereco getEnderecoFromLatLngObj(LatLongObj latLong) {
        // latLong itself must not be null. A missing coordinate or an empty history gives null.
        if (historico == null || latLong.getLat() == null || latLong.getLng() == null) return null;

        LatLng posicao = new LatLng(latLong.getLat(), latLong.getLng());
        HistoricoEndereco maisPerto = null;
        // Starting at the limit means only entries within 30 m can win. With <=, an entry at
        // exactly 30 m counts, and a tie goes to the later entry in the array.
        double menorDistancia = DISTANCIA_MAXIMA_METROS;
        for (HistoricoEndereco item : historico) {
            // Entries without coordinates, such as ones from the server, cannot be measured and
            // are skipped.
            if (item.lat == null || item.lng == null) continue;

            double distancia = Util.calcularDistanciaMetrosByLongLat(posicao, new LatLng(item.lat, item.lng));
            if (distancia <= menorDistancia) {
                menorDistancia = distancia;
                maisPerto = item;
            }
        }

        return maisPerto;
    }

    private HistoricoEndereco[] getHistoricoDoTipo(String tipo) {
        if (historico == null) return null;

        ArrayList<HistoricoEndereco> lista = new ArrayList<>();
        for (HistoricoEndereco item : historico) {
            // An entry whose tipo is null, or any value other than the two constants, appears in
            // neither list.
            if (tipo.equals(item.tipo)) lista.add(item);
        }

        // Returns null instead of an empty array, so callers check for null.
        return lista.isEmpty() ? null : lista.toArray(new HistoricoEndereco[0]);
    }

    /**
     * Põe o endereço no começo da lista do seu tipo, tira dela a entrada igual (mesma posição e endereço) e as que passam de QTD_MAXIMA_POR_TIPO, e salva.
     */
    private void addHistorico(Context context, HistoricoEndereco novo) {
        // The new entry goes first, and the count of its type starts at 1 to include it.
        ArrayList<HistoricoEndereco> lista = new ArrayList<>();
        lista.add(novo);
        int qtdDoTipo = 1;
        if (historico != null) {
            for (HistoricoEndereco item : historico) {
                if (novo.tipo.equals(item.tipo)) {
                    // Same-type entries that match the new one are dropped and do not count. Once
                    // the count reaches 10, older ones are dropped. Example: with 10 saved
                    // departures and a new one not among them, the new one plus the 9 most recent
                    // are kept. If the new one equals one of the 10, the other 9 stay.
                    if (novo.mesmoEndereco(item) || qtdDoTipo >= QTD_MAXIMA_POR_TIPO) continue;
                    qtdDoTipo++;
                }
                // Entries of the other type are kept in their order, with no limit applied here.
                lista.add(item);
            }
        }

        // Each add rewrites the whole list to preferences.
        setHistorico(lista.toArray(new HistoricoEndereco[0]), context);
    }

    /**
     * Um endereço do histórico; tipo diz se foi partida ou destino.
     */
    public static class HistoricoEndereco implements Serializable {
        /**
         * These strings are stored with each entry. Changing them leaves saved entries matching
         * neither type.
         */
        private static final String TIPO_PARTIDA = "partida";
        private static final String TIPO_DESEJADO = "desejado";

        private String tipo;
        private Double lat;
        private Double lng;
        private String endereco;
        private String bairro;
        private String cidade;
        private String uf;
        private String apelido;

        /**
         * Private: the app creates entries only through addHistoricoPartida or
         * addHistoricoDesejado. Others come from JSON.
         */
        private HistoricoEndereco(String tipo, Double lat, Double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
            this.tipo = tipo;
            this.lat = lat;
            this.lng = lng;
            this.endereco = endereco;
            this.bairro = bairro;
            this.cidade = cidade;
            this.uf = uf;
            this.apelido = apelido;
        }

        private boolean mesmoEndereco(HistoricoEndereco outro) {
            // Compares coordinates exactly, so the same place with slightly different coordinates
            // is a different entry. bairro, cidade, uf and apelido are ignored.
            return Objects.equals(lat, outro.lat) && Objects.equals(lng, outro.lng) && Objects.equals(endereco, outro.endereco);
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public String getCidade() {
            return cidade;
        }

        public String getUf() {
            return uf;
        }

        public String getApelido() {
            return apelido;
        }
    }
}
