/*
 * Logs the passenger in against the backend. When the login response carries an identity login, it
 * chains a shadow login flow request and then a shadow login request to get a session token, which
 * it stores in the shared ClienteSetupObj. It also renews that token on demand. Callers queue a
 * callback, and a new renewal chain starts only when none is marked running. When the chain ends,
 * every queued callback gets the result of the last step and the queue is cleared. One lazily
 * built instance holds the application context, the loaded client setup, the pending login
 * callback, the credentials of the last successful login and the reused renewal services.
 */
package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.IdentityLoginObj;
import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.json.ShadowLoginFlowObj;
import br.com.mellanor.passenger.taximachine.obj.json.ShadowLoginObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.IdentityLoginService;
import br.com.mellanor.passenger.taximachine.servico.LoginPassageiroService;
import br.com.mellanor.passenger.taximachine.servico.ShadowLoginFlowService;
import br.com.mellanor.passenger.taximachine.servico.ShadowLoginService;
import br.com.mellanor.passenger.taximachine.servico.core.BaseCallback;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginFacade {

    public static final String LOGIN = "login";
    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    /**
     * Single shared instance, built on the first getInstance call and returned unchanged
     * afterwards.
     */
    private static LoginFacade instance;
    /**
     * Application context rather than the caller's, so the static instance does not keep an
     * activity alive.
     */
    private Context ctx;
    /**
     * Callbacks queued by renovarSessionToken while a renewal chain is pending; executeCallbacks
     * runs them in insertion order, then empties the list.
     */
    private ArrayList<ICallback2> callbackList;
    /**
     * The three services below are built lazily on first use by the renewal chain and reused
     * afterwards. Their isRunning state also blocks a new renewal from starting.
     */
    private IdentityLoginService identityLoginService;
    private ShadowLoginService shadowLoginService;
    private ShadowLoginFlowService shadowLoginFlowService;
    /**
     * Client setup loaded once in getInstance; every change to identity login, session token or
     * the enable flag is persisted with salvar.
     */
    private ClienteSetupObj cliObj;
    /**
     * Set when a renewal chain starts and cleared only in finalizarRenovacao, after the queued
     * callbacks have run.
     */
    private boolean isRunningRenovacao;
    /**
     * Credentials from the doLogin call whose response succeeded; callbackShadowLoginFlow reads
     * them to choose the shadow login password.
     */
    private LoginObj credenciaisLogin;
    /**
     * Callback of the latest doLogin; a second doLogin before the first finishes replaces it, so
     * both results go to the newer callback.
     */
    private ILoginCallback onCompleted;

    public interface ILoginCallback extends BaseCallback{
        /**
         * On success msgErro is null and loginObj is the backend response; on failure loginObj is
         * either null or the unsuccessful response.
         */
        void callback(String msgErro, LoginObj loginObj, boolean isErroConexao);
    }

    private LoginFacade() {
    }

    /**
     * Only the first call uses ctx; later calls return the existing instance and ignore the
     * argument.
     */
    public static LoginFacade getInstance(Context ctx) {
        if (instance == null) {
            instance = new LoginFacade();
            instance.ctx = ctx.getApplicationContext();
            instance.cliObj = ClienteSetupObj.carregar(ctx);
            instance.callbackList = new ArrayList<>();
        }

        return instance;
    }

    /**
     * Each call creates a new LoginPassageiroService whose result goes to
     * callbackLoginPassageiroService along with these credentials.
     */
    public void doLogin(LoginObj loginObj, ILoginCallback onCompleted) {
        this.onCompleted = onCompleted;

        LoginPassageiroService loginPassageiroService = new LoginPassageiroService(ctx,
                (msgErro, responseObj, isErroConexao) -> callbackLoginPassageiroService(msgErro, responseObj, isErroConexao, loginObj) );

        // The request carries the stored FCM token as user_id and the app version, overwriting any
        // values already set on loginObj.
        loginObj.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        loginObj.setVersao(ManagerUtil.getAppVersion(ctx));
        loginPassageiroService.setShowProgress(false);
        loginPassageiroService.enviar(loginObj);
    }

    /**
     * Chooses among three outcomes: a null response ends with a null result, an unsuccessful
     * response ends with that response, and a successful one either ends at once or starts the
     * shadow chain.
     */
    private void callbackLoginPassageiroService(String msgErro, Serializable responseObj, boolean isErroConexao, LoginObj credenciaisLogin){
        if( responseObj != null ){
            LoginObj respostaMachine = (LoginObj) responseObj;
            if( respostaMachine.isSuccess() ){

                this.credenciaisLogin = credenciaisLogin;

                // With no identity login the session token feature is turned off and saved, and
                // the login ends with the backend response.
                if( Util.ehVazio( respostaMachine.getResponse().getIdentityLogin() ) ){
                    cliObj.setEnableSessionToken(false);
                    cliObj.salvar(ctx);
                    finalizarLoginFacade( null, respostaMachine, isErroConexao);
                }else{
                    // Otherwise the feature is turned on and the identity login is saved before
                    // the flow request, because callbackShadowLoginFlow reads it back from cliObj.
                    cliObj.setEnableSessionToken(true);
                    cliObj.setIdentityLogin( respostaMachine.getResponse().getIdentityLogin() );
                    cliObj.salvar(ctx);
                    new ShadowLoginFlowService(ctx, (msgErro1, responseObj1, isErroConexao1) -> callbackShadowLoginFlow(msgErro1, responseObj1, isErroConexao1, respostaMachine) ).enviar(new DefaultObj());
                }
            }else{
                finalizarLoginFacade( msgErro, respostaMachine, isErroConexao);
            }
        }else{
            finalizarLoginFacade( msgErro, null, isErroConexao);
        }
    }

    private void finalizarLoginFacade(String msgErro, LoginObj respostaMachine, boolean isErroConexao) {
        if( onCompleted != null ){
            onCompleted.callback(msgErro, respostaMachine, isErroConexao);
        }
    }

    /**
     * Continues only when there is no error message, a non-null response and no connection error;
     * any other case ends the login with a null result.
     */
    private void callbackShadowLoginFlow( String msgErro, Serializable responseObj, boolean isErroConexao, LoginObj respostaMachine ){
        if( Util.ehVazio(msgErro) && responseObj != null && !isErroConexao ){
            String flowId = ((ShadowLoginFlowObj) responseObj).getId();

            ShadowLoginService shadowLoginService = new ShadowLoginService(ctx, (msgErro1, responseObj1, isErroConexao1) -> callbackShadowLogin(msgErro1, responseObj1, isErroConexao1, respostaMachine));
            ShadowLoginObj shadowLoginObj = new ShadowLoginObj();
            shadowLoginObj.setIdentifier(cliObj.getIdentityLogin());
            shadowLoginObj.setFlowId(flowId);
            // Password priority: Facebook token, then SMS token, then Google token, each hashed
            // with sha1. Only the plain password is sent unhashed. The renewal path checks Google
            // before SMS and also requires login type "T" for SMS.
            if (!Util.ehVazio(credenciaisLogin.getFbAccessToken())) {
                shadowLoginObj.setPassword(Util.sha1(credenciaisLogin.getFbAccessToken()));
            } else if( !Util.ehVazio(credenciaisLogin.getTxmSmsToken()) ){
                shadowLoginObj.setPassword(Util.sha1(credenciaisLogin.getTxmSmsToken()));
            } else if( !Util.ehVazio(credenciaisLogin.getGoogleAccessToken()) ){
                shadowLoginObj.setPassword(Util.sha1(credenciaisLogin.getGoogleAccessToken()));
            } else {
                shadowLoginObj.setPassword(credenciaisLogin.getSenha());
            }
            shadowLoginService.enviar(shadowLoginObj);
        }else{
            CrashUtil.logException(new Exception("SegurancaLogin: Erro na request de shadowLoginFlow"));
            // Ends with a null loginObj even though the backend login itself succeeded.
            finalizarLoginFacade( msgErro, null, isErroConexao);
        }
    }

    /**
     * The shadow login answer is attached to the backend response, so a successful login returns
     * both together.
     */
    private void callbackShadowLogin( String msgErro, Serializable responseObj, boolean isErroConexao, LoginObj respostaMachine ){
        if( Util.ehVazio(msgErro) && responseObj != null && !isErroConexao ){
            ShadowLoginObj resposta = (ShadowLoginObj) responseObj;
            respostaMachine.setSlResponse(resposta);
            // A response without a session token counts as failure; the caller gets a null result,
            // and the logs are written after the callback returns.
            if (Util.ehVazio(resposta.getSessionToken())) {
                finalizarLoginFacade( msgErro, null, isErroConexao);
                CrashUtil.log("Resposta do shadowLogin sem sessionToken: " + responseObj);
                CrashUtil.logException(new Exception("SegurancaLogin: Resposta do shadowLogin sem sessionToken"));
            } else {
                cliObj.setSessionToken(resposta.getSessionToken());
                if( resposta.getSession() != null ){
                    cliObj.setSessionTokenExpiresAt(resposta.getSession().getExpiresAt());
                    // Checks the value just copied into cliObj, so an absent expiry in the
                    // response is logged but still saved.
                    if( Util.ehVazio(cliObj.getSessionTokenExpiresAt())){
                        CrashUtil.logException(new Exception("SegurancaLogin: Data de expiração vazia"));
                    }
                }
                cliObj.salvar(ctx);
                finalizarLoginFacade( null, respostaMachine, false);
            }
        }else{
            CrashUtil.logException(new Exception("SegurancaLogin: Erro na request de shadowLogin"));
            finalizarLoginFacade( msgErro, null, isErroConexao);
        }
    }

    /**
     * Synchronized, so queueing a callback and starting a chain cannot interleave with another
     * caller. Concurrent callers only add their callback and are answered when the running chain
     * ends.
     */
    public synchronized void renovarSessionToken(ICallback2 executeAfterCallback) {
        if( ctx == null ){
            return;
        }

        // For a logged-out user the callback is not queued, so it is never invoked.
        if( !cliObj.isLogado() ){
            CrashUtil.logException(new Exception("SegurancaLogin: Usuário não logado ao tentar renovar o token. Service não executado: " + executeAfterCallback.getClass().getName()));
            return;
        }

        callbackList.add(executeAfterCallback);

        // Any pending chain, flagged or with a service still running, makes this call wait for
        // that chain's result instead of starting another.
        if (isRunningRenovacao || (identityLoginService != null && identityLoginService.isRunning()) || (shadowLoginService != null && shadowLoginService.isRunning())
            || (shadowLoginFlowService != null && shadowLoginFlowService.isRunning())) {
            return;
        }

        isRunningRenovacao = true;
        // Without an identity login one is requested first; on success the chain continues with
        // the flow request.
        if( Util.ehVazio( cliObj.getIdentityLogin() )){
            CrashUtil.logException(new Exception("SegurancaLogin: IdentityLogin vazio ao tentar renovar o token."));
            if( identityLoginService == null ){
                identityLoginService = new IdentityLoginService(ctx, new ICallback2() {
                    @Override
                    public void callback(String msgErro, Serializable responseObject, boolean isErroConexao) {
                        if( responseObject != null ){
                            IdentityLoginObj identityLoginObj = (IdentityLoginObj) responseObject;
                            if( identityLoginObj.isSuccess() ) {
                                cliObj.setIdentityLogin(identityLoginObj.getResponse().getIdentityLogin());
                                cliObj.salvar(ctx);
                                efetuarShadowLoginFlow();
                                return;
                            }else{
                                CrashUtil.log("Erro ao obter identityLogin - msgErro: " + msgErro + " - getErrorMsg: " + identityLoginObj.getErrorMessage());
                                CrashUtil.logException(new Exception("SegurancaLogin: Falha na resposta da API do IdentityLogin."));
                                // A response that reports failure logs the user out before the
                                // queued callbacks run.
                                ClienteSetupObj.doLogout(ctx);
                            }
                        }else{
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta null ao chamar API do identityLogin"));
                        }

                        // Reached on failure or a null response; queued callbacks receive the
                        // identity login result.
                        finalizarRenovacao(msgErro, responseObject, isErroConexao);
                    }
                });
            }

            IdentityLoginObj identityLoginObj = new IdentityLoginObj();
            // Sends a single credential: Facebook token, else Google token, else SMS token when
            // login type is "T", else the stored password.
            if( !Util.ehVazio( cliObj.getFb_access_token() ) ){
                identityLoginObj.setFbAccessToken( cliObj.getFb_access_token() );
            } else if( !Util.ehVazio( cliObj.getGoogleAccessToken() ) ){
                identityLoginObj.setGoogleAccessToken( cliObj.getGoogleAccessToken() );
            } else if( "T".equals(cliObj.getTipoLogin()) && !Util.ehVazio(cliObj.getSmsTxmToken()) ){
                identityLoginObj.setSmsTxmToken(cliObj.getSmsTxmToken());
            }else{
                identityLoginObj.setSenha( cliObj.getSenha() );
            }
            identityLoginService.enviar(identityLoginObj);
        }else{
            efetuarShadowLoginFlow();
        }
    }

    /**
     * Requests a flow id. A non-empty id hands off to efetuarShadowLogin without ending the
     * renewal; anything else ends it.
     */
    private void efetuarShadowLoginFlow() {
        if( shadowLoginFlowService == null ){
            shadowLoginFlowService = new ShadowLoginFlowService(ctx, new ICallback2() {
                @Override
                public void callback(String msgErro, Serializable responseObject, boolean isErroConexao) {
                    if( responseObject != null ){
                        String flowId = ((ShadowLoginFlowObj) responseObject).getId();
                        if( !Util.ehVazio(flowId) ){
                            efetuarShadowLogin(flowId);
                            return;
                        }else{
                            // An empty flow id turns the session token feature off and saves that
                            // before the callbacks run.
                            cliObj.setEnableSessionToken(false);
                            cliObj.salvar(ctx);
                            CrashUtil.logException(new Exception("SegurancaLogin: Seguranca desligada - Renovacao shadowloginflow - msgErro: " + msgErro + " - resposta: " + responseObject));
                        }
                    }else{
                        CrashUtil.logException(new Exception("SegurancaLogin: Usuário não conseguiu renovar session token - msgErro: " + msgErro));
                    }
                    finalizarRenovacao(msgErro, responseObject, isErroConexao);
                }
            });
        }
        shadowLoginFlowService.enviar(new DefaultObj());
    }

    /**
     * Sends the identity login, flow id and a password chosen with the same priority as the
     * identity login request, hashing every token with sha1.
     */
    private void efetuarShadowLogin( String flowId ) {
        if( shadowLoginService == null ){
            shadowLoginService = new ShadowLoginService(ctx, new ICallback2() {
                @Override
                public void callback(String msgErro, Serializable responseObject, boolean isErroConexao) {
                    if( responseObject != null ){
                        ShadowLoginObj resposta = (ShadowLoginObj) responseObject;
                        // Accepted when the response reports success or simply contains a
                        // non-empty session token.
                        if (resposta.isSuccess() || !Util.ehVazio(resposta.getSessionToken())) {
                            cliObj.setSessionToken(resposta.getSessionToken());
                            if( resposta.getSession() != null ){
                                cliObj.setSessionTokenExpiresAt(resposta.getSession().getExpiresAt());
                                if( Util.ehVazio(resposta.getSession().getExpiresAt())){
                                    CrashUtil.logException(new Exception("SegurancaLogin: Data de expiração vazia"));
                                }
                            }
                            cliObj.salvar(ctx);
                        }else{
                            // Otherwise the session token feature is turned off. Callbacks still
                            // receive the response and its error message.
                            cliObj.setEnableSessionToken(false);
                            cliObj.salvar(ctx);
                            CrashUtil.logException(new Exception("SegurancaLogin: Seguranca desligada - Renovacao shadowlogin - msgErro: " + msgErro + " - resposta: " + responseObject));
                        }
                    }else{
                        CrashUtil.logException(new Exception("SegurancaLogin: Usuário não conseguiu renovar session token - msgErro: " + msgErro));
                    }
                    finalizarRenovacao(msgErro, responseObject, isErroConexao);
                }
            });
        }
        ShadowLoginObj loginObj = new ShadowLoginObj();
        loginObj.setIdentifier(cliObj.getIdentityLogin());
        loginObj.setFlowId(flowId);
        if (!Util.ehVazio(cliObj.getFb_access_token())) {
            loginObj.setPassword(Util.sha1(cliObj.getFb_access_token()));
        }else if( !Util.ehVazio( cliObj.getGoogleAccessToken() ) ){
            loginObj.setPassword( Util.sha1(cliObj.getGoogleAccessToken() ) );
        } else if( "T".equals(cliObj.getTipoLogin()) && !Util.ehVazio(cliObj.getSmsTxmToken()) ){
            loginObj.setPassword(Util.sha1(cliObj.getSmsTxmToken()));
        } else {
            loginObj.setPassword(cliObj.getSenha());
        }
        shadowLoginService.enviar(loginObj);
    }

    /**
     * Callbacks run before the flag is cleared, so a callback that calls renovarSessionToken is
     * queued onto this same finishing chain rather than starting a new one.
     */
    private synchronized void finalizarRenovacao(String msgErro, Serializable responseObject, boolean isErroConexao) {
        executeCallbacks(msgErro, responseObject, isErroConexao);
        isRunningRenovacao = false;
    }

    private synchronized void executeCallbacks(String msgErro, Serializable responseObject, boolean isErroConexao) {
        // The size is re-read on every pass. For example, if the first of two callbacks queues a
        // third, the loop also runs the third with this result before clearing.
        for (int i = 0; i < callbackList.size(); i++) {
            ICallback2 callback = callbackList.get(i);
            callback.callback(msgErro, responseObject, isErroConexao);
        }
        callbackList.clear();
    }


}
