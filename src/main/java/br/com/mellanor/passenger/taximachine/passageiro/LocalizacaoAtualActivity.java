/*
 * Lets the passenger pick a point by moving the map under a fixed pin. onCreate binds the views
 * and reads the starting address. onMapReady registers the idle listener and moves the camera to
 * that address. Each idle runs buscarEnderecoDoPino, which keeps confirm disabled until a lookup
 * for the current centre returns an address. Confirm copies enderecoPino into the shared search
 * instance, so it depends on the button staying disabled while enderecoPino is null.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map pin picker: opens at the address in the Intent.EXTRA_INTENT extra; each time the map stops
 * moving, the point under the pin (the map's centre) is reverse geocoded and shown. Confirming
 * writes that address into EnderecoObj.getInstanceSearch() and returns RESULT_OK.
 */
public class LocalizacaoAtualActivity extends MapControllerActivity {

    /**
     * Zoom used only for the first camera move to the starting address.
     */
    private static final float ZOOM_PADRAO = 17f;

    private EnderecoObj enderecoInicial;
    private EnderecoObj enderecoPino;
    /**
     * The last map centre a lookup was started for; replies are compared with it so stale ones are
     * dropped.
     */
    private LatLng pontoPino;
    private TextView txtEnderecoPino;
    private Button btnConfirmarLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localizacao_atual);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.escolher_no_mapa);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        txtEnderecoPino = findViewById(R.id.txtEnderecoPino);
        btnConfirmarLocal = findViewById(R.id.btnConfirmarLocal);
        // Starts disabled because no lookup has returned an address yet.
        btnConfirmarLocal.setEnabled(false);
        btnConfirmarLocal.setOnClickListener(v -> {
            EnderecoObj.getInstanceSearch().copyDataFrom(enderecoPino);
            setResult(Activity.RESULT_OK);
            finish();
        });

        // May be null. Then the map keeps its default camera, and buscarEnderecoDoPino falls back
        // to lookup type 2.
        enderecoInicial = (EnderecoObj) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The listener is registered before the camera move, so the idle that follows the move
        // also starts a lookup.
        googleMap.setOnCameraIdleListener(this::buscarEnderecoDoPino);
        if (enderecoInicial != null && enderecoInicial.getLatLng() != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(enderecoInicial.getLatLng(), ZOOM_PADRAO));
        }
    }

    /**
     * Reverse geocodes the map's centre; a reply for a point the map has since left is dropped.
     */
    private void buscarEnderecoDoPino() {
        final LatLng ponto = getGoogleMapController().getCameraPosition().target;
        // The centre is recorded and the old address cleared before the request, so a reply for an
        // earlier centre can't enable confirm.
        pontoPino = ponto;
        enderecoPino = null;
        btnConfirmarLocal.setEnabled(false);
        txtEnderecoPino.setText(R.string.loading);
        // The lookup type follows the starting address: 1 only when that address has type 1,
        // otherwise 2, including when there is no starting address.
        int tipo = enderecoInicial != null && enderecoInicial.getTipoEndereco() == 1 ? 1 : 2;
        locRet.getEndereco(this, ponto.latitude, ponto.longitude,
                ClienteSetupObj.carregar(this).getUsar_geocode_nativo_gps(), tipo, endereco -> {
                    // LatLng.equals compares coordinates exactly. If the map moved and went idle
                    // again, pontoPino holds the newer centre and this older reply is ignored.
                    if (!ponto.equals(pontoPino)) {
                        return;
                    }
                    enderecoPino = endereco;
                    txtEnderecoPino.setText(endereco != null ? endereco.getDisplayNameResumido() : getString(R.string.naoFoiPossivelObterEnderecoPino));
                    // A null address leaves confirm disabled, so the button never copies a null
                    // enderecoPino.
                    btnConfirmarLocal.setEnabled(endereco != null);
                });
    }
}
