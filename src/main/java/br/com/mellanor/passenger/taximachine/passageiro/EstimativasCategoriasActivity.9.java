package br.com.mellanor.passenger.taximachine.passageiro;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.ErrConnStatusEnum;
import br.com.mellanor.passenger.taximachine.obj.json.AgendarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.json.ValidationErrors;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.AgendarTaxiService;
import br.com.mellanor.passenger.taximachine.servico.ObterCorridaAtivaClienteService;
import br.com.mellanor.passenger.taximachine.servico.SolicitarTaxiService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.servico.core.ICallbackIncompletePost;
import br.com.mellanor.passenger.taximachine.util.AnalyticsUtil;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.LogCorrida;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private ClienteSetupObj cliSetupObj;

    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;

    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private DescontoFragment descontoFragment;
    private ConstraintLayout clTelaMapa;
    private FragmentContainerView containerDesconto;

    private FragmentContainerView containerConfirmarPartida;
    private TextView txtDataHoraPicker;
    private DatePicker datePickerAgendamento;
    private TimePicker timePickerAgendamento;

    private Date dataHoraAgendamento;

    private boolean primeiraVezCarregandoEndereco;
    private boolean erroNenhumMotorista;

    private Integer categoriaId;

    private int antecedenciaMinutos;

    private boolean travarInteracoes = false;

    /**
     * Resets the pickers to now plus the minimum lead time in minutes; with a lead time of 0 or
     * less they show the current time. For example, 30 minutes at 10:45 shows 11:15, and the day
     * rolls over past midnight.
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
     * Unlocks interactions and brings back the map and the pickup confirmation, keeping that
     * confirmation's collapsed state.
     */
    private void ocultarEtapaDesconto() {
        travarInteracoes = false;

        this.containerDesconto.setVisibility(View.GONE);
        primeiraVezCarregandoEndereco = false;
        this.containerConfirmarPartida.setVisibility(View.VISIBLE);
        this.clTelaMapa.setVisibility(View.VISIBLE);
        this.exibirConfirmarPartidaFragment(this.isConfirmarPartidaEscondido() ? true : false, false);
        this.atualizarView();
    }

    private void criarServicoChamadaTaxi() {
        if (this.solicitarService == null) {
            // Created once per activity instance and reused on later calls; only the error-display
            // flag is reset each time, so errors reach the user solely through this callback's own
            // messages.
            this.solicitarService = new SolicitarTaxiService(this, new ICallbackIncompletePost() {
                @Override
                public void onIncompletePost(Throwable t) {
                    CrashUtil.log("Erro de rede - SolicitarTaxiService");

                    //Tenta checar se a requisicao de solicitacao de corrida feito no back-end foi feito, e a resposta foi para um lugar incerto
                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(EstimativasCategoriasActivity.this, new ICallback() {
                        @Override
                        public void callback(String msg, Serializable resposta) {
                            try {
                                // DIFF_STATUS means the server shows a status different from the
                                // local one, so the ride is treated as requested and the user goes
                                // to the main screen as if the request had succeeded.
                                if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
                                    CrashUtil.log("Ocorreu erro de rede, mas a corrida foi solicitada");
                                    Intent iMainPassageiro = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    // EXTRA_INTENT set to TRUE is passed to MainPassageiroActivity
                                    // on this recovery path only; the normal success path below
                                    // starts it without this extra.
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
                    // The service callback may arrive off the main thread; all view and fragment
                    // changes below are posted to the handler so they run on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta != null) {
                                SolicitarTaxiObj taxi = (SolicitarTaxiObj) resposta;
                                // The stored request state is cleared on every non-null answer,
                                // success or failure, so a failed attempt leaves no stale request
                                // or address behind.
                                SolicitacaoSetupObj solicSetup = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solicSetup.apagar(EstimativasCategoriasActivity.this);
                                solicSetup.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if (taxi.isSuccess()) {
                                    CrashUtil.log("Corrida solicitada com sucesso");

                                    // Payment type and category are saved only after the server
                                    // accepts the ride, so a rejected request leaves the client's
                                    // last choices unchanged.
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

                                    // The destination is optional: it is added to history only
                                    // when present, valid and with a street name, while the origin
                                    // is always recorded.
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

                                    // The expiry time comes in seconds and is turned into an
                                    // absolute millisecond timestamp; for example, 300 seconds
                                    // gives the current time plus 300000 ms. With no value, no
                                    // expiry is stored.
                                    if (taxi.getResponse().getTempoExpiracao() != null) {
                                        solicSetup.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + (taxi.getResponse().getTempoExpiracao() * 1000));
                                    }

                                    solicSetup.setCodigoPixCopiaCola(taxi.getResponse().getCodigoPixCopiaCola());
                                    solicSetup.setValorPix(taxi.getResponse().getValorPix());

                                    // Saved only after every field is set, so a reader of the
                                    // stored request never sees it half filled.
                                    solicSetup.salvar(EstimativasCategoriasActivity.this);

                                    LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);

                                    pagSetupObj.salvar(EstimativasCategoriasActivity.this);

                                    enderecoPartida.setNovo(true);

                                    AnalyticsUtil.logRideRequestEvent(EstimativasCategoriasActivity.this, taxi.getSolicitacao().getEstimativa_valor());

                                    NotificationManager nManager = (NotificationManager) EstimativasCategoriasActivity.this.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
                                    // All of this app's pending notifications are removed, not
                                    // only those tied to this request.
                                    nManager.cancelAll();

                                    Intent iMain = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(iMain);
                                } else {
                                    CrashUtil.log("Erro ao solicitar corrida");
                                    // Reset before the errors are checked so a "taxistas" error
                                    // from an earlier attempt does not stay set.
                                    erroNenhumMotorista = false;
                                    ValidationErrors[] validationError = taxi.getValidationErrors();

                                    // Only the first validation error decides the reaction; any
                                    // others in the array are ignored.
                                    if (validationError != null && validationError.length > 0) {
                                        // A non-category error while the discount step is visible
                                        // leaves the screen as it is; otherwise the flow falls
                                        // back to the map with both steps closed.
                                        if (!"categoria_id".equalsIgnoreCase(validationError[0].getField()) && descontoFragment != null && descontoFragment.isVisible()) {
                                            // Etapa de desconto visível: mantém a tela atual
                                        } else {
                                            if (descontoFragment != null && descontoFragment.isVisible()) {
                                                descontoFragment = null;
                                                containerDesconto.setVisibility(View.GONE);
                                                clTelaMapa.setVisibility(View.VISIBLE);
                                            }

                                            configurarConfirmacaoEndereco(false);

                                            // dismiss() is called only while the activity is
                                            // running, because dismissing a fragment after the
                                            // activity state is saved can throw.
                                            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && isActivityRunning()) {
                                                confirmarPartidaFragment.dismiss();
                                                confirmarPartidaFragment = null;
                                                containerConfirmarPartida.setVisibility(View.GONE);
                                            }

                                            refreshMapPaddings();
                                            atualizarView(false);
                                            atualizarMapa();
                                            atualizarCamera();
                                            // The camera is moved again after 2 seconds (2 * 1000
                                            // ms), after the padding and layout changes above have
                                            // taken effect.
                                            handler.postDelayed(() -> {
                                                atualizarCamera();
                                            }, 2 * 1000);
                                            // Interactions are unlocked only on this fallback
                                            // path; when the discount step stays visible the lock
                                            // is left as it was.
                                            travarInteracoes = false;
                                        }

                                        if ("taxistas".equalsIgnoreCase(validationError[0].getField())) {
                                            erroNenhumMotorista = true;
                                            // The server message is used when present, otherwise a
                                            // default text; a ". " joiner and a closing "." are
                                            // added either way.
                                            String msgAviso = ((!Util.ehVazio(validationError[0].getMessage())) ? validationError[0].getMessage() : getString(R.string.nenhum_motorista_proximo)) + ". " + getString(R.string.nao_e_possivel_solicitar) + ".";
                                            Util.showMessageAviso(EstimativasCategoriasActivity.this, msgAviso);
                                            // Return skips the generic message at the end so the
                                            // user sees only one warning.
                                            return;
                                        } else if ("filtros".equalsIgnoreCase(validationError[0].getField())) {
                                            String msgAviso = ((!Util.ehVazio(validationError[0].getMessage())) ? validationError[0].getMessage() : getString(R.string.nenhum_motorista_proximo_filtro)) + ". " + getString(R.string.altere_os_filtros) + ".";
                                            Util.showMessageAviso(EstimativasCategoriasActivity.this, msgAviso);
                                            return;
                                        } else if ("valor".equalsIgnoreCase(validationError[0].getField())
                                                || "estimativa_valor".equalsIgnoreCase(validationError[0].getField())
                                                || "tarifa_categoria_id".equalsIgnoreCase(validationError[0].getField())
                                                || "cashback_id".equalsIgnoreCase(validationError[0].getField())) { // valor, tarifa ou cashback desatualizados: reenvia a solicitação
                                            CrashUtil.log("Erro de valor, categoria ou cashback vencido");
                                            // A stale price, fare, category or cashback error
                                            // sends the request again at once; nothing here limits
                                            // how many times this can repeat if the server keeps
                                            // returning the same error.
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
                                                        // Two nested posts let the discount step close and
                                                        // the screen update before the lock check and the
                                                        // jump to the payment screen run.
                                                        handler.post(() -> {
                                                            if (containerDesconto.getVisibility() == View.VISIBLE) {
                                                                ocultarEtapaDesconto();
                                                            }

                                                            handler.post(() -> {
                                                                // The payment screen opens only if
                                                                // travarInteracoes() returns true, so a second tap
                                                                // while the flow is locked does not open it twice.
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

                                    // The server message comes first; the generic error is skipped
                                    // when the first validation error is "versao".
                                    if (!Util.ehVazio(msg)) {
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, msg);
                                    } else if (!(taxi.getValidationErrors() != null && "versao".equals(taxi.getValidationErrors()[0].getField()))) {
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

                // Builds the stored pickup address from the origin the user confirmed, on top of
                // whatever address is already stored.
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

        this.solicitarService.setShowError(false);
    }

    /**
     * Same create-once pattern as the ride request service, with no recovery check after network
     * failures.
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

                                    // dataHoraAgendamento must still hold the chosen time when the
                                    // answer arrives; removerAgendamento sets it to null.
                                    String dataHoraAgendamentoStr = Util.getDataHoraFormatada(EstimativasCategoriasActivity.this, dataHoraAgendamento);

                                    String msgAgendamentoConfirmado = String.format(getString(R.string.agendamentoConfirmado), dataHoraAgendamentoStr) + ".";
                                    // The boarding-fare note uses the cashback wording only when a
                                    // cashback with a non-empty id is attached.
                                    boolean possuiCashback = novaSetupObj.getCashback() != null && !Util.ehVazio(novaSetupObj.getCashback().getId()) ? true : false;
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
}
