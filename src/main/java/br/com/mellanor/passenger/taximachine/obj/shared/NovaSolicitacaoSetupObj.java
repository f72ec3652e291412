package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import com.google.gson.Gson;

/**
 * A solicitação que o passageiro está montando (origem da corrida), guardada nas SharedPreferences (Gson JSON).
 */
public class NovaSolicitacaoSetupObj {

    private static NovaSolicitacaoSetupObj instance = null;

    private EnderecoObj enderecoOrigem;

    private NovaSolicitacaoSetupObj() {}

    public static NovaSolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new NovaSolicitacaoSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.enderecoOrigem = new Gson().fromJson(sharedPreferences.getString("NovaSolicitacaoSetupObj_enderecoOrigem_json", ""), EnderecoObj.class);
            if (instance.enderecoOrigem == null) instance.enderecoOrigem = new EnderecoObj();
        }

        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("NovaSolicitacaoSetupObj_enderecoOrigem_json", new Gson().toJson(enderecoOrigem));
        preferenceEditor.apply();
    }

    public void apagar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("NovaSolicitacaoSetupObj_enderecoOrigem_json");
        preferenceEditor.apply();
        enderecoOrigem = new EnderecoObj();
    }

    /**
     * Sem origem salva, um endereço vazio.
     */
    public EnderecoObj getEnderecoOrigem() {
        return enderecoOrigem;
    }

    public void setEnderecoOrigem(EnderecoObj enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }
}
