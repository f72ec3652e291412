package br.com.mellanor.passenger.taximachine.obj.enumerator;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

/**
 * Tipo de pagamento de uma corrida, com o código que o servidor envia (TipoPagamentoObj.getTipo()).
 */
public enum TipoPagamentoEnum {
    DINHEIRO("D", R.string.tipo_pagamento_dinheiro),
    CARTAO_CREDITO("C", R.string.tipo_pagamento_cartao_credito),
    CARTAO_DEBITO("B", R.string.tipo_pagamento_cartao_debito),
    VOUCHER("V", R.string.tipo_pagamento_voucher),
    ETICKET("T", R.string.tipo_pagamento_eticket),
    CARTAO_APP("A", R.string.tipo_pagamento_cartao_app);

    private final String data;
    private final int nome;

    TipoPagamentoEnum(String data, int nome) {
        this.data = data;
        this.nome = nome;
    }

    public String getData() {
        return data;
    }

    /**
     * O nome que a bandeira dá ao tipo de pagamento (lista de tipos do ClienteSetupObj); quando a bandeira não o tem,
     * o nome do app para o código, ou o próprio código se ele não for conhecido.
     */
    public static String getNomeForTipoPag(Context context, String tipo) {
        TipoPagamentoObj tipoPagamento = ClienteSetupObj.carregar(context).getTipoPagamento(tipo);
        // The bandeira's own name wins over the app's string, but only when the entry also reports
        // isTipo(tipo).
        if (tipoPagamento != null && tipoPagamento.isTipo(tipo))
            return tipoPagamento.getNome();
        // Fallback: the app's name for a known code.
        for (TipoPagamentoEnum tipoPag : values())
            if (tipoPag.data.equals(tipo))
                return context.getString(tipoPag.nome);
        // An unknown code is shown as is (for example "X" gives "X"); a null tipo returns null.
        return tipo;
    }
}
