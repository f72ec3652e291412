package br.com.mellanor.passenger.taximachine.passageiro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.mapa.ICallbackAddress;
import br.com.mellanor.passenger.taximachine.mapa.LatLngInterpolator;
import br.com.mellanor.passenger.taximachine.obj.rota.json.LatLongObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.LocationGooglePlayRetriever;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.Util;
import br.com.util.mapa.EnderecoViewManager;
import br.com.util.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private boolean possuiRota, primeiraVezCarregandoMapa = true, primeiraVezCarregandoEndereco, permitirAgendamento, travarInteracoes = false;
    private boolean dinamicaAtiva = false;
    private ClienteSetupObj cliSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private Date dataHoraAgendamento;
    private LatLng posicaoOriginal;
    private Marker markerOrigem, markerDestino;
    private Polyline polylineRota;
    private ArrayList<Marker> markerParadas;
    private Button btnConfirmar;
    private ConstraintLayout clAgoraAgendar, clAgendamento, clBottomSheet, clHeader;
    private TextView txtAgora, txtAgendar, txtDataHoraAgendamento, txtDinamicaAtiva, txtValorPendente;
    private FragmentContainerView containerConfirmarPartida;
    private BottomSheetBehavior bottomSheetBehavior;
    private String polylineCodificada;
    private Float estimativaKm;
    private Integer estimativaMinutos;
    private EnderecoViewManager enderecoViewManager;
    private int insetStatusBar = 0;
    private int alturaWindowOrigem = 0, larguraWindowOrigem = 0, alturaWindowDestino = 0, larguraWindowDestino = 0;

    /**
     * Test-and-set under the object lock. It returns true only for the first caller, so one
     * interaction can start and the others are refused until the flag is cleared.
     */
    private synchronized boolean travarInteracoes() {
        if (!travarInteracoes) {
            travarInteracoes = true;
            return true;
        }
        return false;
    }

    private synchronized void refreshMapPaddings() {
        if (!hasGoogleMapController() || clHeader == null || clBottomSheet == null || txtDinamicaAtiva == null
                || txtDataHoraAgendamento == null) {
            return;
        }

        // Inclui a faixa de dinâmica ou de valor pendente quando visível
        int paddingInferior = bottomSheetBehavior.getPeekHeight();
        if (dinamicaAtiva || txtValorPendente.getVisibility() == View.VISIBLE) {
            paddingInferior += (dinamicaAtiva ? txtDinamicaAtiva : txtValorPendente).getHeight();
        }

        // With the fragments hidden, the top padding keeps the header, the status-bar inset and
        // the schedule text (if shown) clear of the map content. Otherwise only the
        // confirm-departure container is kept clear at the bottom.
        if (isFragmentosEscondidos()) {
            int paddingSuperior = clHeader.getHeight() + insetStatusBar;
            if (txtDataHoraAgendamento.getVisibility() == View.VISIBLE) {
                paddingSuperior += txtDataHoraAgendamento.getHeight();
            }
            updateMapPadding(paddingSuperior, paddingInferior);
        } else {
            updateMapPadding(0, containerConfirmarPartida.getHeight());
        }
    }

    public void atualizarMapa() {
        if (!hasGoogleMapController()) {
            return;
        }

        // The destination counts only when it has coordinates. It then uses the same fallback
        // title as the origin: the short display name, then the street, then the full address.
        boolean possuiDestino = novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

        Bitmap marcador;

        // PONTO DE PARTIDA
        if (novaSetupObj.getEnderecoOrigem() != null && !Util.ehVazio(novaSetupObj.getEnderecoOrigem().getEndereco()) && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            if (markerOrigem == null) {
                marcador = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida)).getBitmap();
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(marcador);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(novaSetupObj.getEnderecoOrigem().getLatLng())
                        .anchor(0.5f, 0.85f)
                        .title(getString(R.string.marcador_local_embarque))
                        .icon(icon);
                markerOrigem = getGoogleMapController().addMarker(markerOptions);
            } else {
                markerOrigem.setPosition(novaSetupObj.getEnderecoOrigem().getLatLng());
            }

            String titulo = novaSetupObj.getEnderecoOrigem().getDisplayNameResumido();
            if (Util.ehVazio(titulo)) {
                if (Util.ehVazio(novaSetupObj.getEnderecoOrigem().getLogradouro())) {
                    titulo = novaSetupObj.getEnderecoOrigem().getEndereco();
                } else {
                    titulo = novaSetupObj.getEnderecoOrigem().getLogradouro();
                }
            }
            // The callback saves the size of the info window that was drawn, for later layout use.
            // The origin window shows no distance or time; only the destination passes the
            // estimates.
            enderecoViewManager.createView(markerOrigem,
                    titulo,
                    null,
                    null,
                    this::abrirTelaEnderecos,
                    point -> {
                        larguraWindowOrigem = point.x;
                        alturaWindowOrigem = point.y;
                    }
            );
        } else if (markerOrigem != null) {
            enderecoViewManager.removeMarkerView(markerOrigem);
            markerOrigem.remove();
            markerOrigem = null;
            larguraWindowOrigem = 0;
            alturaWindowOrigem = 0;
        }

        // PONTO DE DESTINO
        if (possuiDestino) {
            if (markerDestino == null) {
                marcador = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino)).getBitmap();
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(novaSetupObj.getEnderecoDestino().getLatLng())
                        .anchor(0.5f, 0.88f)
                        .title(getString(R.string.marcador_destino))
                        .icon(BitmapDescriptorFactory.fromBitmap(marcador));
                markerDestino = getGoogleMapController().addMarker(markerOptions);
            } else {
                markerDestino.setPosition(novaSetupObj.getEnderecoDestino().getLatLng());
            }

            String titulo = novaSetupObj.getEnderecoDestino().getDisplayNameResumido();
            if (Util.ehVazio(titulo)) {
                if (Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro())) {
                    titulo = novaSetupObj.getEnderecoDestino().getEndereco();
                } else {
                    titulo = novaSetupObj.getEnderecoDestino().getLogradouro();
                }
            }
            enderecoViewManager.createView(markerDestino,
                    titulo,
                    estimativaKm,
                    estimativaMinutos,
                    this::abrirTelaEnderecos,
                    point -> {
                        larguraWindowDestino = point.x;
                        alturaWindowDestino = point.y;
                    });
        } else if (markerDestino != null) {
            enderecoViewManager.removeMarkerView(markerDestino);
            markerDestino.remove();
            markerDestino = null;
            larguraWindowDestino = 0;
            alturaWindowDestino = 0;
        }

        // PARADAS INTERMEDIARIAS
        if (!Util.ehVazio(markerParadas)) {
            for (Marker markerParada : markerParadas) {
                markerParada.remove();
            }
        }
        markerParadas = new ArrayList<>();
        // Every entry but the last of getListaParadas() is drawn as a stop, so a list of 1 draws
        // none and a list of 3 draws 2; the last entry is treated as the destination, which
        // already has its own marker. An empty list gives -1 and also draws nothing.
        final int quantidadeParadas = (novaSetupObj.getListaParadas().size() - 1);
        if (quantidadeParadas > 0) {
            for (int i = 0; i < novaSetupObj.getListaParadas().size() - 1; i++) {
                EnderecoObj enderecoObj = (EnderecoObj) novaSetupObj.getListaParadas().get(i);
                if (enderecoObj.getLatLng() != null) {
                    marcador = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_parada)).getBitmap();
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(enderecoObj.getLatLng())
                            .anchor(0.5f, 0.82f)
                            .title(getString(R.string.marcador_parada))
                            .icon(BitmapDescriptorFactory.fromBitmap(marcador));
                    markerParadas.add(getGoogleMapController().addMarker(markerOptions));
                } else {
                    CrashUtil.logException(new Exception("LatLng da parada " + i + " (" + enderecoObj.getEndereco() + ") é nula"));
                }
            }
        }

        // Arcs are drawn only when there is no encoded polyline, this is not the first map load,
        // and there is no route. Otherwise the route is drawn, but only while the fragments are
        // hidden. Leaving the first load out keeps arcs from being drawn before the initial setup
        // has finished.
        if (Util.ehVazio(polylineCodificada) && !primeiraVezCarregandoMapa && !possuiRota) {
            desenharArcos();
        } else if (isFragmentosEscondidos()) {
            desenharRota();
        }

        atualizarCamera();

        // Showing the address views is posted to the handler so it runs after the markers and
        // camera change above have been applied. The flag is cleared here, so the views are shown
        // only on the first call.
        if (primeiraVezCarregandoMapa) {
            handler.post(() -> {
                enderecoViewManager.exibirViews();
            });
            primeiraVezCarregandoMapa = false;
        }
    }

    private void atualizarEnderecoOrigem() {
        EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        // Reverse geocoding runs only for a valid position with no street, neighbourhood or city
        // yet. Once any of these is filled, the recursive calls below return here, which ends the
        // recursion.
        if (Util.invalidPosition(enderecoOrigem) || !Util.ehVazio(enderecoOrigem.getEndereco()) ||
                !Util.ehVazio(enderecoOrigem.getBairro()) || !Util.ehVazio(enderecoOrigem.getCidade())) {
            return;
        }

        // A match from the local history is used first, and it avoids a geocoder call. The
        // recursive call then returns right away, because the copied data fills in the address
        // fields.
        ClienteHistoricoObj.HistoricoEndereco historicoEndereco = ClienteHistoricoObj.getInstance(this).getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
        if (historicoEndereco != null) {
            enderecoOrigem.copyDataFrom(this, historicoEndereco);
            atualizarEnderecoOrigem();
            return;
        }

        // Confirm stays disabled until the geocoder callback fills in the origin. The map is
        // redrawn now with the data already known, and drawn again from the callback.
        btnConfirmar.setEnabled(false);

        LocationGooglePlayRetriever.getInstance(this).getEndereco(this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                enderecoOrigem.copyDataFrom(enderecoObj);
                atualizarEnderecoOrigem();
                btnConfirmar.setEnabled(true);
                EstimativasCategoriasActivity.this.atualizarMapa();
            }
        });
        atualizarMapa();
    }

    private void configurarPermissaoAgendamento() {
        if (permitirAgendamento) {
            clAgoraAgendar.setVisibility(View.VISIBLE);
            // "Now" is clickable only while a schedule exists. Tapping it asks for confirmation
            // before removing the schedule and calling enviarService(false), because the removal
            // cannot be undone.
            final boolean temAgendamento = dataHoraAgendamento != null;
            txtAgora.setClickable(temAgendamento);
            txtDataHoraAgendamento.setVisibility(temAgendamento ? View.VISIBLE : View.GONE);
            txtAgora.setOnClickListener((v) -> {
                if (this.dataHoraAgendamento == null) {
                    return;
                }
                ModalBottomSheet.show(this, this.getString(R.string.certezaExcluirAgendamento), this.getString(R.string.acaoNaoPodeSerDesfeita),
                        0, 0, this.getString(R.string.sim),
                        () -> {
                            removerAgendamento();
                            enviarService(false);
                        }, this.getString(R.string.nao), null);
            });
            txtAgendar.setOnClickListener((v) -> {
                if (this.dataHoraAgendamento != null) {
                    return;
                }
                configurarJanelaAgendamento(true, true);
            });
            txtDataHoraAgendamento.setOnClickListener((v) -> configurarJanelaAgendamento(true, false));
        } else {
            clAgoraAgendar.setVisibility(View.GONE);
            clAgendamento.setVisibility(View.GONE);
            txtDataHoraAgendamento.setVisibility(View.GONE);
            // When scheduling is not allowed but a date was already chosen, the user is told the
            // schedule was removed.
            if (this.dataHoraAgendamento != null) {
                ModalBottomSheet.show(this, this.getString(R.string.agendamentoIndisponivel), this.getString(R.string.agendamentoFoiRemovido));
            }
        }
    }

    private Runnable animarPrecisaoGpsRunnable;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;

    @Override
    public void measurementTaken(GPSDataObj gps, boolean isSameLocation) {
        super.measurementTaken(gps, isSameLocation);

        if (!hasGoogleMapController()) {
            return;
        }

        if (markerLocalAtual == null) {
            Bitmap marcador = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_local_atual)).getBitmap();
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(gps.getLatLng())
                    .anchor(0.5f, 0.5f)
                    .title(getString(R.string.marcador_sua_localizacao))
                    .zIndex(-1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(marcador));
            markerLocalAtual = getGoogleMapController().addMarker(markerOptions);
        } else {
            // When the marker animation finishes, the circle is moved to the final point. The
            // circle's center was already set immediately below, so the two can briefly differ
            // while the marker is still moving.
            animateMarkerToGB(markerLocalAtual, gps.getLatLng(), new LatLngInterpolator.Linear(), 1000f, new ISimpleCallback<LatLng>() {
                @Override
                public void callback(LatLng gps) {
                    if (circleLocalAtual != null) {
                        circleLocalAtual.setCenter(gps);
                    }
                }
            });
        }

        if (circleLocalAtual == null) {
            final CircleOptions circleOptions = new CircleOptions()
                    .center(gps.getLatLng())
                    .radius(gps.getAcuracia())
                    .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
                    .strokeWidth(2)
                    .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
            circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
        } else {
            circleLocalAtual.setCenter(gps.getLatLng());

            // Any pending accuracy animation is cancelled before a new target is set. Without
            // this, two runnables could move the same circle toward different radii.
            handler.removeCallbacks(animarPrecisaoGpsRunnable);
            final double targetRadius = gps.getAcuracia();
            // The radius moves by a fixed step, one thirtieth of the starting gap, every 16 ms.
            // That makes the animation take about 30 frames, roughly half a second. For example,
            // going from 40 m to 10 m moves 1 m per frame. The last frame snaps to the exact
            // target, so floating-point error cannot cause an overshoot.
            final double diffInicial = Math.abs(targetRadius - circleLocalAtual.getRadius());
            final double velocidade = diffInicial / 30.0;
            animarPrecisaoGpsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (circleLocalAtual == null) {
                        return;
                    }
                    final double atualRadius = circleLocalAtual.getRadius();
                    final double diffAtual = Math.abs(atualRadius - targetRadius);
                    if (diffAtual <= velocidade) {
                        // Finalizou a animação
                        circleLocalAtual.setRadius(targetRadius);
                    } else {
                        // Continua a animação
                        final double novoRadius = atualRadius < targetRadius ? atualRadius + velocidade : atualRadius - velocidade;
                        circleLocalAtual.setRadius(novoRadius);
                        handler.postDelayed(animarPrecisaoGpsRunnable, 16);  // 60fps
                    }
                }
            };
            handler.post(animarPrecisaoGpsRunnable);
        }
    }

    private void atualizarCamera() {
        // The camera is fitted only when an origin marker exists and the fragments are hidden. The
        // bounds include the origin, the route points, the stops, and either the destination or,
        // when there is none, the current location. The 50dp margin is the padding passed to
        // newLatLngBounds.
        if (!hasGoogleMapController() || markerOrigem == null) {
            return;
        }

        if (isFragmentosEscondidos()) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(markerOrigem.getPosition());
            final int location = (int) getResources().getDimension(R.dimen.dimen_50dp);
            if (polylineRota != null) {
                for (LatLng point : polylineRota.getPoints()) {
                    builder.include(point);
                }
            }
            if (markerDestino != null) {
                builder.include(markerDestino.getPosition());
            } else if (markerLocalAtual != null) {
                builder.include(markerLocalAtual.getPosition());
            }
            for (Marker marker : markerParadas) {
                builder.include(marker.getPosition());
            }
            // newLatLngBounds can throw IllegalStateException, for example when the map has not
            // been laid out yet. It is logged instead of crashing the screen.
            try {
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), location);
                getGoogleMapController().animateCamera(cameraUpdate);
            } catch (IllegalStateException exception) {
                CrashUtil.logException(exception);
            }
        }
    }

    private void atualizarCameraFocarPassageiro() {
        if (!hasGoogleMapController()) {
            return;
        }

        if (Util.invalidPosition(posicaoOriginal) || isFragmentosEscondidos()) {
            return;
        }

        LatLng pos;
        if (markerLocalAtual != null && !Util.invalidPosition(markerLocalAtual.getPosition())) {
            pos = markerLocalAtual.getPosition();
        } else {
            pos = posicaoOriginal;
            // Falling back to the original position sets primeiraVezCarregandoEndereco, so the
            // address gets loaded for that position.
            primeiraVezCarregandoEndereco = true;
        }

        try {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, 18.0f);
            getGoogleMapController().animateCamera(cameraUpdate, 400, null);
        } catch (IllegalStateException exception) {
            CrashUtil.logException(exception);
        }
    }

    private void desenharRota() {
        if (!hasGoogleMapController()) {
            return;
        }

        // Any previous routes are always cleared first, so a missing destination or an unparseable
        // polyline leaves no route drawn at all.
        apagarRotas();

        if (markerDestino == null) {
            return;
        }
        final RotaManager rotaManager = RotaManager.carregar(this);
        final PolylineOptions polylineOptions = rotaManager.obterPolyline(polylineCodificada);
        if (polylineOptions != null) {
            polylineRota = getGoogleMapController().addPolyline(polylineOptions);
        }
    }
    

}
