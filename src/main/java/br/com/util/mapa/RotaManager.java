package br.com.util.mapa;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.List;

import br.com.mellanor.passenger.taximachine.R;

/**
 * Monta a linha da rota a partir da polyline codificada que vem com a estimativa.
 */
public class RotaManager {

    private final Context context;

    private RotaManager(Context context) {
        this.context = context;
    }

    public static RotaManager carregar(Context context) {
        return new RotaManager(context);
    }

    /**
     * A linha da rota; null quando a polyline é vazia ou não decodifica em ao menos dois pontos.
     */
    public PolylineOptions obterPolyline(String polylineCodificada) {
        if (polylineCodificada == null || polylineCodificada.isEmpty()) {
            return null;
        }
        List<LatLng> pontos;
        try {
            // A malformed string that makes decode throw is treated like an empty route.
            pontos = PolyUtil.decode(polylineCodificada);
        } catch (RuntimeException e) {
            return null;
        }
        // A single point draws no line.
        if (pontos.size() < 2) {
            return null;
        }
        // The width is 4 dp, converted to pixels: 8 px at density 2.0.
        return new PolylineOptions()
                .addAll(pontos)
                .width(4 * context.getResources().getDisplayMetrics().density)
                .color(ContextCompat.getColor(context, R.color.chumbo_theme_color_primary));
    }
}
