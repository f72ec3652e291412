package br.com.mellanor.passenger.taximachine.obj.enumerator;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

/**
 * Tipo de pagamento de uma corrida, com o código que o servidor envia (TipoPagamentoObj.getTipo()).
 */
public enum TipoPagamentoEnum {
    DINHEIRO("D"),
    CARTAO_CREDITO("C"),
    CARTAO_DEBITO("B"),
    VOUCHER("V"),
    ETICKET("T"),
    CARTAO_APP("A");

    private final String data;

    TipoPagamentoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * O nome que a bandeira dá ao tipo de pagamento (lista de tipos do ClienteSetupObj); o próprio código quando a bandeira não o tem.
     */
    public static String getNomeForTipoPag(Context context, String tipo) {
        TipoPagamentoObj tipoPagamento = ClienteSetupObj.carregar(context).getTipoPagamento(tipo);
        return tipoPagamento != null && tipoPagamento.isTipo(tipo) ? tipoPagamento.getNome() : tipo;
    }
}
