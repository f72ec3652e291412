package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A solicitação (corrida) em curso do passageiro: id e status (StatusSolicitacaoEnum), guardados nas SharedPreferences.
 */
public class SolicitacaoSetupObj {

    private static SolicitacaoSetupObj instance = null;

    private String solicitacaoID;
    private String status;

    private SolicitacaoSetupObj() {}

    public static SolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new SolicitacaoSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.solicitacaoID = sharedPreferences.getString("SolicitacaoSetupObj_solicitacaoID", "");
            instance.status = sharedPreferences.getString("SolicitacaoSetupObj_status", "");
        }

        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("SolicitacaoSetupObj_solicitacaoID", solicitacaoID);
        preferenceEditor.putString("SolicitacaoSetupObj_status", status);
        preferenceEditor.apply();
    }

    public void apagar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("SolicitacaoSetupObj_solicitacaoID");
        preferenceEditor.remove("SolicitacaoSetupObj_status");
        preferenceEditor.apply();
        solicitacaoID = "";
        status = "";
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
}
