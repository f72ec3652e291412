package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.ExtratoCreditosActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

import com.bumptech.glide.Glide;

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

        // Carteira: shown when the configuration allows the wallet
        View carteira = findViewById(R.id.txtMenuCarteira);
        // Decided once in onCreate. A change to the wallet setting shows only when the menu is
        // created again.
        carteira.setVisibility(ClienteSetupObj.carregar(this).isPermitirCarteiraCreditos() ? View.VISIBLE : View.GONE);
        carteira.setOnClickListener(v -> startActivity(new Intent(this, ExtratoCreditosActivity.class)));

        findViewById(R.id.txtMenuMinhasCorridas).setOnClickListener(v -> startActivity(new Intent(this, MinhasCorridasActivity.class)));

        // Taxistas favoritos (quando a configuração os exibe) e minhas avaliações
        View txtMenuTaxistasFavoritos = findViewById(R.id.txtMenuTaxistasFavoritos);
        // Also decided only in onCreate, unlike the photo row, which is refreshed in onResume.
        txtMenuTaxistasFavoritos.setVisibility(ClienteSetupObj.carregar(this).isExibeFavoritos() ? View.VISIBLE : View.GONE);
        txtMenuTaxistasFavoritos.setOnClickListener(v -> startActivity(new Intent(this, MeusTaxistasFavoritosActivity.class)));
        findViewById(R.id.txtMenuMinhasAvaliacoes).setOnClickListener(v -> startActivity(new Intent(this, MinhasAvaliacoesActivity.class)));

        // conta: a foto de perfil (adicionar ou trocar; a salva em tela cheia), meus dados e sair
        findViewById(R.id.txtMenuFotoPerfil).setOnClickListener(v -> startActivity(new Intent(this, AdicionarFotoPassageiroActivity.class)
                .putExtra(AdicionarFotoPassageiroActivity.FLUXO_LOGADO, true)
                .putExtra(AdicionarFotoPassageiroActivity.EXIBIR_ERRO_TELA, true)
                .putExtra(AdicionarFotoPassageiroActivity.EXTRA_URL_FOTO, getUrlFoto())));
        // getUrlFoto() is read at each tap, so the photo screen and the viewer get the URL saved
        // at that moment, possibly null.
        findViewById(R.id.imgFotoPerfil).setOnClickListener(v -> startActivity(new Intent(this, VerFotoActivity.class)
                .putExtra(VerFotoActivity.INTENT_URL_IMAGEM, getUrlFoto())));
        findViewById(R.id.txtMenuMeusDados).setOnClickListener(v -> startActivity(new Intent(this, MeusDadosActivity.class)));
        findViewById(R.id.txtMenuSair).setOnClickListener(v -> logout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // conta: a foto salva (que pode ter mudado na tela da foto) e a linha dela, se a bandeira exibe a foto
        findViewById(R.id.txtMenuFotoPerfil).setVisibility(ClienteSetupObj.carregar(this).isExibirFotoCliente() ? View.VISIBLE : View.GONE);
        // Refreshed on every return, so a photo added or changed in
        // AdicionarFotoPassageiroActivity appears without recreating the menu.
        ImageView imgFotoPerfil = findViewById(R.id.imgFotoPerfil);
        imgFotoPerfil.setVisibility(getUrlFoto() != null ? View.VISIBLE : View.GONE);
        // With no photo the image is hidden and no load starts.
        if (getUrlFoto() != null)
            Glide.with(this).load(getUrlFoto()).into(imgFotoPerfil);
    }

    /** A URL da foto de perfil salva, se há uma a exibir; senão null. */
    private String getUrlFoto() {
        // Reads the stored setup on every call. onResume calls this up to three times.
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
        return cliObj.possuiFotoPassageiro() ? cliObj.getUrlFotoPassageiro() : null;
    }
}
