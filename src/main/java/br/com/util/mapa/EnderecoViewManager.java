package br.com.util.mapa;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;

/**
 * As etiquetas ao lado dos marcadores de origem e destino: o endereço e, no destino, a distância e
 * o tempo estimados. Cada etiqueta fica sobre o mapa, na posição do marcador na tela, deslocada
 * pela âncora da janela (frações da largura e da altura da etiqueta).
 */
public class EnderecoViewManager {

    private final Context context;
    private final ConstraintLayout container;
    private final GoogleMap map;
    /**
     * Labels and anchors are kept per marker. A marker with no stored anchor uses (0.5, 1):
     * centred horizontally, with the bottom edge on the marker.
     */
    private final Map<Marker, TextView> views = new LinkedHashMap<>();
    private final Map<Marker, float[]> ancoras = new LinkedHashMap<>();
    /**
     * Labels created while this is false stay invisible until exibirViews is called; limpar sets
     * it back to false.
     */
    private boolean exibir;

    public EnderecoViewManager(Context context, ConstraintLayout container, GoogleMap map) {
        this.context = context;
        this.container = container;
        this.map = map;
    }

    /**
     * Cria ou atualiza a etiqueta do marcador; o clique chama aoClicar e, depois de medida, o
     * tamanho (largura, altura) vai para aoMedir.
     */
    public void createView(Marker marker, String titulo, Float km, Integer minutos, IBasicCallback aoClicar, ISimpleCallback<Point> aoMedir) {
        TextView view = views.get(marker);
        if (view == null) {
            view = new TextView(context);
            // The padding is 8 dp horizontally and 4 dp vertically; at density 2.0 that is 16 px
            // and 8 px.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            view.setTextColor(ContextCompat.getColor(context, R.color.chumbo_theme_color_primary));
            // INVISIBLE rather than GONE, so the label is still laid out and has a size for
            // posicionar.
            view.setVisibility(exibir ? View.VISIBLE : View.INVISIBLE);
            container.addView(view, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            views.put(marker, view);
        }
        String texto = titulo == null ? "" : titulo;
        // The distance and time line goes above the address only when both km and minutos are
        // given.
        if (km != null && minutos != null) {
            texto = context.getString(R.string.km_minutos_endereco, km, minutos) + "\n" + texto;
        }
        view.setText(texto);
        // The listener is replaced on every call, so the latest aoClicar is the one that runs.
        view.setOnClickListener(v -> {
            if (aoClicar != null) aoClicar.callback();
        });
        final TextView medida = view;
        // Posted so that width and height are read after layout. Before layout both are 0, and the
        // anchor would shift the label by nothing.
        view.post(() -> {
            if (aoMedir != null) aoMedir.callback(new Point(medida.getWidth(), medida.getHeight()));
            posicionar(marker);
        });
    }

    public void removeMarkerView(Marker marker) {
        TextView view = views.remove(marker);
        ancoras.remove(marker);
        if (view != null) {
            container.removeView(view);
        }
    }

    public void exibirViews() {
        exibir = true;
        for (Marker marker : views.keySet()) {
            views.get(marker).setVisibility(View.VISIBLE);
            posicionar(marker);
        }
    }

    /**
     * Tira todas as etiquetas do mapa.
     */
    public void limpar() {
        for (TextView view : views.values()) {
            container.removeView(view);
        }
        views.clear();
        ancoras.clear();
        exibir = false;
    }

    /**
     * Leva cada etiqueta à posição atual do seu marcador na tela; com exibir, também as mostra.
     */
    public void reposicionarMarcadores(boolean exibir) {
        for (Marker marker : views.keySet()) {
            posicionar(marker);
            // A label is shown only when the caller asks and exibirViews has already enabled
            // showing.
            if (exibir && this.exibir) {
                views.get(marker).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Âncora da etiqueta em relação ao marcador: (0, 0) põe o canto superior esquerdo da etiqueta
     * sobre o marcador, (1, 1) o inferior direito.
     */
    public void setAncoraJanela(Marker marker, float ancoraX, float ancoraY, boolean reposicionar) {
        // The anchor is stored even if the marker has no label yet, and it is used once the label
        // exists.
        ancoras.put(marker, new float[]{ancoraX, ancoraY});
        if (reposicionar) {
            posicionar(marker);
        }
    }

    private void posicionar(Marker marker) {
        TextView view = views.get(marker);
        if (view == null) {
            return;
        }
        // The screen point comes from the map's current projection, so labels must be repositioned
        // whenever the camera moves.
        Point ponto = map.getProjection().toScreenLocation(marker.getPosition());
        float[] ancora = ancoras.containsKey(marker) ? ancoras.get(marker) : new float[]{0.5f, 1f};
        // Example: marker at (300, 500), label 200 x 60, default anchor (0.5, 1) puts the label at
        // x = 200, y = 440.
        view.setX(ponto.x - ancora[0] * view.getWidth());
        view.setY(ponto.y - ancora[1] * view.getHeight());
    }
}
