package br.com.mellanor.passenger.taximachine.passageiro;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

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
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    /**
     * Distance in metres from the originally estimated departure point within which a new
     * departure point keeps the current price; beyond it a re-estimate is requested when estimates
     * are shown and a destination is set.
     */
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50D;

    private int insetStatusBar = 0;
    /**
     * Only travarInteracoes is initialised here; primeiraVezCarregandoEndereco starts false by
     * Java default and is set true when the departure fragment is first created or the camera
     * re-centres.
     */
    private boolean primeiraVezCarregandoEndereco, travarInteracoes = false;
    private Button btnConfirmar;
    private ImageButton btnVoltar;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private DescontoFragment descontoFragment;
    private DatePicker datePickerAgendamento;

    private float alturaOriginalPin;
    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clPontoConfirmacao;
    private ConstraintLayout clTelaMapa;
    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;
    private FragmentContainerView containerMapa;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;
    private boolean selecionarDescontoAutomaticamente;

    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private Date dataHoraAgendamento;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private Float estimativaKm, valorPendente;
    private Integer estimativaMinutos, estimativaId;
    private String siglaMoeda, polylineCodificada;

    private int antecedenciaMinutos;
    private boolean permitirReestimativaOpcionalComRetorno = false;
    private ClienteSetupObj cliSetupObj;
    private EnderecoObj partidaAntigaObj, destinoAntigoObj;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private boolean permitirAgendamento;

    private TextView txtDataHoraPicker;
    private EnderecoObj partidaOriginalObj;
    private boolean possuiRota, precisaReestimar, atualizouPartida = false;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private int qtdTentativasErros = 0;
    private TimePicker timePickerAgendamento;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private CategoriaObj[] categorias;
    private FormaPagamentoSetupObj pagSetupObj;

    /**
     * Processa o resultado de estimativas de categorias, popula todos os campos,
     * habilita botões e configura a UI.
     */
    private void popularTelaCategorias(EstimativasCategoriasObj obj) {
        // A missing or unsuccessful response leaves every field as it was; error handling happens
        // elsewhere.
        if (obj == null || obj.getResponse() == null || !obj.isSuccess()) {
            return;
        }

        // This runs before the new values are read, while the fields still hold the previous
        // estimate.
        configurarValoresSujeitosAlteracao();

        qtdTentativasErros = 0;
        btnConfirmar.setEnabled(true);

        // Distance and time are set or cleared together. Non-empty values that are not numbers
        // throw NumberFormatException.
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

        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, obj.getResponse().getFiltrosSolicitacao());

        // The payment type is replaced when it is unset or already equals the default type, so the
        // refreshed default object is used. A type the user picked that differs from the default
        // is kept.
        if (pagSetupObj.getTipoPagamento() == null || pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        siglaMoeda = obj.getResponse().getSiglaMoeda();
        categorias = obj.getResponse().getCategorias();

        permitirAgendamento = false;
        // Scheduling is allowed if at least one category permits it. This assumes categorias is
        // not null, since iterating over null would throw.
        for (CategoriaObj catObj : categorias) {
            if (catObj.isPermitirSolicitacaoProgramada()) {
                permitirAgendamento = true;
                break;
            }
        }

        this.antecedenciaMinutos = obj.getResponse().getAntecedenciaMinutosAgendamento();
        // The minimum schedulable time is now plus the lead time, e.g. 14:00 with 30 minutes gives
        // 14:30. It is applied only while no date has been chosen, so a user's selection is never
        // overwritten.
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
        possuiRota = !Util.ehVazio(polylineCodificada);

        // The flag is written only when it changed, but salvar always persists the setup loaded
        // above.
        if (cliSetupObj.isPermitidoAgendarCorrida() != permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(permitirAgendamento);
        }
        cliSetupObj.salvar(this);

        configurarPermissaoAgendamento();

        atualizarUltimosEnderecos();

        atualizarView();

        configurarViewDinamicaAtiva(true);
        configurarViewValorPendente(true);
    }

    /**
     * Atualiza os valores da última estimativa aceita.
     */
    private void atualizarValoresUltimaEstimativa(CategoriaObj categoriaObj) {
        // The last accepted estimate is restored instead of the current one. Unlike
        // popularTelaCategorias, scheduling comes straight from the response flag and categories
        // are not reloaded.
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

        permitirAgendamento = estimativa.getResponse().getPermiteAgendamentoApp();

        // The category is replaced only when it is given and has an id, so passing null keeps the
        // selection.
        if (categoriaObj != null && !Util.ehVazio(categoriaObj.getId())) {
            novaSetupObj.setCategoriaObj(categoriaObj);
        }
    }

    /**
     * Trata exibição de erro nas estimativas com nova tentativa e opção de contato.
     */
    private void exibirErroEstimativas(String erro, boolean deveTentarNovamente, int estimativaErroCode) {
        if (Util.ehVazio(erro)) {
            erro = getString(R.string.erroObterCategoriasEstimativas);
        }

        CrashUtil.logException(new Exception("Erro ao obter estimativas: " + erro));

        // Two retries are offered. The counter starts at zero and is reset after each successful
        // load, so the button shows (2) then (1). On the third failure, or when no retry is
        // allowed, a final modal closes the screen.
        if (qtdTentativasErros >= 2 || !deveTentarNovamente) {
            // código 1: conta suspensa
            if (1 == estimativaErroCode) {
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
            // The counter is incremented before the label is built, so 3 minus the counter gives
            // the number of attempts left, including this one.
            qtdTentativasErros++;
            ModalBottomSheet.show(
                    this,
                    getString(R.string.aviso),
                    erro,
                    null,
                    0,
                    0,
                    getString(R.string.tentarNovamente) + " (" + (3 - qtdTentativasErros) + ")",
                    () -> enviarService(true),
                    getString(R.string.voltarParaTelaInicial),
                    this::finish,
                    false,
                    null
            );
        }
    }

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

        Intent intent;
        if (cliSetupObj.isUsarReskinSelecaoEnderecos()) {
            intent = new Intent(this, SelecaoEnderecosActivity.class);
            intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
        } else {
            intent = new Intent(this, ChamarTaxiActivity.class);
        }

        intent.putExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, true);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    private void exibirDescontoFragment() {
        // The discount screen needs a category with an estimate for the chosen payment type. This
        // assumes the payment type is non-null.
        if (novaSetupObj.getCategoriaObj() == null || novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo()) == null) {
            return;
        }
        // travarInteracoes() returning false means another interaction is in progress, so the
        // action is dropped.
        if (!travarInteracoes()) {
            return;
        }

        // An open new-value dialog is closed first so it cannot stay above the discount screen.
        if (!isDialogNovoValorEscondido()) {
            confirmarNovoValorDialog.dismiss();
            confirmarNovoValorDialog = null;
        }

        // The fragment and its callbacks are created once; later calls only refresh its view, so
        // the currency, inset and values passed at creation are never renewed.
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

        CrashUtil.log("Exibindo fragmento de desconto");
        containerDesconto.setVisibility(View.VISIBLE);
        clTelaMapa.setVisibility(View.GONE);
        containerConfirmarPartida.setVisibility(View.GONE);
    }

    private void exibirConfirmarPartidaFragment(boolean deveAnimar, boolean recarregarEndereco) {
        btnVoltar.setContentDescription(getString(R.string.botao_voltar_tela_estimativas));

        apagarRotas();

        containerConfirmarPartida.setVisibility(View.VISIBLE);
        configurarLabelsSaldoCupons(false, false);

        if (deveAnimar) {
            getGoogleMapController().stopAnimation();
            LatLng latLngFoco = novaSetupObj.getEnderecoOrigem().getLatLng();
            CameraUpdate c = CameraUpdateFactory.newLatLngZoom(latLngFoco, 18f);
            getGoogleMapController().animateCamera(c, 400, null);

            // After the 400 ms animation, a second, non-animated move 50 ms later makes sure the
            // camera ends on the departure point even if the first animation was interrupted, and
            // marks the next address load as the first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primeiraVezCarregandoEndereco = true;
                    getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngZoom(latLngFoco, 18f));
                }
            }, 450);
        }

        atualizarMapaConfirmarPartida();
        configurarConfirmacaoEndereco(true);

        // The fragment is created once and committed synchronously so that getView() and
        // setCallbacks below act on an attached fragment. Later calls only reload the address, and
        // only when asked, when the fragment is visible, and when this is not the first load.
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

        // Callbacks are set again on every call so that the lambdas capture the current state of
        // this activity.
        confirmarPartidaFragment.setCallbacks(
                () -> {
                    // Origin, destination and stops are cloned before the editor opens, so the
                    // previous route can be restored if editing is abandoned; the origin is then
                    // replaced by the pin's current address.
                    partidaAntigaObj = novaSetupObj.getEnderecoOrigem().clone();
                    novaSetupObj.setEnderecoOrigem(confirmarPartidaFragment.getEnderecoAtualObj());
                    destinoAntigoObj = novaSetupObj.getEnderecoDestino().clone();
                    paradasAntigasObj = (LinkedList<EnderecoObj>) novaSetupObj.getListaParadas().clone();
                    Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
                    intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
                    intent.putExtra("intent_editar_partida", true);
                    editarPartidaResultLauncher.launch(intent);
                },
                this::exibirAdicionarPontoReferenciaFragment,
                endereco -> {
                    // A null address or an invalid position on the fragment stops the flow with a
                    // warning and leaves the origin unchanged.
                    if (endereco == null || Util.invalidPosition(confirmarPartidaFragment.getEnderecoAtualObj())) {
                        ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.impossivelFazerTrajeto));
                        return;
                    }

                    // A re-estimate is needed if estimates are enabled and there is no original
                    // departure, a re-estimate was flagged, the pin moved more than
                    // DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR metres from it, or the departure was
                    // edited.
                    if (cliSetupObj.getExibir_estimativa_corrida() && (partidaOriginalObj == null ||
                            precisaReestimar ||
                            Util.calcularDistanciaMetrosByLongLat(endereco.getLatLng(), partidaOriginalObj.getLatLng()) > DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR || atualizouPartida)) {

                        // Without a valid destination there is nothing to price, so the flow falls
                        // through and continues with the current values.
                        if (novaSetupObj.getEnderecoDestino().isValid()) {
                            precisaReestimar = false;
                            // This branch dereferences partidaOriginalObj, which the condition
                            // above allows to be null.
                            partidaAntigaObj = partidaOriginalObj.clone();
                            novaSetupObj.setEnderecoOrigem(endereco);
                            // The service response drives the next step, so the request flow is
                            // not continued here.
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
            // A new listener is added on each call, so several listeners can pile up on the same
            // view; each one only adjusts padding while the departure panel is shown.
            fragmentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!isConfirmarPartidaEscondido()) {
                        updateMapPadding(0, containerConfirmarPartida.getHeight());
                        ajustarPosicaoBotoesMapa();
                        ajustarPosicaoPinEndereco();
                    }
                }
            });
        }

        confirmarPartidaFragment.atualizarPontoReferencia();
    }

    private void ajustarPosicaoPinEndereco() {
        // The offset is applied only while translation is still zero, so repeated layout passes
        // never stack the shift; once set, later height changes do not move the pin.
        if (clPinConfirmarEndereco.getTranslationY() == 0) {
            // Offset is minus half the combined height of the map and the departure panel, e.g.
            // (800 + 400) / 2 gives -600 px. The division happens in int before the float
            // assignment, so odd sums lose half a pixel.
            alturaOriginalPin = -((containerMapa.getHeight() + containerConfirmarPartida.getHeight()) / 2);
            clPinConfirmarEndereco.setTranslationY(alturaOriginalPin);
            clPontoConfirmacao.setTranslationY(alturaOriginalPin);
        }
    }

    private void continuarSolicitacao() {
        atualizarUltimosEnderecos();

        // A payment type with a discount either finishes straight away, when automatic discount
        // selection is on, or shows the discount screen. The photo requirement is checked on that
        // path only when the discount is confirmed.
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

}
