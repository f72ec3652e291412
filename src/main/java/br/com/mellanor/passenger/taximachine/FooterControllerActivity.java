/*
 * Base activity for screens built around a map fragment with the id map. onCreate calls the
 * overridable setContentView hook, then looks up the map, then calls the overridable
 * inicializarView hook. Subclasses must inflate a layout holding that fragment inside
 * setContentView, or the lookup finds nothing. The map arrives asynchronously, so
 * getGoogleMapController returns null until onMapReady runs. onResume reloads solObj and tries
 * again if the map is still missing.
 */
package br.com.mellanor.passenger.taximachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class FooterControllerActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    SolicitacaoSetupObj solObj;

    private GoogleMap mMap;
    protected SupportMapFragment mapView;
    private boolean hitted = false;

    private Intent intent;
    private boolean buttonDelay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        setUpMapIfNeeded();
        inicializarView();
    }

    /**
     * Empty here; subclasses override it to inflate their layout before the map lookup.
     */
    protected void setContentView() {
    }

    protected GoogleMap getGoogleMapController() {
        return mMap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.solObj = SolicitacaoSetupObj.carregar(this);
        setUpMapIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onGlobalLayout() {
        // Only the first layout pass sets the flag; later passes return at once.
        if (hitted)
            return;

        hitted = true;
    }

    private void setUpMapIfNeeded() {
        // Skipped once a map has been delivered, so repeated onResume calls do not request it
        // again.
        if (mMap == null) {
            mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            if (mapView != null) {
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                    }
                });
            }
        }
    }

    protected void inicializarView() {}

    protected void doMainButtonPressed(){}

}
