/*
 * Robolectric tests of the start screen. Each test builds SplashActivity, lets 3 seconds of
 * main-looper time pass, and uses proximaTela to check which screen it opened. The choice depends
 * on a saved login, on configuration values set through servidor, and on the Google Play services
 * result held in ShadowGoogleApiAvailability. The saved-login test runs the splash twice, because
 * the first run stores the configuration that the home screen later reads.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.passageiro.MainPassageiroActivity;
import stubs.shadows.ShadowGoogleApiAvailability;

public class SplashActivityTest extends AppTeste {

    /**
     * Builds the splash and resumes it, then advances the paused main looper's clock by 3 seconds.
     * Tasks it posted within that time then run before the caller looks for the next screen.
     */
    private SplashActivity abrirSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void semLoginSalvoAbreOLogin() {
        proximaTela(abrirSplash(), LoginActivity.class);
        // A first start with no saved login asks for the configuration exactly once.
        assertEquals(1, servidor.requisicoes("bandeira/configuracao"));
    }

    @Test
    public void semOLoginNovoAbreOLoginAntigo() {
        // With usar_redesign_login set to false in the server configuration, the splash opens the
        // older login screen instead.
        servidor.configurar("usar_redesign_login", false);
        proximaTela(abrirSplash(), LoginAntigoActivity.class);
    }

    @Test
    public void comLoginSalvoAbreAHomeComAPosicao() throws Exception {
        // Running the splash once without a login leads to the login screen. The login is saved
        // only afterwards, so the second run goes to the home screen.
        proximaTela(abrirSplash(), LoginActivity.class);
        salvarLogin("101", "ana@exemplo.com.br");
        MainPassageiroActivity home = proximaTela(abrirSplash(), MainPassageiroActivity.class);
        informarPosicao(-23.55052, -46.633308);
        // The home shows the position with six decimals, so -23.55052 appears as -23.550520 and
        // the contains check matches.
        esperar(() -> ((TextView) home.findViewById(R.id.txtPosicaoPassageiro)).getText().toString().contains("-23.550520"));
        // the company's own panel, saved with the configuration of the first start, names the second tab
        assertEquals("Clube", ((TextView) home.findViewById(R.id.txtMarketplace)).getText().toString());
    }

    @Test
    public void playServicesInstaladoPeloAvisoDeixaASplashSeguir() {
        // resultado is static and shared by every test. The finally block sets it back to SUCCESS
        // even when an assertion fails, so later tests still see the services as present.
        ShadowGoogleApiAvailability.resultado = ConnectionResult.SERVICE_MISSING;
        try {
            ActivityController<SplashActivity> controle = Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // While the services are missing, the splash starts no screen at all.
            assertNull(shadowOf(controle.get()).peekNextStartedActivity());

            // installed through the prompt, the user comes back to the splash
            ShadowGoogleApiAvailability.resultado = ConnectionResult.SUCCESS;
            // Pausing and resuming makes the splash check the services again. This time the result
            // is SUCCESS, so it moves on to login.
            controle.pause().resume();
            proximaTela(controle.get(), LoginActivity.class);
        } finally {
            ShadowGoogleApiAvailability.resultado = ConnectionResult.SUCCESS;
        }
    }
}
