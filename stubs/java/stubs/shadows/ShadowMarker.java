// Stand-in (Robolectric shadow) for Google Maps' Marker: a marker of ShadowGoogleMap, holding what
// the app set (from MarkerOptions and the setters) so that a test can read it back.
package stubs.shadows;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Marcador guardado pelo mapa sem renderizador. */
@Implements(Marker.class)
public class ShadowMarker {

    @RealObject
    private Marker real;
    private ShadowGoogleMap mapa;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean visible;

    void iniciar(ShadowGoogleMap mapa, MarkerOptions opcoes) {
        this.mapa = mapa;
        this.position = opcoes.getPosition();
        this.title = opcoes.getTitle();
        this.icon = opcoes.getIcon();
        this.visible = opcoes.isVisible();
    }

    @Implementation
    protected void remove() {
        mapa.remover(real);
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected void setPosition(LatLng position) {
        this.position = position;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Implementation
    @Override
    public boolean equals(Object outro) {
        return real == outro;
    }

    @Implementation
    @Override
    public int hashCode() {
        return System.identityHashCode(real);
    }

    /** O ícone dado em MarkerOptions (ver ShadowBitmapDescriptorFactory.getOrigem). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
