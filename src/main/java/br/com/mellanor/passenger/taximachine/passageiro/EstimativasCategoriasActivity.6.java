package br.com.mellanor.passenger.taximachine.passageiro;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.json.ValidationErrors;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.EstimativasCategoriasService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;
import br.com.mellanor.passenger.taximachine.util.AnalyticsUtil;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.io.Serializable;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ClienteSetupObj cliSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;

    private Date dataHoraAgendamento;
    private String ultimoIdCupom;
    private Integer estimativaId;
    private Float valorPendente;
    private EnderecoObj partidaOriginalObj;

    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private EstimativasCategoriasObj estimativaTemporaria;

    private boolean selecionarDescontoAutomaticamente;

    private TextView txtValoresSujeitosAlteracao;
    private FragmentContainerView containerDesconto;
    private FragmentContainerView containerConfirmarPartida;
    private ConstraintLayout clTelaMapa;

    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private DescontoFragment descontoFragment;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private EstimativasCategoriasService service;

    private ImageButton btnVoltar;
    private Button btnConfirmar;

    private CategoriaObj[] categorias;

    private boolean travarInteracoes = false;
    private boolean erroNenhumMotorista;
    private int qtdTentativasErros = 0;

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

        // A manual coupon disables the automatic one. Without a coupon, the automatic coupon is
        // disabled only when the setup asks to override it.
        if (pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId())) {
            obj.setCupomDescontoId(pagSetupObj.getCupom().getCupomDescontoId());
            if (!pagSetupObj.getCupom().isAutomatico()) {
                obj.setDesabilitarCupomAutomatico(true);
            }
        } else if (pagSetupObj.isSobrescreverCupomAutomatico()) {
            obj.setDesabilitarCupomAutomatico(true);
        }

        // Clears the stored coupon count before the request; the callback saves the count from the
        // response.
        novaSetupObj.salvarQtdCuponsEstimativa(this, null);

        if (service == null) {
            service = new EstimativasCategoriasService(this, new ICallback2() {
                @Override
                public void callback(String msg, Serializable serializable, boolean isConnectionError) {
                    // A null payload and an unsuccessful response both fall through to the shared
                    // error path below; only a successful response returns early.
                    if (serializable != null) {
                        EstimativasCategoriasObj obj = (EstimativasCategoriasObj) serializable;
                        if (obj.isSuccess()) {
                            CrashUtil.log("Estimativas recebidas com sucesso");
                            AnalyticsUtil.logRideEstimate(EstimativasCategoriasActivity.this, obj.getResponse());
                            if (obj.getResponse() != null && obj.getResponse().getTiposPagamento() != null) {
                                for (TipoPagamentoObj tipo : obj.getResponse().getTiposPagamento()) {
                                    // With no payment type chosen yet, the last type in the
                                    // response wins; otherwise only the entry with the same id
                                    // replaces the stored one, which refreshes its settings such
                                    // as cashback permission.
                                    if (pagSetupObj.getTipoPagamento() == null || tipo.getId().equals(pagSetupObj.getTipoPagamento().getId())) {
                                        pagSetupObj.setTipoPagamento(tipo);
                                    }
                                }
                            }

                            // An automatic coupon from the server replaces any coupon in the setup
                            // and is marked automatic, so the next request does not set the flag
                            // that disables automatic coupons.
                            if (obj.getResponse() != null && obj.getResponse().getCupomAutomatico() != null) {
                                pagSetupObj.setCupom(obj.getResponse().getCupomAutomatico());
                                pagSetupObj.getCupom().setCupomDescontoId(obj.getResponse().getCupomDescontoId());
                                pagSetupObj.getCupom().setAutomatico(true);
                                // Remembers the coupon id applied by this estimate, so a later
                                // coupon change can be compared with it.
                                ultimoIdCupom = pagSetupObj.getCupom().getCupomDescontoId();
                            }

                            novaSetupObj.salvarQtdCuponsEstimativa(EstimativasCategoriasActivity.this, obj.getResponse().getQtdCuponsDisponiveis());
                            selecionarDescontoAutomaticamente = obj.getResponse().isSelecionarDescontoAutomaticamente();

                            // Three outcomes follow: the discount screen is open, all fragments
                            // are hidden, or the passenger is in the confirmation flow. The order
                            // matters because the discount check must win over the
                            // hidden-fragments check.
                            if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE) {
                                descontoFragment = null;
                                containerDesconto.setVisibility(View.GONE);
                                clTelaMapa.setVisibility(View.VISIBLE);

                                // The origin is cloned, not shared, so later edits to the pickup
                                // point can be compared against the address this estimate was
                                // priced for.
                                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                                configurarConfirmacaoEndereco(false);
                                if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                    confirmarPartidaFragment.dismiss();
                                    confirmarPartidaFragment = null;
                                    containerConfirmarPartida.setVisibility(View.GONE);
                                }
                                ultimaEstimativaAceita = obj;

                                if (ultimaEstimativaAceita.getResponse().getCashback() != null) {
                                    // Cashback is copied only when the chosen payment type allows
                                    // it. This assumes a payment type is already set, which the
                                    // loop above guarantees whenever the response listed any
                                    // types.
                                    if (pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                        novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                        novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                    }
                                }

                                popularTelaCategorias(obj);
                                refreshMapPaddings();
                                atualizarMapa();
                                atualizarCamera();
                                // The camera is moved again after two seconds, presumably so it
                                // settles once the category panel has been laid out and the map
                                // paddings have changed.
                                handler.postDelayed(() -> {
                                    atualizarCamera();
                                }, 2000);

                                // Interactions are unlocked only after the screen has been rebuilt
                                // with the new estimate.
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
                                // Reaching this branch means the request succeeded, so the error
                                // retry counter is reset.
                                qtdTentativasErros = 0;
                                btnConfirmar.setEnabled(true);

                                CategoriaObj[] categoriasTemp = obj.getResponse().getCategorias();
                                boolean categoriaSetupEncontra = false;
                                Float percDesconto = 0f;
                                if (selecionarDescontoAutomaticamente) {
                                    // Takes the first discount entry for the current payment type.
                                    // This requires the selected category to have at least one
                                    // estimate for that type.
                                    pagSetupObj.setDesconto(novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]);
                                }

                                if (pagSetupObj.getDesconto() != null && pagSetupObj.getDesconto().getPercDesconto() != null) {
                                    percDesconto = pagSetupObj.getDesconto().getPercDesconto();
                                }
                                // Starts as an empty placeholder and is replaced only when the
                                // selected category is found in the new response.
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
                                    // A price change is detected only when both the old and new
                                    // original estimates are present. If either one is null, the
                                    // request continues without asking the passenger to confirm a
                                    // new value.
                                    boolean mudouValor = originalCategoria != null && novoOriginalCategoria != null && Float.compare(originalCategoria, novoOriginalCategoria) != 0;
                                    if (mudouValor) {
                                        exibirConfirmarNovoValorFragment(novoValorCategoria, categoriaObjTemp, categoriasTemp);
                                    } else {
                                        // The price is unchanged, so the temporary estimate is
                                        // accepted directly and the request proceeds without a
                                        // dialog.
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
                                    // The selected category is no longer offered, so the passenger
                                    // is sent back to the category list with the fresh estimate.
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
                                        // The back button is shown again after the dialog is
                                        // dismissed.
                                        btnVoltar.setVisibility(View.VISIBLE);
                                    }
                                    // The category list is replaced with the new response before
                                    // the screen is rebuilt.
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

                    CrashUtil.log("Erro ao receber estimativas: " + msg);
                    // When estimates fail, cached categories are cleared of prices and dynamic
                    // pricing, so stale values are not shown. This is skipped when the failure is
                    // the no-driver error.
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

                    if (isConnectionError) {
                        exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
                    } else {
                        // This cast assumes that on a non-connection failure the payload is a
                        // DefaultObj. That holds both when the payload is null and when it is an
                        // unsuccessful response object.
                        DefaultObj defaultObj = (DefaultObj) serializable;
                        ValidationErrors[] errorArray = defaultObj.getValidationErrors();
                        if (errorArray != null) {
                            // Only the first validation error decides which message is shown. An
                            // empty array here would throw.
                            if ("cliente_suspenso_nota".equalsIgnoreCase(errorArray[0].getField())) {
                                exibirErroEstimativas(msg, false, 1);
                            } else if ("area_cupom".equalsIgnoreCase(errorArray[0].getField())) {
                                // The area coupon case removes the coupon and asks for a new
                                // estimate only after the passenger closes the sheet, so the new
                                // request is sent without the coupon.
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
                    // These run after every failure, including the coupon sheet case, so the
                    // screen returns to a consistent state while the sheet is open.
                    configurarConfirmacaoEndereco(false);
                    atualizarView();
                    atualizarMapa();
                }
            });
            // Errors are handled in the callback above, so the service's own error display is
            // turned off.
            service.setShowError(false);
        }
        // The progress setting is applied on every call, because the service is created once and
        // then reused.
        service.setShowProgress(showProgress);
        // A false return is treated as no connection and shows the same error as a connection
        // failure.
        if (!service.enviar(obj)) {
            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
        }
    }

    private void configurarValoresSujeitosAlteracao() {
        // The "values may change" notice is shown only for estimates that are not fixed in
        // advance, when ride estimates are enabled and a valid destination is set.
        if (!cliSetupObj.getEstimativaPrefixada() && cliSetupObj.getExibir_estimativa_corrida() && novaSetupObj.getEnderecoDestino().isValid()) {
            txtValoresSujeitosAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        }
    }

}
