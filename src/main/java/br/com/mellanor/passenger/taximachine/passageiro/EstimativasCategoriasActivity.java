/*
 * Shows the passenger the estimated price of each ride category on a map with a bottom sheet, and
 * turns the chosen category, payment, options, departure and optional schedule into a ride request
 * or a scheduling request. onCreate loads the shared setup objects (request, payment, client,
 * filters) and calls enviarService; its callback fills the screen through popularTelaCategorias,
 * atualizarView and atualizarCategorias. The confirm button opens the departure confirmation
 * panel, and confirming it either re-estimates or goes through continuarSolicitacao to the
 * discount step, the photo check and finalizarSolicitacao. isFragmentosEscondidos tells "category
 * mode" apart from the departure and dialog steps, and most layout, camera and estimate-callback
 * decisions branch on it. The map side places markers, a decoded route or animated arcs, fits the
 * camera, and picks label anchors with obterAncorasMarcadores and its three static scoring
 * helpers.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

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
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import java.util.Calendar;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import br.com.mellanor.passenger.taximachine.obj.json.ResgatarCupomObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.Point;
import br.com.mellanor.passenger.taximachine.mapa.ICallbackAddress;
import java.util.Arrays;
import java.util.Locale;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.ValidationErrors;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;
import br.com.mellanor.passenger.taximachine.util.AnalyticsUtil;
import java.io.Serializable;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import br.com.mellanor.passenger.taximachine.obj.json.AgendarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitacaoBaseObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import android.app.NotificationManager;
import android.content.DialogInterface;
import br.com.mellanor.passenger.taximachine.obj.enumerator.ErrConnStatusEnum;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.servico.ObterCorridaAtivaClienteService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.servico.core.ICallbackIncompletePost;
import br.com.mellanor.passenger.taximachine.util.LogCorrida;
import android.graphics.Bitmap;
import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.mapa.LatLngInterpolator;
import br.com.mellanor.passenger.taximachine.obj.rota.json.LatLongObj;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.LocationGooglePlayRetriever;
import br.com.util.mapa.RotaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.SphericalUtil;
import java.util.List;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    /**
     * Up to this many categories, the sheet is not draggable and its handle stays invisible. A
     * selected category at this index or beyond is moved to the top of the list so it is visible
     * while collapsed.
     */
    public static final int MAX_CATEGORIAS_VISIVEIS = 3;
    /**
     * Period of the toggle that alternates the pending-value label with the dynamic-pricing label
     * when both apply; the runnable re-posts itself with this delay.
     */
    private static final int INTERVALO_VALOR_PENDENTE_MS = 2000;
    /**
     * Error code passed to exibirErroEstimativas when the first validation error's field matches
     * SUSPENSO_POR_NOTA; it selects the suspended-account modal, which closes the screen.
     */
    private static final int ERRO_SUSPENSO_POR_NOTA = 1;
    /**
     * Used only to label the retry button. With exibirErroEstimativas allowing two retries, the
     * first failure shows "(2)", the second "(1)", and the third gets the final modal with no
     * retry.
     */
    private static final int QTD_MAX_TENTATIVAS_ERRO = 3;
    /**
     * How long the GPS button's spinning icon runs before mostrarLocalizando(false) is posted to
     * stop it.
     */
    private static final int ANIMACAO_GPS_DURACAO_MS = 2000;
    /**
     * Duration of the Slide transition that brings the schedule panel in from the bottom or takes
     * it away.
     */
    private static final int ANIMACAO_AGENDAMENTO_DURACAO_MS = 400;
    /**
     * How long a coupon or photo alert pill stays on screen before it is hidden with the fade-out.
     */
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000;
    /**
     * Validation field name compared case-insensitively against the first error of a failed
     * estimate to detect a suspended account.
     */
    private static final String SUSPENSO_POR_NOTA = "cliente_suspenso_nota";
    /**
     * Duration of the departure pin's lift while the map moves and its drop when the camera goes
     * idle.
     */
    private static final int DURACAO_ANIMACAO_PIN_MOVENDO = 100;
    /**
     * Zoom level used whenever the camera focuses the departure point or the passenger during
     * departure confirmation.
     */
    private static final int ZOOM_CONFIRMAR_PARTIDA = 18;
    /**
     * Metres the confirmed departure may move away from partidaOriginalObj before confirming
     * forces a new estimate instead of keeping the current price.
     */
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0d;
    /**
     * Validation field name that means the coupon does not apply in this area; it leads to a modal
     * that drops the coupon and re-estimates.
     */
    private static final String FIELD_AREA_CUPOM = "area_cupom";
    /**
     * Filter key whose boolean value isComRetornoHabilitado reads to know whether the return-trip
     * option is on.
     */
    private static final String OPCIONAL_COM_RETORNO = "com_retorno";
    private static final int DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS = 65; // ms
    /**
     * Multiplied by the display density in animarPinPartidaMovimento, so on a density of 3 the pin
     * rises 36 px.
     */
    private static final int ALTURA_ANIMACAO_PIN = 12; // dp
    /**
     * List handed to the category adapter; atualizarCategorias and the item click handler rebuild
     * it and may move the selected item to index 0.
     */
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;
    /**
     * Copy of the stops taken when the passenger opens the departure editor; the editor result
     * compares it with the current stops to tell a departure-only edit from a route change.
     */
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Categories of the last accepted estimate, or the client setup's categories after a failed
     * one. onStateChanged and finalizarSolicitacao read its length directly.
     */
    private CategoriaObj[] categorias;
    /**
     * Departure before the latest edit or re-estimate; it is restored when the editor returns the
     * same address or the passenger backs out of the new-price dialog.
     */
    private EnderecoObj partidaAntigaObj;
    /**
     * Departure that the accepted estimate was computed for; confirming a departure more than
     * DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR metres from it triggers a new estimate.
     */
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
    /**
     * Estimate received while confirming the departure whose price differs; it becomes
     * ultimaEstimativaAceita only when the passenger accepts the new value.
     */
    private EstimativasCategoriasObj estimativaTemporaria;
    /**
     * Chosen scheduled date and time; null means an immediate ride, and enviarService and
     * finalizarSolicitacao send date and time only when it is set.
     */
    private Date dataHoraAgendamento;
    /**
     * Selected category id as an integer, set by configurarCategoria; the click handler compares
     * it to tell a second tap (show details) from a new selection.
     */
    private Integer categoriaId;
    /**
     * Estimate id from the last accepted response, sent with the request so the server can tie it
     * to that estimate; cleared when an estimate fails.
     */
    private Integer estimativaId;
    /**
     * Trip minutes from the response, null when the response lacks km or minutes; shown in the
     * destination window and sent with the request.
     */
    private Integer estimativaMinutos;
    private AgendarTaxiService agendamentoService;
    private SolicitarTaxiService solicitarService;
    /**
     * Step of the accuracy-circle radius animation; it is replaced on every GPS fix and the
     * previous one is removed from the handler first.
     */
    private Runnable animarPrecisaoGpsRunnable;
    /**
     * Created once by configurarViewValorPendente; while dynamic pricing is active it toggles the
     * pending-value label and re-posts itself every INTERVALO_VALOR_PENDENTE_MS.
     */
    private Runnable valorPendenteRunnable;
    /**
     * Pending amount from the estimate response; null or zero hides the pending-value label and
     * leaves the GPS button at the sheet's edge.
     */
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
    /**
     * Animator colouring the current arcs; kept so the next desenharArcos call can cancel it
     * before building new chunks.
     */
    private ValueAnimator animatorArcos;
    /**
     * Header height of the collapsed sheet, -1 until the first global layout measures it;
     * configurarBottomSheetHeight does nothing while it is negative.
     */
    private int bottomSheetHeaderHeight = -1;
    /**
     * Top status bar inset from the window insets listener; added to the expanded header padding
     * and the map top padding.
     */
    private int insetStatusBar = 0;
    /**
     * Flag from the estimate response; when true the first discount option is applied
     * automatically and the discount step is skipped.
     */
    private boolean selecionarDescontoAutomaticamente;
    /**
     * Driver id taken from the starting intent's EXTRA_INITIAL_INTENTS extra, sent as taxista_id
     * when present.
     */
    private String taxistaEspecificado;
    private Float estimativaKm;
    /**
     * Pending charge entries from the response; their ids are sent with the request as
     * solicitacao_pendencias_ids.
     */
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private ActivityResultLauncher<Intent> adicionarCartaoResultLauncher;
    private ActivityResultLauncher<Intent> fotoPassageiroResultLauncher;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;
    /**
     * Last coupon id atualizarView saw; a different id, or a removal, shows the coupon pill and
     * marks the estimate for renewal.
     */
    private String ultimoIdCupom;
    /**
     * Set when the departure editor returns OK; back from the departure panel then restores
     * partidaOriginalObj and re-estimates.
     */
    private boolean voltouSelecaoEndereco;
    /**
     * True when the departure editor returned a different street address; atualizarView then skips
     * re-estimating and the confirm callback re-estimates instead.
     */
    private boolean atualizouPartida = false;
    /**
     * Estimate the screen is showing prices from; back navigation re-populates from it and
     * cashback is read from it.
     */
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    /**
     * Departure coordinates and stop coordinates at the last snapshot (atualizarUltimosEnderecos);
     * atualizarView compares against them to decide whether to re-estimate.
     */
    private double ultimaLatPartida;
    private double ultimaLngPartida;
    /**
     * Parallel to ultimaLngParadas, one entry per stop, with 0.0 for a stop without coordinates.
     */
    private double[] ultimaLatParadas = new double[]{};
    private double[] ultimaLngParadas = new double[]{};
    /**
     * Return-trip flag at the last check; a change triggers a re-estimate with progress, but only
     * while the response allows it.
     */
    private boolean ultimoComRetorno;
    /**
     * True while the dynamic-pricing label is actually displayed; it picks which label height is
     * added to the map padding and GPS offset.
     */
    private boolean dinamicaAtiva = false;
    private boolean permitirAgendamento;
    /**
     * Departure position saved when confirm is tapped; atualizarCameraFocarPassageiro falls back
     * to it when the current-location marker is missing.
     */
    private LatLng posicaoOriginal;
    /**
     * Resting translationY of the departure pin, set once by ajustarPosicaoPinEndereco; the pin
     * lift animation only starts when the pin is exactly at this value.
     */
    private float alturaOriginalPin;
    /**
     * Time of the last GPS button press; presses less than 2000 ms apart are ignored.
     */
    private long lastRelocationCall;
    /**
     * Kept as a field so configurarExibicaoAlertaPilula can remove a pending hide before posting a
     * new one, restarting the timer on each coupon change.
     */
    private final Runnable ocultarAlertaCupomRunnable = () -> configurarExibicaoAlertaPilula(false, false, true, true);
    /**
     * Debounced reverse geocode of the pin position: the camera idle listener removes and re-posts
     * it with a 1000 ms delay, so only the last stop of a drag is looked up.
     */
    private final Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };
    /**
     * Posted 1000 ms after the camera stops and removed as soon as it moves again, so the
     * departure label reappears only after the map settles.
     */
    private final Runnable exibirLabelEmbarqueRunnable = new Runnable() {
        @Override
        public void run() {
            // Exibir a label do local de embarque
            txtLocalPartida.setVisibility(View.VISIBLE);

            // Starting from zero scale makes the label pop in to full size over
            // DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS.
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
    /**
     * True while the departure panel has just opened or refocused; the first camera idle then
     * passes the stored address to the panel instead of geocoding the pin, and the pin gets the
     * navy colouring.
     */
    private boolean primeiraVezCarregandoEndereco;
    /**
     * True until atualizarMapa has run once; it prevents arcs on the first pass and triggers the
     * one-time showing of the address windows.
     */
    private boolean primeiraVezCarregandoMapa = true;
    /**
     * Retries used since the last good estimate; popularTelaCategorias and the re-estimate path
     * reset it to 0.
     */
    private int qtdTentativasErros = 0;
    boolean localizandoVisivel = false;
    /**
     * Whether the last response carried an encoded route; when false and polylineCodificada is
     * empty, atualizarMapa draws arcs instead.
     */
    private boolean possuiRota;
    /**
     * Measured sizes of the origin and destination address windows, 0 when that marker is absent;
     * configurarAncorasMarcadores only computes anchors when both heights are positive.
     */
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    /**
     * Encoded route from the response, decoded by RotaManager in desenharRota; set to null when
     * backing out of an edited departure.
     */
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
    /**
     * Guard against acting twice on quick taps: travarInteracoes() sets it and returns true only
     * if it was clear; onResume and the flows that finish clear it.
     */
    private boolean travarInteracoes = false;
    private LinearLayout layCupons;
    private boolean exibindoAlertaCupom;
    private boolean exibiuModalAdicionarCartao;
    private TextView txtAlertTitle;
    private boolean exibindoAlertaFoto;
    private ImageView imgMetodoPagamento;
    private TextView txtNomeMetodoPagamento;
    private LinearLayout layLabels;
    /**
     * Response flag that allows the return-trip option to trigger a re-estimate in atualizarView.
     */
    private boolean permitirReestimativaOpcionalComRetorno = false;
    /**
     * Set when an address change happened while the departure panel was up; the next departure
     * confirm then re-estimates even if the pin barely moved.
     */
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
    /**
     * Minimum minutes between now and a scheduled ride, from the response; the pickers are pushed
     * forward when a choice falls inside it.
     */
    private int antecedenciaMinutos;
    /**
     * Prevents starting a second lift while the first is still animating; cleared by the
     * animation's end listener.
     */
    private boolean isAnimandoPinPartida = false;
    /**
     * Set when a request failed because no driver was available; the next failed estimate then
     * keeps the category list instead of wiping its prices.
     */
    private boolean erroNenhumMotorista;
    /**
     * Layout listener currently attached to the departure panel's view, kept so it can be removed
     * before a new one is added.
     */
    private View.OnLayoutChangeListener layoutConfirmarPartidaListener;

    @Override
    public void onResume() {
        super.onResume();
        // Screens opened from here take the interaction lock before starting; returning to this
        // screen releases it.
        travarInteracoes = false;
        // A coupon pill still on screen is hidden at once, without the fade.
        if (exibindoAlertaCupom) {
            configurarExibicaoAlertaPilula(false, false, false, false);
        }
        mostrarLocalizando(false);

        // The schedule panel is re-applied so its layout, map gestures and marker visibility match
        // the open state after returning.
        if (agendamentoAberto) {
            configurarJanelaAgendamento(true, false);
        }

        // Picks up changes other screens saved (payment, options, addresses), since atualizarView
        // reloads the request from storage and may re-estimate.
        atualizarView();
    }

    @Override
    public void onDestroy() {
        // The automatic-coupon override only lasts for this visit: it is cleared and saved so a
        // later visit again lets the server apply an automatic coupon.
        pagSetupObj.setSobrescreverCupomAutomatico(false);
        pagSetupObj.salvar(this);
        super.onDestroy();
    }

    /**
     * Unwinds one step at a time, checked in this order: discount step, new-price dialog,
     * reference-point dialog, departure panel, schedule panel, expanded sheet, and only then the
     * default back action.
     */
    @Override
    public void onBackPressed() {
        if (containerDesconto.getVisibility() == View.VISIBLE) {
            ocultarEtapaDesconto();
        } else if (confirmarNovoValorDialog != null) {
            // Backing out of a new price puts back the departure the previous price was computed
            // for.
            if (partidaAntigaObj != null && partidaAntigaObj.isValid()) {
                novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
            }
            confirmarNovoValorDialog.dismiss();
            confirmarNovoValorDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            // Reopens the departure panel with the camera animation and reloads the address under
            // the pin.
            exibirConfirmarPartidaFragment(false, true);
        } else if (adicionarPontoReferenciaDialog != null) {
            adicionarPontoReferenciaDialog.dismiss();
            adicionarPontoReferenciaDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            // Returns to the departure panel without moving the camera or geocoding again, and
            // shows the current reference point.
            exibirConfirmarPartidaFragment(false, false);
            confirmarPartidaFragment.atualizarPontoReferencia();
        } else if (confirmarPartidaFragment != null) {
            // The editor had changed the departure: the original departure is restored and the
            // estimate renewed with a progress indicator, since the prices on screen may belong to
            // the edited one.
            if (voltouSelecaoEndereco) {
                voltouSelecaoEndereco = false;
                atualizouPartida = false;
                this.polylineCodificada = null;
                // Restaurar endereço original
                novaSetupObj.setEnderecoOrigem(partidaOriginalObj);
                enviarService(true);
            }
            // The panel is closed and the request saved, then the category layout is rebuilt from
            // the last accepted estimate and the route refitted.
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;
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
            // Closes the schedule panel; the "schedule" option stays highlighted only when a date
            // was already chosen.
            configurarJanelaAgendamento(false, this.dataHoraAgendamento != null);
        } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            // An expanded sheet collapses before the screen is left.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The address window manager needs the map controller, so it is only created once the map
        // is ready.
        super.onMapReady(googleMap);

        enderecoViewManager = new EnderecoViewManager(this, clEnderecoViews, getGoogleMapController());
        refreshMapPaddings();

        atualizarMapa();

        // In category mode a cancelled camera move re-anchors the address windows; in departure
        // mode it ends the first-load state unless the editor has just returned.
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
            if (isFragmentosEscondidos()) {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            } else {
                if (!voltouSelecaoEndereco) {
                    primeiraVezCarregandoEndereco = false;
                }
            }
        });

        // Camera idle in departure mode: the pin is recoloured, overlays cleared and the pending
        // geocode replaced; the first idle passes the stored address to the panel directly, later
        // ones geocode the pin position after 1000 ms. Then the pin drops back.
        getGoogleMapController().setOnCameraIdleListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                atualizarMapaConfirmarPartida();
                handler.removeCallbacks(carregarEndrRunnable);
                if (primeiraVezCarregandoEndereco) {
                    confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                    primeiraVezCarregandoEndereco = false;
                } else {
                    handler.postDelayed(carregarEndrRunnable, 1000);
                }
                animarPinPartidaParado();
            } else {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            }
        });

        // While the map moves under the departure pin, confirm is disabled until the new address
        // arrives (except on the first load), the pending label is cancelled and the pin lifted.
        // In category mode only the address windows follow the map.
        getGoogleMapController().setOnCameraMoveListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()
                    && novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                if (!primeiraVezCarregandoEndereco) { // Não desabilitar no 1º load da tela
                    confirmarPartidaFragment.habilitarBotaoConfirmar(false);
                }
                handler.removeCallbacks(exibirLabelEmbarqueRunnable);
                animarPinPartidaMovimento();
            } else if (isFragmentosEscondidos()) {
                enderecoViewManager.reposicionarMarcadores(false);
            }
        });

        // Existing comment covers the delay; the spinner is shown while the first fit is
        // animating.
        mostrarLocalizando(true);
        // Reexecutar atualização de câmera após delay
        handler.postDelayed(this::atualizarCamera, 2000);
    }

    /**
     * Navy pin, background and label when the flag is true (the panel's first load), blue
     * otherwise; both callers pass primeiraVezCarregandoEndereco.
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

    /**
     * Counterpart of animarPinPartidaMovimento: the label is scheduled and the pin animated back
     * to alturaOriginalPin.
     */
    private void animarPinPartidaParado() {
        // Exibir a label do embarque após um intervalo e devolver o pin à altura original
        handler.postDelayed(exibirLabelEmbarqueRunnable, 1000);
        clPinConfirmarEndereco
                .animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin);
    }

    /**
     * Lifts the pin by ALTURA_ANIMACAO_PIN dp above its resting offset while the camera moves,
     * hiding the label. It only starts when the pin is at rest and no lift is running, so repeated
     * move events do not stack animations.
     */
    private void animarPinPartidaMovimento() {
        // Não animar novamente se já está no processo de animação
        if (!isAnimandoPinPartida && clPinConfirmarEndereco.getTranslationY() == alturaOriginalPin) {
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
     * Departure mode shows only the pin: address windows and arc segments are removed, while the
     * decoded route is removed by apagarRotas when the panel opens.
     */
    private void atualizarMapaConfirmarPartida() {
        enderecoViewManager.limpar();

        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate runs, so it is already in place during the superclass's
        // creation.
        needGPS = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimativas_categorias);
        ManagerUtil.setStatusBarTransparente(this, true);

        // The four setup objects are the shared state of this screen; their salvar calls persist
        // them for other screens, and reloads pick up what those screens saved.
        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        // The stored request is erased right after loading while this screen keeps working on the
        // loaded copy; later salvar calls write it back.
        novaSetupObj.apagar(this);
        // Filters start empty on every visit and the empty state is saved, so the first estimate
        // and the options screen see no active filters.
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        filtrosSetupObj.limparFiltros();
        filtrosSetupObj.salvar(this);
        drawableCache = BitmapDrawableCache.getInstance(this);

        //Limpando estimativas salvas anteriormente nas categorias:
        if (!Util.ehVazio(cliSetupObj.getCategorias())) {
            for (CategoriaObj atualCat : cliSetupObj.getCategorias()) {
                atualCat.setEstimativaPagamentos(null);
                atualCat.setDinamicaAreaAtiva(false);
                atualCat.setEstimativaOriginal(null);
            }
        }

        valorPendente = null;
        estimativaId = null;
        permitirAgendamento = cliSetupObj.isPermitidoAgendarCorrida();
        // A null coupon count is stored before the first estimate, so the coupon chip is driven by
        // the banner count until a response stores its own.
        novaSetupObj.salvarQtdCuponsEstimativa(this, null);
        coordBottomSheet = findViewById(R.id.coordBottomSheet);
        txtAgendar = findViewById(R.id.txtAgendar);
        txtAgora = findViewById(R.id.txtAgora);
        txtTitleBottomSheet = findViewById(R.id.txtTitleBottomSheet);
        txtNomeMetodoPagamento = findViewById(R.id.txtNomeMetodoPagamento);
        txtAlertTitle = findViewById(R.id.txtAlertTitle);
        txtDinamicaAtiva = findViewById(R.id.txtDinamicaAtiva);
        txtQtdOpcionais = findViewById(R.id.txtQtdOpcionais);
        txtQtdOpcionaisInferior = findViewById(R.id.txtQtdOpcionaisInferior);
        txtValorPendente = findViewById(R.id.txtValorPendente);
        txtDataHoraAgendamento = findViewById(R.id.txtDataHoraAgendamento);
        txtDataHoraPicker = findViewById(R.id.txtDataHora);
        txtOpcionais = findViewById(R.id.txtOpcionais);
        txtValoresSujeitosAlteracao = findViewById(R.id.txtValoresSujeitosAlteracao);
        txtValorSaldo = findViewById(R.id.txtValorSaldo);
        txtAgendamento = findViewById(R.id.txtAgendamento);
        btnConfirmar = findViewById(R.id.btnConfirmar);
        Button btnConfirmarAgendamento = findViewById(R.id.btnConfirmarAgendamento);
        Button btnCancelarAgendamento = findViewById(R.id.btnCancelarAgendamento);
        clOpcionaisHeader = findViewById(R.id.clOpcionaisHeader);
        clOpcionais = findViewById(R.id.clOpcionais);
        clBottomSheetHeader = findViewById(R.id.clBottomSheetHeader);
        clMetodoPagamento = findViewById(R.id.clMetodoPagamento);
        clBottomSheet = findViewById(R.id.clBottomSheet);
        clHeader = findViewById(R.id.clHeader);
        clAgendamento = findViewById(R.id.clAgendamento);
        clAgoraAgendar = findViewById(R.id.clAgoraAgendar);
        clAlertaPilula = findViewById(R.id.clAlertaPilula);
        clSemDestino = findViewById(R.id.clSemDestino);
        layLabels = findViewById(R.id.layLabels);
        laySaldo = findViewById(R.id.laySaldo);
        layCupons = findViewById(R.id.layCupons);
        clGps = findViewById(R.id.clGps);
        clEnderecoViews = findViewById(R.id.clEnderecoViews);
        imgSeletorAgendamento = findViewById(R.id.imgSeletorAgendamento);
        datePickerAgendamento = findViewById(R.id.datePickerAgendamento);
        timePickerAgendamento = findViewById(R.id.timePickerAgendamento);
        // 24-hour mode keeps the picked hour equal to Calendar.HOUR_OF_DAY used when the date is
        // rebuilt.
        timePickerAgendamento.setIs24HourView(true);
        imgMetodoPagamento = findViewById(R.id.imgMetodoPagamento);
        imgAlertConfirmar = findViewById(R.id.imgAlertConfirmar);
        imgGps = findViewById(R.id.imgGps);
        imgPositionGps = findViewById(R.id.imgPositionGps);
        ImageView imgAlertFechar = findViewById(R.id.imgAlertFechar);
        recyclerCategorias = findViewById(R.id.recyclerCategorias);
        layHandler = findViewById(R.id.layHandler);
        viewSpacingOpcionais = findViewById(R.id.viewSpacing);
        viewOpcionaisBorder = findViewById(R.id.viewOpcionaisBorder);
        containerMapa = findViewById(R.id.map);
        containerDesconto = findViewById(R.id.fragmentDescontos);
        txtLocalPartida = findViewById(R.id.txtLocalPartida);
        clPinConfirmarEndereco = findViewById(R.id.clPinConfirmarEndereco);
        clPontoConfirmacao = findViewById(R.id.clPontoConfirmacao);
        containerConfirmarPartida = findViewById(R.id.fragmentConfirmarPartida);
        imgPinConfirmarEndereco = findViewById(R.id.imgPinConfirmarEndereco);
        clTelaMapa = findViewById(R.id.clTelaMapa);

        // Stays disabled until popularTelaCategorias or the re-estimate path enables it after a
        // good estimate.
        btnConfirmar.setEnabled(false);
        // Confirm goes through a chain of checks: lock, an estimate still running, no category
        // (error modal), required destination missing, category that only allows scheduling (opens
        // the schedule panel in schedule-only mode), a schedule on a category that does not allow
        // it, and only then opens the departure panel.
        btnConfirmar.setOnClickListener(view -> {
            if (travarInteracoes) return;

            // Tapping while an estimate is in flight only disables the button; the estimate result
            // enables it again.
            if (service.isRunning()) {
                btnConfirmar.setEnabled(false);
                return;
            }

            if (novaSetupObj.getCategoriaObj() == null) {
                if (!service.isRunning()) {
                    exibirErroEstimativas(null, true, 0);
                }
                return;
            }

            if (cliSetupObj.getExigir_endereco_desejado() &&
                    (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)) {
                ModalBottomSheet.show(this, getString(R.string.aviso),
                        getString(R.string.campoObrigatorio, getString(R.string.enderecoChegada)));

                return;
            }
            if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoImediata() && dataHoraAgendamento == null) {
                configurarJanelaAgendamento(true, false, true);

            } else if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoProgramada() && dataHoraAgendamento != null) {
                ModalBottomSheet.show(this,
                        getString(R.string.categoria_indisponivel_agendamento),
                        null,
                        0,
                        0,
                        getString(R.string.remover_agendamento),
                        () -> {
                            removerAgendamento();
                            enviarService(false);
                        },
                        getString(R.string.fechar),
                        null);
            } else {
                // Saved so atualizarCameraFocarPassageiro can focus it if no current-location
                // marker exists.
                posicaoOriginal = new LatLng(novaSetupObj.getEnderecoOrigem().getLat(),
                        novaSetupObj.getEnderecoOrigem().getLng());

                exibirConfirmarPartidaFragment(true, true);
            }

        });

        btnVoltar = findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(view -> {
            onBackPressed();
        });
        btnVoltar.setContentDescription(Util.getContentDescriptionVoltar(this, getUltimaActivity()));

        bsBtnVoltar = findViewById(R.id.btnColapsar);
        bsBtnVoltar.setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        // Cancel with no saved date clears the schedule; with a saved date the pickers go back to
        // it and the panel closes keeping the schedule.
        btnCancelarAgendamento.setOnClickListener(view -> {
            if (dataHoraAgendamento == null) {
                removerAgendamento();

            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dataHoraAgendamento);
                datePickerAgendamento.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                setHoraTimePicker(calendar.get(Calendar.HOUR_OF_DAY));
                setMinutoTimePicker(calendar.get(Calendar.MINUTE));
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
                configurarJanelaAgendamento(false, true);
            }
        });

        // The full date is rebuilt from the new day and the time picker. If it falls before now
        // plus antecedenciaMinutos, the time is pushed to that minimum after 400 ms: with a
        // 30-minute advance at 14:10, choosing today 14:20 moves the pickers to 14:40.
        datePickerAgendamento.setOnDateChangedListener((datePicker, ano, mes, dia) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(ano, mes, dia, getHoraAgendamento(), getMinutoAgendamento());

            //Validando antecedência:
            int antecedenciaMillis = antecedenciaMinutos * 60000;
            // Otherwise only the preview text changes; dataHoraAgendamento is set only by the
            // confirm button.
            if (calendar.getTimeInMillis() < System.currentTimeMillis() + antecedenciaMillis) {
                handler.postDelayed(() -> {
                    calendar.setTimeInMillis(System.currentTimeMillis() + antecedenciaMillis);
                    setHoraTimePicker(calendar.get(Calendar.HOUR_OF_DAY));
                    setMinutoTimePicker(calendar.get(Calendar.MINUTE));
                }, 400L);

            } else {
                final Date novaDataHoraAgendamento = calendar.getTime();
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(EstimativasCategoriasActivity.this, novaDataHoraAgendamento));
            }
        });

        // Same advance rule as the date listener, rebuilt from the date picker and the new hour
        // and minute.
        timePickerAgendamento.setOnTimeChangedListener((timePicker, hora, minuto) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePickerAgendamento.getYear(), datePickerAgendamento.getMonth(), datePickerAgendamento.getDayOfMonth(),
                    hora, minuto);

            //Validando antecedência:
            int antecedenciaMillis = antecedenciaMinutos * 60000;
            if (calendar.getTimeInMillis() < System.currentTimeMillis() + antecedenciaMillis) {
                handler.postDelayed(() -> {
                    calendar.setTimeInMillis(System.currentTimeMillis() + antecedenciaMillis);
                    setHoraTimePicker(calendar.get(Calendar.HOUR_OF_DAY));
                    setMinutoTimePicker(calendar.get(Calendar.MINUTE));
                }, 400L);

            } else {
                final Date novaDataHoraAgendamento = calendar.getTime();
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(EstimativasCategoriasActivity.this, novaDataHoraAgendamento));
            }
        });

        // Seconds and milliseconds are zeroed so equal picks compare equal. A time not in the
        // future is rejected; the advance itself is only enforced by the picker listeners.
        btnConfirmarAgendamento.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePickerAgendamento.getYear(), datePickerAgendamento.getMonth(), datePickerAgendamento.getDayOfMonth(),
                    getHoraAgendamento(), getMinutoAgendamento(), 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final Date novaDataHoraAgendamento = calendar.getTime();

            //Validação de data no passado:
            if (novaDataHoraAgendamento.getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
                return;
            }

            // The estimate is renewed only when the date actually changed, since scheduled prices
            // can differ from immediate ones.
            boolean atualizarEstimativa = dataHoraAgendamento == null ||
                    dataHoraAgendamento.compareTo(novaDataHoraAgendamento) != 0;
            dataHoraAgendamento = novaDataHoraAgendamento;
            configurarJanelaAgendamento(false, true);

            if (atualizarEstimativa) {
                enviarService(false);
            }

            txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
        });

        imgAlertFechar.setOnClickListener(view -> {
            // Hides the pill with the fade, on the photo path, which does not restart any coupon
            // timer.
            configurarExibicaoAlertaPilula(false, false, true, false);
        });

        clMetodoPagamento.setOnClickListener(view -> {
            // travarInteracoes() returns true only when it takes the lock, so a second tap before
            // onResume is ignored.
            if (travarInteracoes()) {
                startActivity(new Intent(this, PagamentosCategoriasActivity.class));

                overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        });

        // One-shot listener: the sheet's bottom margin depends on measured heights that only exist
        // after the first layout.
        clMetodoPagamento.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                clMetodoPagamento.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                configurarPaddingsBottomSheet();
            }
        });

        clOpcionais.setOnClickListener(view -> {
            abrirTelaOpcionais();
        });

        clOpcionaisHeader.setOnClickListener(view -> {
            abrirTelaOpcionais();
        });

        clGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses less than 2000 ms apart are ignored. In departure mode the camera
                // focuses the passenger, otherwise it refits the whole route.
                if (System.currentTimeMillis() - lastRelocationCall < 2000) return;
                lastRelocationCall = System.currentTimeMillis();

                mostrarLocalizando(true);
                if (confirmarPartidaFragment != null) {
                    atualizarCameraFocarPassageiro();
                } else {
                    atualizarCamera();
                }
            }
        });

        layCupons.setOnClickListener(view -> {
            // The extra tells the coupon screen it was opened from the estimates screen.
            Intent intent = new Intent(this, CuponsActivity.class);
            intent.putExtra("EXTRA_FROM_TELA_ESTIMATIVAS", true);

            startActivity(intent);
        });

        clRoot = findViewById(R.id.clRoot);
        // One-shot after the first layout: the collapsed header height is saved and the GPS button
        // and the no-destination prompt are lifted above it.
        clRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                clRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
                if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
                    clSemDestino.setTranslationY(-bottomSheetHeaderHeight);
                }

                clGps.setTranslationY(-bottomSheetHeaderHeight);
            }
        });

        // Without a destination a prompt is shown that opens address selection for destinations
        // only.
        if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
            clSemDestino.setVisibility(View.VISIBLE);
            clSemDestino.setOnClickListener(view -> abrirTelaEnderecos());

        } else {
            clSemDestino.setVisibility(View.GONE);
        }

        // The sheet cannot be hidden and starts not draggable; dragging is enabled only when
        // collapsed with more than MAX_CATEGORIAS_VISIVEIS categories.
        bottomSheetBehavior = BottomSheetBehavior.from(clBottomSheet);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setDraggable(false);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomShet, int newState) {
                // The floating labels are hidden whenever the sheet is not collapsed; the expanded
                // header is applied only on EXPANDED, and collapsing restores the labels.
                switch (newState) {
                    case BottomSheetBehavior.STATE_SETTLING:
                        configurarBottomSheetHeader(false);
                        bottomSheetBehavior.setDraggable(false);
                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;

                    case BottomSheetBehavior.STATE_DRAGGING:
                        configurarBottomSheetHeader(false);
                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        configurarBottomSheetHeader(true);
                        bottomSheetBehavior.setDraggable(false);
                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        if (categorias.length > MAX_CATEGORIAS_VISIVEIS) {
                            bottomSheetBehavior.setDraggable(true);
                        }
                        configurarViewDinamicaAtiva(true);
                        configurarViewValorPendente(true);
                        break;

                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // The camera is refitted 2000 ms after a half-expanded state, once the
                        // sheet has settled.
                        handler.postDelayed(() -> atualizarCamera(), 2000);
                        break;
                }
            }
        });

        // Scrolling is locked on both axes while collapsed; configurarBottomSheetHeader unlocks
        // vertical scroll only when expanded.
        scrollTravavelLayoutManager = new ScrollTravavelLayoutManager(this);
        recyclerCategorias.setLayoutManager(scrollTravavelLayoutManager);
        scrollTravavelLayoutManager.setScrollAtivoY(false);
        scrollTravavelLayoutManager.setScrollAtivoX(false);
        recyclerCategorias.setNestedScrollingEnabled(false);

        // Tapping the handle expands the collapsed sheet; it has no effect in other states.
        layHandler.setOnClickListener(view -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmar);
        StyleUtil.corrigirContrasteTexto(this, txtAgora);
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmarAgendamento);

        // Coming back from a request nobody accepted, the passenger is told before choosing again.
        if(getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false)) {
            Util.showMessage(this, getString(R.string.solicitacao_nao_atendida), 0,
                    Util.getStringSubstituida(this, R.string.nenhum_motorista_aceitou));
        }

        // The address snapshot is taken first, so atualizarView below finds no address change; the
        // payment and coupon are fixed before enviarService so the first request carries them.
        atualizarUltimosEnderecos();
        configurarFormaPagamentoECupom();
        enviarService(false);
        atualizarView();
        configurarViewDinamicaAtiva(false);
        configurarViewValorPendente(false);

        // An optional driver id passed in by the caller; absent means any driver.
        if(getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null) {
            taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);

        } else {
            taxistaEspecificado = null;
        }

        // The header's top margin follows the status bar inset, and the insets are consumed so
        // child views get none.
        ViewCompat.setOnApplyWindowInsetsListener(clRoot, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                insetStatusBar = statusBarInsets.top;
                ((ConstraintLayout.LayoutParams) (clHeader.getLayoutParams())).topMargin = insetStatusBar;
                return WindowInsetsCompat.CONSUMED;
            }
        });

        BitmapDrawableCache.getInstance(this).limparArquivosAntigos();

        // ActivityResultLaunchers:
        editarPartidaResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only handled while the departure panel is up and the editor returned OK.
                        // If destination and stops match the snapshots, a changed street address
                        // keeps the new departure and refocuses; an unchanged one restores the old
                        // departure. Otherwise the route changed, so the panel closes and the
                        // category layout re-estimates.
                        if (!isFragmentosEscondidos() && result.getResultCode() == Activity.RESULT_OK) {
                            voltouSelecaoEndereco = true;
                            //Validando se o destino e as paradas continuam os mesmos:
                            if (destinoAntigoObj != null &&
                                    destinoAntigoObj.equals(novaSetupObj.getEnderecoDestino()) &&
                                    paradasAntigasObj != null &&
                                    paradasAntigasObj.equals(novaSetupObj.getListaParadas())) {

                                // Compares address text, not coordinates, so moving within the
                                // same address counts as unchanged.
                                atualizouPartida = !partidaAntigaObj.getEndereco().equals(novaSetupObj.getEnderecoOrigem().getEndereco());
                                if (atualizouPartida) {
                                    //Guardando uma cópia da nova partida:
                                    partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                                    //Confirmar partida:
                                    primeiraVezCarregandoEndereco = true;
                                    atualizarCameraFocarPassageiro();
                                } else {
                                    //Restaurando a partida antiga:
                                    novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
                                }

                                //Atualizando a tela conforme a mudança de partida:
                                exibirConfirmarPartidaFragment(atualizouPartida, atualizouPartida);
                                // With a changed departure atualizarView skips the re-estimate;
                                // the confirm callback re-estimates because atualizouPartida is
                                // set.
                                atualizarView(atualizouPartida);
                                confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                            } else {
                                confirmarPartidaFragment.dismiss();
                                confirmarPartidaFragment = null;
                                configurarConfirmacaoEndereco(false);
                                atualizarMapa();
                                atualizouPartida = false;
                                // atualizouPartida is false here, so atualizarView may re-estimate
                                // for the new route.
                                atualizarView(true);
                            }
                        }
                    }
                });

        fotoPassageiroResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On OK the client is reloaded; with a photo present the setups are
                        // reloaded, the success pill is shown once and the warning closed,
                        // otherwise the failure pill appears. On cancel the setups are reloaded
                        // and the warning shown again.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            cliSetupObj = ClienteSetupObj.carregar(EstimativasCategoriasActivity.this);

                            if (cliSetupObj.possuiFotoPassageiro()) {
                                novaSetupObj = NovaSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);

                                if (!exibindoAlertaFoto) {
                                    exibindoAlertaFoto = true;
                                    configurarExibicaoAlertaPilula(true, true, true, false);
                                }

                                if (dialogAdicionarFoto != null && dialogAdicionarFoto.isShowing()) {
                                    dialogAdicionarFoto.dismiss();
                                }

                            } else {
                                configurarExibicaoAlertaPilula(true, false, true, false);
                            }

                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            novaSetupObj = NovaSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                            pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);

                            exibirAvisoAdicionarFoto();
                        }
                    }
                });

        adicionarCartaoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Needs a card id extra and an in-app card payment type. The new card
                        // becomes the selected payment if it is not pending, then the payments
                        // screen opens. The extra is removed so the same result is not applied
                        // twice.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (result.getData() == null ||
                                    !result.getData().hasExtra("EXTRA_CARTAO_ID") ||
                                    cliSetupObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()) == null) {
                                return;
                            }

                            final String cartaoId = result.getData().getStringExtra("EXTRA_CARTAO_ID");
                            result.getData().removeExtra("EXTRA_CARTAO_ID");

                            pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);
                            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()));
                            final ClienteCartoesObj clienteCartoesObj = ClienteCartoesObj.getInstance(EstimativasCategoriasActivity.this);

                            for (ClienteCartoesObj.CartaoObj atual : clienteCartoesObj.getCartoes()) {
                                if (!atual.isPendente() && atual.getId().equals(cartaoId)) {
                                    pagSetupObj.setCartaoObj(atual);
                                    break;
                                }
                            }

                            pagSetupObj.salvar(EstimativasCategoriasActivity.this);
                            Intent intent = new Intent(
                                    EstimativasCategoriasActivity.this, PagamentosCategoriasActivity.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                        }
                    }
                });
    }

	/**
	 * setHour and the other non-deprecated picker accessors exist from API 23; earlier versions
	 * use the deprecated ones.
	 */
	private void setHoraTimePicker(int hora) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePickerAgendamento.setHour(hora);
		} else {
			//noinspection deprecation
			timePickerAgendamento.setCurrentHour(hora);
		}
	}
	private void setMinutoTimePicker(int minuto) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePickerAgendamento.setMinute(minuto);
		} else {
			//noinspection deprecation
			timePickerAgendamento.setCurrentMinute(minuto);
		}
	}
	private int getHoraAgendamento() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return timePickerAgendamento.getHour();
		} else {
			//noinspection deprecation
			return timePickerAgendamento.getCurrentHour();
		}
	}
	private int getMinutoAgendamento() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return timePickerAgendamento.getMinute();
		} else {
			//noinspection deprecation
			return timePickerAgendamento.getCurrentMinute();
		}
	}

	// --- Configuracoes da tela
	private void configurarPaddingsBottomSheet() {
		// The sheet sits above the payment row, confirm button and labels, so its bottom margin is
		// their combined height.
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coordBottomSheet.getLayoutParams();
		params.bottomMargin = getMarginBottomCategorias();
		coordBottomSheet.setLayoutParams(params);
	}

	private void configurarFormaPagamentoECupom() {
		// When the coupon does not accept the current payment type, the first client payment type
		// it accepts is chosen; with none, the coupon is dropped and the passenger told. Nothing
		// is saved here; atualizarView saves the payment setup later.
		if(pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId()) && !pagSetupObj.getCupom().possuiTipoPagamento(pagSetupObj.getTipoPagamento())) {
			//O metodo de pagamento selecionado não é aceito pelo cupom. Tentar selecionar um dos que sao validos
			boolean encontrou = false;
			for (TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
				if (pagSetupObj.getCupom().possuiTipoPagamento(obj)) {
					pagSetupObj.setTipoPagamento(obj);
					encontrou = true;
					break;
				}
			}
			if(!encontrou) {
				//Remover o cupom, sem tipos de pagamento compativeis
				pagSetupObj.setCupom(null);
				ModalBottomSheet.show(this, getString(R.string.cupomRemovido), getString(R.string.cupomNaoAceitaPagamento), false, null);
			}
		}
	}

	/**
	 * Only one warning at a time. Both setups are saved before the photo screen opens, because its
	 * result handler reloads them from storage.
	 */
	private void exibirAvisoAdicionarFoto() {
		if(dialogAdicionarFoto != null && dialogAdicionarFoto.isShowing()) {
			return;
		}

		//Salvar solicitacao
		novaSetupObj.salvar(this);
		pagSetupObj.salvar(this);

		dialogAdicionarFoto = ModalBottomSheet.showAvisoComDismiss(this,
				getString(R.string.precisaFotoSolicitarCorridas),
				getString(R.string.descricaoAvisoAdicionarFoto),
				getString(R.string.adicionarFoto),
				() -> {
					ocultarAlertaPilula();
					Intent intent = new Intent(this, AdicionarFotoPassageiroActivity.class);
					intent.putExtra("FLUXO_LOGADO", true);
					intent.putExtra("EXIBIR_ERRO_TELA", true);
					fotoPassageiroResultLauncher.launch(intent);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
				}, null);
	}

	private void atualizarView() {
		atualizarView(true);
	}
	/**
	 * Central refresh: counts options, keeps a valid payment, card and label, detects coupon and
	 * return-trip changes, reloads the request, fills a missing origin address, and then either
	 * re-estimates (addresses, coupon or return changed) or only rebuilds the category list.
	 * Passing false suppresses the re-estimate, as after a failed request.
	 */
	private void atualizarView(boolean exibirCategorias) {
		boolean reestimar = false;
		boolean reestimarRetorno = false;
		int qtdFiltros = 0;

		// A note to the driver counts as one option in the badge.
		if(!Util.ehVazio(novaSetupObj.getObservacao())) {
			qtdFiltros++;
		}

		//Gambiarra para contar apenas a quantidade de tipos de viagem selecionados
		if(filtrosSetupObj.getFiltrosAtivos().size() > 0) {
			for(Boolean ativo : filtrosSetupObj.getFiltrosAtivos().values()) {
				if(ativo.booleanValue()) {
					qtdFiltros++;
				}
			}
		}

		//Se nao possui pagamento, selecionar por padrao o selecionado no servidor
		if(pagSetupObj.getTipoPagamento() == null) {
			pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
		}

		//Se ja estimou e escolheu um cupom
		ResgatarCupomObj.ResgatarCupomJson cupom = pagSetupObj.getCupom();
		// A new coupon id shows the success pill and marks the estimate for renewal; the id is
		// remembered so the same coupon does not trigger again.
		if(cupom != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId())) {
			if(!pagSetupObj.getCupom().getCupomDescontoId().equals(ultimoIdCupom)) {
				configurarExibicaoAlertaPilula(true, true, true, true);
				reestimar = true;
				ultimoIdCupom = pagSetupObj.getCupom().getCupomDescontoId();

			}
		//Se o cupom foi removido
		} else if(pagSetupObj.getCupom() == null && ultimoIdCupom != null) {
			configurarExibicaoAlertaPilula(true, false, true, true);
			reestimar = true;
			ultimoIdCupom = null;
		}

		//'Ida com retorno'
		if(permitirReestimativaOpcionalComRetorno) {
			boolean comRetornoHabilitado = isComRetornoHabilitado();
			if(comRetornoHabilitado != ultimoComRetorno) {
				ultimoComRetorno = comRetornoHabilitado;
				reestimar = true;
				reestimarRetorno = true;
			}
		}

		// Any visible panel or dialog keeps the departure confirmation layout.
		configurarConfirmacaoEndereco(!isFragmentosEscondidos());

		// Se possui filtros ativos
		if(qtdFiltros > 0) {
			//Exibir label com a quantidade de filtros
			txtQtdOpcionais.setVisibility(View.VISIBLE);
			txtQtdOpcionaisInferior.setVisibility(View.VISIBLE);

			String qtdFiltrosStr = String.format("%d", qtdFiltros);
			txtQtdOpcionais.setText(qtdFiltrosStr);
			txtQtdOpcionaisInferior.setText(qtdFiltrosStr);

			int colorPrimary = StyleUtil.getThemeColorPrimary(this);
			txtOpcionais.setTextColor(colorPrimary);
			// The header tint is the primary colour with its alpha replaced by 0x28: for
			// 0xFF1E88E5 the tint is 0x281E88E5, about 16% opaque.
			clOpcionaisHeader.setBackgroundTintList(ColorStateList.valueOf(0x28000000 | (0x00FFFFFF & colorPrimary)));
			viewOpcionaisBorder.setVisibility(View.VISIBLE);

			//Oculta indicador da qtd de filtros
		} else {
			txtQtdOpcionais.setVisibility(View.GONE);
			txtQtdOpcionaisInferior.setVisibility(View.GONE);
			txtOpcionais.setTextColor(ContextCompat.getColor(this, R.color.solid_black));
			clOpcionaisHeader.setBackgroundTintList(null);
			viewOpcionaisBorder.setVisibility(View.GONE);
		}

		// Se ja escolheu forma de pagto, mas nao tem mais a configuracao, selecionar outro pagto disponivel
		if(pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().getTipo() != null) {
			boolean possuiTipo = false;
			for(TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
				if(pagSetupObj.getTipoPagamento().equals(obj)) {
					possuiTipo = true;
					break;
				}
			}
			if(!possuiTipo) {
				// Voltar para o pagamento padrao do servico
				if(cliSetupObj.getTipoPagamentoDefault() != null && pagSetupObj.getTipoPagamento().equals(cliSetupObj.getTipoPagamentoDefault())) {
					for(TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
						// Se for diferente do pagto ja setado, selecionar ele
						if(!pagSetupObj.getTipoPagamento().equals(obj)) {
							pagSetupObj.setTipoPagamento(obj);
						}
					}
				// Selecionar o default
				} else {
					pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
				}
			}

			String nomeMetodoPagamento;
			String urlIcone;

			//Selecionar o cartao salvo se nao tiver mais o cartao selecionado
			if(TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getTipoPagamento().getTipo())) {
				ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();
				boolean possuiCartao = false;
				if(pagSetupObj.getCartao() != null && pagSetupObj.getCartao().getUltimos_digitos() != null) {
					for (ClienteCartoesObj.CartaoObj cartao : cartoes) {
						if (pagSetupObj.getCartao().getUltimos_digitos().equals(cartao.getUltimos_digitos()) && !cartao.isPendente()) {
							possuiCartao = true;
							break;
						}
					}
				}

				if(!possuiCartao) {
					for (ClienteCartoesObj.CartaoObj cartao : cartoes) {
						if(!cartao.isPendente()) {
							pagSetupObj.setCartaoObj(cartao);
							possuiCartao = true;
							break;
						}
					}
				}

				if(possuiCartao) {
					// Label as brand, four middle dots and last digits, e.g. "Brand ···· 1234".
					nomeMetodoPagamento = String.format("%s \u00B7\u00B7\u00B7\u00B7 %s", pagSetupObj.getCartao().getOperadora(), pagSetupObj.getCartao().getUltimos_digitos());
					urlIcone = pagSetupObj.getCartao().getUrlIcone();
				} else {
					//Por enquanto trata como se não tivesse metodo de pagto selecionado. Exibe o modal solicitando para adicionar um cartao
					if(cliSetupObj.getTipoPagamentoDefault() != null && TipoPagamentoEnum.CARTAO_APP.getData().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
						// A primeira vez, exibe o modal solicitando para adicionar um cartao
						if(!exibiuModalAdicionarCartao) {
							showAvisoAdicionarCartao();
						// Senao, seleciona o primeiro pagto que nao eh cartao app
						} else if(dialogAdicionarCartao == null || !dialogAdicionarCartao.isShowing()) {
							for(TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
								if (!TipoPagamentoEnum.CARTAO_APP.getData().equals(obj.getTipo())) {
									pagSetupObj.setTipoPagamento(obj);
									break;
								}
							}
						// Se ainda estiver o modal aberto, exibir novamente
						} else {
							showAvisoAdicionarCartao();
						}
					// O default do servico nao eh cartao app, entao o default deve ser outro
					} else if(pagSetupObj.getCupom() == null || pagSetupObj.getCupom().getQtdTiposPagamento() != 1 || !TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getCupom().getTipos_pagamento()[0].getTipo())) {
						pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
					}
					nomeMetodoPagamento = pagSetupObj.getTipoPagamento().getNome();
					urlIcone = pagSetupObj.getTipoPagamento().getUrlIcone();
				}
			} else {
				nomeMetodoPagamento = pagSetupObj.getTipoPagamento().getNome();
				urlIcone = pagSetupObj.getTipoPagamento().getUrlIcone();
			}

			if(pagSetupObj.getCupom() != null) {
				nomeMetodoPagamento = nomeMetodoPagamento + " + " + getString(R.string.cupom);
			}

			//Configura o saldo do cliente
			boolean saldoHabilitado = false;
			float saldo = 0;
			if(cliSetupObj.getSaldoCreditos() != null) {
				saldo = cliSetupObj.getSaldoCreditos();
			}

			// The wallet balance is offered only with categories loaded, wallet allowed, a
			// positive balance and a payment type that accepts credits; during departure
			// confirmation it stays hidden.
			if (!Util.ehVazio(categorias) && cliSetupObj.isPermitirCarteiraCreditos() && saldo > 0 && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos()) {
				// Confirmacao de partida aberta
				if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
					saldoHabilitado = false;
					configurarLabelsSaldoCupons(false, true);
				} else {
					if (pagSetupObj.isSaldoCreditosHabilitado()) {
						nomeMetodoPagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, nomeMetodoPagamento);
						saldoHabilitado = true;
					}
					configurarLabelsSaldoCupons(true, true);
					// Formatted with the default locale, so a balance of 12.5 with sigla "XYZ"
					// reads " XYZ 12.50" or " XYZ 12,50" depending on the device.
					String saldoMonetario = String.format(" %s %.2f", cliSetupObj.getSiglaMoeda(), saldo);
					txtValorSaldo.setText(saldoMonetario);
					laySaldo.setContentDescription(getString(R.string.saldo_disponivel_na_carteira, saldoMonetario));
				}
			} else {
				configurarLabelsSaldoCupons(false, true);
			}

			txtNomeMetodoPagamento.setText(nomeMetodoPagamento);

			// A payment type with a discount that is not applied automatically leads to the
			// discount step, so the button reads "advance"; otherwise it names the selected
			// category.
			if (selecionarDescontoAutomaticamente || !pagSetupObj.getTipoPagamento().hasDesconto()) {
				if (novaSetupObj.getCategoriaObj() != null && !Util.ehVazio(novaSetupObj.getCategoriaObj().getNome())) {
					btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSetupObj.getCategoriaObj().getNome()));
				} else {
					btnConfirmar.setText(R.string.confirmar);
				}
			} else {
				btnConfirmar.setText(R.string.mainbuttonAvancar);
			}

			//Exibir o icone do metodo de pagamento
			if(saldoHabilitado) {
				imgMetodoPagamento.setVisibility(View.VISIBLE);
				imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_carteira));

			} else if(!Util.ehVazio(urlIcone)) {
				// Icons are cached under the MD5 of their URL: a cache hit shows at once, a miss
				// loads with Glide, saving on success and deleting the entry and hiding the icon
				// on failure.
				String md5Url = Util.md5(urlIcone);
				BitmapDrawable bDraw = drawableCache.getDrawable(md5Url);
				if (bDraw != null) {
					imgMetodoPagamento.setVisibility(View.VISIBLE);
					imgMetodoPagamento.setImageDrawable(bDraw);

				} else {
					Glide.with(this)
							.asDrawable()
							.load(Uri.parse(urlIcone))
							.into(new CustomTarget<Drawable>() {

								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									imgMetodoPagamento.setVisibility(View.VISIBLE);
									imgMetodoPagamento.setImageDrawable(resource);
									drawableCache.salvarDrawable(md5Url, resource);
								}

								@Override
								public void onLoadFailed(@Nullable Drawable errorDrawable) {
									super.onLoadFailed(errorDrawable);
									imgMetodoPagamento.setVisibility(View.GONE);
									drawableCache.apagarDrawable(md5Url);
								}

								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {}
							});
				}
			} else {
				imgMetodoPagamento.setVisibility(View.GONE);
			}

			pagSetupObj.salvar(this);

		} else {
			CrashUtil.log("Método de pagamento nulo");
		}

		//Atualiza variavel local
		novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
		atualizarEnderecoOrigem();
		// Markers are redrawn only in category mode with the schedule panel closed.
		if (!agendamentoAberto && isFragmentosEscondidos()) {
			atualizarMapa();
		}

		// A change of departure coordinates or of the stop count renews the snapshot and the
		// estimate; otherwise each stop is compared, where a stop now without coordinates counts
		// as changed if its snapshot held non-zero values.
		if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
			if (ultimaLatPartida != novaSetupObj.getEnderecoOrigem().getLat() ||
					ultimaLngPartida != novaSetupObj.getEnderecoOrigem().getLng() ||
					ultimaLatParadas.length != novaSetupObj.getListaParadas().size()) {
				atualizarUltimosEnderecos();
				reestimar = true;
			} else {
				for (int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
					EnderecoObj enderecoObj = novaSetupObj.getListaParadas().get(i);
					if (((enderecoObj.getLatLng() == null && (ultimaLatParadas[i] != 0d || ultimaLngParadas[i] != 0d)) ||
							(enderecoObj.getLat() != null && ultimaLatParadas[i] != enderecoObj.getLat()) ||
							(enderecoObj.getLng() != null && ultimaLngParadas[i] != enderecoObj.getLng()))) {
						atualizarUltimosEnderecos();
						reestimar = true;
						break;
					}
				}
			}
			// Reestima se mudou o endereco, o cupom ou a opcao de retorno
			if(reestimar && exibirCategorias && !atualizouPartida) {
				if (isFragmentosEscondidos()) {
					enviarService(reestimarRetorno);
					desenharRota();

				} else {
					precisaReestimar = true;
				}
			// Apenas atualiza as categorias
			} else {
				// No change: only the list is rebuilt from the current categories.
				atualizarCategorias();
			}
		} else {
			CrashUtil.logException(new Exception("Endereco de partida nulo"));
		}
	}

    /**
     * Not cancelable, so the passenger must register a card or pick another payment.
     * exibiuModalAdicionarCartao tells atualizarView it was already shown once.
     */
    private void showAvisoAdicionarCartao() {
        if (dialogAdicionarCartao != null && dialogAdicionarCartao.isShowing())
            return;

        dialogAdicionarCartao = new BottomSheetDialog(this);
        dialogAdicionarCartao.setContentView(R.layout.modal_aviso_adicionar_cartao);
        Button btnCadastrar = dialogAdicionarCartao.findViewById(R.id.btnCadastrarCartao);
        StyleUtil.corrigirContrasteTextoButton(this, btnCadastrar);
        btnCadastrar.setOnClickListener(v -> {
            dialogAdicionarCartao.dismiss();
            Intent i = new Intent(this, CartaoActivity.class);
            i.putExtra("EXTRA_VERIFICAR_PENDENCIAS_CARTAO", true);
            adicionarCartaoResultLauncher.launch(i);
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });
        Button btnEscolherPag = dialogAdicionarCartao.findViewById(R.id.btnEscolherPagamento);
        btnEscolherPag.setOnClickListener(v -> {
            dialogAdicionarCartao.dismiss();
            Intent i = new Intent(this, PagamentosCategoriasActivity.class);
            i.putExtra("EXTRA_SELECIONAR_PAG_AUTOMATICO", false);
            startActivity(i);
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });
        dialogAdicionarCartao.setCancelable(false);
        exibiuModalAdicionarCartao = true;
        dialogAdicionarCartao.show();
    }

    /**
     * True in "category mode": departure panel, new-price dialog and reference-point dialog are
     * each absent or hidden.
     */
    private boolean isFragmentosEscondidos() {
        return isConfirmarPartidaEscondido() && isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido();
    }
    private boolean isDialogNovoValorEscondido() {
        return confirmarNovoValorDialog == null || confirmarNovoValorDialog.isHidden();
    }
    private boolean isDialogPontoReferenciaEscondido() {
        return adicionarPontoReferenciaDialog == null ||
                adicionarPontoReferenciaDialog.isHidden();
    }
    /**
     * The panel counts as hidden when it does not exist, its container is not visible, or the
     * fragment itself is not visible.
     */
    private boolean isConfirmarPartidaEscondido() {
        return confirmarPartidaFragment == null
                || containerConfirmarPartida.getVisibility() != View.VISIBLE
                || !confirmarPartidaFragment.isVisible();
    }

    /**
     * Returns the stored value of the return-trip filter key, or false when that key is not among
     * the active filters.
     */
    private boolean isComRetornoHabilitado() {
        if (!Util.ehVazio(filtrosSetupObj.getFiltrosAtivos())) {
            for (String key : filtrosSetupObj.getFiltrosAtivos().keySet()) {
                if (OPCIONAL_COM_RETORNO.equals(key))
                    return filtrosSetupObj.getValue(key);
            }
        }
        return false;
    }

    /**
     * Rebuilds the list from categorias: draggability and handle depend on the count, one view per
     * category with its click handler and optional cashback, the stored or first category is
     * selected, moved to the top if beyond the visible rows, and a new adapter is set.
     */
    private void atualizarCategorias() {
        if (!Util.ehVazio(categorias)) {
            int len = categorias.length;
            // Few categories fit the collapsed sheet, so it stays fixed; more categories need the
            // sheet collapsed and draggable.
            if (len <= MAX_CATEGORIAS_VISIVEIS) {
                bottomSheetBehavior.setDraggable(false);
                layHandler.setVisibility(View.INVISIBLE);
            } else {
                configurarBottomSheetHeader(false);
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setDraggable(true);
                else
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            String tipoPagamento = pagSetupObj.getTipoPagamento() != null ? pagSetupObj.getTipoPagamento().getTipo() : null;
            EstimativaCategoriaAdapter.EstimativaCategoriaView[] categoriasView = new EstimativaCategoriaAdapter.EstimativaCategoriaView[len];
            // Makes sure a category is set before the loop; the adapter built after it reads
            // getCategoriaObj().getId() unconditionally.
            if (novaSetupObj.getCategoriaObj() == null)
                configurarCategoria(categorias[0]);
            int posCategoriaSelecionada = -1;
            for (int i = 0; i < len; i++) {
                // The category matching the stored id is re-applied, so the request holds this
                // response's object with its current estimates.
                if (novaSetupObj.getCategoriaObj() != null && categorias[i].getId().equals(novaSetupObj.getCategoriaObj().getId())) {
                    configurarCategoria(categorias[i]);
                    posCategoriaSelecionada = i;
                }

                // Cashback is shown when the selected payment type, as listed in the last accepted
                // estimate, allows it; the result is the same for every category.
                boolean isMostrarCashback = false;
                if (pagSetupObj.getTipoPagamento() != null
                        && pagSetupObj.getTipoPagamento().getTipo() != null
                        && ultimaEstimativaAceita != null
                        && ultimaEstimativaAceita.getResponse() != null) {
                    for (TipoPagamentoObj tipoPagAux : ultimaEstimativaAceita.getResponse().getTiposPagamento()) {
                        if (pagSetupObj.getTipoPagamento().getId().equals(tipoPagAux.getId()) && tipoPagAux.isPermitirCashback()) {
                            isMostrarCashback = true;
                            break;
                        }
                    }
                }

                final String id = categorias[i].getId();
                // A tap is ignored while locked or dragging. The sheet is collapsed after the
                // click finishes; tapping the already selected category shows its details instead
                // of reselecting.
                categoriasView[i] = new EstimativaCategoriaAdapter.EstimativaCategoriaView(categorias[i], tipoPagamento, v -> {
                    if (travarInteracoes || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_DRAGGING)
                        return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    });
                    int categoriaSelecionada = -1;
                    for (int j = 0; j < len; j++) {
                        if (id.equals(categorias[j].getId())) {
                            if (categoriaId != null && categoriaId.toString().equals(id)) {
                                ModalBottomSheet.showDetalhesCategoria(this, categorias[j]);
                                return;
                            }
                            categoriaSelecionada = j;
                            break;
                        }
                    }
                    // An id not found in the array is logged and the first category is used.
                    if (categoriaSelecionada < 0) {
                        CrashUtil.logException(new Exception("Id da categoria selecionada na lista não foi encontrado."));
                        categoriaSelecionada = 0;
                    }
                    // Reordering only happens when the sheet is open; with it collapsed the
                    // previous list order is reused, so the visible rows do not jump. With 5
                    // categories and index 4 tapped, the list becomes 4, 0, 1, 2, 3.
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                        categoriasViewList = new ArrayList<>(Arrays.asList(categoriasView));
                        // Selected category outside the first three is moved to the top of the list
                        if (categoriaSelecionada >= MAX_CATEGORIAS_VISIVEIS)
                            categoriasViewList.add(0, categoriasViewList.remove(categoriaSelecionada));
                    }

                    configurarCategoria(categorias[categoriaSelecionada]);
                    // The adapter calls configurarBottomSheetHeight with the extra height its rows
                    // need.
                    estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(this, categoriasViewList, siglaMoeda, id, this::configurarBottomSheetHeight);
                    recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
                }, isMostrarCashback ? novaSetupObj.getCashback() : null, this);
            }
            // No stored category matched this response, so the first one becomes the selection.
            if (posCategoriaSelecionada < 0) {
                configurarCategoria(categorias[0]);
                posCategoriaSelecionada = 0;
            }
            categoriasViewList = new ArrayList<>(Arrays.asList(categoriasView));
            if (posCategoriaSelecionada >= MAX_CATEGORIAS_VISIVEIS)
                categoriasViewList.add(0, categoriasViewList.remove(posCategoriaSelecionada));
            estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(this, categoriasViewList, siglaMoeda, novaSetupObj.getCategoriaObj().getId(), this::configurarBottomSheetHeight);
            recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
        }
    }

    /**
     * Stores the category in the request without saving it, refreshes the dynamic-pricing label
     * and button text. The id is parsed as a decimal integer; an empty id leaves categoriaId null.
     */
    private synchronized void configurarCategoria(CategoriaObj categoria) {
        if (categoria == null) {
            CrashUtil.logException(new Exception("Tentativa de selecionar uma categoria nula"));
            return;
        }
        novaSetupObj.setCategoriaObj(categoria);
        configurarViewDinamicaAtiva(true);
        if (!Util.ehVazio(categoria.getId()))
            categoriaId = Integer.parseInt(categoria.getId());
        else
            categoriaId = null;
        if (selecionarDescontoAutomaticamente || pagSetupObj.getTipoPagamento() == null || !pagSetupObj.getTipoPagamento().hasDesconto()) {
            if (categoria.getNome() != null)
                btnConfirmar.setText(getString(R.string.confirmarCategoria, categoria.getNome()));
            else
                btnConfirmar.setText(R.string.confirmar);
        } else
            btnConfirmar.setText(R.string.mainbuttonAvancar);
    }

    /**
     * Reverse-geocodes the point under the pin: the centre of clPontoConfirmacao on screen is
     * projected to map coordinates. The answer is applied only if the panel is still visible, and
     * confirm is enabled either way. It does nothing while the discount step is shown.
     */
    private void carregarEndereco() {
        if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE)
            return;
        EnderecoObj objEnderecoEscolhido = new EnderecoObj();
        int[] location = new int[2];
        clPontoConfirmacao.getLocationOnScreen(location);
        int x = location[0] + clPontoConfirmacao.getWidth() / 2;
        int y = location[1] + clPontoConfirmacao.getHeight() / 2;
        // Converts the on-screen position of the confirmation pin's centre to map coordinates.
        LatLng posPonto = getGoogleMapController().getProjection().fromScreenLocation(new Point(x, y));
        objEnderecoEscolhido.setLat(posPonto.latitude);
        objEnderecoEscolhido.setLng(posPonto.longitude);
        try {
            locRet.getEndereco(this, objEnderecoEscolhido.getLat(), objEnderecoEscolhido.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
                @Override
                public void callback(EnderecoObj obj) {
                    if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                        if (obj != null && !Util.ehVazio(obj.getEndereco())) {
                            // The geocoder's answer gets the pin's own coordinates, so the
                            // departure sits exactly under the pin.
                            obj.setLat(objEnderecoEscolhido.getLat());
                            obj.setLng(objEnderecoEscolhido.getLng());
                            confirmarPartidaFragment.atualizarView(obj);
                        } else
                            confirmarPartidaFragment.atualizarView(null, true);
                        confirmarPartidaFragment.habilitarBotaoConfirmar(true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The toggle runnable is created once. Shown only when animating, with a positive amount, the
     * schedule panel closed and in category mode. With dynamic pricing it alternates with that
     * label every 2000 ms at the same height; otherwise it stays visible and the map padding is
     * refreshed.
     */
    private void configurarViewValorPendente(boolean isAnimar) {
        if (valorPendenteRunnable == null) {
            valorPendenteRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run re-reads valorPendente and dinamicaAtiva, so a change stops or
                    // switches the toggle on its next tick.
                    if (valorPendente == null || valorPendente == 0) {
                        txtValorPendente.setVisibility(View.GONE);
                    } else {
                        if (dinamicaAtiva) {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                            layoutParams.height = txtDinamicaAtiva.getHeight();
                            txtValorPendente.setLayoutParams(layoutParams);
                            txtValorPendente.setText(String.format(Locale.getDefault(),
                                    getString(R.string.valorPendenteIncluso), siglaMoeda, valorPendente));
                            txtValorPendente.setVisibility(txtValorPendente.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            handler.postDelayed(valorPendenteRunnable, INTERVALO_VALOR_PENDENTE_MS);
                        } else {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                            txtValorPendente.setLayoutParams(layoutParams);
                            txtValorPendente.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        if (isAnimar && valorPendente != null && valorPendente > 0 && !agendamentoAberto && isFragmentosEscondidos()) {
            txtValorPendente.setText(String.format(Locale.getDefault(),
                    getString(R.string.valorPendenteIncluso), siglaMoeda, valorPendente));
            // Placed just above the collapsed sheet's top edge.
            txtValorPendente.setTranslationY((-1) * bottomSheetBehavior.getPeekHeight());
            if (dinamicaAtiva) {
                txtValorPendente.setVisibility(View.GONE);
                // Only one toggle chain runs at a time.
                if (!handler.hasCallbacks(valorPendenteRunnable))
                    handler.postDelayed(valorPendenteRunnable, INTERVALO_VALOR_PENDENTE_MS);
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                txtValorPendente.setLayoutParams(layoutParams);
                txtValorPendente.setVisibility(View.VISIBLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMapPaddings();
                    }
                });
            }
            ajustarPosicaoBotoesMapa();
        } else {
            // Any other case hides the label and stops its toggle.
            txtValorPendente.setVisibility(View.GONE);
            handler.removeCallbacks(valorPendenteRunnable);
        }
    }

    /**
     * Shows a dynamic-pricing message when the category's area is dynamic, the schedule panel is
     * closed and the screen is in category mode. The label slides to just above the sheet when
     * shown and one label height lower, behind the sheet, when not: with peek 300 and height 40,
     * to -300 or -260.
     */
    private synchronized void configurarViewDinamicaAtiva(boolean isAnimar) {
        boolean isDinamica = isAnimar && novaSetupObj.getCategoriaObj() != null && novaSetupObj.getCategoriaObj().isDinamicaAreaAtiva() && !agendamentoAberto && isFragmentosEscondidos();
        if (isDinamica) {
            boolean exibirMensagem = true;
            // A scheduled ride with scheduled dynamic pricing gets the "may vary with time" text;
            // otherwise the higher-prices text appears only when the client setup allows it.
            if (dataHoraAgendamento != null && cliSetupObj.getPermitirDinamicaProgramada())
                txtDinamicaAtiva.setText(R.string.precoPodeVariarHorario);
            else if (cliSetupObj.isExibirMensagemDinamicaAtiva())
                txtDinamicaAtiva.setText(R.string.precosMaisAltos);
            else {
                txtDinamicaAtiva.setVisibility(View.GONE);
                exibirMensagem = false;
            }
            if (exibirMensagem) {
                if (txtDinamicaAtiva.getVisibility() != View.VISIBLE)
                    txtDinamicaAtiva.setVisibility(View.VISIBLE);
                // The first placement starts tucked behind the sheet, so the animation below
                // slides it up.
                if (txtDinamicaAtiva.getTranslationY() == 0)
                    txtDinamicaAtiva.setTranslationY((-1) * bottomSheetBehavior.getPeekHeight() + txtDinamicaAtiva.getHeight());
            }
        }
        // True only when a message is really shown, which is what the map padding and button
        // offsets use.
        dinamicaAtiva = isDinamica && ((dataHoraAgendamento != null && cliSetupObj.getPermitirDinamicaProgramada()) || cliSetupObj.isExibirMensagemDinamicaAtiva());
        txtDinamicaAtiva.animate().translationY(isDinamica ?
                (-1) * bottomSheetBehavior.getPeekHeight()
                : (-1) * bottomSheetBehavior.getPeekHeight() + txtDinamicaAtiva.getHeight());
        // Padding, camera and buttons depend on the label's final state, so they run after this
        // pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMapPaddings();
                atualizarCamera();
                ajustarPosicaoBotoesMapa();
            }
        });
    }

    /**
     * Adapter callback. Ignored until the header is measured; when collapsed the header is
     * re-measured. The peek is header plus the extra row height, e.g. 120 + 360 = 480 px, applied
     * on the next pass, after which the floating labels follow.
     */
    private synchronized void configurarBottomSheetHeight(int alturaAdicional) {
        if (bottomSheetHeaderHeight < 0)
            return;
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
        int alturaPeek = bottomSheetHeaderHeight + alturaAdicional;
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(alturaPeek, true);
                configurarViewDinamicaAtiva(true);
                configurarViewValorPendente(true);
            }
        });
        if (novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null)
            clSemDestino.setVisibility(View.GONE);
        else
            clSemDestino.setVisibility(View.VISIBLE);
        ajustarPosicaoBotoesMapa();
    }

    /**
     * Controla altura e visibilidade da BottomSheet quando está expandida/colapsada.
     */
    private synchronized void configurarBottomSheetHeader(boolean expandir) {
        // Nothing to lay out before categories arrive.
        if (this.categorias == null || this.categorias.length < 1) return;
        int paddingTopModal = insetStatusBar;
        int p16 = (int) getResources().getDimension(R.dimen.categorias_margin);
        int p8 = (int) getResources().getDimension(R.dimen.dimen_8dp);
        int p12 = (int) getResources().getDimension(R.dimen.dimen_12dp);

        bsBtnVoltar.setVisibility(expandir ? VISIBLE : GONE);
        clOpcionaisHeader.setVisibility(expandir ? GONE : VISIBLE);

        layHandler.setVisibility(expandir ? GONE : (categorias.length <= MAX_CATEGORIAS_VISIVEIS) ? View.INVISIBLE : View.VISIBLE);
        viewSpacingOpcionais.setVisibility(expandir ? VISIBLE : GONE);
        clOpcionais.setVisibility(expandir ? VISIBLE : GONE);

        if (expandir) {
            // Expanded, the sheet covers the status bar, so the header adds the inset on top.
            clBottomSheetHeader.setPadding(p16, p16 + paddingTopModal, p16, p12);
            txtValoresSujeitosAlteracao.setVisibility(GONE);
        } else {
            clBottomSheetHeader.setPadding(p16, p8, p16, (int) getResources().getDimension(R.dimen.dimen_8dp));
            configurarValoresSujeitosAlteracao();
        }

        txtTitleBottomSheet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(expandir ? R.dimen.modal_header_title_size : R.dimen.categoria_main_text_size));
        txtTitleBottomSheet.setPadding(0, 0, 0, expandir ? 0 : (int) getResources().getDimension(R.dimen.dimen_4dp));

        // A single category gets a "confirm your trip" title instead of "choose".
        if (this.categorias.length == 1) {
            txtTitleBottomSheet.setText(R.string.confirmeSuaViagem);
        } else {
            txtTitleBottomSheet.setText(expandir ? R.string.escolhaSuaViagem : R.string.escolhaTipoViagem);
        }

        // The list scrolls only when expanded, and returns to the top on every change.
        scrollTravavelLayoutManager.setScrollAtivoY(expandir);
        recyclerCategorias.setNestedScrollingEnabled(expandir);
        scrollTravavelLayoutManager.scrollToPositionWithOffset(0, 0);

        // Expanded, bottom padding keeps the last row above the confirm button.
        clBottomSheet.setPadding(0, 0, 0, expandir ? getMarginBottomCategoriasExpandido() : 0);
        exibirViewsMapa(!expandir);
    }

    /**
     * Exibe/oculta as views sobre o mapa (GPS, voltar, agendamento) e o próprio mapa.
     *
     * @param exibir Indica se as views devem ficar visíveis ou não.
     */
    private void exibirViewsMapa(boolean exibir) {
        if (isFragmentosEscondidos()) {
            // Com os fragmentos escondidos, o botão confirmar acompanha a visibilidade das views do mapa
            btnConfirmar.setVisibility(exibir ? VISIBLE : GONE);
        }

        clGps.setVisibility(exibir ? VISIBLE : GONE);
        btnVoltar.setVisibility(exibir ? VISIBLE : GONE);
        if (exibir) {
            // The now/schedule toggle only reappears when scheduling is allowed.
            clAgoraAgendar.setVisibility(permitirAgendamento ? VISIBLE : GONE);
        } else {
            clAgoraAgendar.setVisibility(GONE);
        }
        // INVISIBLE keeps the map laid out at full size while it is covered.
        containerMapa.setVisibility(exibir ? VISIBLE : View.INVISIBLE);
    }

    /**
     * Height stacked below the sheet: payment row, confirm button, spacer, the button's positive
     * bottom margin, and the labels row with its margin when visible. 56 + 48 + 8 + 16 = 128 px,
     * plus 40 + 8 with labels = 176 px. Before layout the heights are 0.
     */
    private int getMarginBottomCategorias() {
        int margin = clMetodoPagamento.getHeight() + btnConfirmar.getHeight() + findViewById(R.id.viewSpacing2).getHeight();
        ConstraintLayout.LayoutParams btnLayoutParams = (ConstraintLayout.LayoutParams) btnConfirmar.getLayoutParams();
        if (btnLayoutParams != null && btnLayoutParams.bottomMargin > 0) {
            margin += btnLayoutParams.bottomMargin;
        }
        if (layLabels.getVisibility() == VISIBLE) {
            ConstraintLayout.LayoutParams llLabelsLayoutParams = (ConstraintLayout.LayoutParams) layLabels.getLayoutParams();
            if (llLabelsLayoutParams != null && llLabelsLayoutParams.bottomMargin > 0) {
                margin += llLabelsLayoutParams.bottomMargin;
            }
            margin += layLabels.getHeight();
        }
        return margin;
    }

    /**
     * Expanded, only the spacer and the button margin sit below the list.
     */
    private int getMarginBottomCategoriasExpandido() {
        int margin = findViewById(R.id.viewSpacing2).getHeight();
        ConstraintLayout.LayoutParams btnLayoutParams = (ConstraintLayout.LayoutParams) btnConfirmar.getLayoutParams();
        if (btnLayoutParams != null && btnLayoutParams.bottomMargin > 0) {
            margin += btnLayoutParams.bottomMargin;
        }
        return margin;
    }

    /**
     * The coupon count from the last estimate overrides the banner count once it is zero or more.
     * The coupon chip hides with no coupons or a coupon already chosen; the container shows if
     * either chip is on. Sheet and both floating labels then get the new bottom margin.
     */
    private void configurarLabelsSaldoCupons(boolean exibirSaldo, boolean exibirCupons) {
        int qtdCupons = cliSetupObj.getQtdCuponsBanner();
        if (novaSetupObj.getQtdCuponsEstimativa() > -1) {
            qtdCupons = novaSetupObj.getQtdCuponsEstimativa();
        }
        if (exibirCupons && (qtdCupons <= 0 || pagSetupObj.getCupom() != null)) {
            exibirCupons = false;
        }
        int visibilidadeSaldo = exibirSaldo ? VISIBLE : GONE;
        int visibilidadeCupons = exibirCupons ? VISIBLE : GONE;
        int visibilidadeLabels = exibirSaldo || exibirCupons ? VISIBLE : GONE;

        layLabels.setVisibility(visibilidadeLabels);
        laySaldo.setVisibility(visibilidadeSaldo);

        if (cliSetupObj.isExibirMuralCupons() && qtdCupons > 0) {
            layCupons.setVisibility(visibilidadeCupons);
            // One coupon gets the singular text, more get the count.
            String cuponsDisponiveis = qtdCupons > 1 ? getString(R.string.n_cupons_disponiveis, qtdCupons) : getString(R.string.um_cupom_disponivel);
            TextView txtCuponsDisponiveis = findViewById(R.id.txtCuponsDisponiveis);
            txtCuponsDisponiveis.setText(cuponsDisponiveis);
            layCupons.setContentDescription(getString(R.string.botao_description, cuponsDisponiveis));
        } else {
            layCupons.setVisibility(GONE);
        }

        // Ajustando as margins dos outros botões
        ConstraintLayout.LayoutParams layoutParamsBottomSheet = (ConstraintLayout.LayoutParams) coordBottomSheet.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParamsMarcador = (ConstraintLayout.LayoutParams) txtDinamicaAtiva.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParamsFab = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
        int marginBottomCategorias = getMarginBottomCategorias();
        layoutParamsBottomSheet.bottomMargin = marginBottomCategorias;
        layoutParamsMarcador.bottomMargin = marginBottomCategorias;
        layoutParamsFab.bottomMargin = marginBottomCategorias;
        configurarPaddingsBottomSheet();
    }

    /**
     * Configura a janela do agendamento, sem o modo de somente agendamento.
     */
    private synchronized void configurarJanelaAgendamento(boolean exibir, boolean agendamento) {
        configurarJanelaAgendamento(exibir, agendamento, false);
    }

    /**
     * Configura a janela/window do agendamento.
     *
     * @param somenteAgendamento indica se a categoria permite somente agendamentos ou não.
     */
    private synchronized void configurarJanelaAgendamento(boolean exibir, boolean agendamento, boolean somenteAgendamento) {
        // The flag is read by onResume, onBackPressed, atualizarView and the floating-label
        // checks.
        this.agendamentoAberto = exibir;
        clBottomSheet.setVisibility(exibir ? GONE : VISIBLE);
        btnConfirmar.setVisibility(exibir ? View.INVISIBLE : VISIBLE);
        // The transition is started before the visibility change so that change is the one
        // animated, and only for the schedule panel.
        androidx.transition.Transition slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(ANIMACAO_AGENDAMENTO_DURACAO_MS);
        slide.addTarget(clAgendamento);
        TransitionManager.beginDelayedTransition(this.clRoot, slide);
        clAgendamento.setVisibility(exibir ? VISIBLE : GONE);
        // Exibe as labels mudando a opção selecionada
        txtAgora.setTypeface(ResourcesCompat.getFont(this, agendamento ?
                R.font.source_sans_pro : R.font.source_sans_pro_semibold));
        txtAgendar.setTypeface(ResourcesCompat.getFont(this, agendamento ?
                R.font.source_sans_pro_semibold : R.font.source_sans_pro));
        // A primary colour with contrast below 1.75 against white is too light for white text, so
        // the selected option uses black.
        boolean primaryContrastLight = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(this), Color.WHITE) < 1.75;
        txtAgora.setTextColor(ContextCompat.getColor(this,
                !agendamento && !primaryContrastLight ? R.color.white : R.color.solid_black));
        txtAgendar.setTextColor(ContextCompat.getColor(this,
                agendamento && !primaryContrastLight ? R.color.white : R.color.solid_black));
        // The selector slides one of its own widths to sit under "schedule", or back to "now".
        imgSeletorAgendamento.animate().translationX(agendamento ? imgSeletorAgendamento.getWidth() : 0);
        // Only the option not currently selected reacts to taps.
        txtAgora.setClickable(agendamento);
        txtAgendar.setClickable(!agendamento);

        // Só exibe o valor da dinâmica e o valor pendente se estiver com o modo de agendamento desabilitado
        configurarViewDinamicaAtiva(!exibir);
        configurarViewValorPendente(!exibir);

        if (exibir) {
            txtDinamicaAtiva.setVisibility(GONE);
            txtValorPendente.setVisibility(GONE);
            // The title tells the passenger this category can only be scheduled.
            txtAgendamento.setText(somenteAgendamento ? R.string.categoria_somente_agendamento : R.string.agendar_viagem);
        }
        if (agendamento && dataHoraAgendamento != null) {
            txtDataHoraAgendamento.setVisibility(VISIBLE);
            txtDataHoraAgendamento.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
        } else {
            txtDataHoraAgendamento.setVisibility(GONE);
        }

        clHeader.setVisibility(exibir ? View.INVISIBLE : VISIBLE);
        clGps.setVisibility(!exibir ? VISIBLE : View.INVISIBLE);
        boolean exibirClSemDestino = !exibir && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null);
        clSemDestino.setVisibility(exibirClSemDestino ? VISIBLE : GONE);

        // The map cannot be moved while the panel is open, and markers are hidden.
        getGoogleMapController().getUiSettings().setAllGesturesEnabled(!exibir);
        mostrarLocalizando(false);
        configurarExibicaoMarcadores(!exibir);
    }

    /**
     * Exibe a pílula de alerta do sucesso/erro (ou não) e a esconde após 3 segundos.
     *
     * @param exibir          Indica se a pílula deve estar visível ou não.
     * @param sucesso         Indica se é uma operação de sucesso (verde) ou não (cinza).
     * @param animar          Indica se a exibição/ocultação deve ser animada.
     * @param adicionarCupom Indica se o alerta é de cupom (caso contrário, de foto).
     */
    private synchronized void configurarExibicaoAlertaPilula(boolean exibir, boolean sucesso, boolean animar, boolean adicionarCupom) {
        clAlertaPilula.setElevation(getResources().getDimension(R.dimen.dimen_20dp));
        if (animar) {
            // Showing slides the pill down by twice the alert dimension; hiding slides it back to
            // 0.
            clAlertaPilula.animate().translationY(exibir ?
                            (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0)
                    .setDuration(ANIMACAO_CUPOM_TRANSICAO_MS).setListener(null);
        } else {
            clAlertaPilula.setTranslationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0);
        }

        if (exibir) {
            // The pill takes the header's place, so the header is hidden until
            // ocultarAlertaPilula.
            clHeader.setVisibility(GONE);
            clAlertaPilula.setVisibility(VISIBLE);
            clAlertaPilula.setAlpha(1);
            if (adicionarCupom) {
                exibindoAlertaCupom = true;
                txtAlertTitle.setText(sucesso ? R.string.cupomAdicionado : R.string.cupomExcluido);
            } else {
                txtAlertTitle.setText(sucesso ? R.string.fotoAdicionada : R.string.erroAoAdicionarFoto);
            }

            imgAlertConfirmar.setVisibility(sucesso ? VISIBLE : GONE);
            clAlertaPilula.setBackground(ContextCompat.getDrawable(this, sucesso ?
                    R.drawable.bg_fundo_arredondado_verde : R.drawable.bg_fundo_arredondado_cinza));
            if (adicionarCupom) {
                // Removing the pending hide first restarts the 3000 ms timer when coupons change
                // in quick succession.
                handler.removeCallbacks(ocultarAlertaCupomRunnable);
                handler.postDelayed(ocultarAlertaCupomRunnable, ANIMACAO_CUPOM_DURACAO_MS);
            } else {
                handler.postDelayed(() -> configurarExibicaoAlertaPilula(false, false, true, false), ANIMACAO_CUPOM_DURACAO_MS);
            }
        } else {
            // Hiding without animation resets at once; with animation a visible pill fades out
            // first.
            if (!animar) {
                ocultarAlertaPilula();
            } else {
                if (clAlertaPilula.getVisibility() == VISIBLE) {
                    clAlertaPilula.animate().alpha(0).setDuration(ANIMACAO_CUPOM_TRANSICAO_MS).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The fade may end after the activity is destroyed, when its views
                            // must not be touched.
                            if (isDestroyed()) return;
                            ocultarAlertaPilula();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            if (isDestroyed()) return;
                            ocultarAlertaPilula();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Resets flags, header and pill to the state the next showing starts from.
     */
    private void ocultarAlertaPilula() {
        this.exibindoAlertaCupom = false;
        this.exibindoAlertaFoto = false;
        clHeader.setVisibility(VISIBLE);
        clAlertaPilula.setVisibility(GONE);
        clAlertaPilula.setTranslationY(0);
        clAlertaPilula.setAlpha(1);
    }

    /**
     * Ajusta a posição do botão do GPS para caso exista fragmentos na parte inferior que cobrem os botões
     * ou se houver o label do valor dinâmico ou do valor pendente.
     */
    private synchronized void ajustarPosicaoBotoesMapa() {
        // The GPS button sits above the departure panel when it is up; otherwise above the dynamic
        // or pending label (peek 400 and label 40 give -440); otherwise above the sheet. A hidden
        // panel with no labels leaves it where it is.
        if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && confirmarPartidaFragment.getView() != null
                && containerConfirmarPartida.getVisibility() == VISIBLE) {
            clGps.animate().translationY(-confirmarPartidaFragment.getView().getHeight());
        } else if (this.dinamicaAtiva || (this.valorPendente != null && this.valorPendente > 0)) {
            int valorApartir = -bottomSheetBehavior.getPeekHeight();
            int alturaView = this.dinamicaAtiva ? txtDinamicaAtiva.getHeight() : txtValorPendente.getHeight();
            clGps.animate().translationY(valorApartir - alturaView);
            if (clSemDestino.getVisibility() == VISIBLE) {
                clSemDestino.animate().translationY(valorApartir - alturaView);
            }
        } else if (confirmarPartidaFragment == null) {
            clGps.animate().translationY(-bottomSheetBehavior.getPeekHeight());
            if (clSemDestino.getVisibility() == VISIBLE) {
                clSemDestino.animate().translationY(-bottomSheetBehavior.getPeekHeight());
            }
        }
    }

    /**
     * Builds the estimate request from the setups and sends it. Coordinates go as decimal strings,
     * then stops, active filters, schedule date and time if any, and coupon data: a manual coupon
     * or the override flag asks the server not to apply an automatic coupon.
     */
    private void enviarService(boolean showProgress) {
        EstimativasCategoriasObj obj = new EstimativasCategoriasObj();
        obj.setClienteId(cliSetupObj.getClienteID());
        obj.setLatPartida(novaSetupObj.getEnderecoOrigem().getLat() != null ? Util.getBigDecimalString(novaSetupObj.getEnderecoOrigem().getLat()) : null);
        obj.setLngPartida(novaSetupObj.getEnderecoOrigem().getLng() != null ? Util.getBigDecimalString(novaSetupObj.getEnderecoOrigem().getLng()) : null);
        obj.setLatlngParadas(novaSetupObj.getListaParadas());
        obj.setFiltrosSolicitacao(filtrosSetupObj.getFiltrosAtivos());
        if (dataHoraAgendamento != null) {
            obj.setData(Util.getSQLDate(dataHoraAgendamento));
            obj.setHora(Util.getStrTime(dataHoraAgendamento));
        }

        if (pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId())) {
            obj.setCupomDescontoId(pagSetupObj.getCupom().getCupomDescontoId());
            if (!pagSetupObj.getCupom().isAutomatico()) {
                obj.setDesabilitarCupomAutomatico(true);
            }
        } else if (pagSetupObj.isSobrescreverCupomAutomatico()) {
            obj.setDesabilitarCupomAutomatico(true);
        }

        // The stored coupon count is cleared so it only reflects the response to this request.
        novaSetupObj.salvarQtdCuponsEstimativa(this, null);

        // One service instance serves every estimate; its callback branches on which step is on
        // screen when the answer arrives.
        if (service == null) {
            service = new EstimativasCategoriasService(this, new ICallback2() {
                @Override
                public void callback(String msg, Serializable serializable, boolean isConnectionError) {
                    if (serializable != null) {
                        EstimativasCategoriasObj obj = (EstimativasCategoriasObj) serializable;
                        if (obj.isSuccess()) {
                            CrashUtil.log("Estimativas recebidas com sucesso");
                            AnalyticsUtil.logRideEstimate(EstimativasCategoriasActivity.this, obj.getResponse());
                            if (obj.getResponse() != null && obj.getResponse().getTiposPagamento() != null) {
                                // The server's copy of the selected payment type replaces the
                                // local one; with none selected, every returned type is set in
                                // turn.
                                for (TipoPagamentoObj tipo : obj.getResponse().getTiposPagamento()) {
                                    if (pagSetupObj.getTipoPagamento() == null || tipo.getId().equals(pagSetupObj.getTipoPagamento().getId())) {
                                        pagSetupObj.setTipoPagamento(tipo);
                                    }
                                }
                            }

                            // An automatic coupon from the server becomes the selected coupon,
                            // marked automatic and remembered so atualizarView does not treat it
                            // as a new one.
                            if (obj.getResponse() != null && obj.getResponse().getCupomAutomatico() != null) {
                                pagSetupObj.setCupom(obj.getResponse().getCupomAutomatico());
                                pagSetupObj.getCupom().setCupomDescontoId(obj.getResponse().getCupomDescontoId());
                                pagSetupObj.getCupom().setAutomatico(true);
                                ultimoIdCupom = pagSetupObj.getCupom().getCupomDescontoId();
                            }

                            novaSetupObj.salvarQtdCuponsEstimativa(EstimativasCategoriasActivity.this, obj.getResponse().getQtdCuponsDisponiveis());
                            selecionarDescontoAutomaticamente = obj.getResponse().isSelecionarDescontoAutomaticamente();

                            // Answer while the discount step is shown: the step closes, the
                            // departure panel too, and the estimate is accepted and shown in the
                            // category layout.
                            if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE) {
                                descontoFragment = null;
                                containerDesconto.setVisibility(View.GONE);
                                clTelaMapa.setVisibility(View.VISIBLE);

                                // The departure this estimate was computed for becomes the new
                                // distance reference.
                                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                                configurarConfirmacaoEndereco(false);
                                if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                    confirmarPartidaFragment.dismiss();
                                    confirmarPartidaFragment = null;
                                    containerConfirmarPartida.setVisibility(View.GONE);
                                }
                                ultimaEstimativaAceita = obj;

                                if (ultimaEstimativaAceita.getResponse().getCashback() != null) {
                                    if (pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                        novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                        novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                    }
                                }

                                popularTelaCategorias(obj);
                                refreshMapPaddings();
                                atualizarMapa();
                                atualizarCamera();
                                handler.postDelayed(() -> {
                                    atualizarCamera();
                                }, 2000);

                                travarInteracoes = false;
                            } else if (isFragmentosEscondidos()) {
                                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                                ultimaEstimativaAceita = obj;

                                if (ultimaEstimativaAceita.getResponse().getCashback() != null) {
                                    if (pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                        novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                        novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                    }
                                }

                                popularTelaCategorias(obj);

                            } else {
                                qtdTentativasErros = 0;
                                btnConfirmar.setEnabled(true);

                                CategoriaObj[] categoriasTemp = obj.getResponse().getCategorias();
                                boolean categoriaSetupEncontra = false;
                                Float percDesconto = 0f;
                                // The first discount option for the payment type is applied before
                                // prices are compared.
                                if (selecionarDescontoAutomaticamente) {
                                    pagSetupObj.setDesconto(novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]);
                                }

                                if (pagSetupObj.getDesconto() != null && pagSetupObj.getDesconto().getPercDesconto() != null) {
                                    percDesconto = pagSetupObj.getDesconto().getPercDesconto();
                                }
                                CategoriaObj categoriaObjTemp = new CategoriaObj();
                                if (categoriasTemp != null) {
                                    for (CategoriaObj cat : categoriasTemp) {
                                        if (novaSetupObj.getCategoriaObj() != null && cat != null) {
                                            if (novaSetupObj.getCategoriaObj().getId().equals(cat.getId())) {
                                                categoriaObjTemp = cat;
                                                categoriaSetupEncontra = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (categoriaSetupEncontra) {
                                    CrashUtil.log("Confirmando novo valor da estimativa");
                                    estimativaTemporaria = obj;
                                    Float novoValorCategoria = categoriaObjTemp.getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), percDesconto, true);
                                    Float originalCategoria = novaSetupObj.getCategoriaObj().getEstimativaOriginal();
                                    Float novoOriginalCategoria = categoriaObjTemp.getEstimativaOriginal();
                                    // Full prices are compared; if either is missing the price
                                    // counts as unchanged.
                                    boolean mudouValor = originalCategoria != null && novoOriginalCategoria != null && Float.compare(originalCategoria, novoOriginalCategoria) != 0;
                                    if (mudouValor) {
                                        exibirConfirmarNovoValorFragment(novoValorCategoria, categoriaObjTemp, categoriasTemp);
                                    } else {
                                        ultimaEstimativaAceita = estimativaTemporaria;
                                        if (pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                            novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                        }
                                        partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                                        atualizarUltimosEnderecos();
                                        atualizarValoresUltimaEstimativa(categoriaObjTemp);
                                        continuarSolicitacao();
                                    }
                                } else {
                                    CrashUtil.log("Categoria não encontrada, exibindo as categorias novamente");
                                    ultimaEstimativaAceita = obj;
                                    partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                                    if (ultimaEstimativaAceita.getResponse().getCashback() != null
                                            && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                        novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                        novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                    }
                                    if (confirmarPartidaFragment != null) {
                                        confirmarPartidaFragment.dismiss();
                                        confirmarPartidaFragment = null;
                                        containerConfirmarPartida.setVisibility(View.GONE);
                                    }
                                    if (confirmarNovoValorDialog != null) {
                                        confirmarNovoValorDialog.dismiss();
                                        confirmarNovoValorDialog = null;
                                        btnVoltar.setVisibility(View.VISIBLE);
                                    }
                                    categorias = categoriasTemp;
                                    atualizarCategorias();
                                    popularTelaCategorias(obj);

                                    configurarConfirmacaoEndereco(false);

                                    atualizarMapa();
                                    atualizarCamera();
                                    atualizarView();
                                    refreshMapPaddings();
                                    ajustarPosicaoBotoesMapa();

                                    travarInteracoes = false;
                                }
                            }
                            return;
                        }
                    }

                    // Failure path. Unless the last request failed for lack of drivers, all
                    // categories lose their estimates and are shown without prices.
                    CrashUtil.log("Erro ao receber estimativas: " + msg);
                    if (!erroNenhumMotorista && !Util.ehVazio(cliSetupObj.getCategorias())) {
                        for (CategoriaObj cat : cliSetupObj.getCategorias()) {
                            cat.setEstimativaPagamentos(null);
                            cat.setDinamicaAreaAtiva(false);
                            cat.setEstimativaOriginal(null);
                        }
                        valorPendente = null;
                        estimativaId = null;
                        categorias = cliSetupObj.getCategorias();
                        atualizarCategorias();
                        cliSetupObj.salvar(EstimativasCategoriasActivity.this);
                    }

                    // A connection error offers a retry with the connection message.
                    if (isConnectionError) {
                        exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
                    } else {
                        // On a non-connection failure the payload is an unsuccessful DefaultObj,
                        // or null when the reply could not be read.
                        DefaultObj defaultObj = (DefaultObj) serializable;
                        ValidationErrors[] errorArray = defaultObj != null ? defaultObj.getValidationErrors() : null;
                        if (errorArray != null && errorArray.length > 0) {
                            // Only the first validation error decides which message is shown.
                            if (SUSPENSO_POR_NOTA.equalsIgnoreCase(errorArray[0].getField())) {
                                exibirErroEstimativas(msg, false, ERRO_SUSPENSO_POR_NOTA);
                            } else if (FIELD_AREA_CUPOM.equalsIgnoreCase(errorArray[0].getField())) {
                                // The coupon is dropped only when the passenger closes the modal,
                                // then the estimate is renewed with progress.
                                ModalBottomSheet.show(EstimativasCategoriasActivity.this, getString(R.string.cupomRemovido), getString(R.string.cupom_foi_removido_area), null, 0, 8, getString(R.string.fechar), () -> {
                                    pagSetupObj.setCupom(null);
                                    pagSetupObj.salvar(EstimativasCategoriasActivity.this);
                                    ultimoIdCupom = null;
                                    enviarService(true);
                                }, null, null, false, null);
                            } else {
                                exibirErroEstimativas(msg, false, 0);
                            }
                        } else {
                            exibirErroEstimativas(msg, false, 0);
                        }
                    }
                    // Whatever the error, the screen returns to the category layout.
                    configurarConfirmacaoEndereco(false);
                    atualizarView();
                    atualizarMapa();
                }
            });
            // Errors are not shown by the service; this callback decides what to show.
            service.setShowError(false);
        }
        service.setShowProgress(showProgress);
        // A send that does not start is handled as a connection error with retry.
        if (!service.enviar(obj)) {
            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
        }
    }

    /**
     * The "values may change" note appears only when estimates are shown, are not fixed in
     * advance, and a valid destination exists.
     */
    private void configurarValoresSujeitosAlteracao() {
        if (!cliSetupObj.getEstimativaPrefixada() && cliSetupObj.getExibir_estimativa_corrida()
                && novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().isValid()) {
            txtValoresSujeitosAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        }
    }

    /**
     * Processa o resultado de estimativas de categorias, popula todos os campos,
     * habilita botões e configura a UI.
     */
    private void popularTelaCategorias(EstimativasCategoriasObj obj) {
        // Ignored unless it is a successful answer with a body.
        if (obj == null || obj.getResponse() == null || !obj.isSuccess()) {
            return;
        }

        configurarValoresSujeitosAlteracao();

        qtdTentativasErros = 0;
        btnConfirmar.setEnabled(true);

        // Km and minutes are kept together: if either is empty both become null.
        if (Util.ehVazio(obj.getResponse().getEstimativaKm()) || Util.ehVazio(obj.getResponse().getEstimativaMinutos())) {
            estimativaKm = null;
            estimativaMinutos = null;
        } else {
            estimativaKm = Float.parseFloat(obj.getResponse().getEstimativaKm());
            estimativaMinutos = Integer.parseInt(obj.getResponse().getEstimativaMinutos());
        }

        if (!Util.ehVazio(obj.getResponse().getSolicitacaoValorDetalhes())) {
            solicitacaoValorDetalhes = obj.getResponse().getSolicitacaoValorDetalhes();
        } else {
            solicitacaoValorDetalhes = null;
        }

        permitirReestimativaOpcionalComRetorno = obj.getResponse().isPermitirReestimativaOpcionalComRetorno();
        estimativaId = obj.getResponse().getEstimativaId();
        valorPendente = obj.getResponse().getValorPendente();

        cliSetupObj.carregarFromEstimativaCategoriasObj(this, obj);

        // Filter definitions are replaced by the ones this response carries.
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, obj.getResponse().getFiltrosSolicitacao());

        // The default payment object is refreshed when nothing is selected or the selection has
        // the default's type.
        if (pagSetupObj.getTipoPagamento() == null || pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        siglaMoeda = obj.getResponse().getSiglaMoeda();
        categorias = obj.getResponse().getCategorias();

        // Scheduling is allowed when any category allows programmed requests.
        permitirAgendamento = false;
        for (CategoriaObj catObj : categorias) {
            if (catObj.isPermitirSolicitacaoProgramada()) {
                permitirAgendamento = true;
                break;
            }
        }

        this.antecedenciaMinutos = obj.getResponse().getAntecedenciaMinutosAgendamento();
        // With an advance and no date chosen, the date picker's minimum and both pickers start at
        // now plus the advance: 14:10 with 45 minutes gives 14:55.
        if (this.antecedenciaMinutos > 0 && this.dataHoraAgendamento == null) {
            Calendar dataHora = Calendar.getInstance();
            dataHora.add(Calendar.MINUTE, antecedenciaMinutos);

            datePickerAgendamento.setMinDate(dataHora.getTimeInMillis());
            datePickerAgendamento.updateDate(dataHora.get(Calendar.YEAR), dataHora.get(Calendar.MONTH), dataHora.get(Calendar.DAY_OF_MONTH));

            timePickerAgendamento.setHour(dataHora.get(Calendar.HOUR_OF_DAY));
            timePickerAgendamento.setMinute(dataHora.get(Calendar.MINUTE));

            txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, dataHora.getTime()));
        }

        polylineCodificada = obj.getResponse().getRotaPolyline();
        // An empty encoded route makes atualizarMapa draw arcs.
        possuiRota = !Util.ehVazio(polylineCodificada);

        if (cliSetupObj.isPermitidoAgendarCorrida() != permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(permitirAgendamento);
        }
        cliSetupObj.salvar(this);

        configurarPermissaoAgendamento();

        // The snapshot matches the addresses just estimated, so atualizarView below does not
        // estimate them again.
        atualizarUltimosEnderecos();

        atualizarView();

        configurarViewDinamicaAtiva(true);
        configurarViewValorPendente(true);
    }

    /**
     * Atualiza os valores da última estimativa aceita.
     */
    private void atualizarValoresUltimaEstimativa(CategoriaObj categoriaObj) {
        // Applies the accepted estimate's values without touching the category list, the pickers
        // or the route, used when continuing straight to the request.
        EstimativasCategoriasObj estimativa = ultimaEstimativaAceita;
        if (estimativa == null) {
            return;
        }

        if (Util.ehVazio(estimativa.getResponse().getEstimativaKm()) || Util.ehVazio(estimativa.getResponse().getEstimativaMinutos())) {
            estimativaKm = null;
            estimativaMinutos = null;
        } else {
            estimativaKm = Float.parseFloat(estimativa.getResponse().getEstimativaKm());
            estimativaMinutos = Integer.parseInt(estimativa.getResponse().getEstimativaMinutos());
        }

        if (!Util.ehVazio(estimativa.getResponse().getSolicitacaoValorDetalhes())) {
            solicitacaoValorDetalhes = estimativa.getResponse().getSolicitacaoValorDetalhes();
        } else {
            solicitacaoValorDetalhes = null;
        }

        permitirReestimativaOpcionalComRetorno = estimativa.getResponse().isPermitirReestimativaOpcionalComRetorno();
        estimativaId = estimativa.getResponse().getEstimativaId();
        valorPendente = estimativa.getResponse().getValorPendente();

        cliSetupObj.carregarFromEstimativaCategoriasObj(this, estimativa);
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, estimativa.getResponse().getFiltrosSolicitacao());

        if (pagSetupObj.getTipoPagamento() == null || pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        siglaMoeda = estimativa.getResponse().getSiglaMoeda();

        cliSetupObj.salvar(this);

        // Unlike popularTelaCategorias, scheduling permission comes from the response's app flag,
        // not from the categories.
        permitirAgendamento = estimativa.getResponse().getPermiteAgendamentoApp();

        // The response's category object, with its current prices, becomes the one the request
        // uses.
        if (categoriaObj != null && !Util.ehVazio(categoriaObj.getId())) {
            novaSetupObj.setCategoriaObj(categoriaObj);
        }
    }

    /**
     * Trata exibição de erro nas estimativas com nova tentativa e opção de contato.
     */
    private void exibirErroEstimativas(String erro, boolean deveTentarNovamente, int estimativaErroCode) {
        // A missing message falls back to the generic estimates error.
        if (Util.ehVazio(erro)) {
            erro = getString(R.string.erroObterCategoriasEstimativas);
        }

        CrashUtil.logException(new Exception("Erro ao obter estimativas: " + erro));

        // Two retries are allowed; after that, or when retry makes no sense, a final modal leaves
        // the screen. Otherwise the counter grows and the retry label shows what is left: (2),
        // then (1).
        if (qtdTentativasErros >= 2 || !deveTentarNovamente) {
            // código 1: conta suspensa
            if (ERRO_SUSPENSO_POR_NOTA == estimativaErroCode) {
                // Without an about page the suspended modal only closes the screen; with one it
                // also offers contact.
                if (Util.ehVazio(cliSetupObj.getUrlSobre())) {
                    ModalBottomSheet.show(
                            this,
                            getString(R.string.conta_suspensa),
                            erro,
                            null,
                            8,
                            0,
                            null,
                            null,
                            getString(R.string.fechar),
                            this::finish,
                            false,
                            null
                    );
                } else {
                    ModalBottomSheet.show(
                            this,
                            getString(R.string.conta_suspensa),
                            erro,
                            null,
                            0,
                            0,
                            getString(R.string.faleConosco),
                            () -> {
                                finish();
                                startActivity(new Intent(this, SobrePassageiroActivity.class));
                                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                            },
                            getString(R.string.fechar),
                            this::finish,
                            false,
                            null
                    );
                }
            } else {
                ModalBottomSheet.show(
                        this,
                        getString(R.string.aviso),
                        erro,
                        null,
                        0,
                        8,
                        getString(R.string.voltarParaTelaInicial),
                        this::finish,
                        null,
                        null,
                        false,
                        null
                );
            }
        } else {
            // Retry re-sends the estimate with progress; the other button leaves the screen.
            qtdTentativasErros++;
            ModalBottomSheet.show(
                    this,
                    getString(R.string.aviso),
                    erro,
                    null,
                    0,
                    0,
                    getString(R.string.tentarNovamente) + " (" + (QTD_MAX_TENTATIVAS_ERRO - qtdTentativasErros) + ")",
                    () -> enviarService(true),
                    getString(R.string.voltarParaTelaInicial),
                    this::finish,
                    false,
                    null
            );
        }
    }

    /**
     * The lock is held until onResume, so a double tap opens one screen only.
     */
    private void abrirTelaOpcionais() {
        if (!travarInteracoes()) {
            return;
        }
        startActivity(new Intent(this, OpcionaisActivity.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    private void abrirTelaEnderecos() {
        if (!travarInteracoes()) {
            return;
        }

        // Reopens address selection from this screen, limited to destinations.
        Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
        intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
        intent.putExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, true);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    /**
     * Needs a category with estimates for the selected payment type. The fragment is created once
     * with currency, inset, full price and pending value; its back callback releases the lock and
     * shows the map again, its continue callback checks the photo and finishes the request.
     */
    private void exibirDescontoFragment() {
        if (novaSetupObj.getCategoriaObj() == null || novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo()) == null) {
            return;
        }
        if (!travarInteracoes()) {
            return;
        }

        // A pending new-price dialog is dropped, since the discount step replaces it.
        if (!isDialogNovoValorEscondido()) {
            confirmarNovoValorDialog.dismiss();
            confirmarNovoValorDialog = null;
        }

        if (descontoFragment == null) {
            descontoFragment = DescontoFragment.newInstance(
                    siglaMoeda,
                    insetStatusBar,
                    novaSetupObj.getCategoriaObj().getEstimativaOriginal(),
                    valorPendente
            );

            descontoFragment.setCallbacks(
                    () -> {
                        travarInteracoes = false;
                        containerDesconto.setVisibility(View.GONE);
                        clTelaMapa.setVisibility(View.VISIBLE);
                    },
                    () -> {
                        travarInteracoes = false;
                        if (cliSetupObj.isExigirFotoCliente() && !cliSetupObj.possuiFotoPassageiro()) {
                            exibirAvisoAdicionarFoto();
                        } else {
                            finalizarSolicitacao();
                        }
                    }
            );

            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragmentDescontos, descontoFragment)
                    .commit();
        } else {
            descontoFragment.atualizarView();
        }

        // The discount step covers the map and hides the departure panel.
        CrashUtil.log("Exibindo fragmento de desconto");
        containerDesconto.setVisibility(View.VISIBLE);
        clTelaMapa.setVisibility(View.GONE);
        containerConfirmarPartida.setVisibility(View.GONE);
    }

    /**
     * Opens or refreshes the departure panel: routes are erased, labels hidden and, if asked, the
     * camera flies to the departure. Callbacks are set on every call: edit departure, add a
     * reference point, confirm.
     */
    private void exibirConfirmarPartidaFragment(boolean deveAnimar, boolean recarregarEndereco) {
        btnVoltar.setContentDescription(getString(R.string.botao_voltar_tela_estimativas));

        apagarRotas();

        containerConfirmarPartida.setVisibility(View.VISIBLE);
        configurarLabelsSaldoCupons(false, false);

        // The camera is animated over 400 ms, then animated again 450 ms later with the first-load
        // flag set, so the idle listener passes the stored address instead of geocoding.
        if (deveAnimar) {
            getGoogleMapController().stopAnimation();
            LatLng latLngFoco = novaSetupObj.getEnderecoOrigem().getLatLng();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLngFoco, ZOOM_CONFIRMAR_PARTIDA);
            getGoogleMapController().animateCamera(cameraUpdate, 400, null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primeiraVezCarregandoEndereco = true;
                    getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngZoom(latLngFoco, ZOOM_CONFIRMAR_PARTIDA));
                }
            }, 450);
        }

        atualizarMapaConfirmarPartida();
        configurarConfirmacaoEndereco(true);

        // commitNow runs the transaction immediately, so the fragment is attached when getView is
        // read below.
        if (confirmarPartidaFragment == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de partida");
            primeiraVezCarregandoEndereco = true;
            confirmarPartidaFragment = ConfirmarPartidaFragment.newInstance(novaSetupObj.getEnderecoOrigem());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentConfirmarPartida, confirmarPartidaFragment)
                    .commitNow();
        } else if (recarregarEndereco && confirmarPartidaFragment.isVisible() && !primeiraVezCarregandoEndereco) {
            carregarEndereco();
        }

        confirmarPartidaFragment.setCallbacks(
                () -> {
                    // Old departure, destination and stops are copied before the editor opens, so
                    // its result can tell what changed.
                    partidaAntigaObj = novaSetupObj.getEnderecoOrigem().clone();
                    novaSetupObj.setEnderecoOrigem(confirmarPartidaFragment.getEnderecoAtualObj());
                    destinoAntigoObj = novaSetupObj.getEnderecoDestino() != null ? novaSetupObj.getEnderecoDestino().clone() : null;
                    paradasAntigasObj = (LinkedList<EnderecoObj>) novaSetupObj.getListaParadas().clone();
                    Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
                    intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
                    intent.putExtra("intent_editar_partida", true);
                    editarPartidaResultLauncher.launch(intent);
                },
                this::exibirAdicionarPontoReferenciaFragment,
                endereco -> {
                    // An empty or invalid departure cannot be requested.
                    if (endereco == null || Util.invalidPosition(confirmarPartidaFragment.getEnderecoAtualObj())) {
                        ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.impossivelFazerTrajeto));
                        return;
                    }

                    // The estimate is renewed when estimates are shown and there is no reference
                    // departure, a pending re-estimate, a departure edit, or a move beyond 50 m:
                    // moving 80 m re-estimates, 30 m keeps the price. This needs a valid
                    // destination.
                    if (cliSetupObj.getExibir_estimativa_corrida() && (partidaOriginalObj == null ||
                            precisaReestimar ||
                            Util.calcularDistanciaMetrosByLongLat(endereco.getLatLng(), partidaOriginalObj.getLatLng()) > DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR || atualizouPartida)) {

                        if (novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().isValid()) {
                            precisaReestimar = false;
                            // With no original departure there is none to restore later.
                            partidaAntigaObj = partidaOriginalObj != null ? partidaOriginalObj.clone() : null;
                            novaSetupObj.setEnderecoOrigem(endereco);
                            enviarService(true);
                            return;
                        }
                    }

                    novaSetupObj.setEnderecoOrigem(endereco);
                    continuarSolicitacao();
                }
        );

        View fragmentView = confirmarPartidaFragment.getView();
        if (fragmentView != null) {
            // The listener of an earlier call is replaced, so only one adjusts padding while the
            // departure panel is shown.
            fragmentView.removeOnLayoutChangeListener(layoutConfirmarPartidaListener);
            fragmentView.addOnLayoutChangeListener(layoutConfirmarPartidaListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only while the panel is shown: map padding leaves room for it, and the GPS
                    // button and pin follow its height.
                    if (!isConfirmarPartidaEscondido()) {
                        updateMapPadding(0, containerConfirmarPartida.getHeight());
                        ajustarPosicaoBotoesMapa();
                        ajustarPosicaoPinEndereco();
                    }
                }
            });
        }

        // Shows the reference point currently stored in the request.
        confirmarPartidaFragment.atualizarPontoReferencia();
    }

    /**
     * Runs once, while the pin has no offset: it is moved to the middle of the area above the
     * panel, -(map + panel) / 2, so a 2000 px map and 800 px panel give -1400 px. This becomes
     * alturaOriginalPin.
     */
    private void ajustarPosicaoPinEndereco() {
        if (clPinConfirmarEndereco.getTranslationY() == 0) {
            alturaOriginalPin = -((containerMapa.getHeight() + containerConfirmarPartida.getHeight()) / 2);
            clPinConfirmarEndereco.setTranslationY(alturaOriginalPin);
            clPontoConfirmacao.setTranslationY(alturaOriginalPin);
        }
    }

    /**
     * A payment type with a discount goes to the discount step or, if the discount is automatic,
     * straight to the request; otherwise a required missing photo shows the warning; otherwise the
     * request is sent.
     */
    private void continuarSolicitacao() {
        atualizarUltimosEnderecos();

        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().hasDesconto()) {
            if (selecionarDescontoAutomaticamente) {
                finalizarSolicitacao();
            } else {
                exibirDescontoFragment();
            }
        } else if (cliSetupObj.isExigirFotoCliente() && !cliSetupObj.possuiFotoPassageiro()) {
            exibirAvisoAdicionarFoto();
        } else {
            finalizarSolicitacao();
        }
    }

    /**
     * true switches to departure confirmation: sheet, confirm, payment row and labels hidden,
     * panel shown unless a dialog covers it, pin shown and markers hidden. false returns to the
     * category layout and closes both dialogs.
     */
    private void configurarConfirmacaoEndereco(boolean exibirPermitindoAlterar) {
        if (exibirPermitindoAlterar) {
            clSemDestino.setVisibility(View.GONE);
        }

        clAgoraAgendar.setVisibility(!exibirPermitindoAlterar && permitirAgendamento ? View.VISIBLE : View.GONE);
        coordBottomSheet.setVisibility(exibirPermitindoAlterar ? View.GONE : View.VISIBLE);
        clBottomSheet.setVisibility(exibirPermitindoAlterar ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(exibirPermitindoAlterar ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSpacing2).setVisibility(exibirPermitindoAlterar ? View.GONE : View.VISIBLE);
        clMetodoPagamento.setVisibility(exibirPermitindoAlterar ? View.GONE : View.VISIBLE);

        if (isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido())
            containerConfirmarPartida.setVisibility(exibirPermitindoAlterar ? View.VISIBLE : View.GONE);
        else
            containerConfirmarPartida.setVisibility(View.GONE);

        if (exibirPermitindoAlterar) {
            txtDataHoraAgendamento.setVisibility(View.GONE);
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
        } else {
            txtDataHoraAgendamento.setVisibility(dataHoraAgendamento != null ? View.VISIBLE : View.GONE);

            if (adicionarPontoReferenciaDialog != null) {
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
            }

            if (confirmarNovoValorDialog != null) {
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
            }
        }

        clPinConfirmarEndereco.setVisibility(exibirPermitindoAlterar ? View.VISIBLE : View.GONE);
        clPontoConfirmacao.setVisibility(exibirPermitindoAlterar ? View.VISIBLE : View.GONE);
        configurarViewDinamicaAtiva(!exibirPermitindoAlterar);
        configurarViewValorPendente(!exibirPermitindoAlterar);
        configurarExibicaoMarcadores(!exibirPermitindoAlterar);
        // The current-location marker and circle are shown in both layouts.
        if (circleLocalAtual != null && markerLocalAtual != null) {
            circleLocalAtual.setVisible(true);
            markerLocalAtual.setVisible(true);
        }

        ajustarPosicaoBotoesMapa();
    }

    /**
     * Price changed during confirmation: the panel and back button give way to the dialog, created
     * once. Accepting adopts the new categories and estimate, cashback and reference departure,
     * then continues to the request; declining is handled by onBackPressed.
     */
    private void exibirConfirmarNovoValorFragment(Float estimativa, CategoriaObj categoria, CategoriaObj[] categoriasTemp) {
        containerConfirmarPartida.setVisibility(View.GONE);
        btnVoltar.setVisibility(View.GONE);
        if (confirmarNovoValorDialog == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de novo valor");

            confirmarNovoValorDialog = ConfirmarNovoValorDialog.newInstance(estimativa);
            confirmarNovoValorDialog.setCallback(() -> {
                categorias = categoriasTemp;
                ultimaEstimativaAceita = estimativaTemporaria;
                if (pagSetupObj.getTipoPagamento().isPermitirCashback())
                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());

                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;

                btnVoltar.setVisibility(View.VISIBLE);
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                atualizarUltimosEnderecos();
                atualizarValoresUltimaEstimativa(categoria);
                continuarSolicitacao();
            });

            confirmarNovoValorDialog.show(getSupportFragmentManager(), "confirmarNovoValor");
        }
    }

    /**
     * The dialog is created once; saving a reference stores it in the request and returns to the
     * panel without moving or geocoding.
     */
    private void exibirAdicionarPontoReferenciaFragment() {
        btnVoltar.setVisibility(View.GONE);
        containerConfirmarPartida.setVisibility(View.GONE);
        if (adicionarPontoReferenciaDialog == null) {
            adicionarPontoReferenciaDialog = AdicionarPontoReferenciaDialog.newInstance();
            adicionarPontoReferenciaDialog.setCallbacks(pontoReferencia -> {
                novaSetupObj.setReferenciaPartida(pontoReferencia);
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
                exibirConfirmarPartidaFragment(false, false);
            });

            adicionarPontoReferenciaDialog.show(getSupportFragmentManager(), "adicionarPontoReferencia");
        }
    }

    /**
     * Snapshot read by atualizarView. The departure is updated only when it has coordinates; stop
     * arrays are resized to the stop list, with 0.0 for a stop without coordinates.
     */
    private void atualizarUltimosEnderecos() {
        if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            ultimaLatPartida = novaSetupObj.getEnderecoOrigem().getLat();
            ultimaLngPartida = novaSetupObj.getEnderecoOrigem().getLng();
        }

        if (novaSetupObj.getListaParadas() != null) {
            ultimaLatParadas = new double[novaSetupObj.getListaParadas().size()];
            ultimaLngParadas = new double[novaSetupObj.getListaParadas().size()];
            for (int index = 0; index < novaSetupObj.getListaParadas().size(); index++) {
                if (novaSetupObj.getListaParadas().get(index).getLatLng() != null) {
                    ultimaLatParadas[index] = novaSetupObj.getListaParadas().get(index).getLat();
                    ultimaLngParadas[index] = novaSetupObj.getListaParadas().get(index).getLng();
                } else {
                    ultimaLatParadas[index] = 0.0d;
                    ultimaLngParadas[index] = 0.0d;
                }
            }
        }
    }

    /**
     * Sends the request when a category is selected and either its estimates are present or
     * estimates are not required (hidden, or no valid destination). Otherwise the estimate error
     * with retry is shown.
     */
    private void finalizarSolicitacao() {
        if (novaSetupObj.getCategoriaObj() != null &&
                ((novaSetupObj.getCategoriaObj().getEstimativaPagamentos() != null &&
                        novaSetupObj.getCategoriaObj().getEstimativaOriginal() != null) ||
                        !cliSetupObj.getExibir_estimativa_corrida() ||
                        novaSetupObj.getEnderecoDestino() == null ||
                        !novaSetupObj.getEnderecoDestino().isValid())) {

            SolicitacaoBaseObj.SolicitacaoObj solicitacaoObj = new SolicitacaoBaseObj().new SolicitacaoObj();
            boolean agendamento = false;
            // A scheduled time already in the past is refused and the schedule removed, leaving
            // the passenger to choose again.
            if (permitirAgendamento && dataHoraAgendamento != null) {
                agendamento = true;
                solicitacaoObj.setData(Util.getSQLDate(dataHoraAgendamento));
                solicitacaoObj.setHora(Util.getStrTime(dataHoraAgendamento));
                if (dataHoraAgendamento.getTime() <= System.currentTimeMillis()) {
                    Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
                    removerAgendamento();
                    return;
                }
            } else {
                solicitacaoObj.setData(null);
                solicitacaoObj.setHora(null);
            }

            solicitacaoObj.setCliente_id(cliSetupObj.getClienteID());
            solicitacaoObj.setNome_passageiro(cliSetupObj.getNome());
            solicitacaoObj.setTelefone_passageiro(cliSetupObj.getTelefone());

            solicitacaoObj.setObservacao(novaSetupObj.getObservacao());
            solicitacaoObj.setReferenciaPartida(novaSetupObj.getReferenciaPartida());
            solicitacaoObj.setMotorista_mulher(false);
            solicitacaoObj.setAceita_animais(false);
            solicitacaoObj.setAceita_encomendas(false);
            solicitacaoObj.setFiltros_solicitacao(filtrosSetupObj.getFiltrosAtivos());

            solicitacaoObj.setEndereco_partida(novaSetupObj.getEnderecoOrigem().recuperarLogradouroComNumero());
            if (!Util.ehVazio(novaSetupObj.getEnderecoOrigem().getApelido()))
                solicitacaoObj.setApelido_endereco_partida(novaSetupObj.getEnderecoOrigem().getApelido());

            if (!Util.ehVazio(taxistaEspecificado))
                solicitacaoObj.setTaxista_id(taxistaEspecificado);

            solicitacaoObj.setComplemento_partida(novaSetupObj.getEnderecoOrigem().getComplemento());
            // An empty neighbourhood is replaced by the city.
            solicitacaoObj.setBairro_partida(Util.ehVazio(novaSetupObj.getEnderecoOrigem().getBairro()) ?
                    novaSetupObj.getEnderecoOrigem().getCidade() : novaSetupObj.getEnderecoOrigem().getBairro());

            solicitacaoObj.setNome_cidade_partida(novaSetupObj.getEnderecoOrigem().getCidade());
            solicitacaoObj.setNome_uf_partida(novaSetupObj.getEnderecoOrigem().getUf());
            solicitacaoObj.setLat_partida(novaSetupObj.getEnderecoOrigem().getLat());
            solicitacaoObj.setLng_partida(novaSetupObj.getEnderecoOrigem().getLng());
            solicitacaoObj.setCep_partida(novaSetupObj.getEnderecoOrigem().getCep());
            solicitacaoObj.setEndereco_partida_provider(novaSetupObj.getEnderecoOrigem().getProvider());
            if (novaSetupObj.getEnderecoOrigem().isFromGPS()) {
                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_solicitacao),
                        getString(R.string.fa_n_alterou_endereco_origem), null, null);
            }

            // The destination is sent only when it has a street.
            if (novaSetupObj.getEnderecoDestino() != null && !Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro())) {
                solicitacaoObj.setLat_desejado(novaSetupObj.getEnderecoDestino().getLat());
                solicitacaoObj.setLng_desejado(novaSetupObj.getEnderecoDestino().getLng());
                solicitacaoObj.setEndereco_desejado(novaSetupObj.getEnderecoDestino().recuperarLogradouroComNumero());
                if (!Util.ehVazio(novaSetupObj.getEnderecoDestino().getApelido()))
                    solicitacaoObj.setApelido_endereco_desejado(novaSetupObj.getEnderecoDestino().getApelido());

                solicitacaoObj.setBairro_desejado(novaSetupObj.getEnderecoDestino().getBairro());
                solicitacaoObj.setNome_cidade_desejado(novaSetupObj.getEnderecoDestino().getCidade());
                solicitacaoObj.setNome_uf_desejado(novaSetupObj.getEnderecoDestino().getUf());
                solicitacaoObj.setEndereco_desejado_provider(novaSetupObj.getEnderecoDestino().getProvider());
            }
            if (!Util.ehVazio(novaSetupObj.getListaParadas())) {
                // The last entry of the stop list is left out, the same entry atualizarMapa gives
                // no stop marker.
                solicitacaoObj.setParadas(novaSetupObj.getListaParadas().subList(0, novaSetupObj.getListaParadas().size() - 1));
            }

            solicitacaoObj.setTipo_pagamento(pagSetupObj.getTipoPagamento().getTipo());

            solicitacaoObj.setPedido_via_ticket(pagSetupObj.isETicket());
            solicitacaoObj.setPedido_via_voucher(pagSetupObj.isVoucher());
            solicitacaoObj.setBandeira_voucher_pedido_id(pagSetupObj.getBandeira_voucher_id());
            solicitacaoObj.setSerie_voucher_pedido(pagSetupObj.getSerie());
            solicitacaoObj.setNumero_voucher_pedido(pagSetupObj.getNumero());
            solicitacaoObj.setAceita_cartao_credito(pagSetupObj.isCredito());
            solicitacaoObj.setAceita_cartao_debito(pagSetupObj.isDebito());

            // In-app card payment cannot proceed without a selected card.
            if (pagSetupObj.isCartaoApp()) {
                ClienteCartoesObj.CartaoObj cartao = pagSetupObj.getCartao();
                if (cartao == null) {
                    Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                    return;
                }
                solicitacaoObj.setCc_id(cartao.getId());
            }

            final float saldoCredito = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos().floatValue() : 0.0f;
            // The wallet is used only when enabled by the passenger, allowed for the client and
            // the payment type, and the balance is positive.
            final boolean pagarComCarteiraCreditos = pagSetupObj.isSaldoCreditosHabilitado()
                    && cliSetupObj.isPermitirCarteiraCreditos() && saldoCredito > 0.0f
                    && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos();

            solicitacaoObj.setUtilizarCarteiraCreditos(pagarComCarteiraCreditos);

            pagSetupObj.salvar(this);

            if (selecionarDescontoAutomaticamente && pagSetupObj.getTipoPagamento() != null) {
                pagSetupObj.setDesconto(novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]);
            }

            // The original value is the full price and the estimate is the price after the
            // discount (none chosen: 0 %) and the coupon, as the list shows it. When there is no
            // payment type, both are the same.
            Float original = novaSetupObj.getCategoriaObj().getEstimativaOriginal();
            Float estimativa = original;
            if (pagSetupObj.getTipoPagamento() != null)
                estimativa = novaSetupObj.getCategoriaObj().getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), pagSetupObj.getDesconto() != null ? pagSetupObj.getDesconto().getPercDesconto() : null, true);

            // With any value missing, no estimate values are sent and the gap is logged.
            if (!cliSetupObj.getExibir_estimativa_corrida() || estimativaKm == null ||
                    estimativaMinutos == null || estimativa == null || original == null) {
                CrashUtil.log("exibir_estimativa_corrida = " + cliSetupObj.getExibir_estimativa_corrida() +
                        " estimativaKm = " + estimativaKm + " estimativaMinutos = " + estimativaMinutos +
                        " valorEstimativa = " + estimativa + " valorOriginal = " + original);
                CrashUtil.logException(new Exception("Erro ao calcular estimativa de corrida"));
            } else {
                CrashUtil.log("Substituindo o estimativa_valor de " + solicitacaoObj.getEstimativa_valor() + " para " + estimativa);
                solicitacaoObj.setEstimativa_valor(estimativa.toString());
                solicitacaoObj.setEstimativa_valor_integral(original.toString());
                solicitacaoObj.setEstimativa_minutos(estimativaMinutos.toString());
                solicitacaoObj.setEstimativa_km(estimativaKm.toString());
            }

            if (!Util.ehVazio(solicitacaoValorDetalhes)) {
                String[] ids = new String[solicitacaoValorDetalhes.length];
                for (int index = 0; index < solicitacaoValorDetalhes.length; index++) {
                    ids[index] = solicitacaoValorDetalhes[index].getId();
                }
                solicitacaoObj.setSolicitacao_pendencias_ids(ids);
            }

            // The category id is sent only when there is a choice between several categories.
            if (categorias.length > 1 && novaSetupObj.getCategoriaObj() != null)
                solicitacaoObj.setCategoria_id(categoriaId);
            else
                solicitacaoObj.setCategoria_id(null);

            if (estimativaId != null)
                solicitacaoObj.setEstimativa_id(estimativaId);

            // The discount percentage also goes into the request setup, 0 when none was chosen.
            if (pagSetupObj.getDesconto() != null) {
                solicitacaoObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
                novaSetupObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
            } else {
                solicitacaoObj.setPercDesconto(0.0f);
                novaSetupObj.setPercDesconto(0.0f);
            }

            if (pagSetupObj.getCupom() != null) {
                if (cliSetupObj.isExibirMuralCupons() && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId())) {
                    solicitacaoObj.setCupomDescontoId(pagSetupObj.getCupom().getCupomDescontoId());
                    novaSetupObj.setCupomDescontoId(pagSetupObj.getCupom().getCupomDescontoId());
                } else {
                    solicitacaoObj.setCupomDescontoId(pagSetupObj.getCupom().getCupomDescontoId());
                    novaSetupObj.setCupomDescontoId(pagSetupObj.getCupom().getCupomDescontoId());
                }
            } else {
                novaSetupObj.setCupomDescontoId(null);
            }

            novaSetupObj.salvar(this);

            if (permitirAgendamento) {
                cliSetupObj.setPermitidoAgendarCorrida(true);
                cliSetupObj.salvar(this);
            }

            // Cashback is attached only when the payment type still allows it.
            if (novaSetupObj.getCashback() != null && novaSetupObj.getCashback().getId() != null && pagSetupObj.getTipoPagamento().isPermitirCashback())
                solicitacaoObj.setCashbackId(novaSetupObj.getCashback().getId());

            // Scheduled rides and immediate rides go through different services, each created once
            // with its own result handling.
            if (agendamento) {
                CrashUtil.log("Agendamento de corrida");
                criarServicoAgendamentoTaxi();
                AgendarTaxiObj agendarTaxiObj = new AgendarTaxiObj();
                agendarTaxiObj.setUser_id(FcmConfigObj.carregar(this).getToken());
                agendarTaxiObj.setVersao(ManagerUtil.getAppVersion(this));
                agendarTaxiObj.setSolicitacao(solicitacaoObj);

                agendamentoService.enviar(agendarTaxiObj);
            } else {
                CrashUtil.log("Chamada de corrida na hora");
                criarServicoChamadaTaxi();
                SolicitarTaxiObj solicitarTaxiObj = new SolicitarTaxiObj();
                solicitarTaxiObj.setUser_id(FcmConfigObj.carregar(this).getToken());
                solicitarTaxiObj.setVersao(ManagerUtil.getAppVersion(this));
                solicitarTaxiObj.setSolicitacao(solicitacaoObj);

                solicitarService.enviar(solicitarTaxiObj);
            }
        } else {
            CrashUtil.logException(new Exception("Erro ao finalizar solicitação: categoria ou estimativa nula"));
            exibirErroEstimativas(null, true, 0);
        }
    }

    /**
     * Clears the schedule and resets the pickers to now plus the advance, then closes the panel
     * with "now" selected. Callers re-estimate when needed.
     */
    private void removerAgendamento() {
        dataHoraAgendamento = null;
        Calendar calDataAgendamento = Calendar.getInstance();

        if (this.antecedenciaMinutos > 0) {
            calDataAgendamento.add(Calendar.MINUTE, this.antecedenciaMinutos);
        }
        this.datePickerAgendamento.updateDate(calDataAgendamento.get(Calendar.YEAR),
                calDataAgendamento.get(Calendar.MONTH),
                calDataAgendamento.get(Calendar.DAY_OF_MONTH));
        this.timePickerAgendamento.setHour(calDataAgendamento.get(Calendar.HOUR_OF_DAY));
        this.timePickerAgendamento.setMinute(calDataAgendamento.get(Calendar.MINUTE));
        this.txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, calDataAgendamento.getTime()));

        this.configurarJanelaAgendamento(false, false);
    }

    /**
     * Leaves the discount step for the departure panel, animating the camera only if the panel was
     * hidden, without geocoding again.
     */
    private void ocultarEtapaDesconto() {
        travarInteracoes = false;

        this.containerDesconto.setVisibility(View.GONE);
        primeiraVezCarregandoEndereco = false;
        this.containerConfirmarPartida.setVisibility(View.VISIBLE);
        this.clTelaMapa.setVisibility(View.VISIBLE);
        this.exibirConfirmarPartidaFragment(this.isConfirmarPartidaEscondido(), false);
        this.atualizarView();
    }

    /**
     * Created once. If the request was sent but the answer got lost, the server is asked whether
     * the ride exists: if so the app goes to the main screen, otherwise the request is sent again.
     */
    private void criarServicoChamadaTaxi() {
        if (this.solicitarService == null) {
            this.solicitarService = new SolicitarTaxiService(this, new ICallbackIncompletePost() {
                @Override
                public void onIncompletePost(Throwable t) {
                    CrashUtil.log("Erro de rede - SolicitarTaxiService");

                    //Tenta checar se a requisicao de solicitacao de corrida feito no back-end foi feito, e a resposta foi para um lugar incerto
                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(EstimativasCategoriasActivity.this, new ICallback() {
                        @Override
                        public void callback(String msg, Serializable resposta) {
                            try {
                                if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
                                    CrashUtil.log("Ocorreu erro de rede, mas a corrida foi solicitada");
                                    Intent iMainPassageiro = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    iMainPassageiro.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
                                    iMainPassageiro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(iMainPassageiro);

                                    finish();
                                    overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
                                } else {
                                    CrashUtil.log("Ocorreu erro de rede, mas a corrida não foi solicitada");
                                    finalizarSolicitacao();
                                }
                            } catch (Exception ex) {
                                CrashUtil.log("Ocorreu erro de rede, (usuário saiu da activity?)");
                            }
                        }
                    });
                }

                @Override
                public void callback(String msg, Serializable resposta) {
                    // The result is handled on the main thread, after the previous request's
                    // stored data and address are erased.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta != null) {
                                SolicitarTaxiObj taxi = (SolicitarTaxiObj) resposta;
                                SolicitacaoSetupObj solicSetup = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solicSetup.apagar(EstimativasCategoriasActivity.this);
                                solicSetup.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if (taxi.isSuccess()) {
                                    CrashUtil.log("Corrida solicitada com sucesso");

                                    // Success: client data, departure and destination history, the
                                    // new request, its time and address, and Pix data are stored
                                    // before the main screen opens.
                                    cliSetupObj.salvarDadosNova(EstimativasCategoriasActivity.this, pagSetupObj.getTipoPagamento().getTipo(), categoriaId);

                                    EnderecoObj enderecoPartida = novaSetupObj.getEnderecoOrigem();
                                    EnderecoObj enderecoDestino = novaSetupObj.getEnderecoDestino();

                                    ClienteHistoricoObj historico = ClienteHistoricoObj.getInstance(EstimativasCategoriasActivity.this);

                                    historico.addHistoricoPartida(EstimativasCategoriasActivity.this,
                                            enderecoPartida.getLat(),
                                            enderecoPartida.getLng(),
                                            enderecoPartida.recuperarLogradouroComNumero(),
                                            enderecoPartida.getBairro(),
                                            enderecoPartida.getCidade(),
                                            enderecoPartida.getUf(),
                                            enderecoPartida.getApelido()
                                    );

                                    if (enderecoDestino != null && enderecoDestino.isValid() && !Util.ehVazio(enderecoDestino.getLogradouro())) {
                                        historico.addHistoricoDesejado(EstimativasCategoriasActivity.this,
                                                enderecoDestino.getLat(),
                                                enderecoDestino.getLng(),
                                                enderecoDestino.recuperarLogradouroComNumero(),
                                                enderecoDestino.getBairro(),
                                                enderecoDestino.getCidade(),
                                                enderecoDestino.getUf(),
                                                enderecoDestino.getApelido()
                                        );
                                    }

                                    solicSetup.setSolicitacao(taxi.getResponse());

                                    Util.log("STATUS CORRIDA CHAMADA = " + taxi.getResponse().getStatusSolicitacao().getStatus());
                                    solicSetup.setClienteID(cliSetupObj.getClienteID());
                                    solicSetup.setTimestampSolicitacao(System.currentTimeMillis());
                                    solicSetup.setEndereco(preencherEndereco());

                                    if (taxi.getResponse().getTempoExpiracao() != null) {
                                        // Pix expiry is an absolute time: a 300 s lifetime ends 5
                                        // minutes after now.
                                        solicSetup.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + (taxi.getResponse().getTempoExpiracao() * 1000));
                                    }

                                    solicSetup.setCodigoPixCopiaCola(taxi.getResponse().getCodigoPixCopiaCola());
                                    solicSetup.setValorPix(taxi.getResponse().getValorPix());

                                    solicSetup.salvar(EstimativasCategoriasActivity.this);

                                    LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);

                                    pagSetupObj.salvar(EstimativasCategoriasActivity.this);

                                    enderecoPartida.setNovo(true);

                                    AnalyticsUtil.logRideRequestEvent(EstimativasCategoriasActivity.this, taxi.getSolicitacao().getEstimativa_valor());

                                    NotificationManager nManager = (NotificationManager) EstimativasCategoriasActivity.this.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
                                    // Notifications left from earlier rides are cleared before the
                                    // new ride starts.
                                    nManager.cancelAll();

                                    Intent iMain = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(iMain);
                                } else {
                                    CrashUtil.log("Erro ao solicitar corrida");
                                    erroNenhumMotorista = false;
                                    // Only the first validation error is used. The discount step
                                    // stays open for errors other than categoria_id; every other
                                    // case returns to the category layout before the message.
                                    ValidationErrors[] validationError = taxi.getValidationErrors();

                                    if (validationError != null && validationError.length > 0) {
                                        if (!"categoria_id".equalsIgnoreCase(validationError[0].getField()) && descontoFragment != null && descontoFragment.isVisible()) {
                                            // Etapa de desconto visível: mantém a tela atual
                                        } else {
                                            if (descontoFragment != null && descontoFragment.isVisible()) {
                                                descontoFragment = null;
                                                containerDesconto.setVisibility(View.GONE);
                                                clTelaMapa.setVisibility(View.VISIBLE);
                                            }

                                            configurarConfirmacaoEndereco(false);

                                            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && isActivityRunning()) {
                                                confirmarPartidaFragment.dismiss();
                                                confirmarPartidaFragment = null;
                                                containerConfirmarPartida.setVisibility(View.GONE);
                                            }

                                            refreshMapPaddings();
                                            atualizarView(false);
                                            atualizarMapa();
                                            atualizarCamera();
                                            handler.postDelayed(() -> {
                                                atualizarCamera();
                                            }, 2 * 1000);
                                            travarInteracoes = false;
                                        }

                                        if ("taxistas".equalsIgnoreCase(validationError[0].getField())) {
                                            // Remembered so the next failed estimate keeps the
                                            // category list.
                                            erroNenhumMotorista = true;
                                            String msgAviso = ((!Util.ehVazio(validationError[0].getMessage())) ? validationError[0].getMessage() : getString(R.string.nenhum_motorista_proximo)) + ". " + getString(R.string.nao_e_possivel_solicitar) + ".";
                                            Util.showMessageAviso(EstimativasCategoriasActivity.this, msgAviso);
                                            return;
                                        } else if ("filtros".equalsIgnoreCase(validationError[0].getField())) {
                                            String msgAviso = ((!Util.ehVazio(validationError[0].getMessage())) ? validationError[0].getMessage() : getString(R.string.nenhum_motorista_proximo_filtro)) + ". " + getString(R.string.altere_os_filtros) + ".";
                                            Util.showMessageAviso(EstimativasCategoriasActivity.this, msgAviso);
                                            return;
                                        } else if ("valor".equalsIgnoreCase(validationError[0].getField())
                                                || "estimativa_valor".equalsIgnoreCase(validationError[0].getField())
                                                || "tarifa_categoria_id".equalsIgnoreCase(validationError[0].getField())
                                                || "cashback_id".equalsIgnoreCase(validationError[0].getField())) { // valor, tarifa ou cashback desatualizados: reenvia a solicitação
                                            // A stale price, tariff or cashback renews the
                                            // estimate silently; the passenger then confirms
                                            // again.
                                            CrashUtil.log("Erro de valor, categoria ou cashback vencido");
                                            enviarService(false);
                                        } else if ("tipo_pagamento".equalsIgnoreCase(validationError[0].getField())) {
                                            CrashUtil.log("Erro de tipo de pagamento");

                                            ModalBottomSheet.show(EstimativasCategoriasActivity.this,
                                                    getString(R.string.servico_indisponivel_momento),
                                                    msg,
                                                    0,
                                                    View.GONE,
                                                    getString(R.string.alterar_metodo_pagamento),
                                                    () -> {
                                                        // The discount step is closed first, and the
                                                        // payments screen opens on a later pass, only if the
                                                        // lock can be taken.
                                                        handler.post(() -> {
                                                            if (containerDesconto.getVisibility() == View.VISIBLE) {
                                                                ocultarEtapaDesconto();
                                                            }

                                                            handler.post(() -> {
                                                                if (travarInteracoes()) {
                                                                    Intent iPagamentos = new Intent(EstimativasCategoriasActivity.this, PagamentosCategoriasActivity.class);
                                                                    startActivity(iPagamentos);
                                                                    overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                                                                }
                                                            });
                                                        });
                                                    },
                                                    null,
                                                    null);
                                            return;
                                        } else if ("foto_passageiro".equalsIgnoreCase(validationError[0].getField())) {
                                            exibirAvisoAdicionarFoto();
                                            return;
                                        } else {
                                            CrashUtil.log("Erro desconhecido");
                                        }
                                    }

                                    // A server message wins; without one the generic error
                                    // appears, except for a versao error with no message.
                                    if (!Util.ehVazio(msg)) {
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, msg);
                                    } else if (!(taxi.getValidationErrors() != null && taxi.getValidationErrors().length > 0 && "versao".equals(taxi.getValidationErrors()[0].getField()))) {
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                                    }
                                }
                            } else {
                                CrashUtil.log("Resposta vazia da api de solicitar corrida");
                                if (!Util.ehVazio(msg)) {
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, msg);
                                } else {
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                                }
                            }
                        }
                    });
                }

                // Copies the departure into the stored address of the new request.
                private EnderecoSolicitacaoSetupObj preencherEndereco() {
                    EnderecoSolicitacaoSetupObj enderecoSolSetup = EnderecoSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                    EnderecoObj enderecoPartida = novaSetupObj.getEnderecoOrigem();
                    enderecoSolSetup.setBairro(enderecoPartida.getBairro());
                    enderecoSolSetup.setCep(enderecoPartida.getCep());
                    enderecoSolSetup.setEndereco(enderecoPartida.getEndereco());
                    enderecoSolSetup.setComplemento(enderecoPartida.getComplemento());
                    enderecoSolSetup.setCidade(enderecoPartida.getCidade());
                    enderecoSolSetup.setLat(enderecoPartida.getLat());
                    enderecoSolSetup.setLng(enderecoPartida.getLng());
                    enderecoSolSetup.setApelido(enderecoPartida.getApelido());

                    return enderecoSolSetup;
                }
            });
        }

        // The callback shows all errors itself.
        this.solicitarService.setShowError(false);
    }

    /**
     * Created once. On success a confirmation modal shows the scheduled date, mentioning cashback
     * if the request had one; closing it clears notifications and opens the main screen.
     */
    private void criarServicoAgendamentoTaxi() {
        if (this.agendamentoService == null) {
            this.agendamentoService = new AgendarTaxiService(this, new ICallback() {
                @Override
                public void callback(String msg, Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta != null) {
                                AgendarTaxiObj taxi = (AgendarTaxiObj) resposta;
                                SolicitacaoSetupObj solicSetup = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solicSetup.apagar(EstimativasCategoriasActivity.this);
                                solicSetup.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if (taxi.isSuccess()) {
                                    CrashUtil.log("Agendamento de corrida com sucesso");

                                    String dataHoraAgendamentoStr = Util.getDataHoraFormatada(EstimativasCategoriasActivity.this, dataHoraAgendamento);

                                    String msgAgendamentoConfirmado = String.format(getString(R.string.agendamentoConfirmado), dataHoraAgendamentoStr) + ".";
                                    boolean possuiCashback = novaSetupObj.getCashback() != null && !Util.ehVazio(novaSetupObj.getCashback().getId());
                                    ModalBottomSheet.show(EstimativasCategoriasActivity.this,
                                            getString(R.string.agendamentoConfirmadoTitulo),
                                            msgAgendamentoConfirmado,
                                            getString((possuiCashback ? R.string.tarifa_cobrada_momento_embarque_cashback : R.string.tarifaCobradaMomentoEmbarque)),
                                            0,
                                            View.GONE,
                                            getString(R.string.voltarParaTelaInicial),
                                            null,
                                            null,
                                            null,
                                            false,
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    NotificationManager nManager = (NotificationManager) EstimativasCategoriasActivity.this.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
                                                    nManager.cancelAll();

                                                    Intent iMain = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                                    iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(iMain);
                                                }
                                            });
                                } else {
                                    CrashUtil.log("Erro no agendamento de corrida");
                                    if (!Util.ehVazio(msg)) {
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, msg);
                                    } else {
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                                    }
                                }
                            } else {
                                CrashUtil.log("Resposta vazia da api de agendar corrida");
                                if (!Util.ehVazio(msg)) {
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, msg);
                                } else {
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                                }
                            }
                        }
                    });
                }
            });
        }

        this.agendamentoService.setShowError(false);
    }

    /**
     * Test-and-set of the interaction lock: the first caller gets true and the lock; any caller
     * until it is cleared gets false.
     */
    private synchronized boolean travarInteracoes() {
        if (!travarInteracoes) {
            travarInteracoes = true;
            return true;
        }
        return false;
    }

    /**
     * Skipped until the map and views exist. The bottom padding is the sheet peek plus the visible
     * label; category mode adds a top padding of header, inset and schedule label. In departure
     * mode only the panel height is reserved at the bottom.
     */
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

    /**
     * Places the origin, destination and stop markers with their address windows, then draws the
     * route or arcs and fits the camera. Origin and destination markers are created once and moved
     * later; stop markers are recreated on every call.
     */
    public void atualizarMapa() {
        if (!hasGoogleMapController()) {
            return;
        }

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

            // Window title: short display name, otherwise the street, otherwise the full address.
            String titulo = novaSetupObj.getEnderecoOrigem().getDisplayNameResumido();
            if (Util.ehVazio(titulo)) {
                if (Util.ehVazio(novaSetupObj.getEnderecoOrigem().getLogradouro())) {
                    titulo = novaSetupObj.getEnderecoOrigem().getEndereco();
                } else {
                    titulo = novaSetupObj.getEnderecoOrigem().getLogradouro();
                }
            }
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
            // The destination window also shows trip km and minutes.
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
        // The last list entry gets no stop marker, so a list of 3 entries draws 2 stops.
        final int quantidadeParadas = (novaSetupObj.getListaParadas().size() - 1);
        if (quantidadeParadas > 0) {
            for (int i = 0; i < novaSetupObj.getListaParadas().size() - 1; i++) {
                EnderecoObj enderecoObj = novaSetupObj.getListaParadas().get(i);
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

        // Arcs stand in for a missing route after the first pass; otherwise the decoded route is
        // drawn in category mode.
        if (Util.ehVazio(polylineCodificada) && !primeiraVezCarregandoMapa && !possuiRota) {
            desenharArcos();
        } else if (isFragmentosEscondidos()) {
            desenharRota();
        }

        atualizarCamera();

        // The address windows are shown once, after the first markers exist.
        if (primeiraVezCarregandoMapa) {
            handler.post(() -> {
                enderecoViewManager.exibirViews();
            });
            primeiraVezCarregandoMapa = false;
        }
    }

    /**
     * Fills a departure that has coordinates but no address: first from saved history by
     * coordinates, then by reverse geocoding with confirm disabled until the answer arrives. The
     * map is redrawn now and again with the answer.
     */
    private void atualizarEnderecoOrigem() {
        EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        // Reverse geocoding runs only for a valid position with no street, neighbourhood or city
        // yet. Once any of these is filled, the recursive call below returns here.
        if (Util.invalidPosition(enderecoOrigem) || !Util.ehVazio(enderecoOrigem.getEndereco()) ||
                !Util.ehVazio(enderecoOrigem.getBairro()) || !Util.ehVazio(enderecoOrigem.getCidade())) {
            return;
        }

        ClienteHistoricoObj.HistoricoEndereco historicoEndereco = ClienteHistoricoObj.getInstance(this).getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
        if (historicoEndereco != null) {
            enderecoOrigem.copyDataFrom(this, historicoEndereco);
            atualizarEnderecoOrigem();
            return;
        }

        btnConfirmar.setEnabled(false);

        LocationGooglePlayRetriever.getInstance(this).getEndereco(this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                // Geocoded once: an empty answer leaves the origin as it is instead of asking again.
                enderecoOrigem.copyDataFrom(enderecoObj);
                btnConfirmar.setEnabled(true);
                EstimativasCategoriasActivity.this.atualizarMapa();
            }
        });
        atualizarMapa();
    }

    /**
     * With scheduling allowed, "now" is clickable only when a schedule exists and asks before
     * removing it and re-estimating; "schedule" opens the panel only without a date; the date
     * label reopens the panel. Without permission everything is hidden and a chosen date causes a
     * warning.
     */
    private void configurarPermissaoAgendamento() {
        if (permitirAgendamento) {
            clAgoraAgendar.setVisibility(View.VISIBLE);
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
            if (this.dataHoraAgendamento != null) {
                ModalBottomSheet.show(this, this.getString(R.string.agendamentoIndisponivel), this.getString(R.string.agendamentoFoiRemovido));
            }
        }
    }

    /**
     * On each GPS fix the current-location marker and accuracy circle are created the first time,
     * then moved.
     */
    @Override
    public void measurementTaken(GPSDataObj gps, boolean isSameLocation) {
        super.measurementTaken(gps, isSameLocation);

        if (!hasGoogleMapController()) {
            return;
        }

        if (markerLocalAtual == null) {
            Bitmap marcador = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_local_atual)).getBitmap();
            // zIndex -1 keeps the passenger's dot beneath the route markers.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(gps.getLatLng())
                    .anchor(0.5f, 0.5f)
                    .title(getString(R.string.marcador_sua_localizacao))
                    .zIndex(-1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(marcador));
            markerLocalAtual = getGoogleMapController().addMarker(markerOptions);
        } else {
            // The marker glides over 1000 ms, and the circle centre follows each step.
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

            // The radius changes in 30 equal steps every 16 ms, about 480 ms: from 40 m to 10 m
            // each step is 1 m. A new fix cancels the previous animation.
            handler.removeCallbacks(animarPrecisaoGpsRunnable);
            final double targetRadius = gps.getAcuracia();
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

    /**
     * Only in category mode with an origin marker. Bounds take the origin, every route point, the
     * destination (or the current location without one) and the stops, with a 50 dp margin.
     */
    private void atualizarCamera() {
        if (!hasGoogleMapController() || markerOrigem == null) {
            return;
        }

        if (isFragmentosEscondidos()) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(markerOrigem.getPosition());
            final int margem = (int) getResources().getDimension(R.dimen.dimen_50dp);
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
            try {
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), margem);
                getGoogleMapController().animateCamera(cameraUpdate);
            } catch (IllegalStateException exception) {
                CrashUtil.logException(exception);
            }
        }
    }

    /**
     * Only in departure mode with a valid saved position. The current-location marker is
     * preferred; falling back to the saved position sets the first-load flag so the stored address
     * is used.
     */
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
            primeiraVezCarregandoEndereco = true;
        }

        try {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, ZOOM_CONFIRMAR_PARTIDA);
            getGoogleMapController().animateCamera(cameraUpdate, 400, null);
        } catch (IllegalStateException exception) {
            CrashUtil.logException(exception);
        }
    }

    /**
     * Old lines are removed first; a route is drawn only with a destination and a decodable
     * encoded route.
     */
    private void desenharRota() {
        if (!hasGoogleMapController()) {
            return;
        }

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

    /**
     * Draws curved arcs origin → stops → destination, split into short transparent lines that an
     * animator colours grey one by one.
     */
    private void desenharArcos() {
        if (!hasGoogleMapController() || markerOrigem == null) {
            return;
        }

        final GoogleMap googleMap = getGoogleMapController();

        apagarRotas();

        if (markerDestino == null) {
            return;
        }

        final LinkedList<LatLng> polylinePoints = new LinkedList<>();

        LatLng latLngOrigem = markerOrigem.getPosition();
        LatLng[] latLngs = new LatLng[markerParadas.size() + 2];
        latLngs[0] = latLngOrigem;
        for (int i = 0; i < markerParadas.size() + 1; i++) {
            LatLng latLngDestino;
            if (i == markerParadas.size()) {
                latLngDestino = markerDestino.getPosition();
            } else {
                latLngDestino = markerParadas.get(i).getPosition();
            }
            latLngs[i + 1] = latLngDestino;
            // Cada trecho vai no início: a lista fica do último destino até a origem
            polylinePoints.addAll(0, getPolyline(latLngOrigem, latLngDestino).getPoints());
            latLngOrigem = latLngDestino;
        }

        // Lines of 5 points, consecutive lines sharing one point; 102 points per leg give about 25
        // lines.
        polylineList = new LinkedList<>();
        PolylineOptions options = new PolylineOptions();

        for (LatLng lgn : polylinePoints) {
            if (options.getPoints().size() >= 4) {
                options.add(lgn);
                options.width(getResources().getDisplayMetrics().density * 4);
                options.color(Color.TRANSPARENT);
                options.startCap(new RoundCap()).endCap(new RoundCap());
                polylineList.add(googleMap.addPolyline(options));
                options = new PolylineOptions();
            }
            options.add(lgn);
        }

        options.width(getResources().getDisplayMetrics().density * 4);
        options.color(Color.TRANSPARENT);
        options.startCap(new RoundCap()).endCap(new RoundCap());
        polylineList.add(googleMap.addPolyline(options));

        // The previous route's animation is stopped, so it cannot colour this route's chunks.
        if (animatorArcos != null) {
            animatorArcos.cancel();
        }
        // Colouring starts with the last line in the list, next to the origin, and moves toward
        // the destination. Timing grows with the number of legs, 600 ms each.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animatorArcos = animator;
        animator.setRepeatCount(markerParadas.size() + 1);
        animator.setDuration(600L * (markerParadas.size() + 1));
        animator.setStartDelay(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int lastFractionIndex = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fractionPassed = animation.getAnimatedFraction();
                for (int i = lastFractionIndex; i < (fractionPassed * polylineList.size()); i++) {
                    Polyline line = polylineList.get(polylineList.size() - 1 - i);
                    line.setColor(ContextCompat.getColor(
                            EstimativasCategoriasActivity.this, R.color.polyline_cinza));
                    lastFractionIndex = i;
                }
            }
        });
        animator.start();
    }

    private void apagarRotas() {
        if (polylineRota != null) {
            polylineRota.remove();
        }

        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }

    /**
     * A 90° circular arc between two points: half distance d/2, radius d/√2, and centre d/2 away
     * from the midpoint, on a side picked by longitude order. For d = 1000 m the radius is about
     * 707 m. Points run destination, 100 steps of 0.9°, origin.
     */
    private PolylineOptions getPolyline(LatLng origem, LatLng destino) {
        PolylineOptions options = new PolylineOptions();

        double distanciaPontos = SphericalUtil.computeDistanceBetween(origem, destino);
        double metade = distanciaPontos / 2.0;
        double angulo = Math.PI / 4.0;

        double alturaTriangulo = metade / Math.sin(angulo);
        double baseTriangulo = Math.cos(angulo) * alturaTriangulo;

        double headingEntrePontos = SphericalUtil.computeHeading(origem, destino);
        LatLng midPoint = SphericalUtil.computeOffset(origem, metade, headingEntrePontos);
        double rotacaoDirecao = origem.longitude - destino.longitude > 0 ? -1.0 : 1.0;
        LatLng apexPoint = SphericalUtil.computeOffset(midPoint,
                baseTriangulo, headingEntrePontos + rotacaoDirecao * 90.0);
        options.add(destino);

        int intervalos = 100;
        double headingInicial = SphericalUtil.computeHeading(apexPoint, destino);

        for (int i = 0; i < intervalos; i++) {
            double heading =
                    headingInicial + rotacaoDirecao * -1.0 * (i * (90.0 / (double) intervalos));
            LatLng arcoPoint = SphericalUtil.computeOffset(apexPoint, alturaTriangulo, heading);
            options.add(arcoPoint);
        }
        options.add(origem);
        return options;
    }

    /**
     * The spinner starts once, on the next pass, and stops itself after ANIMACAO_GPS_DURACAO_MS;
     * stopping restores the position icon.
     */
    private void mostrarLocalizando(boolean mostrar) {
        if (mostrar && !imgGps.isShown() && !localizandoVisivel) {
            localizandoVisivel = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clGps.setContentDescription(getString(R.string.recentralizando_o_mapa));
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(EstimativasCategoriasActivity.this, R.anim.anim_rot_clock);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(animation);
                    handler.postDelayed(() ->
                            mostrarLocalizando(false), ANIMACAO_GPS_DURACAO_MS);
                }
            });
        }
        if (!mostrar & imgGps.isShown() && localizandoVisivel) {
            localizandoVisivel = false;
            imgGps.clearAnimation();
            clGps.setContentDescription(getString(R.string.centralizar_mapa));
            imgGps.setVisibility(View.GONE);
            imgPositionGps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides every map overlay together: markers, windows, arcs, route and the
     * current-location dot.
     */
    private void configurarExibicaoMarcadores(boolean exibirMarcadores) {
        if (!hasGoogleMapController()) {
            return;
        }
        if (markerOrigem != null) markerOrigem.setVisible(exibirMarcadores);
        if (markerDestino != null) markerDestino.setVisible(exibirMarcadores);
        clEnderecoViews.setVisibility(exibirMarcadores ? View.VISIBLE : View.GONE);

        if (!Util.ehVazio(markerParadas)) {
            for (Marker marker : markerParadas) {
                marker.setVisible(exibirMarcadores);
            }
        }
        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.setVisible(exibirMarcadores);
            }
        }
        if (polylineRota != null) polylineRota.setVisible(exibirMarcadores);

        if (markerLocalAtual != null) markerLocalAtual.setVisible(exibirMarcadores);
        if (circleLocalAtual != null) circleLocalAtual.setVisible(exibirMarcadores);
    }

    /**
     * With both windows measured, computed anchors are used; otherwise fixed anchors depend on
     * relative position: destination west of origin gives origin X 0.45, else 0.55, and
     * destination south gives origin Y 1.70, else -0.70000005. Without a destination the origin
     * gets (-0.10, 0.5).
     */
    private void configurarAncorasMarcadores() {
        if (!hasGoogleMapController()) return;

        // Pontos principais
        if (markerOrigem == null) return;

        if (markerDestino != null &&
                novaSetupObj.getEnderecoDestino().getLatLng() != null &&
                alturaWindowOrigem > 0 && alturaWindowDestino > 0) {
            // Obter ancoras para os marcadores
            float[] ancorasMarcadores = obterAncorasMarcadores(markerOrigem,
                    markerDestino, larguraWindowOrigem, alturaWindowOrigem,
                    larguraWindowDestino, alturaWindowDestino);

            if (ancorasMarcadores != null) {
                enderecoViewManager.setAncoraJanela(markerOrigem, ancorasMarcadores[0], ancorasMarcadores[1], true);
                enderecoViewManager.setAncoraJanela(markerDestino, ancorasMarcadores[2], ancorasMarcadores[3], true);
                return;
            }
        }

        float ancoraXOrigem;
        float ancoraYOrigem;
        float ancoraXDestino;
        float ancoraYDestino;

        boolean temEnderecoCompleto = novaSetupObj.getEnderecoOrigem().getLatLng() != null &&
                novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

        if (markerOrigem != null) {
            ancoraXOrigem = (markerDestino == null || !temEnderecoCompleto) ? -0.10f : ((novaSetupObj.getEnderecoDestino().getLng() < novaSetupObj.getEnderecoOrigem().getLng()) ? 0.45f : 0.55f);
            ancoraYOrigem = (markerDestino == null || !temEnderecoCompleto) ? 0.5f : ((novaSetupObj.getEnderecoDestino().getLat() < novaSetupObj.getEnderecoOrigem().getLat()) ? 1.70f : -0.70000005f);
            enderecoViewManager.setAncoraJanela(markerOrigem, ancoraXOrigem, ancoraYOrigem, true);
        }

        if (markerDestino != null) {
            ancoraXDestino = (markerOrigem == null || !temEnderecoCompleto) ? 0.55f : ((novaSetupObj.getEnderecoOrigem().getLng() < novaSetupObj.getEnderecoDestino().getLng()) ? 0.45f : 0.55f);
            ancoraYDestino = (markerOrigem == null || !temEnderecoCompleto) ? -0.70000005f : ((novaSetupObj.getEnderecoOrigem().getLat() < novaSetupObj.getEnderecoDestino().getLat()) ? 1.70f : -0.70000005f);
            enderecoViewManager.setAncoraJanela(markerDestino, ancoraXDestino, ancoraYDestino, true);
        }
    }

    /**
     * Chooses one anchor per window from 24 candidates. Markers are projected to screen points in
     * the map area inside the paddings and 5 px side margins. Candidates must not cover the other
     * marker and must be nearer their own; pairs are then scored by visibility times non-overlap,
     * and the best positive score wins. Returns null when no pair scores.
     */
    private float[] obterAncorasMarcadores(
        Marker markerOrigem,
        Marker markerDestino,
        int larguraWindowOrigem,
        int alturaWindowOrigem,
        int larguraWindowDestino,
        int alturaWindowDestino) {

        if (!hasGoogleMapController()) return null;
        if (containerMapa == null ||
                containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) {
            return null;
        }

        Projection projection = getGoogleMapController().getProjection();
        Point pontoInicioWindowOrigem = projection.toScreenLocation(markerOrigem.getPosition());
        Point pontoInicioWindowDestino = projection.toScreenLocation(markerDestino.getPosition());

        int larguraMapa = containerMapa.getWidth() - 2 * 5;
        int alturaMapa = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;
        if (alturaMapa <= 0) {
            CrashUtil.log("Altura do mapa menor ou igual a zero.");
        }
        Point topLeft = new Point(0, 0);
        Point bottomRight = new Point(larguraMapa, alturaMapa);
        pontoInicioWindowOrigem.y -= mapTopPadding;
        pontoInicioWindowDestino.y -= mapTopPadding;
        pontoInicioWindowOrigem.x -= 5;
        pontoInicioWindowDestino.x -= 5;

        int size = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
        int larguraMarkerOrigem = size;
        int alturaMarkerOrigem = size;
        int larguraMarkerDestino = size;
        int alturaMarkerDestino = size;

        // Candidates ring the marker; the window centre is the marker point plus (0.5 - x) × width
        // and (0.5 - y) × height, so (-0.1, 0.5) on a 200 px window puts its centre 120 px right.
        float[][] posicoesAncoras = {
                {-0.1f, 1.05f},  // Esquerda
                {-0.1f, 0.9f},
                {-0.1f, 0.7f},
                {-0.1f, 0.5f},  // Esquerda
                {-0.1f, 0.3f},
                {-0.1f, 0.1f},
                {-0.1f, -0.05f}, // Superior

                {0.15f, -0.05f},  // Superior
                {0.35f, -0.05f},
                {0.55f, -0.05f},
                {0.75f, -0.05f},
                {0.95f, -0.05f},
                {1.05f, -0.05f}, // Direita

                {1.05f, 0.1f},  // Direita
                {1.1f, 0.3f},
                {1.1f, 0.5f},
                {1.1f, 0.7f},
                {1.1f, 0.9f},
                {1.1f, 1.1f},  // Inferior
                {-0.1f, 1.1f},

                {0.7f, 1.8f},  // Inferior
                {0.5f, 1.8f},
                {0.3f, 1.8f},
                {0.1f, 1.8f},
        };

        List<float[]> ancorasValidasOrigem = new ArrayList<>();
        List<float[]> ancorasValidasDestino = new ArrayList<>();

        for (int i = 0; i < posicoesAncoras.length; i++) {
            // Calcula deslocamentos necessários com base nas âncoras
            float ancoraX = posicoesAncoras[i][0];
            float ancoraY = posicoesAncoras[i][1];

            float deslocamentoXOrigem = 0.5f - ancoraX;
            float deslocamentoYOrigem = 0.5f - ancoraY;

            float deslocamentoXDestino = 0.5f - ancoraX;
            float deslocamentoYDestino = 0.5f - ancoraY;

            // Calcula as novas posições com os deslocamentos aplicados
            Point inicioReajustadoWindowOrigem = new Point(
                    (int) (pontoInicioWindowOrigem.x + larguraWindowOrigem * deslocamentoXOrigem),
                    (int) (pontoInicioWindowOrigem.y + alturaWindowOrigem * deslocamentoYOrigem)
            );

            Point inicioReajustadoWindowDestino = new Point(
                    (int) (pontoInicioWindowDestino.x + larguraWindowDestino * deslocamentoXDestino),
                    (int) (pontoInicioWindowDestino.y + alturaWindowDestino * deslocamentoYDestino)
            );

            // Verifica se a janela não cobre o outro marcador e fica mais perto do próprio marcador
            if (100 == calcularOverlapJanelas(inicioReajustadoWindowOrigem, pontoInicioWindowDestino,
                    larguraWindowOrigem, alturaWindowOrigem, larguraMarkerDestino, alturaMarkerDestino)) {
                if (100 == calcularDistanciaMarcadores(inicioReajustadoWindowOrigem, pontoInicioWindowOrigem,
                        pontoInicioWindowDestino, larguraWindowOrigem, alturaWindowOrigem)) {
                    ancorasValidasOrigem.add(posicoesAncoras[i]);
                }
            }

            if (100 == calcularOverlapJanelas(inicioReajustadoWindowDestino, pontoInicioWindowOrigem,
                    larguraWindowDestino, alturaWindowDestino, larguraMarkerOrigem, alturaMarkerOrigem)) {
                if (100 == calcularDistanciaMarcadores(inicioReajustadoWindowDestino, pontoInicioWindowDestino,
                        pontoInicioWindowOrigem, larguraWindowDestino, alturaWindowDestino)) {
                    ancorasValidasDestino.add(posicoesAncoras[i]);
                }
            }
        }

        int usabilidadeAncorasMarcadores = 0;
        float[] melhorAncoraOrigem = null;
        float[] melhorAncoraDestino = null;
        for (int i = 0; i < ancorasValidasDestino.size(); i++) {
            float ancoraXDestino = ancorasValidasDestino.get(i)[0];
            float ancoraYDestino = ancorasValidasDestino.get(i)[1];
            for (int ii = 0; ii < ancorasValidasOrigem.size(); ii++) {
                float ancoraXOrigem = ancorasValidasOrigem.get(ii)[0];
                float ancoraYOrigem = ancorasValidasOrigem.get(ii)[1];

                float deslocamentoXOrigem = 0.5f - ancoraXOrigem;
                float deslocamentoYOrigem = 0.5f - ancoraYOrigem;

                float deslocamentoXDestino = 0.5f - ancoraXDestino;
                float deslocamentoYDestino = 0.5f - ancoraYDestino;

                // Calcula as novas posições com os deslocamentos aplicados
                Point inicioReajustadoWindowOrigem = new Point(
                        (int) (pontoInicioWindowOrigem.x + larguraWindowOrigem * deslocamentoXOrigem),
                        (int) (pontoInicioWindowOrigem.y + alturaWindowOrigem * deslocamentoYOrigem)
                );

                Point inicioReajustadoWindowDestino = new Point(
                        (int) (pontoInicioWindowDestino.x + larguraWindowDestino * deslocamentoXDestino),
                        (int) (pontoInicioWindowDestino.y + alturaWindowDestino * deslocamentoYDestino)
                );

                int visibilidadeWindowOrigem = calcularVisibilidadeJanela(inicioReajustadoWindowOrigem,
                        larguraWindowOrigem, alturaWindowOrigem, topLeft, bottomRight);
                int overlapWindowOrigem = calcularOverlapJanelas(inicioReajustadoWindowOrigem,
                        inicioReajustadoWindowDestino, larguraWindowOrigem, alturaWindowOrigem,
                        larguraWindowDestino, alturaWindowDestino);
                int relevanciaWindowOrigem = (int) ((float) (overlapWindowOrigem * visibilidadeWindowOrigem) / 100.0f);

                int visibilidadeWindowDestino = calcularVisibilidadeJanela(inicioReajustadoWindowDestino,
                        larguraWindowDestino, alturaWindowDestino, topLeft, bottomRight);
                int overlapWindowDestino = calcularOverlapJanelas(inicioReajustadoWindowDestino,
                        inicioReajustadoWindowOrigem, larguraWindowDestino, alturaWindowDestino,
                        larguraWindowOrigem, alturaWindowOrigem);
                int relevanciaWindowDestino = (int) ((float) (overlapWindowDestino * visibilidadeWindowDestino) / 100.0f);

                // Each window's score is visibility × non-overlap / 100, and the pair's is their
                // product / 100: 100 and 80 give 80. A strict comparison keeps the first pair
                // among equal scores.
                int usabilidadeTotal = (int) ((relevanciaWindowOrigem * relevanciaWindowDestino) / 100.0f);
                if (usabilidadeTotal > 0 && usabilidadeTotal > usabilidadeAncorasMarcadores) {
                    melhorAncoraOrigem = ancorasValidasOrigem.get(ii);
                    melhorAncoraDestino = ancorasValidasDestino.get(i);
                    usabilidadeAncorasMarcadores = usabilidadeTotal;
                }
            }
        }

        if (melhorAncoraOrigem == null || melhorAncoraDestino == null) return null;

        return new float[]{
                melhorAncoraOrigem[0], melhorAncoraOrigem[1],
                melhorAncoraDestino[0], melhorAncoraDestino[1]
        };
    }

    /**
     * Percentage of the window inside the bounds: 100 when strictly inside, otherwise clipped
     * width and height ratios multiplied. A 200×100 window centred at x 50 with the left bound at
     * 0 loses 50 px, scoring 75.
     */
    public static int calcularVisibilidadeJanela(
            Point centroJanela,
            int larguraJanela,
            int alturaJanela,
            Point limiteSuperiorEsquerdo,
            Point limiteInferiorDireito
    ) {
        // Calcula as bordas da janela
        int esquerda = centroJanela.x - larguraJanela / 2;
        int direita = centroJanela.x + larguraJanela / 2;
        int topo = centroJanela.y - alturaJanela / 2;
        int baixo = centroJanela.y + alturaJanela / 2;

        // Verifica se a janela está totalmente dentro do mapa
        if (esquerda > limiteSuperiorEsquerdo.x &&
                direita < limiteInferiorDireito.x &&
                topo > limiteSuperiorEsquerdo.y &&
                baixo < limiteInferiorDireito.y) {
            return 100; // 100% visível
        }

        // Calcula a parte visível horizontal
        int larguraVisivel = larguraJanela;

        if (esquerda <= limiteSuperiorEsquerdo.x) { // Borda esquerda
            larguraVisivel -= (limiteSuperiorEsquerdo.x - esquerda);
        }

        if (direita >= limiteInferiorDireito.x) { // Borda direita
            larguraVisivel -= (direita - limiteInferiorDireito.x);
        }

        // Calcula a parte visível vertical
        int alturaVisivel = alturaJanela;

        if (topo <= limiteSuperiorEsquerdo.y) { // Borda superior
            alturaVisivel -= (limiteSuperiorEsquerdo.y - topo);
        }

        if (baixo >= limiteInferiorDireito.y) { // Borda inferior
            alturaVisivel -= (baixo - limiteInferiorDireito.y);
        }

        // Calcula a área visível em relação à área total da janela

        float proporcaoHorizontal = (float) Math.max(larguraVisivel, 0) / (float) larguraJanela;

        return Math.max((int) (proporcaoHorizontal * Math.max(alturaVisivel, 0) / alturaJanela * 100), 0);
    }

    /**
     * Percentage of window A not covered by B: 100 when apart or touching. A 200×100 window with a
     * 50×50 one inside gets 2500 / 20000 = 12.5%, giving 88. It is measured against A's area only.
     */
    public static int calcularOverlapJanelas(
            Point centroJanelaA, Point centroJanelaB,
            int larguraJanelaA, int alturaJanelaA,
            int larguraJanelaB, int alturaJanelaB
    ) {
        // Calcula os cantos da janela A
        Point cantoEsquerdoJanelaA = new Point(
                centroJanelaA.x - larguraJanelaA / 2,
                centroJanelaA.y - alturaJanelaA / 2
        );
        Point cantoInferiorDireitaJanelaA = new Point(
                centroJanelaA.x + larguraJanelaA / 2,
                centroJanelaA.y + alturaJanelaA / 2
        );

        // Calcula os cantos da janela B
        Point cantoEsquerdoJanelaB = new Point(
                centroJanelaB.x - larguraJanelaB / 2,
                centroJanelaB.y - alturaJanelaB / 2
        );
        Point cantoInferiorDireitaJanelaB = new Point(
                centroJanelaB.x + larguraJanelaB / 2,
                centroJanelaB.y + alturaJanelaB / 2
        );

        // Verifica se há sobreposição
        boolean sobreposicao = !(
                cantoEsquerdoJanelaA.x > cantoInferiorDireitaJanelaB.x ||
                        cantoInferiorDireitaJanelaA.x < cantoEsquerdoJanelaB.x ||
                        cantoEsquerdoJanelaA.y > cantoInferiorDireitaJanelaB.y ||
                        cantoInferiorDireitaJanelaA.y < cantoEsquerdoJanelaB.y
        );

        if (!sobreposicao) {
            return 100; // Janelas sem sobreposição
        }

        // Calcula as coordenadas da área de sobreposição
        int larguraSobreposicao = Math.min(cantoInferiorDireitaJanelaA.x, cantoInferiorDireitaJanelaB.x) -
                Math.max(cantoEsquerdoJanelaA.x, cantoEsquerdoJanelaB.x);
        int alturaSobreposicao = Math.min(cantoInferiorDireitaJanelaA.y, cantoInferiorDireitaJanelaB.y) -
                Math.max(cantoEsquerdoJanelaA.y, cantoEsquerdoJanelaB.y);

        int areaSobreposicao = larguraSobreposicao * alturaSobreposicao;

        // Calcula a proporção de área visível na janela A
        float areaJanelaA = larguraJanelaA * alturaJanelaA;
        return Math.max(
                100 - (int) (((float) areaSobreposicao / areaJanelaA) * 100),
                0
        );
    }

    /**
     * Compares the squared distances from the window's rectangle to its own marker and to the
     * other one, 0 inside. Nearer own marker gives 100, equal gives 99; a farther own marker gives
     * 0, since the ratio then exceeds 1, so only 100, 99 or 0 come out.
     */
    public static int calcularDistanciaMarcadores(
            Point centroWindow,
            Point centroMarker,
            Point outroMarker,
            int larguraWindow,
            int alturaWindow) {

        // Calcula os limites da janela
        int esquerda = centroWindow.x - larguraWindow / 2;
        int direita = centroWindow.x + larguraWindow / 2;
        int topo = centroWindow.y - alturaWindow / 2;
        int baixo = centroWindow.y + alturaWindow / 2;

        // Calcula a menor distância horizontal do marcador para a janela
        int distanciaHorizontalCentro = Math.max(esquerda - centroMarker.x, centroMarker.x - direita);
        int distanciaVerticalCentro = Math.max(topo - centroMarker.y, centroMarker.y - baixo);

        int distanciaHorizontalOutro = Math.max(esquerda - outroMarker.x, outroMarker.x - direita);
        int distanciaVerticalOutro = Math.max(topo - outroMarker.y, outroMarker.y - baixo);

        // Limita as distâncias a 0 se o marcador estiver dentro da janela
        if (distanciaHorizontalCentro < 0) distanciaHorizontalCentro = 0;
        if (distanciaVerticalCentro < 0) distanciaVerticalCentro = 0;
        if (distanciaHorizontalOutro < 0) distanciaHorizontalOutro = 0;
        if (distanciaVerticalOutro < 0) distanciaVerticalOutro = 0;

        // Calcula a distância euclidiana ao quadrado para comparação (evita raiz quadrada)
        int distanciaQuadradoCentro = distanciaHorizontalCentro * distanciaHorizontalCentro +
                distanciaVerticalCentro * distanciaVerticalCentro;
        int distanciaQuadradoOutro = distanciaHorizontalOutro * distanciaHorizontalOutro +
                distanciaVerticalOutro * distanciaVerticalOutro;

        if (distanciaQuadradoCentro < distanciaQuadradoOutro) return 100;
        if (distanciaQuadradoCentro == distanciaQuadradoOutro) return 99;

        // Calcula a proporção e ajusta entre 0 e 99
        return Math.max(99 - (int) (((float) distanciaQuadradoCentro / distanciaQuadradoOutro) * 100), 0);
    }
}
