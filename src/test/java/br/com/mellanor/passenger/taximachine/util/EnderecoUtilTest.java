/*
 * Checks EnderecoUtil's two filters over the saved addresses held by
 * ListaEnderecosObj.setStaticResponse, both measured from the point se.
 */
package br.com.mellanor.passenger.taximachine.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;

public class EnderecoUtilTest extends AppTeste {

    private static List<String> ids(ListaEnderecosObj.EnderecoJson[] enderecos) {
        List<String> ids = new ArrayList<>();
        for (ListaEnderecosObj.EnderecoJson e : enderecos)
            ids.add(e.getId());
        return ids;
    }

    /** Favourites for the origin: the nearest first, up to a distance; for a destination: those far enough, in the server's order. */
    @Test
    public void favoritosPertoDaOrigemDoMaisPertoELongeDelaNaOrdemDoServidor() {
        ListaEnderecosObj.setStaticResponse(new Gson().fromJson("[{id:'1',lat:-22.9466,lng:-43.1817},"
                + "{id:'2',lat:-23.5614,lng:-46.6559},{id:'3',lat:-23.5504,lng:-46.6341}]", ListaEnderecosObj.EnderecoJson[].class));
        LatLng se = new LatLng(-23.5503, -46.6340);

        // Address 3 is about 15 m from se, address 2 about 2.5 km away, and address 1 hundreds of
        // kilometres away, so with no limit the order is 3, 2, 1.
        assertEquals(List.of("3", "2", "1"), ids(EnderecoUtil.getMeusEnderecosProximos(app, se, Double.MAX_VALUE)));
        // A 5000 m limit keeps 3 and 2 and drops 1.
        assertEquals(List.of("3", "2"), ids(EnderecoUtil.getMeusEnderecosProximos(app, se, 5000)));
        // With a 1000 m limit, only 3 is too close; 1 and 2 remain in list order, not in order of
        // distance.
        assertEquals(List.of("1", "2"), ids(EnderecoUtil.getMeusEnderecosDesejados(app, se, 1000)));
    }
}
