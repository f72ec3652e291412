// Stand-in (Robolectric shadow) for Google Maps' Projection: the Web Mercator projection the real
// map uses (256 dp tiles, north up, no tilt) over the map view's size and padding, for the camera
// ShadowGoogleMap had when getProjection was called.
package stubs.shadows;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Projeção de Mercator do mapa sem renderizador. */
@Implements(Projection.class)
public class ShadowProjection {

    private double tamanhoMundo;
    private double centroX, centroY;
    private double telaCentroX, telaCentroY;

    /** padding: esquerda, topo, direita, base; o alvo da câmera fica no centro da área sem ele. */
    void iniciar(CameraPosition camera, float densidade, int largura, int altura, int[] padding) {
        // The camera's bearing and tilt are ignored, unlike the real map, whose projection follows
        // both.
        this.tamanhoMundo = tamanhoMundo(camera.zoom, densidade);
        this.centroX = mundoX(camera.target.longitude, tamanhoMundo);
        this.centroY = mundoY(camera.target.latitude, tamanhoMundo);
        this.telaCentroX = padding[0] + (largura - padding[0] - padding[2]) / 2.0;
        this.telaCentroY = padding[1] + (altura - padding[1] - padding[3]) / 2.0;
    }

    @Implementation
    protected Point toScreenLocation(LatLng ponto) {
        return new Point((int) Math.round(mundoX(ponto.longitude, tamanhoMundo) - centroX + telaCentroX),
                (int) Math.round(mundoY(ponto.latitude, tamanhoMundo) - centroY + telaCentroY));
    }

    @Implementation
    protected LatLng fromScreenLocation(Point ponto) {
        return new LatLng(latitude(ponto.y - telaCentroY + centroY, tamanhoMundo),
                longitude(ponto.x - telaCentroX + centroX, tamanhoMundo));
    }

    /** Largura do mundo, em pixels, no zoom dado. */
    static double tamanhoMundo(float zoom, float densidade) {
        return 256 * densidade * Math.pow(2, zoom);
    }

    static double mundoX(double longitude, double tamanho) {
        return (longitude + 180) / 360 * tamanho;
    }

    static double mundoY(double latitude, double tamanho) {
        double seno = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + seno) / (1 - seno)) / (4 * Math.PI)) * tamanho;
    }

    static double longitude(double x, double tamanho) {
        return x / tamanho * 360 - 180;
    }

    static double latitude(double y, double tamanho) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / tamanho))));
    }
}
