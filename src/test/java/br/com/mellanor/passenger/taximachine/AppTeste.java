package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import br.com.mellanor.passenger.taximachine.obj.json.EnvironmentResponseObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.EnvironmentUtil;
import stubs.server.Servidor;

/** Base of the app's tests: the server stand-in, the app pointed at it, and a fresh process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

    /** Classes whose static state lives as long as the app's process. */
    private static final String[] ESTADO_DO_PROCESSO = {
            "obj.shared.ClienteSetupObj", "obj.shared.FcmConfigObj", "obj.shared.ConnectivityObj",
            "obj.shared.SolicitacaoSetupObj", "obj.shared.NovaSolicitacaoSetupObj", "obj.shared.FormaPagamentoSetupObj",
            "obj.shared.ClienteHistoricoObj", "obj.shared.ClienteCartoesObj", "obj.shared.EnderecoSolicitacaoSetupObj", "obj.telas.EnderecoObj",
            "obj.json.ListaEnderecosObj", "util.LoginFacade", "util.RefreshDataUtil", "util.LocationGooglePlayRetriever",
            "util.BitmapDrawableCache", "util.LogCorrida", "servico.ListarEnderecosService", "BaseFragmentActivity",
            "LoginEmailFragment"};

    protected Servidor servidor;
    protected Application app;

    @Before
    public void iniciarProcesso() throws Exception {
        // Statics are cleared before the app is pointed at this test's server, so no config, login
        // or cache from an earlier test carries over.
        reiniciarProcesso();
        servidor = Servidor.iniciar();
        app = RuntimeEnvironment.getApplication();
        // Points the app at this test's server URL, with the bandeira "tm0001-pax".
        EnvironmentUtil.setEnvironment(app, servidor.url(), new EnvironmentResponseObj.EnvironmentBandeira("tm0001-pax"));
        // Location permissions are granted up front, as on a device where the user already allowed
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // an installed app is signed: Robolectric's package has no certificate (AppSigHelper hashes it)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("308201a2a0030201")};
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** A new process: the static objects the app keeps in memory are gone, what it saved stays. */
    protected static void reiniciarProcesso() throws Exception {
        for (String nome : ESTADO_DO_PROCESSO) {
            for (Field f : Class.forName("br.com.mellanor.passenger.taximachine." + nome).getDeclaredFields()) {
                // Only non-final statics are reset. Primitives other than boolean are left as they
                // are, because null can't be assigned to them; booleans go back to false.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (!f.getType().isPrimitive() || f.getType() == boolean.class)) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : null);
                }
            }
        }
    }

    /** Lets the main looper run until the condition holds (replies come from loopj's threads). */
    public static void esperar(BooleanSupplier condicao) {
        // The deadline is 15 seconds in milliseconds, taken from nanoTime, which does not jump
        // with the wall clock.
        long fim = System.nanoTime() / 1_000_000 + 15000;
        while (!condicao.getAsBoolean()) {
            assertTrue("condition not met in time", System.nanoTime() / 1_000_000 < fim);
            // Main-looper work runs on each pass, because the callbacks that make the condition
            // true are posted there.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle, so work posted together with whatever satisfied the condition also runs
        // before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the screen that the activity starts, checks its class and starts it as Android would. System
     * screens the app asks for (the permission dialog, settings) have no component of the app and are passed over.
     */
    protected static <T extends Activity> T proximaTela(Activity atual, Class<T> tela) {
        Intent intent;
        do {
            esperar(() -> shadowOf(atual).peekNextStartedActivity() != null);
            intent = shadowOf(atual).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, as a real start would.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** A saved login, as the app leaves it after a successful one. */
    protected void salvarLogin(String clienteId, String email) throws Exception {
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.setClienteID(clienteId);
        cliente.setEmail(email);
        cliente.setLogado(true);
        cliente.salvar(app);
        // In-memory copies are dropped so that the app reads the login back from storage, as after
        // a restart.
        reiniciarProcesso();
    }

    /** A GPS fix at the given point. */
    protected void informarPosicao(double lat, double lng) {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        // The fix is stamped with the current time, as a fresh fix would be.
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
    }
}
