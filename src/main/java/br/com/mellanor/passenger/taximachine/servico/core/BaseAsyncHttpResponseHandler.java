/*
 * Receives the loopj callbacks for one CoreCommJ request and turns them into a single result for
 * that request's callback. onStart shows progress, while onSuccess and processarFalha feed
 * decodeResult. decodeResult parses the body through corecomm, splits a type prefix from the
 * validation message, maps transport errors to user messages, may show dialogs, and then calls
 * ICallback or ICallback2. Before decoding a failure, processarFalha may instead hand a network
 * error to ICallbackIncompletePost, resend the request after a delay, or renew the session token
 * through LoginFacade and resend. The handler and corecomm share the running flag, the retry
 * counters and the progress display.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import android.os.Handler;
import android.os.Looper;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.exceptions.SegurancaApisFalhaRenovacaoException;
import br.com.mellanor.passenger.taximachine.obj.json.ErrorUnauthorized;
import br.com.mellanor.passenger.taximachine.obj.json.ShadowLoginObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.ConfiguracaoCadastroService;
import br.com.mellanor.passenger.taximachine.servico.DetalhesCorridaClienteService;
import br.com.mellanor.passenger.taximachine.servico.LoginPassageiroService;
import br.com.mellanor.passenger.taximachine.servico.ObterCorridaAtivaClienteService;
import br.com.mellanor.passenger.taximachine.servico.ObterExtratoCreditosService;
import br.com.mellanor.passenger.taximachine.servico.TaxiProximoService;
import br.com.mellanor.passenger.taximachine.util.AnalyticsUtil;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.EnvironmentUtil;
import br.com.mellanor.passenger.taximachine.util.LogCorrida;
import br.com.mellanor.passenger.taximachine.util.LoginFacade;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;

/**
 * Handler genérico utilizado nas requisições de resposta do Http Client
 */
