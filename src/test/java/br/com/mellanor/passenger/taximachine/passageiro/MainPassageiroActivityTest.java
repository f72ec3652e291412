/*
 * Runs the passenger home screen under Robolectric in two tests. The first launches it with an
 * origin address in the intent extra, checks that the address becomes the ride's origin, then
 * reports a position and checks that the map marks it. The second taps the menu button and expects
 * the settings screen next.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import stubs.shadows.ShadowGoogleMap;

public class MainPassageiroActivityTest extends AppTeste {

    @Test
    public void origemRecebidaViraAOrigemDaCorridaEAPosicaoGanhaMarcador() {
        EnderecoObj origem = new EnderecoObj();
        origem.setEndereco("Praça da Sé, 1");
        origem.setLat(-23.5503);
        origem.setLng(-46.6340);
        Intent intent = new Intent(app, MainPassageiroActivity.class).putExtra(MainPassageiroActivity.EXTRA_GPS_USUARIO, origem);
        Robolectric.buildActivity(MainPassageiroActivity.class, intent).setup();

        // The address is read back through NovaSolicitacaoSetupObj.carregar, not from the
        // activity, so it must already be stored once setup ends.
        assertEquals(origem, NovaSolicitacaoSetupObj.carregar(app).getEnderecoOrigem());
        informarPosicao(-23.55052, -46.633308);
        // The marker appears only after the position is handled, so the test waits for the last
        // map shadow to exist and hold a marker before reading index 0. The marker sits at the
        // reported position, not at the origin's coordinates.
        esperar(() -> ShadowGoogleMap.getUltimo() != null && !ShadowGoogleMap.getUltimo().getMarcadores().isEmpty());
        assertEquals(new LatLng(-23.55052, -46.633308), ShadowGoogleMap.getUltimo().getMarcadores().get(0).getPosition());
    }

    @Test
    public void entradaDoMenuAbreOMenu() {
        MainPassageiroActivity home = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        home.findViewById(R.id.btnMenu).performClick();
        proximaTela(home, ConfiguracaoActivity.class);
    }
}
