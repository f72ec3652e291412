/*
 * Checks logging out from the menu. The splash runs first without a login and then with a saved
 * one to reach the home. The menu's exit then leads to login, and after a process restart the
 * splash still opens login.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.LoginActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.SplashActivity;

/** The menu's account rows: log out. */
public class ConfiguracaoActivityTest extends AppTeste {

    /**
     * Advances the main looper 3 seconds after setup so the splash's posted work runs before
     * proximaTela looks for the next screen.
     */
    private SplashActivity abrirSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void sairAbreOLoginEUmNovoInicioNaoVaiMaisParaAHome() throws Exception {
        // The first start, with no login, ends on the login screen. The login is saved only after
        // it, so the second start reaches the home.
        proximaTela(abrirSplash(), LoginActivity.class);
        salvarLogin("101", "ana@exemplo.com.br");
        MainPassageiroActivity home = proximaTela(abrirSplash(), MainPassageiroActivity.class);
        home.findViewById(R.id.btnMenu).performClick();
        ConfiguracaoActivity menu = proximaTela(home, ConfiguracaoActivity.class);
        menu.findViewById(R.id.txtMenuSair).performClick();
        proximaTela(menu, LoginActivity.class);

        // A fresh process still leads the splash to login, so logging out removed the saved login
        // and not only the open screens.
        reiniciarProcesso();
        proximaTela(abrirSplash(), LoginActivity.class);
    }
}
