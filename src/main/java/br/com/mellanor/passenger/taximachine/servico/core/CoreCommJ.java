package br.com.mellanor.passenger.taximachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ValidationErrors;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ConnectivityObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base de todos os serviços: monta o pedido (GET ou POST) para a URL base mais o caminho do
 * serviço, envia com o token de sessão e entrega a resposta ao BaseAsyncHttpResponseHandler.
 */
@SuppressWarnings("deprecation")
public abstract class CoreCommJ {
    /**
     * URL base do servidor, lida de Util.getURL a cada envio; termina com "/".
     */
    public static String URL;
    /**
     * Separa o campo da mensagem no texto que verificarErros devolve.
     */
    public static final String SEPARATOR_STRING = "@@";

    /**
     * This is the header that carries the session token; it is left out when no token is sent.
     */
    private static final String SESSION_TOKEN = "Session-Token";
    /**
     * getMaxRetries hands this to the handler, which counts its own repeats; the client itself
     * does none.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * The limit is 30 s per attempt, applied to the shared client.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Um cliente para o app todo; as novas tentativas ficam com o handler, por isso o cliente não
     * repete nada sozinho.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    static {
        // This also sets the 30 s timeout for every request the app makes.
        client.setMaxRetriesAndTimeout(0, TIMEOUT_MILLIS);
    }

    protected Context ctx;
    String url_service;
    BaseCallback callback;
    boolean running;
    /**
     * true = GET (parâmetros na query), false = POST (formulário). Só os GET são repetidos após
     * uma falha de rede.
     */
    boolean getProtocol;

    private boolean showProgress = false;
    private boolean showError = true;
    private boolean sendSessionToken = true;
    private boolean forceRetry = false;
    private ProgressDialog progressDialog;

    // Estado de um envio: os parâmetros e o handler ficam os mesmos em cada repetição
    private Map<String, Object> params;
    private BaseAsyncHttpResponseHandler handler;
    /**
     * incrementarAppSecRetryCounter raises this; it is reset on each new enviar and kept across
     * repeats through callService.
     */
    private int appSecRetryCounter;
    private String sessionTokenEnviado;
    private long ultimaRequisicao;

    /**
     * get = true sends a GET and false sends a POST. Progress and error dialogs only appear when
     * ctx is an Activity.
     */
    public CoreCommJ(Context ctx, BaseCallback callback, String urlService, boolean get) {
        this.ctx = ctx;
        this.callback = callback;
        this.url_service = urlService;
        this.getProtocol = get;
    }

    /**
     * Parâmetros do pedido; null quando não há nenhum.
     */
    protected abstract Map<String, Object> prepareToSend();

    /**
     * Converte o corpo da resposta no objeto entregue ao callback.
     */
    protected abstract Serializable prepareToReceive(String json);

    public boolean enviar(DefaultObj objeto) {
        return enviar();
    }

    /**
     * Envia um novo pedido. Devolve false, sem enviar, quando o aparelho está sem conexão.
     */
    protected boolean enviar() {
        // When offline, nothing is built or sent and the callback is never called, so the caller
        // must handle false.
        if (!ConnectivityObj.getInstance(ctx, true).isConectado()) {
            return false;
        }

        // Lidos uma vez: uma repetição manda os mesmos parâmetros, mesmo depois que o serviço
        // trocou o objeto do pedido pela resposta.
        params = prepareToSend();
        // Each send gets a new handler, so its retry count starts over; callService reuses it for
        // the repeats.
        handler = new BaseAsyncHttpResponseHandler(this);
        handler.setForceRetry(forceRetry);
        appSecRetryCounter = 0;

        callService();
        return true;
    }

    /**
     * Manda de novo o pedido atual, com o mesmo handler (que conta as tentativas) e o token de
     * sessão guardado agora.
     */
    public void callService() {
        // URL is re-read on every attempt, repeats included. It is static, so all services share
        // it.
        URL = Util.getURL(ctx);
        running = true;
        // The time is stamped on every attempt, repeats included.
        ultimaRequisicao = System.currentTimeMillis();

        RequestParams requestParams = null;
        // null params means no query and no form fields at all.
        if (params != null) {
            requestParams = new RequestParams();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Null values are dropped, not sent as empty strings.
                if (param.getValue() != null) {
                    requestParams.put(param.getKey(), paramToString(param.getValue()));
                }
            }
        }

