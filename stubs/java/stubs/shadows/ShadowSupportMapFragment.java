// Stand-in (Robolectric shadow) for Google Maps' SupportMapFragment: no Play Services map renderer.
// The fragment's view is a plain empty FrameLayout (where the map would be drawn) and getMapAsync
// hands over, on the next turn of the main looper, a GoogleMap served by ShadowGoogleMap, which
// keeps what the app draws so that a test can read it.
package stubs.shadows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/** Fragmento de mapa sem o renderizador do Play Services. */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragmento;
    private GoogleMap mapa;

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Container and saved state are ignored; no map view is created or restored.
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMapa()));
    }

    /** O mapa deste fragmento (criado na primeira vez). */
    public GoogleMap getMapa() {
        if (mapa == null) {
            mapa = Shadow.newInstanceOf(GoogleMap.class);
            ((ShadowGoogleMap) Shadow.extract(mapa)).setFragmento(fragmento);
        }
        return mapa;
    }
}
