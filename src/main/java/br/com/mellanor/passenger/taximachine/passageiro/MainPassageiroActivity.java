package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import br.com.mellanor.passenger.taximachine.InAppReviewModalActivity;
import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.mellanor.passenger.taximachine.obj.json.LogCorridaObj;
import br.com.mellanor.passenger.taximachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.DetalhesCorridaClienteService;
import br.com.mellanor.passenger.taximachine.servico.LogCorridaService;
import br.com.mellanor.passenger.taximachine.servico.ObterCorridaAtivaClienteService;
import br.com.mellanor.passenger.taximachine.servico.RegistrarAcaoAppReviewService;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.LogCorrida;
import br.com.mellanor.passenger.taximachine.util.RefreshDataUtil;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

/**
 * Home screen: the map with a marker at the passenger's position (also written out as text) and the
 * tab bar; the menu entry opens ConfiguracaoActivity, "where to" the address screen, a tap on the position the address
 * screen in choose-current mode; an address passed in EXTRA_GPS_USUARIO becomes the ride's origin.
 * While SolicitacaoSetupObj holds an active ride, the ride card (DadosCorridaBottomSheetFragment) shows it, refreshed
 * from DetalhesCorridaClienteService while the screen is in front; a new screen with no ride asks the server for an
 * active one. When the ride ends, its log goes to the server and the card goes.
 */
public class MainPassageiroActivity extends MapControllerActivity {

    public static final String EXTRA_GPS_USUARIO = "EXTRA_GPS_USUARIO";
    private static final float ZOOM_PADRAO = 16f;
    /**
     * Milliseconds: five seconds between ride-detail queries.
     */
    static final long INTERVALO_ATUALIZACAO_CORRIDA = 5000;

