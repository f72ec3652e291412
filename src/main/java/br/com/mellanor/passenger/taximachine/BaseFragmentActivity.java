/*
 * Base activity that shares lifecycle bookkeeping across screens through static fields. onCreate
 * applies the saved theme and colour, requests a Firebase token update through one shared service
 * until saving succeeds, and registers a connectivity receiver that onDestroy unregisters.
 * onResume tracks foreground state and the last activity, forces logout when the saved setup asks
 * for it, tags crash reports with the screen, and restarts the activity if the app colour changed.
 * getResources caps font scaling, and networkStatusChangeCallback toggles the no-internet banner
 * and status bar colour.
 */
package br.com.mellanor.passenger.taximachine;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ConnectivityObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.AtualizarTokenService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.CheckApp;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.LogCorrida;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

    //region [Constantes]

    private static float FATOR_MAXIMO_AUMENTO_FONTE = 1.6f;

    /**
     * Static, so it reflects the most recent onPause or onResume of any subclass, not just this
     * instance.
     */
    protected static boolean isBackground;
    protected static boolean resumedfromOtherActivity;

    /**
     * Static reference to the last resumed activity, used to detect a resume that follows a
     * different screen.
     */
    private static Activity lastActivity;

    //endregion

    //region [Propriedades]

    private NetworkStateReceiver networkStateReceiver;
    /**
     * Set in onDestroy and returned by the isDestroyed override.
     */
    private boolean mDestroyed;

    // Indica que a activity está pausada (onPause), mesmo que ainda parcialmente visível.
    protected boolean isPaused = false;
    protected ConnectivityObj connObj;
    protected Handler handler;

    // Necessário para gerenciar o token
    private static AtualizarTokenService tokenService;
    private ClienteSetupObj clienteSetupObj;
    protected FirebaseAnalytics mFirebaseAnalytics;

    //endregion

    //region [Metodos herdados]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.clienteSetupObj = ClienteSetupObj.carregar(this);

        this.setTheme(clienteSetupObj.getCorAppTheme(this));
        // Remembers the colour the theme was built with; onResume compares it against the stored
        // setup to detect a change.
        this.corAtual = clienteSetupObj.getCorApp();

        //region [Inicializa propriedades]

        this.handler = new Handler();

        final FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        if (!fcmConfigObj.getTokenAtualizado()) {
            // The service is created once per process and reused; its callback saves whether the
            // update succeeded, so later activities retry only while the flag is false.
            if (tokenService == null) {
                final Context appContext = BaseFragmentActivity.this.getApplicationContext();
                tokenService = new AtualizarTokenService(appContext, (linkRota, response) -> {
                    // A null response counts as a failed update.
                    boolean tokenAtualizado = response != null ? ((DefaultObj) response).isSuccess() : false;

                    // Indica se o token foi atualizado.
                    fcmConfigObj.setTokenAtualizado(tokenAtualizado);
                    fcmConfigObj.salvar(appContext);
                });
            }

            // Atualizar o token Firebase do cliente
            tokenService.enviar(new DefaultObj());
        }

        //endregion

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so each activity holds exactly one
        // receiver for its lifetime.
        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, filter);

        mFirebaseAnalytics = ((CustomApplication) getApplication()).getDefaultFirebaseAnalyticsInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();

        CheckApp.setRunning(false);

        isBackground = true;
        isPaused = true;

        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            LogCorrida.getInstance().registrarMensagem(this, getClass().getSimpleName() + " - onPause()");
        }
    }

    String corAtual = null;

    @Override
    protected void onResume() {
        super.onResume();

        CheckApp.setRunning(true);

        isPaused = false;

        isBackground = false;
        // True when another activity was resumed last. For example, A resumes, then B resumes: B
        // sees lastActivity as A, so the flag is true. When A resumes again it is true as well.
        resumedfromOtherActivity = (lastActivity != null && lastActivity != this);
        lastActivity = this;

        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            LogCorrida.getInstance().registrarMensagem(this, getClass().getSimpleName() + " - onResume()");
        }

        //*** VALIDA SE PRECISA REALIZAR LOGOUT
        if (clienteSetupObj == null) {
            clienteSetupObj = ClienteSetupObj.carregar(this);
        }
        connObj = ConnectivityObj.getInstance(this, true);

        ImageView topBar = (ImageView) this.findViewById(R.id.imgNavbar);

        //***
        if (clienteSetupObj.isForceLogout()) {
            // The flag is cleared before logout so the next resume does not prompt again.
            clienteSetupObj.setForceLogout(false);
            logout(clienteSetupObj.getMessageLogout());
        }
        //***

        // Registra a tela atual para os relatórios de crash
        String appKey = Util.getAppKey(this);
        // Takes the key from the third character up to the first dash, or to the end if there is
        // none. For example, "AB123-XY" gives indexOf 5 and then substring(2, 5) = "123".
        int startIndex = appKey.indexOf("-");
        if (startIndex < 0) startIndex = appKey.length();
        appKey = appKey.substring(2, startIndex);
        CrashUtil.setString("Screen", appKey + " - " + this.getClass().getSimpleName());

        //VALIDA Se MUDANÇA DE COR DO APP
        if (corAtual != null && !corAtual.equalsIgnoreCase(clienteSetupObj.getCorApp())) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }

    }

    @Override
    public boolean isDestroyed() {
        return this.mDestroyed;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so isDestroyed and isActivityRunning already report true for
        // code that runs during teardown.
        this.mDestroyed = true;

        if (this.networkStateReceiver != null) {
            unregisterReceiver(this.networkStateReceiver);
        }

        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Works on a copy so the comparison reads the current scale. Resources are only rewritten
        // when the cap applies.
        Configuration configuration = new Configuration(resources.getConfiguration());

        //Limitador da fonte conforme a preferência do usuário. Se o fontScale for maior que o Fator Máximo de Aumento de Fonte, não será permitido o aumento de mais, para que o app não seja desconfigurado.
        if (configuration.fontScale > FATOR_MAXIMO_AUMENTO_FONTE) {
            configuration.fontScale = FATOR_MAXIMO_AUMENTO_FONTE;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    //endregion

    //region [Metodos aux]

    protected String getActivityName() {
        return this.getClass().getSimpleName();
    }

    protected void logout() {
        final Context ctx = this;
        // The logout runs in a later message on the handler rather than inside the current call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClienteSetupObj.doLogout(ctx);
            }
        });
    }

    protected void logout(String mensagem) {
        final Context ctx = this;
        // The logout is deferred until the warning message reports back through its callback.
        Util.showMessageAviso(BaseFragmentActivity.this, mensagem, new ICallback() {
            @Override
            public void callback(String linkRota, Serializable response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ClienteSetupObj.doLogout(ctx);
                    }
                });
            }
        });
    }

    @Override
    public void networkStatusChangeCallback(Boolean connected) {
        final TextView txtSemInternet = this.findViewById(R.id.txtSemInternet);
        // Skipped when the activity is going away or its layout has no txtSemInternet view; the UI
        // change is posted to the handler.
        if (!isDestroyed() && !isFinishing() && txtSemInternet != null) {
            handler.post(() -> {
                txtSemInternet.setVisibility(connected ? View.GONE : View.VISIBLE);
                if (connected) {
                    ManagerUtil.setStatusBarColorida(this);
                } else {
                    ManagerUtil.setStatusBarVermelha(this);
                }
            });
        }
    }

    public boolean isBackground() {
        // Reads the shared static flag, so it answers for the app's last lifecycle event, not for
        // this activity alone.
        return isBackground;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isActivityRunning() {
        // Running means not destroyed, not finishing and not paused.
        return !this.isDestroyed() && !this.isFinishing() && !this.isPaused();
    }

    public String getUltimaActivity() {
        // Returns null until some activity has resumed.
        return lastActivity != null ? lastActivity.getClass().getSimpleName() : null;
    }

    //endregion
}
