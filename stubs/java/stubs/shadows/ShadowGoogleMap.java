// Stand-in (Robolectric shadow) for Google Maps' GoogleMap: no renderer and no map tiles. It keeps
// the markers, polylines and circles the app adds, the camera (moved at once; the camera listeners
// are then told as the real map tells them) and a Web Mercator projection over the map fragment's
// view, so that a test can read what the map shows (getMarcadores, getCameraPosition...).
package stubs.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** Mapa sem renderizador: guarda o que o app desenha e a câmera. */
@Implements(GoogleMap.class)
public class ShadowGoogleMap {

    private static ShadowGoogleMap ultimo;

    private Fragment fragmento;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final List<Marker> marcadores = new ArrayList<>();
    private final List<Polyline> polilinhas = new ArrayList<>();
    private final List<Circle> circulos = new ArrayList<>();
    private UiSettings uiSettings;
    private int paddingEsquerda, paddingTopo, paddingDireita, paddingBase;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;
    private GoogleMap.OnCameraMoveListener onCameraMoveListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    void setFragmento(Fragment fragmento) {
        this.fragmento = fragmento;
        ultimo = this;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions opcoes) {
        Marker marcador = Shadow.newInstanceOf(Marker.class);
        ((ShadowMarker) Shadow.extract(marcador)).iniciar(this, opcoes);
        marcadores.add(marcador);
        return marcador;
    }

    @Implementation
    protected Polyline addPolyline(PolylineOptions opcoes) {
        Polyline polilinha = Shadow.newInstanceOf(Polyline.class);
        ((ShadowPolyline) Shadow.extract(polilinha)).iniciar(this, opcoes);
        polilinhas.add(polilinha);
        return polilinha;
    }

    @Implementation
    protected Circle addCircle(CircleOptions opcoes) {
        Circle circulo = Shadow.newInstanceOf(Circle.class);
        ((ShadowCircle) Shadow.extract(circulo)).iniciar(this, opcoes);
        circulos.add(circulo);
        return circulo;
    }

    @Implementation
    protected void clear() {
        marcadores.clear();
        polilinhas.clear();
        circulos.clear();
    }

    @Implementation
    protected void moveCamera(CameraUpdate atualizacao) {
        mover(atualizacao, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate atualizacao) {
        mover(atualizacao, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate atualizacao, int duracaoMs, GoogleMap.CancelableCallback callback) {
        // duracaoMs is ignored: the camera jumps to the end at once, unlike the real animation.
        mover(atualizacao, callback);
    }

    /** As animações terminam na hora: não há o que parar. */
    @Implementation
    protected void stopAnimation() {
    }

    private void mover(CameraUpdate atualizacao, GoogleMap.CancelableCallback callback) {
        camera = ((ShadowCameraUpdate) Shadow.extract(atualizacao)).aplicar(camera, this);
        // Called once for each move, while the real map calls it repeatedly during an animation.
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        handler.post(() -> {
            if (callback != null) {
                callback.onFinish();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected Projection getProjection() {
        Projection projecao = Shadow.newInstanceOf(Projection.class);
        ((ShadowProjection) Shadow.extract(projecao)).iniciar(camera, getDensidade(), getLargura(), getAltura(), getPadding());
        return projecao;
    }

    @Implementation
    protected UiSettings getUiSettings() {
        if (uiSettings == null) {
            uiSettings = Shadow.newInstanceOf(UiSettings.class);
        }
        return uiSettings;
    }

    @Implementation
    protected void setPadding(int esquerda, int topo, int direita, int base) {
        paddingEsquerda = esquerda;
        paddingTopo = topo;
        paddingDireita = direita;
        paddingBase = base;
    }

    @Implementation
    protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    @Implementation
    protected void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    @Implementation
    protected void setOnCameraMoveCanceledListener(GoogleMap.OnCameraMoveCanceledListener listener) {
        // Os movimentos terminam na hora: nenhum é cancelado.
    }

    /** O passageiro arrasta o mapa até o ponto: a câmera vai para lá, no zoom em que está, e os ouvintes são avisados. */
    public void arrastarPara(LatLng alvo) {
        mover(CameraUpdateFactory.newLatLngZoom(alvo, camera.zoom), null);
    }

    void remover(Object elemento) {
        marcadores.remove(elemento);
        polilinhas.remove(elemento);
        circulos.remove(elemento);
    }

    public List<Marker> getMarcadores() {
        return marcadores;
    }

    public List<Polyline> getPolilinhas() {
        return polilinhas;
    }

    public List<Circle> getCirculos() {
        return circulos;
    }

    /** Padding do mapa: esquerda, topo, direita, base. */
    public int[] getPadding() {
        return new int[]{paddingEsquerda, paddingTopo, paddingDireita, paddingBase};
    }

    float getDensidade() {
        return fragmento.getResources().getDisplayMetrics().density;
    }

    /** Largura da vista do mapa (0 antes do layout). */
    int getLargura() {
        View vista = fragmento.getView();
        return vista == null ? 0 : vista.getWidth();
    }

    /** Altura da vista do mapa (0 antes do layout). */
    int getAltura() {
        View vista = fragmento.getView();
        return vista == null ? 0 : vista.getHeight();
    }

    /** O mapa entregue por último por um SupportMapFragment. */
    public static ShadowGoogleMap getUltimo() {
        return ultimo;
    }

    @Resetter
    public static void reset() {
        ultimo = null;
    }
}
