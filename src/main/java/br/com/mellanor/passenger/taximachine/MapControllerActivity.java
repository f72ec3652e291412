package br.com.mellanor.passenger.taximachine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.app.ActivityCompat;

import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.gps.ICallbackLocalization;
import br.com.mellanor.passenger.taximachine.mapa.LatLngInterpolator;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.LocationGooglePlayRetriever;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Base of the map screens: binds the map fragment with id map, keeps the map and its paddings and,
 * when needGPS is set, takes GPS fixes through LocationGooglePlayRetriever while the screen is in front.
 */
public abstract class MapControllerActivity extends BaseFragmentActivity implements OnMapReadyCallback, ICallbackLocalization {

    private static final int REQUEST_PERMISSAO_LOCALIZACAO = 1508;
    /**
     * Both permissions are asked for, and either one granted is enough to start the fixes.
     */
    private static final String[] PERMISSOES_LOCALIZACAO = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // Set by the subclass before super.onCreate; read on every resume.
    protected boolean needGPS = false;
    protected LocationGooglePlayRetriever locRet;
    // The last fix received, null until the first one.
    protected GPSDataObj gpsUsuario;
    protected int mapTopPadding;
    protected int mapBottomPadding;
    protected SupportMapFragment mapView;

    private GoogleMap mMap;
    /**
     * Kept per instance, so a recreated screen asks again.
     */
    private boolean permissaoRequisitada = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locRet = LocationGooglePlayRetriever.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses set their layout after super.onCreate, so the fragment is looked up here.
        setUpMapIfNeeded();
        if (needGPS) {
            iniciarLocalizacao();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (needGPS) {
            // Stopped on every pause and restarted on resume, so fixes arrive only while the
            // screen is in front.
            locRet.stopRetrieval();
        }
    }

    /**
     * The permission dialog pauses the screen, so the next resume starts the fixes once it is
     * granted; it is asked for once per screen, so a refusal does not bring it back on every resume.
     */
    private void iniciarLocalizacao() {
        if (possuiPermissaoLocalizacao()) {
            locRet.startRetrieval(this, this);
        } else if (!permissaoRequisitada) {
            permissaoRequisitada = true;
            ActivityCompat.requestPermissions(this, PERMISSOES_LOCALIZACAO, REQUEST_PERMISSAO_LOCALIZACAO);
        }
    }

    private boolean possuiPermissaoLocalizacao() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void setUpMapIfNeeded() {
        // Once the fragment is found, getMapAsync is not called again. Without a map fragment in
        // the layout, the lookup repeats on each resume.
        if (mMap == null && mapView == null) {
            mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapView != null) {
                mapView.getMapAsync(this);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Applies paddings set through updateMapPadding before the map was ready.
        mMap.setPadding(0, mapTopPadding, 0, mapBottomPadding);
    }

    protected GoogleMap getGoogleMapController() {
        // Null until onMapReady has fired.
        return mMap;
    }

    protected boolean hasGoogleMapController() {
        return mMap != null;
    }

    /**
     * Keeps the paddings, so a map that becomes ready later gets them too.
     */
    protected void updateMapPadding(int top, int bottom) {
        mapTopPadding = top;
        mapBottomPadding = bottom;
        if (mMap != null) {
            mMap.setPadding(0, top, 0, bottom);
        }
    }

    /**
     * Moves the marker to the destination over duracaoMs (about 60 frames a second, easing in and
     * out) along the interpolator's path; aoTerminar, if any, gets the destination at the end.
     */
    protected void animateMarkerToGB(final Marker marker, final LatLng destino, final LatLngInterpolator latLngInterpolator, final float duracaoMs, final ISimpleCallback<LatLng> aoTerminar) {
        final LatLng inicio = marker.getPosition();
        final long inicioMs = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, with duracaoMs 1000 and 500 ms elapsed, t is 0.5, which the easing
                // maps to the midpoint.
                float t = (SystemClock.uptimeMillis() - inicioMs) / duracaoMs;
                if (t >= 1) {
                    // The last step sets the exact destination rather than an interpolated point.
                    marker.setPosition(destino);
                    if (aoTerminar != null) {
                        aoTerminar.callback(destino);
                    }
                    return;
                }
                marker.setPosition(latLngInterpolator.interpolate(interpolator.getInterpolation(t), inicio, destino));
                handler.postDelayed(this, 16);
            }
        });
    }

    @Override
    public void measurementTaken(GPSDataObj gps, boolean isSameLocation) {
        // isSameLocation is ignored, and every fix replaces the last one.
        this.gpsUsuario = gps;
    }

    @Override
    public void measurementError(ConnectionResult connectionResult) {
        // An error is only logged, and gpsUsuario keeps the previous fix.
        CrashUtil.log(getClass().getSimpleName() + ": localização indisponível, código " + connectionResult.getErrorCode());
    }
}
