package br.com.mellanor.passenger.taximachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.gps.ICallbackLocalization;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one source of position fixes: takes them from the enabled location providers of the
 * platform LocationManager and hands each to the callback of the screen that started it.
 */
public class LocationGooglePlayRetriever implements LocationListener {

    private static final long INTERVALO_ATUALIZACAO_MS = 5000;

    private static LocationGooglePlayRetriever instance;

    private final Context context;
    private final LocationManager locationManager;
    private ICallbackLocalization callback;
    private Location ultimaLocalizacao;

    private LocationGooglePlayRetriever(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One instance per application.
     */
    public static synchronized LocationGooglePlayRetriever getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationGooglePlayRetriever(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts the updates for this callback, replacing any earlier one. The freshest last known fix,
     * if any, is handed over on the main looper's next turn.
     */
    public void startRetrieval(Activity activity, ICallbackLocalization callback) {
        this.locationManager.removeUpdates(this);
        this.callback = callback;

        List<String> providers = new ArrayList<>(this.locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            callback.measurementError(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
            return;
        }

        try {
            Location ultimaConhecida = null;
            for (String provider : providers) {
                this.locationManager.requestLocationUpdates(provider, INTERVALO_ATUALIZACAO_MS, 0, this, Looper.getMainLooper());
                Location location = this.locationManager.getLastKnownLocation(provider);
                if (location != null && (ultimaConhecida == null || location.getTime() > ultimaConhecida.getTime())) {
                    ultimaConhecida = location;
                }
            }
            if (ultimaConhecida != null) {
                // Posted, as a provider's fix is: the caller finishes its set-up first (LoginActivity
                // posts its timeout after this call).
                Location fix = ultimaConhecida;
                new Handler(Looper.getMainLooper()).post(() -> onLocationChanged(fix));
            }
        } catch (SecurityException e) {
            // Sem permissão de localização
            callback.measurementError(new ConnectionResult(ConnectionResult.SERVICE_MISSING_PERMISSION));
        }
    }

    public void stopRetrieval() {
        this.locationManager.removeUpdates(this);
        this.callback = null;
    }

    /**
     * Counts the enabled providers, the passive one included.
     */
    public int getActiveProviders() {
        return this.locationManager.getProviders(true).size();
    }

    /**
     * Opens the system's location settings; the result comes back to the activity with this
     * request code.
     */
    public void showDialog(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean isSameLocation = ultimaLocalizacao != null
                && ultimaLocalizacao.getLatitude() == location.getLatitude()
                && ultimaLocalizacao.getLongitude() == location.getLongitude();
        ultimaLocalizacao = location;
        if (callback != null) {
            callback.measurementTaken(new GPSDataObj(location), isSameLocation);
        }
    }

    // Abstract before Android 11, so they stay for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
