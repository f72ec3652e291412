package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.json.ResgatarCupomObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;

import com.google.gson.Gson;

/**
 * Forma de pagamento e cupom escolhidos para a próxima solicitação, guardados nas SharedPreferences (Gson JSON).
 */
public class FormaPagamentoSetupObj {

    private static FormaPagamentoSetupObj instance = null;

    private TipoPagamentoObj tipoPagamento;
    private ResgatarCupomObj.ResgatarCupomJson cupom;

    private FormaPagamentoSetupObj() {}

    public static FormaPagamentoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new FormaPagamentoSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            instance.tipoPagamento = gson.fromJson(sharedPreferences.getString("FormaPagamentoSetupObj_tipoPagamento_json", ""), TipoPagamentoObj.class);
            instance.cupom = gson.fromJson(sharedPreferences.getString("FormaPagamentoSetupObj_cupom_json", ""), ResgatarCupomObj.ResgatarCupomJson.class);
        }

        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        preferenceEditor.putString("FormaPagamentoSetupObj_tipoPagamento_json", tipoPagamento == null ? "" : gson.toJson(tipoPagamento));
        preferenceEditor.putString("FormaPagamentoSetupObj_cupom_json", cupom == null ? "" : gson.toJson(cupom));
        preferenceEditor.apply();
    }

    public void apagar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("FormaPagamentoSetupObj_tipoPagamento_json");
        preferenceEditor.remove("FormaPagamentoSetupObj_cupom_json");
        preferenceEditor.apply();
        tipoPagamento = null;
        cupom = null;
    }

    public TipoPagamentoObj getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public ResgatarCupomObj.ResgatarCupomJson getCupom() {
        return cupom;
    }

    public void setCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
        this.cupom = cupom;
    }
}
