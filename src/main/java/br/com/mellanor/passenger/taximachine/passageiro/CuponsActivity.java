/*
 * Lists the passenger's coupons and redeems the tapped one. onCreate asks ListarCuponsService for
 * the list. Each service reply is posted through handler before any view is touched. exibirCupons
 * builds one row per coupon, and a tap runs resgatar. resgatar stores the coupon returned by the
 * server in FormaPagamentoSetupObj and closes the screen.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ListaCuponsObj;
import br.com.mellanor.passenger.taximachine.obj.json.ResgatarCupomObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.servico.ListarCuponsService;
import br.com.mellanor.passenger.taximachine.servico.ResgatarCupomService;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Os cupons do passageiro, aberta pelas estimativas, um por linha (nome, desconto e os tipos de pagamento que
 * aceita); o escolhido é resgatado no servidor, fica como o cupom do pagamento e a tela volta às estimativas.
 */
public class CuponsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_opcoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cupons_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        // Posting through handler runs the view changes on that handler's thread. Rows are built
        // only from a successful reply with a non-null coupon array; any other reply leaves the
        // list empty.
        new ListarCuponsService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta != null && ((ListaCuponsObj) resposta).isSuccess() && ((ListaCuponsObj) resposta).getResponse() != null) {
                exibirCupons(((ListaCuponsObj) resposta).getResponse());
            }
        })).enviar(new ListaCuponsObj());
    }

    /**
     * Rows are appended to llItens without clearing it first.
     */
    private void exibirCupons(ListaCuponsObj.Cupom[] cupons) {
        LinearLayout llItens = findViewById(R.id.llItens);
        for (ListaCuponsObj.Cupom cupom : cupons) {
            StringBuilder tipos = new StringBuilder();
            // Joins the payment type names with ", ": types A and B give "A, B". No separator goes
            // before the first name because the builder is still empty at that point.
            for (TipoPagamentoObj tipo : cupom.getTipos_pagamento()) {
                tipos.append(tipos.length() > 0 ? ", " : "").append(tipo.getNome());
            }
            TextView linha = (TextView) LayoutInflater.from(this).inflate(R.layout.item_lista_opcoes, llItens, false);
            // An empty join falls back to the any-payment text. The discount passes through
            // Util.getDescontoString into the percent-off string before it fills cupom_linha.
            linha.setText(getString(R.string.cupom_linha, cupom.getNome(),
                    getString(R.string.porcentoDeDesconto, Util.getDescontoString(cupom.getPercDesconto())),
                    tipos.length() > 0 ? tipos.toString() : getString(R.string.cupom_qualquer_pagamento)));
            linha.setOnClickListener(v -> resgatar(cupom));
            llItens.addView(linha);
        }
    }

    private void resgatar(ListaCuponsObj.Cupom cupom) {
        ResgatarCupomObj obj = new ResgatarCupomObj();
        obj.setCupomDescontoId(cupom.getId());
        // The coupon saved is the one in the server's reply, not the list entry. A failed reply
        // leaves the screen open so another coupon can be picked.
        new ResgatarCupomService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta != null && ((ResgatarCupomObj) resposta).isSuccess()) {
                FormaPagamentoSetupObj pagSetupObj = FormaPagamentoSetupObj.carregar(this);
                pagSetupObj.setCupom(((ResgatarCupomObj) resposta).getResponse());
                pagSetupObj.salvar(this);
                // No result is set; the redeemed coupon is passed on only through the saved
                // FormaPagamentoSetupObj.
                finish();
            }
        })).enviar(obj);
    }
}
