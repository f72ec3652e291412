/*
 * Holds one address in a process-wide instance that Gson maps directly to and from its own fields
 * under a single SharedPreferences key. carregar builds the instance on first use, either from the
 * stored JSON or empty. The setters change only memory until salvar writes the whole object.
 * apagar removes the key and nulls every field, so the same instance stays usable.
 */
package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * O endereço de partida da solicitação em curso (SolicitacaoSetupObj.getEndereco()), guardado nas SharedPreferences (Gson JSON).
 */
public class EnderecoSolicitacaoSetupObj {

    /**
     * Static, so Gson skips it in toJson; only the address fields below are written.
     */
    private static EnderecoSolicitacaoSetupObj instance = null;

    private String bairro;
    private String cep;
    private String endereco;
    private String complemento;
    private String cidade;
    private String apelido;
    /**
     * Boxed so that an unset coordinate stays null instead of reading as 0.0.
     */
    private Double lat;
    private Double lng;

    private EnderecoSolicitacaoSetupObj() {}

    public static EnderecoSolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // For a missing key, the empty default makes Gson return null, which the next line
            // handles.
            instance = new Gson().fromJson(sharedPreferences.getString("EnderecoSolicitacaoSetupObj_json", ""), EnderecoSolicitacaoSetupObj.class);
            // Keeps carregar from ever returning null, so callers can use the setters right away.
            if (instance == null) instance = new EnderecoSolicitacaoSetupObj();
        }

        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        // Gson leaves null fields out of the JSON, and they load back as null.
        preferenceEditor.putString("EnderecoSolicitacaoSetupObj_json", new Gson().toJson(this));
        preferenceEditor.apply();
    }

    public void apagar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        // With the key gone, the next process starts from an empty object through the null check
        // in carregar.
        preferenceEditor.remove("EnderecoSolicitacaoSetupObj_json");
        preferenceEditor.apply();
        // The cached instance outlives this call, so its fields are cleared as well; otherwise
        // carregar would still return the old address in this process.
        bairro = null;
        cep = null;
        endereco = null;
        complemento = null;
        cidade = null;
        apelido = null;
        lat = null;
        lng = null;
    }

    /**
     * Like every setter here, this changes only memory; call salvar afterwards or the value is
     * lost when the process ends.
     */
    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
