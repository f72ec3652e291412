/*
 * Lists the stored cards from ClienteCartoesObj, one tappable row per card. The tapped card's id
 * goes back to the caller in EXTRA_CARTAO_ID with RESULT_OK.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;

/**
 * Os cartões do passageiro; o escolhido volta a quem abriu a tela (RESULT_OK, EXTRA_CARTAO_ID).
 */
public class CartaoActivity extends BaseFragmentActivity {

    public static final String EXTRA_CARTAO_ID = "EXTRA_CARTAO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_opcoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cartoes_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        LinearLayout llItens = findViewById(R.id.llItens);
        ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();
        // With no card array the list stays empty and only the back button does anything.
        if (cartoes == null) return;
        for (ClienteCartoesObj.CartaoObj cartao : cartoes) {
            // Pending cards get no row, so they can't be chosen here.
            if (cartao.isPendente()) continue;
            TextView linha = (TextView) LayoutInflater.from(this).inflate(R.layout.item_lista_opcoes, llItens, false);
            // The row shows the card operator, four middle dots, then the last digits, as
            // formatted by the pattern.
            linha.setText(String.format("%s \u00B7\u00B7\u00B7\u00B7 %s", cartao.getOperadora(), cartao.getUltimos_digitos()));
            linha.setOnClickListener(v -> {
                // setResult comes before finish so the result travels with the closing screen;
                // each row captures its own card, so the id matches the tapped row.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_CARTAO_ID, cartao.getId()));
                finish();
            });
            llItens.addView(linha);
        }
    }
}
