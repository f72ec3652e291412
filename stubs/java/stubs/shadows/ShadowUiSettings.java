// Stand-in (Robolectric shadow) for Google Maps' UiSettings: the map's gesture switches, kept here
// instead of in the Play Services renderer (all on by default, as on the real map).
package stubs.shadows;

import com.google.android.gms.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Chaves de gestos do mapa sem renderizador. */
@Implements(UiSettings.class)
public class ShadowUiSettings {

    private boolean rotateGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomGestures = true;

    @Implementation
    protected void setAllGesturesEnabled(boolean habilitado) {
        rotateGestures = habilitado;
        scrollGestures = habilitado;
        tiltGestures = habilitado;
        zoomGestures = habilitado;
    }

    @Implementation
    protected boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    @Implementation
    protected boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    @Implementation
    protected boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    @Implementation
    protected boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
