/*
 * Startup screen that waits until four conditions hold and then routes the user to the main
 * passenger screen or to a login screen. The conditions are being in the foreground, a 3-second
 * minimum delay, Google Play Services being available and the SSL fix from
 * BugFixerSSLPriorAndroid6 being applied. go() checks them and is called both when the delay ends
 * and on each onResume, so whichever happens last moves on. go() then fetches the Firebase
 * messaging token and calls carregarProximaTela, whose callbackHandled flag lets routing happen
 * once.
 */
package br.com.mellanor.passenger.taximachine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.passageiro.MainPassageiroActivity;
import br.com.mellanor.passenger.taximachine.servico.LoginPassageiroService;
import br.com.mellanor.passenger.taximachine.servico.core.BugFixerSSLPriorAndroid6;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Caps tentarLogin: the counter is raised before each request and checked with < at entry, so
     * from 0 at most three requests are sent.
     */
    private static final int TENTATIVAS_MAXIMAS_LOGIN = 3;
    /**
     * Request code of the restart PendingIntent; with FLAG_CANCEL_CURRENT any pending intent with
     * this code is replaced.
     */
    private static final int RESTART_INTENT_NUMBER = 20191209;
    private static final int TEMPO_DELAY_ENVIO_LOGS = 10000;
    /**
     * Stored as the FCM token when retrieval fails or returns an empty token.
     */
    private static final String FCM_TOKEN_RETRIEVAL_ERROR = "MCH_FIREBASE_ERROR";

    /**
     * Only tentarLogin sets this, and it takes no part in go()'s check; it appears only in go()'s
     * log line.
     */
    @Deprecated
    private boolean finishedLogin = false;
    
    /**
     * Chooses the route in carregarProximaTela: true sends the user to the main screen, false to
     * login after a config refresh.
     */
    private boolean skipLogin = false;
    private boolean finishedSplashDelay = false;
    private boolean playServicesOk = false;
    private boolean sslBugOk = false;
    /**
     * One-shot guard: go() can run more than once, for example from the delay and from onResume,
     * and each run can finish a token request that reaches carregarProximaTela.
     */
    private boolean callbackHandled = false;
    /**
     * True between onResume and onPause; go() only proceeds while it is true, and the watchdog
     * only logs while it is true.
     */
    boolean isRunning = false;
    private boolean dadosBandeiraOk = false;
    private int tentativasLogin = 0;

    private Handler handler;
    private ClienteSetupObj cliObj;
    private Runnable enviarLogsRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the splash layout is inflated with this theme;
        // requestWindowFeature must also come before setContentView.
        this.setTheme(R.style.AppTheme_YellowTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        sslBugOk = checkSSLBug();
        cliObj = ClienteSetupObj.carregar(this);

        // A stored client counts as logged in only when it also has a non-empty email; otherwise
        // the login route is taken.
        if (cliObj.isLogado() && !Util.ehVazio(cliObj.getEmail())) {
            CrashUtil.log("Skip login");
            skipLogin = true;
        } 
        
        enviarLogsRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning){
                    CrashUtil.logException(new Exception("Tempo máximo de espera na splash atingido."));
                }
            }
        };
        
        // 10s para enviar logs do momento que a classe foi criada.
        handler = new Handler();
        handler.postDelayed(enviarLogsRunnable, TEMPO_DELAY_ENVIO_LOGS);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before go() so this call can pass the check when onResume
                // already ran during the delay.
                finishedSplashDelay = true;
                go();
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // Play Services is checked at every resume, so coming back from installing or updating it
        // through the prompt lets the splash go on.
        playServicesOk = checkPlayServices();
        // When the SSL fix asks for a restart, the process is restarted instead of going on; the
        // restart only happens once Play Services is available.
        if (playServicesOk && BugFixerSSLPriorAndroid6.getNeedRestart()) {
            restartApp();
        } else {
            go();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, a go() from the delay only logs its flags; the next onResume calls go()
        // again.
        isRunning = false;
    }

    @Deprecated
    private void tentarLogin(final String fbAccessToken) {
        // A retry only runs while the client is stored as logged in, attempts remain and this
        // activity is the root of its task; otherwise it ends at the else branch below.
        if (cliObj.isLogado() && tentativasLogin < TENTATIVAS_MAXIMAS_LOGIN && isTaskRoot()) {
            tentativasLogin++;

            finishedLogin = false;

            // Envio login pro servidor
            LoginPassageiroService loginPassageiroService = new LoginPassageiroService(
                    this, new ICallback2() {
                @Override
                public void callback(String mensagem, Serializable pResposta,
                                     boolean erro) {
                    if (erro) {
                        // A transport error retries after 1 s; the attempt count was already
                        // raised, so the cap still holds.
                        handler.postDelayed(() -> SplashActivity.this.tentarLogin(fbAccessToken), 1000);
                    } else {
                        Handler handlerTarefas = new Handler();
                        handlerTarefas.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pResposta != null) {
                                    LoginObj obj = (LoginObj) pResposta;
                                    // A successful login marks the client as able to skip login,
                                    // reloads the stored client from the response keeping its
                                    // saved credentials and tokens, then calls go().
                                    if (obj.isSuccess()) {
                                        skipLogin = true;
                                        dadosBandeiraOk = true;
                                        finishedLogin = true;

                                        cliObj.carregarFromLoginObj(SplashActivity.this, obj,
                                                cliObj.getEmail(),
                                                cliObj.getSenha(),
                                                cliObj.getFb_access_token(),
                                                cliObj.getSmsTxmToken(),
                                                cliObj.getGoogleAccessToken());
                                        SplashActivity.this.go();
                                        return;
                                    }
                                }
                                else if (tentativasLogin <= TENTATIVAS_MAXIMAS_LOGIN) {
                                    handlerTarefas.postDelayed(() -> tentarLogin(fbAccessToken), 1000);
                                    return;
                                }

                                // Reached when the login was refused, or when a null response
                                // comes after the attempts are used up; the client is logged out
                                // and routing goes to the login screen.
                                finishedLogin = true;
                                skipLogin = false;
                                ClienteSetupObj.forcarLogout(SplashActivity.this);
                                SplashActivity.this.go();
                            }
                        });
                    }
                }
            });

            final FcmConfigObj fcmObj = FcmConfigObj.carregar(SplashActivity.this);
            LoginObj loginObj = new LoginObj();
            // The FCM token stored earlier is sent as the user id of the login.
            loginObj.setUser_id(fcmObj.getToken());

            // Email and password are sent when no Facebook access token is given; otherwise only
            // the Facebook token is used.
            if (Util.ehVazio(fbAccessToken)) {

                loginObj.setLogin(cliObj.getEmail());
                loginObj.setSenha(cliObj.getSenha());
            } else {

                loginObj.setFb_access_token(fbAccessToken);
            }
            loginObj.setVersao(ManagerUtil.getAppVersion(this));
            loginPassageiroService.setShowProgress(false);
            loginPassageiroService.setShowError(false);
            // When the request could not be sent at all, another attempt is made after 2 s.
            if (!loginPassageiroService.enviar(loginObj)){
                handler.postDelayed(() -> SplashActivity.this.tentarLogin(fbAccessToken), 2000);
            }
        } else {
            finishedLogin = true;
            this.go();
        }
    }

    public void go() {
        // finishedLogin is not part of this check, so routing does not wait for tentarLogin.
        if (isRunning && finishedSplashDelay && playServicesOk && sslBugOk){
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task) -> {
                // Only a successful task with a non-empty token goes straight on; an empty token
                // falls through to the error handling below.
                if (task.isSuccessful()) {
                    if (!Util.ehVazio(task.getResult())){
                        carregarProximaTela();
                        return;
                    }
                    else{
                        CrashUtil.logException(new Exception("Token vazio do FirebaseMessaging"));
                    }
                }

                if (task.getException() != null){
                    CrashUtil.logException(task.getException());
                }
                else{
                    CrashUtil.logException(new Exception("Erro ao obter token do FirebaseMessaging"));
                }

                // On failure the marker token is saved and Firebase is reset, and routing still
                // continues, so a missing token never keeps the app on the splash.
                FcmConfigObj fcm = FcmConfigObj.carregar(SplashActivity.this);
                fcm.setToken(FCM_TOKEN_RETRIEVAL_ERROR);
                fcm.salvar(SplashActivity.this);
                ManagerUtil.resetFirebase();
                carregarProximaTela();
            });
        }
        else {
            // Logs every flag so a splash that never moves on shows which condition was missing.
            CrashUtil.log("isRunning: " + isRunning + ", finishedSplashDelay: " + finishedSplashDelay + ", playServicesOk: " + playServicesOk + ", sslBugOk: " + sslBugOk + ", finishedLogin: " + finishedLogin);
        }
    }
    
    public void carregarProximaTela(){
        if (!callbackHandled) {
            callbackHandled = true;
            // Play Services is checked again here; the watchdog is cancelled only when routing
            // actually goes ahead.
            if (checkPlayServices()) {
                handler.removeCallbacks(enviarLogsRunnable);
                if (skipLogin) {
                    // The client data refresh is not awaited before the main screen opens, while
                    // the login route waits for the config refresh callback, which opens login
                    // whether or not the refresh reported an error.
                    RefreshDataUtil.refreshDadosCliente(this, false, null);
                    carregaMainActivity();
                }
                else {
                    RefreshDataUtil.refreshConfigData(this, false, (mensagem, erro) -> carregaLoginActivity());
                }
            }
            else {
                CrashUtil.log("Play Services não disponível.");
            }
        }
        else{
            CrashUtil.log("Callback já tratado.");
        }
    }

    @Deprecated
    public void carregaLoginActivity() {
        // The stored client setting picks which of the two login screens opens; finish takes the
        // splash off the back stack.
        if (cliObj.getUsarRedesignLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent(this, LoginAntigoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void carregaMainActivity() {
        // The UF list and saved addresses are loaded before the main screen starts.
        EnderecoUtil.setListaUFs(this);
        EnderecoUtil.setMeusEnderecos(getApplicationContext());

        Intent intent = new Intent(this, MainPassageiroActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean checkSSLBug() {
        return BugFixerSSLPriorAndroid6.doFix(getApplicationContext());
    }

    private boolean checkPlayServices(){
        //Check if the app has the appropriate Play Services APK.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // On any result other than SUCCESS the user is prompted to install or update Play Services
        // and false is returned; onResume checks again when the user comes back.
        if (resultCode != ConnectionResult.SUCCESS) {
            googleApiAvailability.makeGooglePlayServicesAvailable(this);
            CrashUtil.log("Erro ao verificar Google Play Services: " + resultCode);
            return false;
        }

        return true;
    }

    /**
     * Schedules ChooseActivity through AlarmManager 1 s ahead on the wall clock and then ends the
     * process with System.exit, so the app starts again in a new process.
     */
    private void restartApp() {
        Intent intent = new Intent(getApplicationContext(), ChooseActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(
                getApplicationContext(), RESTART_INTENT_NUMBER, intent, PendingIntent.FLAG_CANCEL_CURRENT | ManagerUtil.getSafeImmutableFlag());

        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);
        System.exit(0);
    }
}
