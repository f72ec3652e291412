package br.com.mellanor.passenger.taximachine.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** PolylineUtil.indexOnPath on a short route: east along one street, then south (about 1 km each). */
public class PolylineUtilTest {

    private static final List<LatLng> ROTA = Arrays.asList(
            new LatLng(-23.5505, -46.6333), new LatLng(-23.5505, -46.6233), new LatLng(-23.5605, -46.6233));
    /**
     * Chosen between the 10 m and 50 m offsets used below, so one is accepted and the other
     * rejected.
     */
    private static final double TOLERANCIA_METROS = 20;

    @Test
    public void achaOTrechoDeUmPontoNaRota() {
        // At about 1 km per segment, the geodesic and straight-line checks must agree.
        for (boolean geodesica : new boolean[]{true, false}) {
            // A point on the first segment itself, halfway along.
            assertEquals(0, PolylineUtil.indexOnPath(new LatLng(-23.5505, -46.6283), ROTA, geodesica, TOLERANCIA_METROS));
            // 10 m east of the second segment: inside the tolerance.
            assertEquals(1, PolylineUtil.indexOnPath(new LatLng(-23.5555, -46.62320), ROTA, geodesica, TOLERANCIA_METROS));
        }
    }

    @Test
    public void naoAchaUmPontoForaDaRota() {
        for (boolean geodesica : new boolean[]{true, false}) {
            // Inside the corner, about 500 m from both segments.
            assertEquals(-1, PolylineUtil.indexOnPath(new LatLng(-23.5555, -46.6283), ROTA, geodesica, TOLERANCIA_METROS));
            // 50 m north of the first segment.
            assertEquals(-1, PolylineUtil.indexOnPath(new LatLng(-23.55005, -46.6283), ROTA, geodesica, TOLERANCIA_METROS));
        }
    }
}
