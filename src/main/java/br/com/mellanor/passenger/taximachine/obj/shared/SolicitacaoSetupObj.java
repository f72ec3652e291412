package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.json.SolicitarTaxiObj;

import com.google.gson.Gson;

/**
 * A solicitação (corrida) em curso do passageiro: id, status (StatusSolicitacaoEnum), a corrida criada, condutor, registro, Pix e endereço de partida, guardados nas SharedPreferences.
 */
public class SolicitacaoSetupObj {

    /**
     * One instance per process. Only the first carregar reads the preferences; later calls return
     * the in-memory state.
     */
    private static SolicitacaoSetupObj instance = null;

    private String solicitacaoID;
    private String status;
    private String clienteID;
    private long timestampSolicitacao;
    private SolicitarTaxiObj.SolicitarTaxiJson solicitacao;
    private Taxista taxista;
    private RegistroCorrida registroCorrida;
    private int naoLidas;
    private boolean ligacaoViaIntegracao;
    private long momentoExpiracaoCodigoPix;
    private String codigoPixCopiaCola;
    private Float valorPix;
    private EnderecoSolicitacaoSetupObj endereco;

    private SolicitacaoSetupObj() {}

    public static SolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new SolicitacaoSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // The ids and status default to "", not null, and apagar resets them to "" as well.
            // Emptiness checks must test for "", not only null.
            instance.solicitacaoID = sharedPreferences.getString("SolicitacaoSetupObj_solicitacaoID", "");
            instance.status = sharedPreferences.getString("SolicitacaoSetupObj_status", "");
            instance.clienteID = sharedPreferences.getString("SolicitacaoSetupObj_clienteID", "");
            // 0 means no timestamp. The same applies to momentoExpiracaoCodigoPix below.
            instance.timestampSolicitacao = sharedPreferences.getLong("SolicitacaoSetupObj_timestampSolicitacao", 0);
            instance.solicitacao = gson.fromJson(sharedPreferences.getString("SolicitacaoSetupObj_solicitacao_json", ""), SolicitarTaxiObj.SolicitarTaxiJson.class);
            instance.taxista = gson.fromJson(sharedPreferences.getString("SolicitacaoSetupObj_taxista_json", ""), Taxista.class);
            instance.registroCorrida = gson.fromJson(sharedPreferences.getString("SolicitacaoSetupObj_registroCorrida_json", ""), RegistroCorrida.class);
            instance.naoLidas = sharedPreferences.getInt("SolicitacaoSetupObj_naoLidas", 0);
            instance.ligacaoViaIntegracao = sharedPreferences.getBoolean("SolicitacaoSetupObj_ligacaoViaIntegracao", false);
            instance.momentoExpiracaoCodigoPix = sharedPreferences.getLong("SolicitacaoSetupObj_momentoExpiracaoCodigoPix", 0);
            instance.codigoPixCopiaCola = sharedPreferences.getString("SolicitacaoSetupObj_codigoPixCopiaCola", null);
            // contains separates "no Pix value" (null) from a saved 0f.
            instance.valorPix = sharedPreferences.contains("SolicitacaoSetupObj_valorPix") ? sharedPreferences.getFloat("SolicitacaoSetupObj_valorPix", 0) : null;
            // The departure address has its own storage. salvar saves it as well, but apagar
            // leaves it alone.
            instance.endereco = EnderecoSolicitacaoSetupObj.carregar(context);
        }

        return instance;
    }

    /**
     * Salva a solicitação e o endereço de partida.
     */
    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // A null string here removes the key, and it then reloads as "". The string fields only
        // hold null if a setter passed null.
        preferenceEditor.putString("SolicitacaoSetupObj_solicitacaoID", solicitacaoID);
        preferenceEditor.putString("SolicitacaoSetupObj_status", status);
        preferenceEditor.putString("SolicitacaoSetupObj_clienteID", clienteID);
        preferenceEditor.putLong("SolicitacaoSetupObj_timestampSolicitacao", timestampSolicitacao);
        preferenceEditor.putString("SolicitacaoSetupObj_solicitacao_json", solicitacao == null ? "" : gson.toJson(solicitacao));
        preferenceEditor.putString("SolicitacaoSetupObj_taxista_json", taxista == null ? "" : gson.toJson(taxista));
        preferenceEditor.putString("SolicitacaoSetupObj_registroCorrida_json", registroCorrida == null ? "" : gson.toJson(registroCorrida));
        preferenceEditor.putInt("SolicitacaoSetupObj_naoLidas", naoLidas);
        preferenceEditor.putBoolean("SolicitacaoSetupObj_ligacaoViaIntegracao", ligacaoViaIntegracao);
        preferenceEditor.putLong("SolicitacaoSetupObj_momentoExpiracaoCodigoPix", momentoExpiracaoCodigoPix);
        preferenceEditor.putString("SolicitacaoSetupObj_codigoPixCopiaCola", codigoPixCopiaCola);
        // Removing the key when the value is null keeps the contains check in carregar meaningful.
        if (valorPix == null) preferenceEditor.remove("SolicitacaoSetupObj_valorPix");
        else preferenceEditor.putFloat("SolicitacaoSetupObj_valorPix", valorPix);
        preferenceEditor.apply();
        // endereco must not be null when salvar runs. Its save comes after this object's apply.
        endereco.salvar(context);
    }

    /**
     * Apaga a solicitação; o endereço de partida tem o seu apagar (getEndereco().apagar).
     */
    public void apagar(Context context) {
        // The keys of endereco are not removed, and the endereco field is kept.
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("SolicitacaoSetupObj_solicitacaoID");
        preferenceEditor.remove("SolicitacaoSetupObj_status");
        preferenceEditor.remove("SolicitacaoSetupObj_clienteID");
        preferenceEditor.remove("SolicitacaoSetupObj_timestampSolicitacao");
        preferenceEditor.remove("SolicitacaoSetupObj_solicitacao_json");
        preferenceEditor.remove("SolicitacaoSetupObj_taxista_json");
        preferenceEditor.remove("SolicitacaoSetupObj_registroCorrida_json");
        preferenceEditor.remove("SolicitacaoSetupObj_naoLidas");
        preferenceEditor.remove("SolicitacaoSetupObj_ligacaoViaIntegracao");
        preferenceEditor.remove("SolicitacaoSetupObj_momentoExpiracaoCodigoPix");
        preferenceEditor.remove("SolicitacaoSetupObj_codigoPixCopiaCola");
        preferenceEditor.remove("SolicitacaoSetupObj_valorPix");
        preferenceEditor.apply();
        // These are the same defaults carregar uses for missing keys.
        solicitacaoID = "";
        status = "";
        clienteID = "";
        timestampSolicitacao = 0;
        solicitacao = null;
        taxista = null;
        registroCorrida = null;
        naoLidas = 0;
        ligacaoViaIntegracao = false;
        momentoExpiracaoCodigoPix = 0;
        codigoPixCopiaCola = null;
        valorPix = null;
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }

    public void setSolicitacaoID(String solicitacaoID) {
        this.solicitacaoID = solicitacaoID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    /**
     * Momento (ms) em que a solicitação foi feita.
     */
    public void setTimestampSolicitacao(long timestampSolicitacao) {
        this.timestampSolicitacao = timestampSolicitacao;
    }

    /**
     * A corrida que o servidor criou; null antes de haver uma.
     */
    public SolicitarTaxiObj.SolicitarTaxiJson getSolicitacao() {
        return solicitacao;
    }

    /**
     * Guarda a corrida criada e passa a ter o status dela.
     */
    public void setSolicitacao(SolicitarTaxiObj.SolicitarTaxiJson solicitacao) {
        this.solicitacao = solicitacao;
        // The status is copied only when the ride carries one. Passing null, or a ride without a
        // status, keeps the current status.
        if (solicitacao != null && solicitacao.getStatusSolicitacao() != null) {
            status = solicitacao.getStatusSolicitacao().getStatus();
        }
    }

    /**
     * O condutor da corrida; null antes de uma aceitar.
     */
    public Taxista getTaxista() {
        return taxista;
    }

    public void setTaxista(Taxista taxista) {
        this.taxista = taxista;
    }

    /**
     * O último registro (etapa) que o condutor informou; null sem nenhum.
     */
    public RegistroCorrida getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(RegistroCorrida registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    /**
     * Mensagens do condutor ainda não lidas.
     */
    public int getNaoLidas() {
        return naoLidas;
    }

    public void setNaoLidas(int naoLidas) {
        this.naoLidas = naoLidas;
    }

    /**
     * A bandeira liga ao condutor pela integração (o servidor chama os dois) em vez de discar o telefone dele.
     */
    public boolean isLigacaoViaIntegracao() {
        return ligacaoViaIntegracao;
    }

    public void setLigacaoViaIntegracao(boolean ligacaoViaIntegracao) {
        this.ligacaoViaIntegracao = ligacaoViaIntegracao;
    }

    /**
     * Momento (ms) em que o código Pix expira.
     */
    public void setMomentoExpiracaoCodigoPix(long momentoExpiracaoCodigoPix) {
        this.momentoExpiracaoCodigoPix = momentoExpiracaoCodigoPix;
    }

    public void setCodigoPixCopiaCola(String codigoPixCopiaCola) {
        this.codigoPixCopiaCola = codigoPixCopiaCola;
    }

    public void setValorPix(Float valorPix) {
        this.valorPix = valorPix;
    }

    public EnderecoSolicitacaoSetupObj getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {
        this.endereco = endereco;
    }

    /**
     * O condutor: contato, foto, avaliação e veículo.
     */
    public static class Taxista {
        /**
         * Gson reads and writes these by field name, with no naming policy. Renaming a field
         * changes the JSON key and drops any value that was already saved. This also applies to
         * Veiculo and RegistroCorrida.
         */
        private String nome;
        private String telefone;
        private String foto_rosto_url;
        /**
         * Null when the JSON has no rating.
         */
        private Double avaliacao_media;
        private Veiculo veiculo;

        public String getNome() {
            return nome;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getFoto_rosto_url() {
            return foto_rosto_url;
        }

        public Double getAvaliacao_media() {
            return avaliacao_media;
        }

        public Veiculo getVeiculo() {
            return veiculo;
        }
    }

    /**
     * O veículo do condutor.
     */
    public static class Veiculo {
        private String placa;
        private String modelo;
        private String nome_cor;

        public String getPlaca() {
            return placa;
        }

        public String getModelo() {
            return modelo;
        }

        public String getNome_cor() {
            return nome_cor;
        }
    }

    /**
     * Um registro da corrida (RegistroCorridaEnum).
     */
    public static class RegistroCorrida {
        private String registro;

        public String getRegistro() {
            return registro;
        }
    }
}
