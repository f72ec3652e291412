package br.com.mellanor.passenger.taximachine.passageiro;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.AgendarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativaCorridaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitacaoBaseObj;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarTaxiObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.AgendarTaxiService;
import br.com.mellanor.passenger.taximachine.servico.SolicitarTaxiService;
import br.com.mellanor.passenger.taximachine.util.AnalyticsUtil;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import java.util.Date;

/**
 * Map-backed screen that shows fare estimates per category, lets the passenger confirm the pickup
 * point, and sends either an immediate ride request or a scheduled one.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {

    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clPontoConfirmacao;
    private ImageButton btnVoltar;
    private FragmentContainerView containerConfirmarPartida;
    private CoordinatorLayout coordBottomSheet;
    private ConstraintLayout clBottomSheet;
    private Button btnConfirmar;
    private ConstraintLayout clMetodoPagamento;
    private TextView txtDataHoraAgendamento;
    private TextView txtDinamicaAtiva;
    private TextView txtValorPendente;
    private ConstraintLayout clSemDestino;
    private ConstraintLayout clAgoraAgendar;
    private boolean permitirAgendamento;

    private Integer categoriaId;
    private Float estimativaKm;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private boolean selecionarDescontoAutomaticamente;
    private FormaPagamentoSetupObj pagSetupObj;
    private EnderecoObj partidaOriginalObj;
    private Integer estimativaId;
    private double ultimaLatPartida = 0.0d;
    private double ultimaLngPartida = 0.0d;
    private double[] ultimaLatParadas = new double[0];
    private double[] ultimaLngParadas = new double[0];
    private ClienteSetupObj cliSetupObj;
    private CategoriaObj[] categorias;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private String taxistaEspecificado;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private Date dataHoraAgendamento;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;
    private Integer estimativaMinutos;
    private EstimativasCategoriasObj estimativaTemporaria;
    private AgendarTaxiService agendamentoService;
    private SolicitarTaxiService solicitarService;

    /**
     * Switches between two modes: true shows the pickup-confirmation pin and fragment and hides
     * the booking controls, false shows the booking controls and closes any open reference-point
     * or new-price dialog.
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

        // The confirm-pickup container is only shown when neither dialog is on screen, so it never
        // sits underneath a dialog; while a dialog is open it stays hidden whatever the mode.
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

            // Dismissing this dialog also restores the back button, which
            // exibirAdicionarPontoReferenciaFragment hid when it opened the dialog.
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
        // Both map objects must exist before they are shown; they are made visible in either mode.
        if (circleLocalAtual != null && markerLocalAtual != null) {
            circleLocalAtual.setVisible(true);
            markerLocalAtual.setVisible(true);
        }

        ajustarPosicaoBotoesMapa();
    }

    /**
     * The categories and the estimate only take effect when the passenger accepts: categoriasTemp
     * and estimativaTemporaria are copied into categorias and ultimaEstimativaAceita inside the
     * callback, so dismissing without accepting leaves the earlier accepted estimate in place.
     */
    private void exibirConfirmarNovoValorFragment(Float estimativa, CategoriaObj categoria, CategoriaObj[] categoriasTemp) {
        containerConfirmarPartida.setVisibility(View.GONE);
        btnVoltar.setVisibility(View.GONE);
        // The null check keeps repeated calls from stacking a second dialog; the reference is
        // cleared again only in the accept callback.
        if (confirmarNovoValorDialog == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de novo valor");

            confirmarNovoValorDialog = ConfirmarNovoValorDialog.newInstance(estimativa);
            confirmarNovoValorDialog.setCallback(() -> {
                categorias = categoriasTemp;
                ultimaEstimativaAceita = estimativaTemporaria;
                // Cashback from the new estimate is copied only when the selected payment type
                // allows it.
                if (pagSetupObj.getTipoPagamento().isPermitirCashback())
                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());

                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;

                btnVoltar.setVisibility(View.VISIBLE);
                // The current origin is recorded as the original pickup, and the coordinates are
                // refreshed, before continuing, so the accepted price matches the recorded
                // addresses.
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                atualizarUltimosEnderecos();
                atualizarValoresUltimaEstimativa(categoria);
                continuarSolicitacao();
            });

            confirmarNovoValorDialog.show(getSupportFragmentManager(), "confirmarNovoValor");
        }
    }

    /**
     * Same single-instance rule as the new-price dialog: the field stays non-null while it is open
     * and is cleared in the callback.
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
     * Saves the coordinates of the last estimated origin and stops. A stop with no LatLng is
     * stored as 0.0 so the arrays keep one slot per stop; for example, three stops with the second
     * unset give lat {a, 0.0, c}. If the stop list is null, the previous arrays are kept.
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
     * A request is built only when a category is chosen and either its estimates are loaded or no
     * estimate is needed, meaning estimates are turned off or there is no valid destination.
     * Otherwise an estimate error is shown.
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
            // A date is sent only when scheduling is allowed. A time that has already passed is
            // rejected, the schedule is removed, and nothing is sent.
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
            // When the origin has no neighborhood, the city name goes in the neighborhood field.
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

            // Destination fields are filled only when there is a destination with a street name;
            // otherwise the request goes without a destination.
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
            // subList drops the last element of the stop list, so that entry is not sent as a
            // stop. With one element, no stops are sent.
            if (!Util.ehVazio(novaSetupObj.getListaParadas())) {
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

            // Paying with an in-app card needs a chosen card; without one a warning is shown and
            // the request is not sent.
            if (pagSetupObj.isCartaoApp()) {
                ClienteCartoesObj.CartaoObj cartao = pagSetupObj.getCartao();
                if (cartao == null) {
                    Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                    return;
                }
                solicitacaoObj.setCc_id(cartao.getId());
            }

            // Paying from the credit wallet needs four things together: it is enabled in the
            // payment setup, it is allowed for the client, the balance is positive, and the
            // payment type accepts credits. A null balance counts as 0.
            final float saldoCredito = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos().floatValue() : 0.0f;
            final boolean pagarComCarteiraCreditos = pagSetupObj.isSaldoCreditosHabilitado()
                    && cliSetupObj.isPermitirCarteiraCreditos() && saldoCredito > 0.0f
                    && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos();

            solicitacaoObj.setUtilizarCarteiraCreditos(pagarComCarteiraCreditos);

            // The payment setup is saved before the automatic discount is applied below, so that
            // discount is not part of what this call saves.
            pagSetupObj.salvar(this);

            if (selecionarDescontoAutomaticamente && pagSetupObj.getTipoPagamento() != null) {
                // The automatic discount is the first entry of the estimates for the payment type.
                pagSetupObj.setDesconto(novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]);
            }

            // The original value is the full price and the estimate is the price after the
            // discount. When there is no discount or no payment type, both are the same.
            Float original = novaSetupObj.getCategoriaObj().getEstimativaOriginal();
            Float estimativa = original;
            if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getDesconto() != null)
                estimativa = novaSetupObj.getCategoriaObj().getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), pagSetupObj.getDesconto().getPercDesconto());

            // When any estimate value is missing, the request still goes out without estimate
            // fields and the values are logged for diagnosis.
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

            // The category id is sent only when there is more than one category; with a single
            // category it is sent as null.
            if (categorias.length > 1 && novaSetupObj.getCategoriaObj() != null)
                solicitacaoObj.setCategoria_id(categoriaId);
            else
                solicitacaoObj.setCategoria_id(null);

            if (estimativaId != null)
                solicitacaoObj.setEstimativa_id(estimativaId);

            // The discount percentage is written both to the request and to the saved setup, and
            // defaults to 0 when there is no discount.
            if (pagSetupObj.getDesconto() != null) {
                solicitacaoObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
                novaSetupObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
            } else {
                solicitacaoObj.setPercDesconto(0.0f);
                novaSetupObj.setPercDesconto(0.0f);
            }

            // Both branches send the same coupon id. When there is no coupon, only the saved setup
            // is cleared and the request field is left unset.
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

            // The setup is saved after the discount and coupon have been written into it, so it
            // holds those values.
            novaSetupObj.salvar(this);

            if (permitirAgendamento) {
                cliSetupObj.setPermitidoAgendarCorrida(true);
                cliSetupObj.salvar(this);
            }

            if (novaSetupObj.getCashback() != null && novaSetupObj.getCashback().getId() != null && pagSetupObj.getTipoPagamento().isPermitirCashback())
                solicitacaoObj.setCashbackId(novaSetupObj.getCashback().getId());

            // Scheduled and immediate requests carry the same request object but go through
            // separate services, each created just before it is used.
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

}
