package br.com.mellanor.passenger.taximachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativaCorridaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.mellanor.passenger.taximachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.mellanor.passenger.taximachine.servico.AgendarTaxiService;
import br.com.mellanor.passenger.taximachine.servico.EstimativasCategoriasService;
import br.com.mellanor.passenger.taximachine.servico.SolicitarTaxiService;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.Util;
import br.com.util.mapa.EnderecoViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    public static final int MAX_CATEGORIAS_VISIVEIS = 3;
    private static final int INTERVALO_VALOR_PENDENTE_MS = 2000;
    private static final int ERRO_SUSPENSO_POR_NOTA = 1;
    private static final int QTD_MAX_TENTATIVAS_ERRO = 3;
    private static final int ANIMACAO_GPS_DURACAO_MS = 2000;
    private static final int ANIMACAO_AGENDAMENTO_DURACAO_MS = 400;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000;
    private static final String SUSPENSO_POR_NOTA = "cliente_suspenso_nota";
    private static final int DURACAO_ANIMACAO_PIN_MOVENDO = 100;
    private static final int ZOOM_CONFIRMAR_PARTIDA = 18;
    /**
     * Presumably a distance in metres below which a moved origin does not need a new price
     * estimate; only the name suggests this.
     */
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0d;
    private static final String FIELD_AREA_CUPOM = "area_cupom";
    private static final String OPCIONAL_COM_RETORNO = "com_retorno";
    private static final int DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS = 65; // ms
    private static final int ALTURA_ANIMACAO_PIN = 12; // dp
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private BottomSheetBehavior bottomSheetBehavior;
    private CategoriaObj[] categorias;
    private EnderecoObj partidaAntigaObj;
    private EnderecoObj partidaOriginalObj;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private DescontoFragment descontoFragment;
    private TimePicker timePickerAgendamento;
    private DatePicker datePickerAgendamento;
    private BottomSheetDialog dialogAdicionarFoto;
    private BottomSheetDialog dialogAdicionarCartao;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private BitmapDrawableCache drawableCache;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private EstimativasCategoriasObj estimativaTemporaria;
    private Date dataHoraAgendamento;
    private Integer categoriaId;
    private Integer estimativaId;
    private Integer estimativaMinutos;
    private AgendarTaxiService agendamentoService;
    private SolicitarTaxiService solicitarService;
    private Runnable animarPrecisaoGpsRunnable;
    private Runnable valorPendenteRunnable;
    private Float valorPendente;
    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;
    private Circle circleLocalAtual;
    private ClienteSetupObj cliSetupObj;
    private Marker markerOrigem;
    private Marker markerDestino;
    private Marker markerLocalAtual;
    private ArrayList<Marker> markerParadas;
    private Polyline polylineRota;
    private LinkedList<Polyline> polylineList;
    private int bottomSheetHeaderHeight = -1;
    private int insetStatusBar = 0;
    private boolean selecionarDescontoAutomaticamente;
    private String taxistaEspecificado;
    private Float estimativaKm;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private ActivityResultLauncher<Intent> adicionarCartaoResultLauncher;
    private ActivityResultLauncher<Intent> fotoPassageiroResultLauncher;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;
    private String ultimoIdCupom;
    private boolean voltouSelecaoEndereco;
    private boolean atualizouPartida = false;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private double ultimaLatPartida;
    private double ultimaLngPartida;
    private double[] ultimaLatParadas = new double[]{};
    private double[] ultimaLngParadas = new double[]{};
    private boolean ultimoComRetorno;
    private boolean dinamicaAtiva = false;
    private boolean permitirAgendamento;
    private LatLng posicaoOriginal;
    private float alturaOriginalPin;
    private long lastRelocationCall;
    /**
     * Hides the coupon alert; kept as a field so the same instance can be posted and removed from
     * the handler.
     */
    private final Runnable ocultarAlertaCupomRunnable = () -> configurarExibicaoAlertaPilula(false, false, true, true);
    private final Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };
    private final Runnable exibirLabelEmbarqueRunnable = new Runnable() {
        @Override
        public void run() {
            // Exibir a label do local de embarque
            txtLocalPartida.setVisibility(View.VISIBLE);

            // Starting from zero scale makes the label grow out from the pin instead of popping in
            // at full size.
            txtLocalPartida.setScaleX(0f);
            txtLocalPartida.setScaleY(0f);

            txtLocalPartida
                    .animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS)
                    .start();
        }
    };

    private EnderecoViewManager enderecoViewManager;
    private boolean agendamentoAberto = false;
    private LinearLayout laySaldo;
    private TextView txtValorSaldo;
    private boolean primeiraVezCarregandoEndereco;
    private boolean primeiraVezCarregandoMapa = true;
    private int qtdTentativasErros = 0;
    boolean localizandoVisivel = false;
    private boolean possuiRota;
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    private String polylineCodificada;
    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;
    private RecyclerView recyclerCategorias;
    private String siglaMoeda;
    private CoordinatorLayout coordBottomSheet;
    private ConstraintLayout clBottomSheet;
    private ConstraintLayout clHeader;
    private ConstraintLayout clRoot;
    private ConstraintLayout clOpcionais;
    private ConstraintLayout clAgendamento;
    private ConstraintLayout clMetodoPagamento;
    private ConstraintLayout clGps;
    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clTelaMapa;
    private ConstraintLayout clBottomSheetHeader;
    private Button btnConfirmar;
    private ConstraintLayout clAlertaPilula;
    private ConstraintLayout clSemDestino;
    private ConstraintLayout clAgoraAgendar;
    private ConstraintLayout clPontoConfirmacao;
    private ConstraintLayout clEnderecoViews;
    private ImageButton btnVoltar;
    private ImageButton bsBtnVoltar;
    private ImageView imgGps;
    private ImageView imgPositionGps;
    private ImageView imgAlertConfirmar;
    private ImageView imgSeletorAgendamento;
    private TextView txtAgendamento;
    private TextView txtOpcionais;
    private TextView txtTitleBottomSheet;
    private boolean travarInteracoes = false;
    private LinearLayout layCupons;
    private boolean exibindoAlertaCupom;
    private boolean exibiuModalAdicionarCartao;
    private TextView txtAlertTitle;
    private boolean exibindoAlertaFoto;
    private ImageView imgMetodoPagamento;
    private TextView txtNomeMetodoPagamento;
    private LinearLayout layLabels;
    private boolean permitirReestimativaOpcionalComRetorno = false;
    private boolean precisaReestimar;
    private TextView txtLocalPartida;
    private TextView txtQtdOpcionais;
    private TextView txtQtdOpcionaisInferior;
    private View layHandler;
    private View viewOpcionaisBorder;
    private View viewSpacingOpcionais;
    private FragmentContainerView containerDesconto;
    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerMapa;
    private ImageView imgPinConfirmarEndereco;
    private EnderecoObj destinoAntigoObj;
    private ConstraintLayout clOpcionaisHeader;
    private TextView txtValoresSujeitosAlteracao;
    private TextView txtValorPendente;
    private TextView txtDinamicaAtiva;
    private TextView txtAgora;
    private TextView txtAgendar;
    private TextView txtDataHoraAgendamento;
    private TextView txtDataHoraPicker;
    private EstimativasCategoriasService service;
    private int antecedenciaMinutos;
    private boolean isAnimandoPinPartida = false;
    private boolean erroNenhumMotorista;

    @Override
    public void onResume() {
        super.onResume();
        travarInteracoes = false;
        // A coupon alert that was visible when the screen was left is hidden on return rather than
        // being left on screen.
        if (exibindoAlertaCupom) {
            configurarExibicaoAlertaPilula(false, false, false, false);
        }
        mostrarLocalizando(false);

        // Reopens the scheduling window in the state it had, because returning to the screen would
        // otherwise leave it closed while the flag still says open.
        if (agendamentoAberto) {
            configurarJanelaAgendamento(true, false);
        }

        atualizarView();
    }

    @Override
    public void onDestroy() {
        // Resets the automatic coupon override so it does not carry over to the next time this
        // screen is opened.
        pagSetupObj.setSobrescreverCupomAutomatico(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (containerDesconto.getVisibility() == View.VISIBLE) {
            ocultarEtapaDesconto();
        } else if (confirmarNovoValorDialog != null) {
            // The previous origin is restored only when a valid one was saved; otherwise the
            // current origin is kept.
            if (partidaAntigaObj != null && partidaAntigaObj.isValid()) {
                novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
            }
            confirmarNovoValorDialog.dismiss();
            confirmarNovoValorDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            exibirConfirmarPartidaFragment(false, true);
        } else if (adicionarPontoReferenciaDialog != null) {
            adicionarPontoReferenciaDialog.dismiss();
            adicionarPontoReferenciaDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            exibirConfirmarPartidaFragment(false, false);
            confirmarPartidaFragment.atualizarPontoReferencia();
        } else if (confirmarPartidaFragment != null) {
            // Returning from address selection without confirming discards the route and
            // re-estimates from the original origin before the categories screen is shown again.
            if (voltouSelecaoEndereco) {
                voltouSelecaoEndereco = false;
                atualizouPartida = false;
                // Clearing the encoded route forces it to be redrawn for the restored origin.
                this.polylineCodificada = null;
                // Restaurar endereço original
                novaSetupObj.setEnderecoOrigem(partidaOriginalObj);
                enviarService(true);
            }
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;
            // Saved before the categories are repopulated so later reads of the setup see the
            // restored origin.
            novaSetupObj.salvar(this);
            popularTelaCategorias(ultimaEstimativaAceita);
            configurarConfirmacaoEndereco(false);
            refreshMapPaddings();
            atualizarView();
            atualizarMapa();
            mostrarLocalizando(true);
            atualizarCamera();
            // Reexecutar atualização de câmera após delay
            handler.postDelayed(this::atualizarCamera, 2000);
            travarInteracoes = false;
        } else if (agendamentoAberto) {
            configurarJanelaAgendamento(false, this.dataHoraAgendamento != null);
        } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        enderecoViewManager = new EnderecoViewManager(this, clEnderecoViews, getGoogleMapController());
        refreshMapPaddings();

        atualizarMapa();

        // A cancelled move while the fragments are hidden still repositions the markers so they do
        // not stay where the interrupted gesture left them.
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
            if (isFragmentosEscondidos()) {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            } else {
                // After returning from address selection the first-load flag is kept, so the next
                // idle shows the stored origin instead of loading a new one.
                if (!voltouSelecaoEndereco) {
                    primeiraVezCarregandoEndereco = false;
                }
            }
        });

        getGoogleMapController().setOnCameraIdleListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                atualizarMapaConfirmarPartida();
                // Drops any address load still pending from an earlier idle, so only the final
                // resting position of a drag triggers a lookup.
                handler.removeCallbacks(carregarEndrRunnable);
                // On the first idle the origin already stored is shown directly instead of being
                // looked up again from the camera position; later idles wait one second before
                // loading the address.
                if (primeiraVezCarregandoEndereco) {
                    confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                    primeiraVezCarregandoEndereco = false;
                } else {
                    // The one-second delay is cancelled and restarted on every idle, so quick
                    // successive pans produce a single address load.
                    handler.postDelayed(carregarEndrRunnable, 1000);
                }
                animarPinPartidaParado();
            } else {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            }
        });

        getGoogleMapController().setOnCameraMoveListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()
                    && novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                // On the first load the camera settling onto the origin must not disable
                // confirmation, since the user has not moved the pin yet.
                if (!primeiraVezCarregandoEndereco) { // Não desabilitar no 1º load da tela
                    confirmarPartidaFragment.habilitarBotaoConfirmar(false);
                }
                // Cancels a scheduled label reveal so the label stays hidden while the map is
                // moving.
                handler.removeCallbacks(exibirLabelEmbarqueRunnable);
                animarPinPartidaMovimento();
            } else if (isFragmentosEscondidos()) {
                enderecoViewManager.reposicionarMarcadores(false);
            }
        });

        mostrarLocalizando(true);
        // Reexecutar atualização de câmera após delay
        handler.postDelayed(this::atualizarCamera, 2000);
    }

    /**
     * True selects the navy pin and label used before the user drags the map; false selects the
     * blue variant shown afterwards.
     */
    private void colorirPinEmbarque(boolean necessitaConfiguracao) {
        if (necessitaConfiguracao) {
            imgPinConfirmarEndereco.setImageDrawable(getDrawable(R.drawable.ic_local_embarque));
            int navblue = ContextCompat.getColor(this, R.color.chumbo_theme_color_primary);
            clPontoConfirmacao.setBackgroundColor(navblue);
            txtLocalPartida.setBackground(getDrawable(R.drawable.navyblue_square_radius));
        } else {
            imgPinConfirmarEndereco.setImageDrawable(getDrawable(R.drawable.ic_local_embarque_azul));
            int blue = ContextCompat.getColor(this, R.color.azul_marcador_local);
            clPontoConfirmacao.setBackgroundColor(blue);
            txtLocalPartida.setBackground(getDrawable(R.drawable.blue_square_radius));
        }
    }

    private void animarPinPartidaParado() {
        // Exibir a label do embarque após um intervalo e devolver o pin à altura original
        handler.postDelayed(exibirLabelEmbarqueRunnable, 1000);
        clPinConfirmarEndereco
                .animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin);
    }

    private void animarPinPartidaMovimento() {
        // Não animar novamente se já está no processo de animação
        if (!isAnimandoPinPartida && clPinConfirmarEndereco.getTranslationY() == alturaOriginalPin) {
            // Set before starting the animation so callbacks arriving during the lift are ignored;
            // the listener clears it when the lift ends.
            isAnimandoPinPartida = true;

            // Esconder a label local de embarque
            txtLocalPartida.setVisibility(View.GONE);

            clPinConfirmarEndereco
                    .animate()
                    .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                    .translationY(alturaOriginalPin - ALTURA_ANIMACAO_PIN * getResources().getDisplayMetrics().density)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            isAnimandoPinPartida = false;
                        }
                    });
        }
    }

    /**
     * Clears the address markers and every route polyline so only the pickup pin remains while the
     * pickup is being confirmed.
     */
    private void atualizarMapaConfirmarPartida() {
        enderecoViewManager.limpar();

        // Guards the removal loop against an empty or absent polyline list.
        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }

}
