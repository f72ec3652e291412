/*
 * Lists the payment types from the client setup, one inflated row each, with the saved type in
 * bold. Tapping a plain type stores it in FormaPagamentoSetupObj and closes the screen. Tapping
 * the in-app card type opens CartaoActivity instead, and the launcher callback stores the returned
 * card with the in-app card type and then closes. Rows are rebuilt in onResume, so the list shows
 * the saved choice each time the screen returns to the front.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;

/**
 * Os tipos de pagamento da última estimativa, um por linha; o escolhido fica em
 * FormaPagamentoSetupObj e a tela volta às estimativas. O cartão no app abre os cartões: o
 * escolhido lá vai com o tipo.
 */
public class PagamentosCategoriasActivity extends BaseFragmentActivity {

    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API requires. A cancel or a result without data leaves the saved payment untouched and keeps
     * this screen open.
     */
    private final ActivityResultLauncher<Intent> cartaoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != RESULT_OK || result.getData() == null) return;
                String cartaoId = result.getData().getStringExtra(CartaoActivity.EXTRA_CARTAO_ID);
                FormaPagamentoSetupObj pagSetupObj = FormaPagamentoSetupObj.carregar(this);
                // Matches the returned id against the stored cards; if none matches, the card
                // saved before stays, but the type is still switched to the in-app card.
                for (ClienteCartoesObj.CartaoObj cartao : ClienteCartoesObj.getInstance(this).getCartoes()) {
                    if (cartao.getId().equals(cartaoId)) pagSetupObj.setCartaoObj(cartao);
                }
                pagSetupObj.setTipoPagamento(ClienteSetupObj.carregar(this).getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()));
                pagSetupObj.salvar(this);
                finish();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_opcoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.forma_pagamento_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        FormaPagamentoSetupObj pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        LinearLayout llItens = findViewById(R.id.llItens);
        // Clears the rows from the previous onResume, so coming back from CartaoActivity after a
        // cancel does not duplicate the list.
        llItens.removeAllViews();
        TipoPagamentoObj[] tipos = ClienteSetupObj.carregar(this).getTiposPagamento();
        if (tipos == null) return;
        for (TipoPagamentoObj tipo : tipos) {
            TextView linha = (TextView) LayoutInflater.from(this).inflate(R.layout.item_lista_opcoes, llItens, false);
            linha.setText(tipo.getNome());
            // Bold marks the type that equals the saved one according to TipoPagamentoObj.equals.
            linha.setTypeface(null, tipo.equals(pagSetupObj.getTipoPagamento()) ? Typeface.BOLD : Typeface.NORMAL);
            linha.setOnClickListener(v -> {
                if (tipo.isTipo(TipoPagamentoEnum.CARTAO_APP.getData())) {
                    cartaoLauncher.launch(new Intent(this, CartaoActivity.class));
                    return;
                }
                pagSetupObj.setTipoPagamento(tipo);
                pagSetupObj.salvar(this);
                finish();
            });
            llItens.addView(linha);
        }
    }
}
