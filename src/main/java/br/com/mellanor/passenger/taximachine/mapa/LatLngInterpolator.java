package br.com.mellanor.passenger.taximachine.mapa;

import com.google.android.gms.maps.model.LatLng;

/** Ponto intermediário entre duas posições, para animar marcadores no mapa. */
public interface LatLngInterpolator {

    /** A posição na fração (0 a 1) do caminho de a até b. */
    LatLng interpolate(float fracao, LatLng a, LatLng b);

    /** Interpolação em linha reta nas coordenadas, pelo lado mais curto da longitude. */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fracao, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fracao + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Takes the shorter way round: a = 170, b = -170 gives delta -340, corrected to 20,
            // crossing 180 instead of 0.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            // lng can leave -180..180 (here 175 -> 190); LatLng wraps it back to -170.
            double lng = lngDelta * fracao + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