        // This is cleared first, so a repeat made after the token was removed reports that no
        // token was sent.
        sessionTokenEnviado = null;
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(ctx);
        // A token is sent only when the service allows it, the setup enables it and a non-empty
        // one is stored. It is read at each attempt, so a repeat carries the newest token.
        if (sendSessionToken && cliObj.getEnableSessionToken() && !Util.ehVazio(cliObj.getSessionToken())) {
            sessionTokenEnviado = cliObj.getSessionToken();
        }
        // An empty array is used rather than null when there is no token.
        Header[] headers = sessionTokenEnviado != null
                ? new Header[]{new BasicHeader(SESSION_TOKEN, sessionTokenEnviado)}
                : new Header[0];

        Util.log("CORECOMM " + (getProtocol ? "GET " : "POST ") + URL + url_service);
        if (getProtocol) {
            client.get(ctx, URL + url_service, headers, requestParams, handler);
        } else {
            // A null content type leaves the form encoding from RequestParams.
            client.post(ctx, URL + url_service, headers, requestParams, null, handler);
        }
    }

    /**
     * Textos, números e booleanos vão como texto; vetores e objetos, como JSON.
     */
    private static String paramToString(Object valor) {
        // For example, 12 becomes "12", true becomes "true", text goes unquoted, and a list [1, 2]
        // becomes "[1,2]".
        if (valor instanceof String || valor instanceof Number || valor instanceof Boolean) {
            return String.valueOf(valor);
        }
        return new Gson().toJson(valor);
    }

    public void addParam(Map<String, Object> map, String nome, Object valor) {
        map.put(nome, valor);
    }

    /**
     * user_id (o token Firebase) e cliente_id guardados no aparelho, não os do objeto passado a
     * enviar: os parâmetros dos serviços do cliente logado.
     */
    protected Map<String, Object> paramsDoCliente() {
        HashMap<String, Object> map = new HashMap<>();
        addParam(map, "user_id", FcmConfigObj.carregar(ctx).getToken());
        addParam(map, "cliente_id", ClienteSetupObj.carregar(ctx).getClienteID());
        return map;
    }

    /**
     * null quando a resposta é um DefaultObj com sucesso; senão "campo" + SEPARATOR_STRING +
     * "mensagem" do primeiro erro de validação ou, sem eles, a mensagem de erro.
     */
    public String verificarErros(Serializable resposta) {
        // Any reply that is not a DefaultObj counts as success.
        if (!(resposta instanceof DefaultObj)) {
            return null;
        }

        DefaultObj obj = (DefaultObj) resposta;
        if (obj.isSuccess()) {
            return null;
        }

        ValidationErrors[] erros = obj.getValidationErrors();
        // Only the first validation error is reported. For example, field "email" with message
        // "invalid" gives "email@@invalid".
        if (erros != null && erros.length > 0 && erros[0] != null) {
            return erros[0].getField() + SEPARATOR_STRING + erros[0].getMessage();
        }
        // The message is returned as it is when there are no validation errors.
        return obj.getErrorMessage();
    }

    /**
     * Mostra o diálogo de progresso, se ligado e se o contexto é uma tela.
     */
    public void progress() {
        // Checking isFinishing keeps the dialog off a screen that is closing.
        if (showProgress && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            // The dialog is built once per service, so getProgressMessage is read only the first
            // time.
            if (progressDialog == null) {
                progressDialog = Util.getProgressDialog(ctx);
                progressDialog.setMessage(getProgressMessage());
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // This does nothing when the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected String getProgressMessage() {
        return ctx.getString(R.string.verificando);
    }

    /**
     * O handler só mostra o erro quando o serviço permite e há uma tela para o diálogo.
     */
    public boolean canShowErrorMessage() {
        return showError && ctx instanceof Activity && !((Activity) ctx).isFinishing();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public void setSendSessionToken(boolean sendSessionToken) {
        this.sendSessionToken = sendSessionToken;
    }

    /**
     * Repete também um POST após uma falha de rede.
     */
    public void setForceRetry(boolean forceRetry) {
        // This must be set before enviar, which copies the value into the handler.
        this.forceRetry = forceRetry;
    }

    public boolean isRunning() {
        return running;
    }

    public int getMaxRetries() {
        return MAX_RETRIES;
    }

    public int getAppSecRetryCounter() {
        return appSecRetryCounter;
    }

    public void incrementarAppSecRetryCounter() {
        appSecRetryCounter++;
    }

    /**
     * Token de sessão mandado no último envio; null quando nenhum foi mandado.
     */
    public String getSessionTokenEnviado() {
        return sessionTokenEnviado;
    }

    /**
     * Momento (ms) do último envio, inclusive das repetições.
     */
    public long getUltimaRequisicao() {
        return ultimaRequisicao;
    }
}
