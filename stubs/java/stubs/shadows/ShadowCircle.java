// Stand-in (Robolectric shadow) for Google Maps' Circle: a circle of ShadowGoogleMap (the GPS
// accuracy circle), holding its centre, radius and visibility as the app set them.
package stubs.shadows;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Círculo guardado pelo mapa sem renderizador. */
@Implements(Circle.class)
public class ShadowCircle {

    @RealObject
    private Circle real;
    private ShadowGoogleMap mapa;
    private LatLng center;
    private double radius;
    private boolean visible;

    /**
     * Only the centre, radius and visibility are kept from the options; stroke width, colours and
     * z-index are dropped here, while the real Circle keeps them.
     */
    void iniciar(ShadowGoogleMap mapa, CircleOptions opcoes) {
        this.mapa = mapa;
        this.center = opcoes.getCenter();
        this.radius = opcoes.getRadius();
        this.visible = opcoes.isVisible();
    }

    @Implementation
    protected void remove() {
        mapa.remover(real);
    }

    @Implementation
    protected LatLng getCenter() {
        return center;
    }

    @Implementation
    protected void setCenter(LatLng center) {
        this.center = center;
    }

    @Implementation
    protected double getRadius() {
        return radius;
    }

    @Implementation
    protected void setRadius(double radius) {
        this.radius = radius;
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
}