    private TextView txtPosicaoPassageiro;
    private Marker markerLocalAtual;
    // The origin chosen on the address screen, when it sent one; the camera starts there.
    private EnderecoObj origemEscolhida;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;
    private DetalhesCorridaClienteService detalhesService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable atualizarCorrida = this::consultarCorrida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place while the base class's onCreate runs.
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
            // The chosen origin is stored as the new ride's origin before the map opens.
            NovaSolicitacaoSetupObj novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
            novaSetupObj.setEnderecoOrigem(origemEscolhida);
            novaSetupObj.salvar(this);
        }

        StyleUtil.configurarEstiloTabBar(true, this);
        verificarAvaliacaoApp();

        // Only when no active ride is stored. Errors are silent here, and the reply schedules
        // polling, which starts only if the reply made a ride active.
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            ObterCorridaAtivaClienteService corridaAtivaService = new ObterCorridaAtivaClienteService(this, (mensagem, resposta) -> {
                receberCorrida(resposta);
                agendarConsulta();
            });
            corridaAtivaService.setShowError(false);
            corridaAtivaService.enviar(new DefaultObj());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the front shows the card at once and queries immediately instead of waiting
        // five seconds.
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            exibirCorrida();
            consultarCorrida();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling in the background. agendarConsulta also checks isPaused, so a reply
        // arriving later does not restart it.
        handler.removeCallbacks(atualizarCorrida);
    }

    private void consultarCorrida() {
        // One service is created and reused so isRunning can keep requests from overlapping.
        if (detalhesService == null) {
            detalhesService = new DetalhesCorridaClienteService(this, (mensagem, resposta) -> {
                receberCorrida(resposta);
                agendarConsulta();
            });
            detalhesService.setShowError(false);
        }
        // A running request reschedules from its own callback. If enviar reports it did not send,
        // a retry is scheduled so polling does not stop.
        if (!detalhesService.isRunning() && !detalhesService.enviar(new DefaultObj())) {
            agendarConsulta();
        }
    }

    /**
     * A próxima consulta dos detalhes, enquanto a tela está na frente e há corrida.
     */
    private void agendarConsulta() {
        // Removing first keeps at most one pending query.
        handler.removeCallbacks(atualizarCorrida);
        // The chain ends once the screen is paused or no ride is active.
        if (!isPaused && StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            handler.postDelayed(atualizarCorrida, INTERVALO_ATUALIZACAO_CORRIDA);
        }
    }

    /**
     * Guarda a corrida que o servidor informou e atualiza o cartão; a corrida terminada leva o cartão embora.
     */
    private void receberCorrida(Serializable resposta) {
        // A failed or empty reply leaves the stored ride and the card as they were.
        if (!(resposta instanceof DetalhesCorridaClienteObj) || !((DetalhesCorridaClienteObj) resposta).isSuccess()
                || ((DetalhesCorridaClienteObj) resposta).getResponse() == null) {
            return;
        }
        DetalhesCorridaClienteObj.DetalhesCorridaClienteJson corrida = ((DetalhesCorridaClienteObj) resposta).getResponse();
        SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(this);
        // The reply is stored before the active check below, so the check and the card both see
        // this reply.
        solicitacao.setSolicitacaoID(corrida.getSolicitacao_id());
        solicitacao.setSolicitacao(corrida.getSolicitacao());
        solicitacao.setTaxista(corrida.getTaxista());
        solicitacao.setRegistroCorrida(corrida.getRegistroCorrida());
        solicitacao.setNaoLidas(corrida.getNaoLidas());
        solicitacao.setLigacaoViaIntegracao(corrida.isLigacaoViaIntegracao());
        solicitacao.salvar(this);
        DetalhesCorridaClienteObj.setStaticResponse(corrida);

        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            exibirCorrida();
            // exibirCorrida comes first so the fragment exists before atualizarDados is called on
            // it.
            dadosCorridaFragment.atualizarDados();
        } else {
            finalizarCorrida(solicitacao);
        }
    }

    private void exibirCorrida() {
        if (dadosCorridaFragment == null) {
            dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
            // commitNow attaches the fragment before atualizarDados runs right after.
            // AllowingStateLoss lets a reply that arrives after state is saved still commit.
            getSupportFragmentManager().beginTransaction().replace(R.id.containerDadosCorrida, dadosCorridaFragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * O log da corrida vai ao servidor; a corrida salva e o cartão saem.
     */
    private void finalizarCorrida(SolicitacaoSetupObj solicitacao) {
        LogCorridaObj log = new LogCorridaObj();
        log.setUserId(FcmConfigObj.carregar(this).getToken());
        log.setClienteId(ClienteSetupObj.carregar(this).getClienteID());
        log.setSolicitacaoId(solicitacao.getSolicitacaoID());
        try {
            // A log that cannot be read does not stop the ending; the error text is sent in its
            // place.
            log.setLogCorrida(LogCorrida.getInstance().obterLog(this));
        } catch (IOException e) {
            log.setErroObtencaoLog(e.toString());
        }
        // Sent with no callback, and the local ride is cleared whatever the outcome.
        new LogCorridaService(this, false, null).enviar(log);

        solicitacao.apagar(this);
        solicitacao.getEndereco().apagar(this);
        DetalhesCorridaClienteObj.setStaticResponse(null);
        if (dadosCorridaFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(dadosCorridaFragment).commitNowAllowingStateLoss();
            dadosCorridaFragment = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // With a chosen origin the camera starts there. Otherwise the first fix places it in
        // exibirPosicaoNoMapa.
        if (origemEscolhida != null && origemEscolhida.getLatLng() != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origemEscolhida.getLatLng(), ZOOM_PADRAO));
        }
        // A fix that came before the map gets its marker now.
        if (gpsUsuario != null) {
            // The passenger's marker is not placed at the chosen origin; a fix that arrived
            // earlier gets its marker here.
            exibirPosicaoNoMapa(gpsUsuario);
        }
    }

    @Override
    public void measurementTaken(GPSDataObj gps, boolean isSameLocation) {
        super.measurementTaken(gps, isSameLocation);
        // Locale.US keeps the decimal point a dot with six decimals, for example -23.550520,
        // whatever the device language.
        txtPosicaoPassageiro.setText(getString(R.string.home_posicao_passageiro,
                String.format(Locale.US, "%.6f", gps.getLatitude()),
                String.format(Locale.US, "%.6f", gps.getLongitude())));
        // Before the map is ready only the text changes; onMapReady adds the marker later.
        if (hasGoogleMapController()) {
            exibirPosicaoNoMapa(gps);
        }
    }

    private void exibirPosicaoNoMapa(GPSDataObj gps) {
        LatLng posicao = gps.getLatLng();
        // The marker is created on the first fix only. Later fixes just move it, so the camera
        // does not follow the passenger.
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
                // AVALIAR opens the store and is still registered like any other choice.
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
            // Maps by constant name, so every pending value other than NONE needs an ACOES
            // constant of the same name, or valueOf throws.
            registrarAcaoAppReview(RegistrarAcaoAppReviewService.ACOES.valueOf(pendente.name()));
            return;
        }
        // The invite opens only after a successful refresh, and not when this screen is finishing.
        RefreshDataUtil.refreshDadosCliente(this, false, (erro, sucesso) -> {
            if (sucesso && cliObj.isExibirInAppReview() && !isFinishing())
                inAppReviewLauncher.launch(new Intent(this, InAppReviewModalActivity.class));
        });
    }

    private void registrarAcaoAppReview(RegistrarAcaoAppReviewService.ACOES acao) {
        RegistrarAcaoAppReviewObj obj = new RegistrarAcaoAppReviewObj();
        obj.setAcao(acao);
        // Uses the application context and an empty callback; the reply is ignored.
        new RegistrarAcaoAppReviewService(getApplicationContext(), (msg, resposta) -> { }).enviar(obj);
    }

    private void abrirPaginaNaLoja() {
        try {
            // The market scheme needs a store app. Without one the exception is logged and the
            // user sees nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            CrashUtil.logException(e);
        }
    }
}
