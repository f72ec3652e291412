// Stand-in (Robolectric shadow) for Google Maps' CameraUpdateFactory, which needs the Play Services
// map renderer: each CameraUpdate carries the move it describes, computed as the real map does
// (Web Mercator; zoom clamped to 2..21; bounds fitted into the map view less its padding, and the
// same IllegalStateException when the view has no size yet).
package stubs.shadows;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Fábrica de movimentos de câmera do mapa sem renderizador. */
@Implements(CameraUpdateFactory.class)
public class ShadowCameraUpdateFactory {

    private static final float ZOOM_MINIMO = 2f;
    private static final float ZOOM_MAXIMO = 21f;

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng alvo, float zoom) {
        return criar((atual, mapa) -> new CameraPosition(alvo, limitar(zoom), atual.tilt, atual.bearing));
    }

    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds limites, int padding) {
        return criar((atual, mapa) -> enquadrar(atual, limites, padding, mapa));
    }

    /** O centro dos limites e o maior zoom em que eles cabem na área do mapa menos os paddings. */
    private static CameraPosition enquadrar(CameraPosition atual, LatLngBounds limites, int padding, ShadowGoogleMap mapa) {
        if (mapa.getLargura() == 0 || mapa.getAltura() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        int[] paddingMapa = mapa.getPadding();
        double base = ShadowProjection.tamanhoMundo(0, mapa.getDensidade());
        double oeste = ShadowProjection.mundoX(limites.southwest.longitude, base);
        double leste = ShadowProjection.mundoX(limites.northeast.longitude, base);
        if (leste < oeste) {
            leste += base;
        }
        double norte = ShadowProjection.mundoY(limites.northeast.latitude, base);
        double sul = ShadowProjection.mundoY(limites.southwest.latitude, base);
        double areaLargura = mapa.getLargura() - paddingMapa[0] - paddingMapa[2] - 2.0 * padding;
        double areaAltura = mapa.getAltura() - paddingMapa[1] - paddingMapa[3] - 2.0 * padding;
        double zoomX = leste > oeste ? Math.log(areaLargura / (leste - oeste)) / Math.log(2) : ZOOM_MAXIMO;
        double zoomY = sul > norte ? Math.log(areaAltura / (sul - norte)) / Math.log(2) : ZOOM_MAXIMO;
        LatLng centro = new LatLng(ShadowProjection.latitude((norte + sul) / 2, base),
                ShadowProjection.longitude(((oeste + leste) / 2) % base, base));
        // Keeps the current tilt and bearing, while Google Maps documents both as 0 after
        // newLatLngBounds.
        return new CameraPosition(centro, limitar((float) Math.min(zoomX, zoomY)), atual.tilt, atual.bearing);
    }

    private static float limitar(float zoom) {
        return Math.max(ZOOM_MINIMO, Math.min(ZOOM_MAXIMO, zoom));
    }

    private static CameraUpdate criar(ShadowCameraUpdate.Movimento movimento) {
        CameraUpdate atualizacao = Shadow.newInstanceOf(CameraUpdate.class);
        ((ShadowCameraUpdate) Shadow.extract(atualizacao)).setMovimento(movimento);
        return atualizacao;
    }
}
