package br.com.mellanor.passenger.taximachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.gps.ICallbackLocalization;
import br.com.mellanor.passenger.taximachine.mapa.ICallbackAddress;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's one source of position fixes: takes them from the enabled location providers of the
 * platform LocationManager and hands each to the callback of the screen that started it.
 */
public class LocationGooglePlayRetriever implements LocationListener {

    /**
     * Minimum time between updates per provider. The distance of 0 passed below sets no minimum
     * move.
     */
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
        // Rebuilt when a different application context is passed. It only ever stores the
        // application context, never an activity.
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
        // Removing first keeps a restart from registering this listener twice.
        this.locationManager.removeUpdates(this);
        this.callback = callback;

        List<String> providers = new ArrayList<>(this.locationManager.getProviders(true));
        // The passive provider only relays other providers' fixes, so it is not counted as a
        // source.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            // With no active provider, this is reported as disabled and nothing is registered.
            callback.measurementError(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
            return;
        }

        try {
            Location ultimaConhecida = null;
            for (String provider : providers) {
                // Updates arrive on the main looper, so onLocationChanged runs on the main thread.
                this.locationManager.requestLocationUpdates(provider, INTERVALO_ATUALIZACAO_MS, 0, this, Looper.getMainLooper());
                Location location = this.locationManager.getLastKnownLocation(provider);
                // The freshest fix by time across all providers is kept.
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
        // A last-known fix already posted may still arrive. It updates ultimaLocalizacao but
        // reaches no callback.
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

    /**
     * The last fix received, else the freshest last known fix of the enabled providers; null when
     * there is none or no location permission.
     */
    public Location getCurrentLocation() {
        // The last fix is kept after stopRetrieval, so it may be old.
        if (ultimaLocalizacao != null) {
            return ultimaLocalizacao;
        }
        Location melhor = null;
        try {
            for (String provider : this.locationManager.getProviders(true)) {
                Location location = this.locationManager.getLastKnownLocation(provider);
                if (location != null && (melhor == null || location.getTime() > melhor.getTime())) {
                    melhor = location;
                }
            }
        } catch (SecurityException e) {
            // Without permission, the exception is logged and the best fix found so far, possibly
            // null, is returned.
            CrashUtil.logException(e);
        }
        return melhor;
    }

    /**
     * Reverse geocoding of the point, off the main thread: with the platform Geocoder when nativo
     * is set or the flag's config names no geocoding API, else with that API (Google Geocoding's
     * JSON). The address keeps the given point; tipo is 1 for a departure, 2 for a destination.
     * The callback runs on the main thread, with null when nothing is found.
     */
    public void getEndereco(Context context, Double lat, Double lng, Boolean nativo, int tipo, ICallbackAddress callback) {
        // The coordinates are sent as Double text, for example latlng=-23.5,-46.6.
        geocodificar(context, nativo, "latlng=" + lat + "," + lng, geocoder -> {
            List<Address> enderecos = geocoder.getFromLocation(lat, lng, 1);
            return enderecos == null || enderecos.isEmpty() ? null : enderecos.get(0);
        }, lat, lng, callback);
    }

    /**
     * Forward geocoding of the text, or of the place when placeId is given (web API only; the
     * platform Geocoder searches the text). Same threads and callback as the reverse form.
     */
    public void getEndereco(Context context, String texto, String placeId, Boolean nativo, int tipo, ICallbackAddress callback) {
        String consulta;
        try {
            // For the web API, placeId takes precedence over texto. The native search always uses
            // texto.
            consulta = placeId != null ? "place_id=" + URLEncoder.encode(placeId, "UTF-8") : "address=" + URLEncoder.encode(texto, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
        geocodificar(context, nativo, consulta, geocoder -> {
            List<Address> enderecos = geocoder.getFromLocationName(texto, 1);
            return enderecos == null || enderecos.isEmpty() ? null : enderecos.get(0);
        }, null, null, callback);
    }

    /** One platform Geocoder lookup. */
    private interface BuscaNativa {
        Address buscar(Geocoder geocoder) throws IOException;
    }

    private void geocodificar(Context context, Boolean nativo, String consulta, BuscaNativa buscaNativa, Double lat, Double lng, ICallbackAddress callback) {
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(context);
        String urlApi = cliObj.getGeocodeApiUrl();
        String chave = cliObj.getProperGeocodeApiKey(context);
        // A null nativo counts as false. An empty API URL forces the platform Geocoder.
        boolean usarNativo = Boolean.TRUE.equals(nativo) || Util.ehVazio(urlApi);
        Handler principal = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            EnderecoObj endereco = null;
            try {
                if (usarNativo) {
                    // Uses the instance's application context, not the context passed in.
                    Address address = buscaNativa.buscar(new Geocoder(this.context, Locale.getDefault()));
                    if (address != null) {
                        endereco = new EnderecoObj();
                        // FeatureName stands in when there is no street name. The number follows
                        // after a comma.
                        String rua = address.getThoroughfare() != null ? address.getThoroughfare() : address.getFeatureName();
                        endereco.setEndereco(address.getSubThoroughfare() != null ? rua + ", " + address.getSubThoroughfare() : rua);
                        endereco.setBairro(address.getSubLocality());
                        endereco.setCidade(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
                        endereco.setUf(address.getAdminArea());
                        endereco.setLat(address.hasLatitude() ? address.getLatitude() : null);
                        endereco.setLng(address.hasLongitude() ? address.getLongitude() : null);
                    }
                } else {
                    // Uses "&" when the configured URL already has a query string.
                    endereco = geocodificarWeb(urlApi + (urlApi.contains("?") ? "&" : "?") + consulta
                            + "&language=" + Locale.getDefault().toLanguageTag() + "&key=" + URLEncoder.encode(chave, "UTF-8"));
                }
            } catch (IOException | RuntimeException e) {
                CrashUtil.logException(e);
                endereco = null;
            }
            // Reverse lookups keep the requested point, not the position the geocoder gives for
            // the found address.
            if (endereco != null && lat != null) {
                endereco.setLat(lat);
                endereco.setLng(lng);
            }
            EnderecoObj resultado = endereco;
            // The callback always runs on the main thread, even with null.
            principal.post(() -> callback.callback(resultado));
        }).start();
    }

    /** The first result of a Google Geocoding style JSON reply, or null when there is none. */
    private static EnderecoObj geocodificarWeb(String url) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        JsonObject resposta;
        // getInputStream throws on an HTTP error status, so the caller gets a null address.
        try (Reader leitor = new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8)) {
            resposta = JsonParser.parseReader(leitor).getAsJsonObject();
        } finally {
            conexao.disconnect();
        }
        JsonArray resultados = resposta.getAsJsonArray("results");
        // No results means null, not an error. The reply's status field is not read.
        if (resultados == null || resultados.size() == 0) {
            return null;
        }
        JsonObject resultado = resultados.get(0).getAsJsonObject();
        String rua = null, numero = null;
        EnderecoObj endereco = new EnderecoObj();
        for (JsonElement elemento : resultado.getAsJsonArray("address_components")) {
            JsonObject componente = elemento.getAsJsonObject();
            JsonArray tipos = componente.getAsJsonArray("types");
            // A component without long_name throws and fails the whole lookup.
            String nome = componente.get("long_name").getAsString();
            if (tipos.contains(new JsonPrimitive("route"))) {
                rua = nome;
            } else if (tipos.contains(new JsonPrimitive("street_number"))) {
                numero = nome;
            } else if (tipos.contains(new JsonPrimitive("sublocality"))) {
                endereco.setBairro(nome);
            } else if (tipos.contains(new JsonPrimitive("administrative_area_level_2"))
                    || (endereco.getCidade() == null && tipos.contains(new JsonPrimitive("locality")))) {
                endereco.setCidade(nome);
            } else if (tipos.contains(new JsonPrimitive("administrative_area_level_1"))) {
                endereco.setUf(componente.get("short_name").getAsString());
            }
        }
        if (rua == null) {
            // With no route component, the whole formatted address is used as the street.
            rua = resultado.get("formatted_address").getAsString();
        }
        endereco.setEndereco(numero != null ? rua + ", " + numero : rua);
        JsonObject local = resultado.getAsJsonObject("geometry").getAsJsonObject("location");
        endereco.setLat(local.get("lat").getAsDouble());
        endereco.setLng(local.get("lng").getAsDouble());
        return endereco;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Exact coordinate equality, not distance, marks a repeated fix.
        boolean isSameLocation = ultimaLocalizacao != null
                && ultimaLocalizacao.getLatitude() == location.getLatitude()
                && ultimaLocalizacao.getLongitude() == location.getLongitude();
        ultimaLocalizacao = location;
        if (callback != null) {
            // Each fix goes only to the current callback, which is null after stopRetrieval.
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
