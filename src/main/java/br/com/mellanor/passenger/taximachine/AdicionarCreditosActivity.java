/*
 * Shows a credit top-up web page inside a WebView and reports back through the activity result.
 * onCreate builds the page address from Util.getURL, sends the JWT from the launching intent as a
 * Bearer header, starts a 60-second timer and shows a spinner. The WebViewClient finishes with
 * RESULT_OK when a URL holds the close marker, reveals the page when loading ends, and swaps to
 * the unavailable panel on errors. The timer does the same if no page starts in time.
 */
package br.com.mellanor.passenger.taximachine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class AdicionarCreditosActivity extends BaseFragmentActivity {
    /**
     * Delay in milliseconds before the timeout runnable gives up on the page: 60000 ms is 60
     * seconds.
     */
    private static int TEMPO_TIMEOUT = 60000;
    /**
     * Set by the error callbacks and the timeout, and read in onPageFinished so a finished load
     * does not bring the WebView back over the unavailable panel.
     */
    private boolean exibirErro = false;
    private Handler handler;
    private ProgressBar pbLoading;
    private ConstraintLayout clSistemaIndisponivel;
    /**
     * Kept so cancelarTimerTimeout can remove the same instance that inicializarTimerTimeout
     * posted.
     */
    private static Runnable timeoutRunnable;

    private WebView wvAdicionarCreditos;

    public static final String EXTRA_JWT = "EXTRA_JWT";
    private static final String URL_RECARGA = "webview/recargaCliente";
    private static final String URL_FECHAR_WEBVIEW = "machine:recarga_pix_cliente_close";
    private static final String AJAX = "ajax";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adicionar_creditos);

        ManagerUtil.setStatusBarTransparente(AdicionarCreditosActivity.this, false);

        this.handler = new Handler();
        this.pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        this.clSistemaIndisponivel = (ConstraintLayout) findViewById(R.id.clSistemaIndisponivel);

        StyleUtil.corrigirContrasteTextoButton(this, (Button) this.findViewById(R.id.btnVoltar));

        // The back button leaves with RESULT_CANCELED, while the system back key in onBackPressed
        // leaves with RESULT_OK.
        this.findViewById(R.id.btnVoltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdicionarCreditosActivity.this.setResult(RESULT_CANCELED);
                AdicionarCreditosActivity.this.finish();
            }
        });

        wvAdicionarCreditos = (WebView) findViewById(R.id.wvAdicionarCreditos);

        wvAdicionarCreditos.getSettings().setJavaScriptEnabled(true);
        String url = Util.getURL(this);
        // Drops the "api/" segment after ".com.br/", so the page is requested from the site root
        // rather than the API path.
        url = url.replace(".com.br/api/", ".com.br/");
        final Map<String, String> headers = new HashMap<>();
        // If the extra is absent, string concatenation yields the text "Bearer null" as the header
        // value.
        headers.put("Authorization", "Bearer " + getIntent().getStringExtra(EXTRA_JWT));
        wvAdicionarCreditos.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation whose URL contains the close marker ends the activity with
                // RESULT_OK; returning true stops the WebView from loading that URL, and false
                // lets every other URL load normally.
                if (url.contains(URL_FECHAR_WEBVIEW)) {
                    wvAdicionarCreditos.stopLoading();
                    AdicionarCreditosActivity.this.setResult(RESULT_OK);
                    AdicionarCreditosActivity.this.finish();
                    return true;
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any page start cancels the pending timeout, so the 60-second limit only covers
                // the wait until loading begins.
                cancelarTimerTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cancelarTimerTimeout();

                // The page is revealed only when no error has been flagged; the spinner is hidden
                // either way.
                if (!exibirErro) {
                    wvAdicionarCreditos.setVisibility(View.VISIBLE);
                    AdicionarCreditosActivity.this.clSistemaIndisponivel.setVisibility(View.GONE);
                }

                AdicionarCreditosActivity.this.pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int codigoErro = errorResponse.getStatusCode();
                String urlRequest = request.getUrl() != null ? request.getUrl().toString() : "";

                // Caso o webview receba um erro != 2xx
                if ((codigoErro < 200 || codigoErro > 299) && !urlRequest.contains(AJAX)) {
                    exibirErro = true;
                    AdicionarCreditosActivity.this.clSistemaIndisponivel.setVisibility(View.VISIBLE);
                    wvAdicionarCreditos.setVisibility(View.GONE);
                    wvAdicionarCreditos.stopLoading();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Network-level failures always switch to the unavailable panel and halt loading,
                // whatever the URL.
                exibirErro = true;
                AdicionarCreditosActivity.this.clSistemaIndisponivel.setVisibility(View.VISIBLE);
                wvAdicionarCreditos.setVisibility(View.GONE);
                wvAdicionarCreditos.stopLoading();
            }
        });

        wvAdicionarCreditos.getSettings().setDomStorageEnabled(true);
        wvAdicionarCreditos.getSettings().setJavaScriptEnabled(true);
        wvAdicionarCreditos.getSettings().setBuiltInZoomControls(false);
        wvAdicionarCreditos.getSettings().setDisplayZoomControls(false);
        // The timer is started right after the load is issued, so it measures from the request
        // until onPageStarted or onPageFinished cancels it.
        wvAdicionarCreditos.loadUrl(url + URL_RECARGA, headers);
        inicializarTimerTimeout();

        // The WebView stays hidden behind the spinner until onPageFinished decides whether to show
        // it.
        wvAdicionarCreditos.setVisibility(View.GONE);
        this.pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Finishes with RESULT_OK, the same result the close marker produces.
        setResult(RESULT_OK);
        finish();
    }

    //region [Métodos aux]

    private void inicializarTimerTimeout() {
        // Does the same as the error callbacks and also hides the spinner, because no
        // onPageFinished may follow.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                exibirErro = true;
                AdicionarCreditosActivity.this.clSistemaIndisponivel.setVisibility(View.VISIBLE);
                wvAdicionarCreditos.setVisibility(View.GONE);
                wvAdicionarCreditos.stopLoading();
                AdicionarCreditosActivity.this.pbLoading.setVisibility(View.GONE);
            }
        };

        handler.postDelayed(timeoutRunnable, TEMPO_TIMEOUT);
    }

    private void cancelarTimerTimeout() {
        // Removes only the runnable stored by the last inicializarTimerTimeout call.
        handler.removeCallbacks(timeoutRunnable);
    }

    //endregion

    @Override
    protected void onResume() {
        super.onResume();
    }
}
