package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

/**
 * The menu, opened from the home screen: one row a screen, each shown as the client's configuration allows it.
 */
public class ConfiguracaoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.menu_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.txtMenuMinhasCorridas).setOnClickListener(v -> startActivity(new Intent(this, MinhasCorridasActivity.class)));

        // Taxistas favoritos (quando a configuração os exibe) e minhas avaliações
        View txtMenuTaxistasFavoritos = findViewById(R.id.txtMenuTaxistasFavoritos);
        txtMenuTaxistasFavoritos.setVisibility(ClienteSetupObj.carregar(this).isExibeFavoritos() ? View.VISIBLE : View.GONE);
        txtMenuTaxistasFavoritos.setOnClickListener(v -> startActivity(new Intent(this, MeusTaxistasFavoritosActivity.class)));
        findViewById(R.id.txtMenuMinhasAvaliacoes).setOnClickListener(v -> startActivity(new Intent(this, MinhasAvaliacoesActivity.class)));
    }
}
