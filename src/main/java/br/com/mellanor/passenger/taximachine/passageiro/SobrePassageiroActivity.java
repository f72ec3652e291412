/*
 * Shows the page at the URL from the client setup in a web view under a header with a back button.
 * With an empty URL nothing is loaded and the page stays blank.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Fale conosco: abre a página de contato da bandeira (getUrlSobre) sob o cabeçalho com voltar.
 */
public class SobrePassageiroActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre_passageiro);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.sobre_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        WebView wvSobre = findViewById(R.id.wvSobre);
        // Giving the web view a plain WebViewClient makes links open inside this web view rather
        // than in another app.
        wvSobre.setWebViewClient(new WebViewClient());
        String urlSobre = ClienteSetupObj.carregar(this).getUrlSobre();
        if (!Util.ehVazio(urlSobre))
            wvSobre.loadUrl(urlSobre);
    }
}
