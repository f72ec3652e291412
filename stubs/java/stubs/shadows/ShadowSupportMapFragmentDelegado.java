// Stand-in (Robolectric shadow) for the lifecycle helper inside Google Maps' SupportMapFragment
// (obfuscated class com.google.android.gms.maps.zzav of play-services-maps 18.0.x): its zzc() loads
// the map renderer from the Play Services app, which the test device lacks. Here it loads nothing,
// so the fragment's lifecycle calls have no renderer behind them; ShadowSupportMapFragment serves
// the view and the map.
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Sem renderizador do Play Services a carregar. */
@Implements(className = "com.google.android.gms.maps.zzav")
public class ShadowSupportMapFragmentDelegado {

    @Implementation
    public void zzc() {
    }
}
