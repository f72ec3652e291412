// Stand-in (Robolectric shadow) for Google Maps' Polyline: a line of ShadowGoogleMap, holding its
// points and visibility as the app set them so that a test can read them back.
package stubs.shadows;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/** Linha guardada pelo mapa sem renderizador. */
@Implements(Polyline.class)
public class ShadowPolyline {

    @RealObject
    private Polyline real;
    private ShadowGoogleMap mapa;
    private List<LatLng> points;
    private boolean visible;
    private int color;

    void iniciar(ShadowGoogleMap mapa, PolylineOptions opcoes) {
        this.mapa = mapa;
        this.points = new ArrayList<>(opcoes.getPoints());
        this.visible = opcoes.isVisible();
        this.color = opcoes.getColor();
    }

    @Implementation
    protected void remove() {
        mapa.remover(real);
    }

    @Implementation
    protected List<LatLng> getPoints() {
        return new ArrayList<>(points);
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

    @Implementation
    protected int getColor() {
        return color;
    }

    @Implementation
    protected void setColor(int color) {
        this.color = color;
    }
}
