package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import br.com.mellanor.passenger.taximachine.InAppReviewModalActivity;
import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.mellanor.passenger.taximachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.RegistrarAcaoAppReviewService;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Home screen: the map with a marker at the passenger's position (also written out as text) and the
 * tab bar; the menu entry opens ConfiguracaoActivity, "where to" the address screen, a tap on the position the address
 * screen in choose-current mode; an address passed in EXTRA_GPS_USUARIO becomes the ride's origin.
 */
public class MainPassageiroActivity extends MapControllerActivity {

    public static final String EXTRA_GPS_USUARIO = "EXTRA_GPS_USUARIO";
    private static final float ZOOM_PADRAO = 16f;

    private TextView txtPosicaoPassageiro;
    private Marker markerLocalAtual;
    // The origin chosen on the address screen, when it sent one; the camera starts there.
    private EnderecoObj origemEscolhida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needGPS = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_passageiro);

        txtPosicaoPassageiro = findViewById(R.id.txtPosicaoPassageiro);
        findViewById(R.id.btnMenu).setOnClickListener(v -> startActivity(new Intent(this, ConfiguracaoActivity.class)));
        findViewById(R.id.txtParaOnde).setOnClickListener(v -> startActivity(new Intent(this, SelecaoEnderecosActivity.class)));
        // Tapping the own position picks the origin: the address screen hands it back in EXTRA_GPS_USUARIO.
        txtPosicaoPassageiro.setOnClickListener(v -> startActivity(new Intent(this, SelecaoEnderecosActivity.class)
                .putExtra(SelecaoEnderecosActivity.EXTRA_ESCOLHER_ENDERECO_ATUAL, true)));

        origemEscolhida = (EnderecoObj) getIntent().getSerializableExtra(EXTRA_GPS_USUARIO);
        if (origemEscolhida != null) {
            NovaSolicitacaoSetupObj novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
            novaSetupObj.setEnderecoOrigem(origemEscolhida);
            novaSetupObj.salvar(this);
        }

        StyleUtil.configurarEstiloTabBar(true, this);
        verificarAvaliacaoApp();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (origemEscolhida != null && origemEscolhida.getLatLng() != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origemEscolhida.getLatLng(), ZOOM_PADRAO));
        }
        // A fix that came before the map gets its marker now.
        if (gpsUsuario != null) {
            exibirPosicaoNoMapa(gpsUsuario);
        }
    }

    @Override
    public void measurementTaken(GPSDataObj gps, boolean isSameLocation) {
        super.measurementTaken(gps, isSameLocation);
        txtPosicaoPassageiro.setText(getString(R.string.home_posicao_passageiro,
                String.format(Locale.US, "%.6f", gps.getLatitude()),
                String.format(Locale.US, "%.6f", gps.getLongitude())));
        if (hasGoogleMapController()) {
            exibirPosicaoNoMapa(gps);
        }
    }

    private void exibirPosicaoNoMapa(GPSDataObj gps) {
        LatLng posicao = gps.getLatLng();
        if (markerLocalAtual == null) {
            markerLocalAtual = getGoogleMapController().addMarker(new MarkerOptions()
                    .position(posicao)
                    .title(getString(R.string.home_sua_localizacao)));
            // Without a chosen origin, the camera starts at the passenger.
            if (origemEscolhida == null) {
                getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, ZOOM_PADRAO));
            }
        } else {
            markerLocalAtual.setPosition(posicao);
        }
    }

    /* --- Convite de avaliação do app (in-app review) --- */

    private final ActivityResultLauncher<Intent> inAppReviewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Voltar sem escolher não traz ação: o servidor volta a pedir o convite
                if (result.getData() == null || !result.getData().hasExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA))
                    return;
                RegistrarAcaoAppReviewService.ACOES acao = (RegistrarAcaoAppReviewService.ACOES)
                        result.getData().getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA);
                if (acao == RegistrarAcaoAppReviewService.ACOES.AVALIAR)
                    abrirPaginaNaLoja();
                registrarAcaoAppReview(acao);
            });

    /**
     * Uma escolha do convite que não chegou ao servidor vai agora; sem escolha pendente, abre o
     * convite quando os dados do cliente o pedem.
     */
    private void verificarAvaliacaoApp() {
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
        if (!cliObj.isLogado())
            return;
        InAppAcaoPendenteEnum pendente = cliObj.getInAppAcaoPendente(this);
        if (pendente != InAppAcaoPendenteEnum.NONE) {
            registrarAcaoAppReview(RegistrarAcaoAppReviewService.ACOES.valueOf(pendente.name()));
            return;
        }
        RefreshDataUtil.refreshDadosCliente(this, false, (erro, sucesso) -> {
            if (sucesso && cliObj.isExibirInAppReview() && !isFinishing())
                inAppReviewLauncher.launch(new Intent(this, InAppReviewModalActivity.class));
        });
    }

    private void registrarAcaoAppReview(RegistrarAcaoAppReviewService.ACOES acao) {
        RegistrarAcaoAppReviewObj obj = new RegistrarAcaoAppReviewObj();
        obj.setAcao(acao);
        new RegistrarAcaoAppReviewService(getApplicationContext(), (msg, resposta) -> { }).enviar(obj);
    }

    private void abrirPaginaNaLoja() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            CrashUtil.logException(e);
        }
    }
}