@SuppressWarnings("deprecation")
public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Pause before each retry; the retry is posted with this delay, so the thread that delivers
     * the failure is not blocked.
     */
    private static final int RETRY_SLEEP_TIME_MILLIS = 2000;
    /**
     * Request being served; the handler reads its context, callback and flags, calls back into it
     * to parse and resend, and clears its running flag when done.
     */
    protected CoreCommJ corecomm;
    /**
     * Resends this handler has already scheduled for network errors; it is never reset.
     */
    private int retryCounter = 0;
    /**
     * Retry limit read once from corecomm in the constructor, so later changes to getMaxRetries do
     * not reach this handler.
     */
    private final int retries;
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    /**
     * Compared with the simple class name, ignoring case, so any exception class with this name
     * matches whatever its package.
     */
    private static final String HTTP_RESPONSE_EXCEPTION = "HttpResponseException";
    private static final String SERVICE_UNAVAILABLE = "Service Unavailable";
    /**
     * When set, network errors are retried even if corecomm.getProtocol is false; it has to be set
     * before the failure arrives.
     */
    private boolean forceRetry = false;

    public BaseAsyncHttpResponseHandler(CoreCommJ corecomm) {
        this.corecomm = corecomm;
        this.retries = corecomm.getMaxRetries();
    }

    public int getRetryCounter() {
        return retryCounter;
    }

    @Override
    public void onStart() {
        corecomm.progress();
    }

    @Override
    public void onSuccess(int status, String content) {
        try {
            // new String(content) throws on a null body; the catch keeps logging from stopping
            // delivery.
            Util.log("CORECOMM SUCCESS --- " + corecomm.getClass().getCanonicalName() + "\n" + new String(content) + "\n");
        } catch (Exception ignored) {}

        // With a null error only validation messages from the body can reach the callback, and
        // hasError stays false.
        decodeResult(content, null);
        corecomm.running = false;
    }

    /**
     * Single exit for every outcome: the callback gets whatever message is left in errorValidation
     * plus the parsed object, which is null when the body is empty or prepareToReceive throws.
     */
    private void decodeResult(String content, Throwable error) {

        CrashUtil.log(corecomm.getClass().getSimpleName() + " - BODY: " + content);
        Serializable resposta = null;

        String errorValidation = null;
        String tipo = null;
        try {
            if(!Util.ehVazio(content)) {
                resposta = corecomm.prepareToReceive(content);
                errorValidation = corecomm.verificarErros(resposta);

                if(!Util.ehVazio(errorValidation)) {
                    // A message shaped as type, then SEPARATOR_STRING, then text is split, e.g.
                    // "versao", the separator and "Update the app" give tipo "versao" and the
                    // message "Update the app"; a separator at index 0 leaves the message whole.
                    int index = errorValidation.indexOf(CoreCommJ.SEPARATOR_STRING);

                    if (index > 0) {
                        tipo = errorValidation.substring(0, index);
                        errorValidation = errorValidation.substring(index + CoreCommJ.SEPARATOR_STRING.length(), errorValidation.length());
                    }
                }
            }


        } catch (JsonSyntaxException ex) {
            // Parse failures are reported only when the request also failed; after a success they
            // are silent and the callback still runs.
            if (error != null) {
                CrashUtil.logException(ex);
            }
        } catch (Exception ex) {
            if(corecomm != null) {
                Util.log("SERVICE: " + CoreCommJ.URL  + corecomm.url_service);
            }
            Util.log("ERROR RESPONSE: " + content);

            if (error != null) {
                CrashUtil.logException(ex);
            }

        }

        if(!Util.ehVazio(content) &&
           (corecomm instanceof ObterCorridaAtivaClienteService ||
           corecomm instanceof DetalhesCorridaClienteService)) {
            LogCorrida.getInstance().registrarMensagem(corecomm.ctx, corecomm.getClass().getSimpleName() + ": " + content);
        }

        boolean hasError = false;
        String error_500 = null;
        // A validation message from the body takes precedence: transport details are mapped only
        // when verificarErros gave none, yet the error is still reported below.
        if (error != null) {
            if (Util.ehVazio(errorValidation)) {

                // Unauthorized code in the body while renewal is off: session tokens are enabled
                // and a logged-in user is logged out. With renewal on, the inner check skips this,
                // because processarFalha renews the token instead.
                if (HTTP_RESPONSE_EXCEPTION.equalsIgnoreCase(error.getClass().getSimpleName())) {
                    try {
                        int code = new Gson().fromJson(content, ErrorUnauthorized.class)
                                .getError().getCode();

                        if(code == LoginFacade.ERROR_CODE_UNAUTHORIZED) {
                            ClienteSetupObj setup = ClienteSetupObj.carregar(corecomm.ctx);

                            if (!setup.isRenovarTokenAposDesautorizado()) {
                                ClienteSetupObj sObj = ClienteSetupObj.carregar(corecomm.ctx);
                                sObj.setEnableSessionToken(true);
                                sObj.salvar(corecomm.ctx);

                                if (sObj.isLogado()) {
                                    ClienteSetupObj.doLogout(corecomm.ctx);
                                    CrashUtil.logException(new Exception("SegurancaLogin: UnauthorizedException"));
                                }
                            }
                        }

                    } catch (JsonSyntaxException | NullPointerException ex) {
                    }
                }

                if (error instanceof HttpResponseException) {
                    HttpResponseException httpResponseException = (HttpResponseException) error;
                    hasError = true;
                    int statusCode = httpResponseException.getStatusCode();
                    // For example, the message "Not Found" with status 404 gives "Not Found
                    // (404)"; only status 500 gets a dedicated text in error_500.
                    errorValidation = httpResponseException.getMessage() + " (" + statusCode + ")";
                    error_500 = statusCode == 500 ? corecomm.ctx.getString(R.string.internet_error_500) : null;

                    // 429 responses are reported once more on top of the general report below.
                    if (statusCode == 429) {
                        CrashUtil.logException(error);
                    }
                } else if (error instanceof UnknownHostException) {
                    hasError = true;
                    // Host lookup failures get a connection message for login, the no-internet
                    // text for the credit statement and registration setup services, and the raw
                    // exception text for any other service.
                    if (corecomm instanceof LoginPassageiroService) {
                        errorValidation = corecomm.ctx.getString(R.string.mensagem_erros_conexao);
                    } else if (corecomm instanceof ObterExtratoCreditosService ||
                               corecomm instanceof ConfiguracaoCadastroService) {
                        errorValidation = corecomm.ctx.getString(R.string.internetNOK);
                    } else {
                        errorValidation = error.getLocalizedMessage();
                    }
                } else if (error instanceof SegurancaApisFalhaRenovacaoException) {
                    // Renewal failure carries its text in error_500, leaving errorValidation null
                    // so no detail is appended.
                    hasError = true;
                    error_500 = corecomm.ctx.getString(R.string.internet_error_self_service);
                } else {
                    hasError = true;
                    errorValidation = error.getLocalizedMessage();
                }
            }

            // Every transport error is reported, whether or not the body supplied a message.
            CrashUtil.logException(error);

            try {
                // Analytics failures are swallowed so they cannot keep the callback from running.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(corecomm.ctx);
                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, "Network_Exceptions", corecomm.url_service, error.getLocalizedMessage(), 1);
            } catch (Throwable ignored) {
            }
        }

        // A literal "null" string from the server counts as no message.
        if ("null".equalsIgnoreCase(errorValidation)) {
            errorValidation = null;
        }

        try {
            // Type "versao" opens the update dialog and clears the message, so neither the dialogs
            // below nor the callback get it; if the dialog throws, the message survives.
            if ("versao".equalsIgnoreCase(tipo)) {
                try {
                    Util.atualizacaoDialog(corecomm.ctx, errorValidation, null);
                    errorValidation = null;
                } catch (Exception ex) {
                    CrashUtil.logException(ex);
                }
            }

            // Without a callback the result is dropped. Callbacks that are not ICallback are cast
            // to ICallback2, which also receives hasError.
            if (corecomm.callback != null) {

                if (corecomm.callback instanceof ICallback) {
                    // When corecomm allows it, the handler shows the message itself and then
                    // passes null to the callback, so the callback must not show it again.
                    if (corecomm.canShowErrorMessage() &&
                            (tipo == null || !"versao".equalsIgnoreCase(tipo))) {
                        if (hasError) {
                            boolean permiteAlterarAmbiente = false;
                            // Without a specific text, the generic no-internet message is used and
                            // the technical detail is appended only where switching environment is
                            // allowed; e.g. a 404 shows that message plus a blank line and "Not
                            // Found (404)" only then. A 500 or a renewal failure keeps its own
                            // text and never appends the detail.
                            if (error_500 == null) {
                                error_500 = corecomm.ctx.getResources().getString(R.string.internetNOK);
                                permiteAlterarAmbiente = EnvironmentUtil.permiteAlterarAmbiente(corecomm.ctx);
                            }

                            // TaxiProximoService gets no dialog for transport errors, but the
                            // detail is still logged.
                            if (!(corecomm instanceof TaxiProximoService)) {
                                Util.showMessageAviso(corecomm.ctx, error_500 + (!Util.ehVazio(errorValidation) && permiteAlterarAmbiente
                                        ? "\n\n" + errorValidation :
                                        ""));
                            }

                            if (!Util.ehVazio(errorValidation)) {
                                CrashUtil.log(errorValidation);
                            }
                        } else if (!Util.ehVazio(errorValidation)) {
                            Util.showMessageAviso(corecomm.ctx, errorValidation);
                        }
                        errorValidation = null;
                    }
                    ((ICallback) corecomm.callback).callback(errorValidation, resposta);
                } else {
                    ((ICallback2) corecomm.callback).callback(errorValidation, resposta, hasError);
                }
            }
        } catch (Exception e) {
            // Any exception while showing messages or inside the callback is logged here and not
            // rethrown.
            Util.log("----------ERRO PROCESSAMENTO DECODERESULT------------");
            if (corecomm != null) {
                Util.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
            }
            Util.log("ERROR RESPONSE: " + content);

            CrashUtil.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // Failures without a body take the same path with null content.
        onFailure(error, null);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        processarFalha(error, content);
    }

    /**
     * Checks run in order: retryable network errors first, then unauthorized responses; anything
     * not handled there is logged and decoded as a failure.
     */
    public void processarFalha(Throwable error, String content) {

        if (isRetryException(error)) {
            // An ICallbackIncompletePost callback takes a retryable network error at once: no
            // resend and no decodeResult, only hidden progress and a cleared running flag.
            if (corecomm.callback != null && corecomm.callback instanceof ICallbackIncompletePost) {

                try {
                    Util.log("Serviço: " + corecomm.getClass().getName());
                    Util.log("------ INCOMPLETE POST CONNECTION ERROR -------");
                } catch (Exception ex) {
                    if (corecomm != null) {
                        Util.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
                    }
                    Util.log("ERROR RESPONSE: " + content);
                    CrashUtil.logException(ex);
                }

                corecomm.hideProgress();

                corecomm.running = false;
                ((ICallbackIncompletePost) corecomm.callback).onIncompletePost(error);

                return;
            }

            // Without getProtocol or forceRetry, network errors are not retried and fall through
            // to decodeResult.
            if (corecomm.getProtocol || forceRetry) {
                // With retries at 3, the first three failures each schedule a resend and the
                // fourth reaches decodeResult.
                if (retryCounter < retries) {
                    try {
                        Util.log("Serviço: " + corecomm.getClass().getName());
                        // The try also covers a null cause, so the log line cannot keep the resend
                        // from being scheduled.
                        Util.log("\n------ CONNECTION ERROR (" + (retryCounter + 1) + "/" + retries + "), TRYING AGAIN ------- " + error.getCause().getClass().getName());
                    } catch (Exception ignored) {
                    }

                    // Counter is incremented before the delayed resend, so at most `retries` extra
                    // attempts are made.
                    retryCounter++;
                    new Handler(Looper.getMainLooper()).postDelayed(corecomm::callService, RETRY_SLEEP_TIME_MILLIS);
                    return;
                }

                try {
                    Util.log("Serviço: " + corecomm.getClass().getName());
                    Util.log("\n------ CONNECTION ERROR, NO MORE TRIES AVAILABLE -------" + error.getCause().getClass().getName());
                } catch (Exception ignored) {
                }

            }

        } else if (isUnauthorizedExceptionError(error, content)) {
            // Renewal runs only when the setup flag allows it; otherwise the failure is decoded,
            // where the unauthorized branch may log the user out.
            ClienteSetupObj setup = ClienteSetupObj.carregar(corecomm.ctx);
            if(setup.isRenovarTokenAposDesautorizado()) {
                renovarSessionToken(content, error);
                return;
            }
        }

        try {
            Util.log("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + new String(content) + "\n");
        } catch (Exception ignored) {}

        try {
            Util.log("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + error.getLocalizedMessage() + "\n");
        } catch (Exception ignored) {}

        // running is cleared only after decodeResult returns, including any callback it invoked.
        decodeResult(content, error);
        corecomm.running = false;
    }

    private boolean isRetryException(Throwable error) {
        // loopj 1.4.4 hands over the network exception itself (no wrapper with it as the cause).
        Throwable causa = error == null || error.getCause() == null ? error : error.getCause();
        return (causa instanceof NoHttpResponseException ||
                        causa instanceof UnknownHostException ||
                        causa instanceof SocketException);
    }

    /**
     * Same body test as in decodeResult: true only for an HttpResponseException whose JSON error
     * code equals LoginFacade.ERROR_CODE_UNAUTHORIZED; unparsable or null content gives false.
     */
    private boolean isUnauthorizedExceptionError(Throwable error, String content) {
        if(error == null) return false;

        if (HTTP_RESPONSE_EXCEPTION.equalsIgnoreCase(error.getClass().getSimpleName())) {
            try {
                int code = new Gson().fromJson(content, ErrorUnauthorized.class)
                        .getError().getCode();

                return code == LoginFacade.ERROR_CODE_UNAUTHORIZED;

            } catch (JsonSyntaxException | NullPointerException ex) {}
        }

        return false;
    }

    /**
     * Enables session tokens, then either gives up, resends at once when another call has already
     * renewed the token, or asks LoginFacade for a new token and resends on success.
     * appSecRetryCounter on corecomm bounds this loop.
     */
    private void renovarSessionToken(String content, Throwable error) {
        ClienteSetupObj sObj = ClienteSetupObj.carregar(corecomm.ctx);
        sObj.setEnableSessionToken(true);
        sObj.salvar(corecomm.ctx);

        if (sObj.isLogado()) {

            // More than 3 renewals or resends, i.e. a counter of 4, logs the user out and ends
            // without calling the callback.
            if(corecomm.getAppSecRetryCounter() > 3) {
                CrashUtil.log("SegurancaLogin: Quantidade appSecRetryCounter:" + corecomm.getAppSecRetryCounter() + " - request: " + corecomm.getClass().getSimpleName());
                CrashUtil.logException(new Exception("SegurancaLogin: Tentativas de renovar o token excedidas"));
                corecomm.running = false;
                ClienteSetupObj.doLogout(corecomm.ctx);
                return;
            }

            // If the token sent with the request differs from the stored one, a renewal has
            // already happened, so the request is resent without renewing again.
            if(!Util.ehVazio(corecomm.getSessionTokenEnviado())) {
                if (!sObj.getSessionToken().equals(corecomm.getSessionTokenEnviado())) {
                    corecomm.incrementarAppSecRetryCounter();
                    corecomm.callService();
                    return;
                }
            }

            // Timestamp captured so the resend below is skipped if corecomm issued a newer request
            // while renewal was pending.
            long ultimaRequisicao = corecomm.getUltimaRequisicao();

            LoginFacade.getInstance(corecomm.ctx).renovarSessionToken((msgErro, resposta, erroConxexao) -> {

                if (resposta instanceof ShadowLoginObj) {
                    ShadowLoginObj shadowObj = (ShadowLoginObj) resposta;
                    if(!Util.ehVazio(shadowObj.getSessionToken())) {
                        // Counted before resending, so repeated unauthorized replies hit the limit
                        // above.
                        corecomm.incrementarAppSecRetryCounter();

                        if (corecomm.getUltimaRequisicao() == ultimaRequisicao) {
                            corecomm.callService();
                        }
                    } else {
                        CrashUtil.log("SegurancaLogin: Resposta do kratos não trouxe sessionToken - msgErro: " + msgErro + "ErrorMessage: " + shadowObj.getErrorMessage());
                        CrashUtil.logException(new Exception("SegurancaLogin: Resposta do kratos não trouxe sessionToken"));
                        // A reply without a session token logs the user out, and the callback is
                        // not called.
                        ClienteSetupObj.doLogout(corecomm.ctx);
                    }

                } else {
                    if(resposta == null) {
                        CrashUtil.log("SegurancaLogin: Resposta null ao renovar o token - msgErro: " + msgErro);
                        CrashUtil.logException(new Exception("SegurancaLogin: Resposta null ao renovar o token"));
                    }else {
                        if(erroConxexao)
                            CrashUtil.logException(new Exception("SegurancaLogin: Erro de conexão ao renovar o token"));
                        else {
                            CrashUtil.log("SegurancaLogin: Resposta do kratos não é ShadowLoginObj - msgErro: " + msgErro);
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta do kratos não é ShadowLoginObj"));
                        }
                    }
                    // Every other renewal failure is decoded as
                    // SegurancaApisFalhaRenovacaoException with null content, which shows the
                    // self-service message and gives the callback a null response.
                    decodeResult(null, new SegurancaApisFalhaRenovacaoException(content));
                }

            });
        } else {
            // A logged-out user gets no resend and no callback.
            CrashUtil.log("SegurancaLogin: Requisição não foi repetida pois o usuário está deslogado: " + corecomm.getClass().getSimpleName());
            CrashUtil.logException(new Exception("SegurancaLogin: requisição não foi repetida pois o usuário está deslogado"));
        }
    }

    @Override
    public void onFinish() {
        try {
            Util.log("CORECOMM FINISH --- " + corecomm.getClass().getCanonicalName() + "\n");
        } catch (Exception ignored) {}

        // Progress is hidden and running cleared on every finish.
        corecomm.hideProgress();
        corecomm.running = false;
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }
}
