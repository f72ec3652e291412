package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.mellanor.passenger.taximachine.servico.EstimativasCategoriasService;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Screen where the passenger picks a category from the estimates, sets payment, coupons and
 * optional scheduling, and then confirms the pickup point before requesting. On opening it clears
 * the pending request setup and the request filters, so every visit starts from a clean state.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ConstraintLayout clRoot, clBottomSheetHeader, clHeader, clOpcionaisHeader, clBottomSheet, clMetodoPagamento,
            clAgendamento, clAgoraAgendar, clAlertaPilula, clSemDestino, clGps, clOpcionais, clEnderecoViews;
    private ConstraintLayout clPinConfirmarEndereco, clPontoConfirmacao, clTelaMapa;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageButton btnVoltar, bsBtnVoltar;
    private RecyclerView recyclerCategorias;
    private Button btnConfirmar;
    private ImageView imgMetodoPagamento, imgAlertConfirmar, imgGps, imgSeletorAgendamento, imgPositionGps;
    private ImageView imgPinConfirmarEndereco;
    private TextView txtNomeMetodoPagamento, txtAlertTitle, txtDinamicaAtiva, txtQtdOpcionais,
            txtQtdOpcionaisInferior, txtValorPendente,
            txtDataHoraAgendamento, txtDataHoraPicker, txtOpcionais, txtValoresSujeitosAlteracao;
    private TextView txtValorSaldo, txtAgendamento, txtAgendar, txtAgora, txtTitleBottomSheet, txtLocalPartida;
    private LinearLayout layLabels, laySaldo, layCupons;
    private TimePicker timePickerAgendamento;
    private DatePicker datePickerAgendamento;
    private EstimativasCategoriasService service;
    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;
    private ClienteSetupObj cliSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private CategoriaObj[] categorias;
    private BitmapDrawableCache drawableCache;
    private Date dataHoraAgendamento;
    private CoordinatorLayout coordBottomSheet;
    private int bottomSheetHeaderHeight = -1, antecedenciaMinutos;
    private View layHandler, viewSpacingOpcionais, viewOpcionaisBorder;
    private Integer estimativaId;
    private Float valorPendente;
    private String taxistaEspecificado;
    private boolean permitirAgendamento;
    private int insetStatusBar = 0;
    private FragmentContainerView containerConfirmarPartida, containerMapa, containerDesconto;
    private BottomSheetDialog dialogAdicionarFoto;
    private boolean exibindoAlertaFoto;

    private boolean travarInteracoes = false, voltouSelecaoEndereco;
    private EnderecoObj destinoAntigoObj, partidaAntigaObj, partidaOriginalObj;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private boolean primeiraVezCarregandoEndereco;
    private boolean atualizouPartida = false;
    private LatLng posicaoOriginal;
    private long lastRelocationCall;

    private ActivityResultLauncher<Intent> editarPartidaResultLauncher, fotoPassageiroResultLauncher,
            adicionarCartaoResultLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must be set before super.onCreate, because the parent activity reads it while it
        // initializes.
        needGPS = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimativas_categorias);
        ManagerUtil.setStatusBarTransparente(this, true);

        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        // The setup is loaded into memory first and only then erased from storage. The in-memory
        // copy keeps the addresses chosen on the previous screen, while nothing stale stays
        // persisted if this screen is abandoned.
        novaSetupObj.apagar(this);
        // The filters are reset and saved right away. Optionals picked during an earlier request
        // must not carry into the new estimate.
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        filtrosSetupObj.limparFiltros();
        filtrosSetupObj.salvar(this);
        drawableCache = BitmapDrawableCache.getInstance(this);

        //Limpando estimativas salvas anteriormente nas categorias:
        if (!Util.ehVazio(cliSetupObj.getCategorias())) {
            // Category objects cached in the client setup keep estimate data from the last query.
            // Without this reset, old prices or an old surge flag could show until the new
            // estimate arrives.
            for (CategoriaObj atualCat : cliSetupObj.getCategorias()) {
                atualCat.setEstimativaPagamentos(null);
                atualCat.setDinamicaAreaAtiva(false);
                atualCat.setEstimativaOriginal(null);
            }
        }

        // A null pending value and a null estimate id mean no estimate has been received yet.
        valorPendente = null;
        estimativaId = null;
        permitirAgendamento = cliSetupObj.isPermitidoAgendarCorrida();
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

        // The button stays disabled until an estimate loads. The click handler still guards
        // against a running service, because the button can be enabled while a new request is in
        // progress.
        btnConfirmar.setEnabled(false);
        btnConfirmar.setOnClickListener(view -> {
            if (travarInteracoes) return;

            // A tap while the estimate is still loading only disables the button again, so a
            // request is never confirmed against a stale price.
            if (service.isRunning()) {
                btnConfirmar.setEnabled(false);
                return;
            }

            // With no category selected, the error is shown only when no estimate request is still
            // pending.
            if (novaSetupObj.getCategoriaObj() == null) {
                if (!service.isRunning()) {
                    exibirErroEstimativas(null, true, 0);
                }
                return;
            }

            // Some clients require a destination. A destination object without coordinates counts
            // as missing.
            if (cliSetupObj.getExigir_endereco_desejado() &&
                    (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)) {
                ModalBottomSheet.show(this, getString(R.string.aviso),
                        getString(R.string.campoObrigatorio, getString(R.string.enderecoChegada)));

                return;
            }
            // A category that cannot be requested immediately forces the scheduling window open
            // when no time is set. The opposite case, a category that cannot be scheduled while a
            // time is set, offers to drop the schedule and then re-estimates.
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
                // The pickup position is stored before the confirmation fragment opens. It is the
                // reference point for any later relocation of the pin.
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

        // Cancel works in two ways. With no confirmed schedule it removes scheduling entirely.
        // Otherwise it restores the pickers to the confirmed date and time and only closes the
        // window.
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

        // The date and time listeners enforce the minimum lead time. A chosen moment earlier than
        // now + antecedenciaMinutos is pushed forward after 400 ms; for example, a 30 minute lead
        // makes 1,800,000 ms. The delay keeps the picker from being changed again while it is
        // still dispatching its own change.
        datePickerAgendamento.setOnDateChangedListener((datePicker, ano, mes, dia) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(ano, mes, dia, getHoraAgendamento(), getMinutoAgendamento());

            //Validando antecedência:
            int antecedenciaMillis = antecedenciaMinutos * 60000;
            // When the pickers are corrected, the label is not updated. It is refreshed by the
            // listener call that the corrected values trigger.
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

        // This mirrors the date listener. The date pickers' fields are combined with the newly
        // chosen hour and minute.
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

        // Seconds and milliseconds are zeroed, so the same picker values always produce an equal
        // Date. The comparison below relies on that equality.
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

            // A new estimate is requested only when the schedule is new or actually changed.
            // Confirming the same time again does not query again.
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
            configurarExibicaoAlertaPilula(false, false, true, false);
        });

        clMetodoPagamento.setOnClickListener(view -> {
            // The payment screen opens only when travarInteracoes() returns true.
            if (travarInteracoes()) {
                startActivity(new Intent(this, PagamentosCategoriasActivity.class));

                overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        });

        // The listener removes itself on the first layout, so the paddings are computed once,
        // after the payment row has a real size.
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

        // Taps on the GPS button within 2000 ms of the previous one are ignored, to avoid stacking
        // camera relocations.
        clGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastRelocationCall < 2000) return;
                lastRelocationCall = System.currentTimeMillis();

                mostrarLocalizando(true);
                // While the pickup confirmation fragment is showing, the camera centers on the
                // passenger. Otherwise it takes in the whole route.
                if (confirmarPartidaFragment != null) {
                    atualizarCameraFocarPassageiro();
                } else {
                    atualizarCamera();
                }
            }
        });

        layCupons.setOnClickListener(view -> {
            Intent intent = new Intent(this, CuponsActivity.class);
            intent.putExtra("EXTRA_FROM_TELA_ESTIMATIVAS", true);

            startActivity(intent);
        });

        clRoot = findViewById(R.id.clRoot);
        // The header height is known only after layout. Until then bottomSheetHeaderHeight stays
        // -1. The "no destination" banner and the GPS button are lifted by that height so the
        // sheet header does not cover them.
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

        if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
            clSemDestino.setVisibility(View.VISIBLE);
            clSemDestino.setOnClickListener(view -> abrirTelaEnderecos());

        } else {
            clSemDestino.setVisibility(View.GONE);
        }

        // The sheet can be neither hidden nor dragged at first. Dragging is enabled only when it
        // is collapsed and has more than three categories.
        bottomSheetBehavior = BottomSheetBehavior.from(clBottomSheet);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setDraggable(false);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomShet, int newState) {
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
                        // The categorias array must already be set when the sheet first collapses,
                        // or this line throws.
                        if (categorias.length > 3) {
                            bottomSheetBehavior.setDraggable(true);
                        }
                        configurarViewDinamicaAtiva(true);
                        configurarViewValorPendente(true);
                        break;

                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // After the sheet settles half-expanded, the camera is updated 2000 ms
                        // later, so the map framing accounts for the new visible area.
                        handler.postDelayed(() -> atualizarCamera(), 2000);
                        break;
                }
            }
        });

        scrollTravavelLayoutManager = new ScrollTravavelLayoutManager(this);
        recyclerCategorias.setLayoutManager(scrollTravavelLayoutManager);
        // Scrolling of the category list is locked in both directions. The bottom sheet drives the
        // movement instead of the list.
        scrollTravavelLayoutManager.setScrollAtivoY(false);
        scrollTravavelLayoutManager.setScrollAtivoX(false);
        recyclerCategorias.setNestedScrollingEnabled(false);

        layHandler.setOnClickListener(view -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmar);
        StyleUtil.corrigirContrasteTexto(this, txtAgora);
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmarAgendamento);

        if(getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false)) {
            Util.showMessage(this, getString(R.string.solicitacao_nao_atendida), 0,
                    Util.getStringSubstituida(this, R.string.nenhum_motorista_aceitou));
        }

        atualizarUltimosEnderecos();
        configurarFormaPagamentoECupom();
        // The first estimate is requested before the views are filled in, so the request can start
        // as early as possible.
        enviarService(false);
        atualizarView();
        configurarViewDinamicaAtiva(false);
        configurarViewValorPendente(false);

        // A specific driver id can arrive in this extra. When it is absent, the field is reset to
        // null.
        if(getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null) {
            taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);

        } else {
            taxistaEspecificado = null;
        }

        // The status bar inset becomes the header's top margin, because the status bar is
        // transparent. Consuming the insets keeps child views from applying them a second time.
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
                        // Results are handled only while the fragments are visible. When the
                        // destination and stops are unchanged, only the pickup changed. A new
                        // pickup starts a new confirmation, and an unchanged one brings back the
                        // previous object. When the route changed, the confirmation closes and the
                        // map and estimate are rebuilt.
                        if (!isFragmentosEscondidos() && result.getResultCode() == Activity.RESULT_OK) {
                            voltouSelecaoEndereco = true;
                            //Validando se o destino e as paradas continuam os mesmos:
                            if (destinoAntigoObj != null &&
                                    destinoAntigoObj.equals(novaSetupObj.getEnderecoDestino()) &&
                                    paradasAntigasObj != null &&
                                    paradasAntigasObj.equals(novaSetupObj.getListaParadas())) {

                                // Pickups are compared by address text only. A move that keeps the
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
                                atualizarView(atualizouPartida);
                                confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                            } else {
                                confirmarPartidaFragment.dismiss();
                                confirmarPartidaFragment = null;
                                configurarConfirmacaoEndereco(false);
                                atualizarMapa();
                                atualizouPartida = false;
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
                        // After a successful photo flow, the setups are reloaded from storage,
                        // because the photo screen may have saved changes to them. The success
                        // pill is shown only once for each screen instance.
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
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The result is ignored without a card id, or when the client has no
                            // in-app card payment type.
                            if (result.getData() == null ||
                                    !result.getData().hasExtra("EXTRA_CARTAO_ID") ||
                                    cliSetupObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()) == null) {
                                return;
                            }

                            final String cartaoId = result.getData().getStringExtra("EXTRA_CARTAO_ID");
                            // The extra is removed so the same result cannot select the card
                            // twice.
                            result.getData().removeExtra("EXTRA_CARTAO_ID");

                            pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);
                            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()));
                            final ClienteCartoesObj clienteCartoesObj = ClienteCartoesObj.getInstance(EstimativasCategoriasActivity.this);

                            // Only a non-pending card with a matching id is selected. When none
                            // matches, the payment type is set to in-app card but no card is
                            // attached.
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
}
