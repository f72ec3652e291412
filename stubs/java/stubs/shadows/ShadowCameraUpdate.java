// Stand-in (Robolectric shadow) for Google Maps' CameraUpdate: instead of the Play Services object
// it holds the move that ShadowCameraUpdateFactory described, which ShadowGoogleMap applies to its
// camera.
package stubs.shadows;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.annotation.Implements;

/** Movimento de câmera aplicado pelo mapa sem renderizador. */
@Implements(CameraUpdate.class)
public class ShadowCameraUpdate {

    /** A câmera nova a partir da atual e do mapa (tamanho da vista). */
    interface Movimento {
        CameraPosition aplicar(CameraPosition atual, ShadowGoogleMap mapa);
    }

    private Movimento movimento;

    void setMovimento(Movimento movimento) {
        this.movimento = movimento;
    }

    CameraPosition aplicar(CameraPosition atual, ShadowGoogleMap mapa) {
        return movimento.aplicar(atual, mapa);
    }
}
