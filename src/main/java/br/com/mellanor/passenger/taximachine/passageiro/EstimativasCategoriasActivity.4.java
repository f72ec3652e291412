package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.mapa.ICallbackAddress;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private ClienteSetupObj cliSetupObj;

    private Date dataHoraAgendamento;

    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;

    private DescontoFragment descontoFragment;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private String siglaMoeda;

    private Float valorPendente;

    private BottomSheetBehavior bottomSheetBehavior;
    private ConstraintLayout clBottomSheetHeader;
    private Button btnConfirmar;
    private FragmentContainerView containerDesconto, containerConfirmarPartida;
    private RecyclerView recyclerCategorias;
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;
    private CategoriaObj[] categorias;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private Integer categoriaId;
    private ConstraintLayout clSemDestino, clPontoConfirmacao;
    private Runnable valorPendenteRunnable;
    private View layHandler;
    private TextView txtDinamicaAtiva, txtValorPendente;
    private ActivityResultLauncher<Intent> adicionarCartaoResultLauncher;
    private boolean selecionarDescontoAutomaticamente;
    private BottomSheetDialog dialogAdicionarCartao;
    private boolean exibiuModalAdicionarCartao;
    /**
     * Ignored if the dialog is already showing. The dialog cannot be cancelled, so the user must
     * choose one of the two buttons, and exibiuModalAdicionarCartao records that it has appeared.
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
    private int bottomSheetHeaderHeight = -1;
    private boolean dinamicaAtiva = false;
    private boolean agendamentoAberto = false;
    private boolean travarInteracoes = false;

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
     * Counts as hidden if the fragment was never created, if its container is not visible, or if
     * the fragment itself is not visible.
     */
    private boolean isConfirmarPartidaEscondido() {
        return confirmarPartidaFragment == null
                || containerConfirmarPartida.getVisibility() != View.VISIBLE
                || !confirmarPartidaFragment.isVisible();
    }

    private boolean isComRetornoHabilitado() {
        // Only the com_retorno key matters here; if there are no active filters, the result is
        // false.
        if (!Util.ehVazio(filtrosSetupObj.getFiltrosAtivos())) {
            for (String key : filtrosSetupObj.getFiltrosAtivos().keySet()) {
                if ("com_retorno".equals(key))
                    return filtrosSetupObj.getValue(key);
            }
        }
        return false;
    }

    private void atualizarCategorias() {
        if (!Util.ehVazio(categorias)) {
            int len = categorias.length;
            // With three or fewer categories everything fits in the collapsed sheet, so dragging
            // is disabled and the handle hidden; with more, the sheet is collapsed first and only
            // made draggable once already collapsed.
            if (len <= 3) {
                bottomSheetBehavior.setDraggable(false);
                layHandler.setVisibility(View.INVISIBLE);
            } else {
                configurarBottomSheetHeader(false);
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setDraggable(true);
                else
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            String tipoPagamento = pagSetupObj.getTipoPagamento().getTipo();
            EstimativaCategoriaAdapter.EstimativaCategoriaView[] categoriasView = new EstimativaCategoriaAdapter.EstimativaCategoriaView[len];
            // Makes sure a category is set before the loop; line 213 reads
            // getCategoriaObj().getId() unconditionally.
            if (novaSetupObj.getCategoriaObj() == null)
                configurarCategoria(categorias[0]);
            int posCategoriaSelecionada = -1;
            for (int i = 0; i < len; i++) {
                if (novaSetupObj.getCategoriaObj() != null && categorias[i].getId().equals(novaSetupObj.getCategoriaObj().getId())) {
                    configurarCategoria(categorias[i]);
                    posCategoriaSelecionada = i;
                }

                // Cashback is shown only when the current payment type appears in the last
                // accepted estimate with cashback allowed; with no accepted estimate it stays
                // hidden.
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
                // Each row's listener captures this snapshot of categorias and len; the lambda's
                // id is compared to find the row's current index.
                categoriasView[i] = new EstimativaCategoriaAdapter.EstimativaCategoriaView(categorias[i], tipoPagamento, v -> {
                    if (travarInteracoes || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_DRAGGING)
                        return;
                    // Collapsing is posted rather than done inline so the state change runs after
                    // the current click dispatch finishes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    });
                    int categoriaSelecionada = -1;
                    for (int j = 0; j < len; j++) {
                        if (id.equals(categorias[j].getId())) {
                            // A tap on the category that is already selected opens its details
                            // sheet instead of reselecting it; categoriaId holds the parsed
                            // numeric id, so the comparison goes through its string form.
                            if (categoriaId != null && categoriaId.toString().equals(id)) {
                                ModalBottomSheet.showDetalhesCategoria(this, categorias[j]);
                                return;
                            }
                            categoriaSelecionada = j;
                            break;
                        }
                    }
                    // If the tapped id is not found, the error is logged and the first category is
                    // used, so categorias[categoriaSelecionada] below is never indexed with -1.
                    if (categoriaSelecionada < 0) {
                        CrashUtil.logException(new Exception("Id da categoria selecionada na lista não foi encontrado."));
                        categoriaSelecionada = 0;
                    }
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                        categoriasViewList = new ArrayList<>(Arrays.asList(categoriasView));
                        // Selected category outside the first three is moved to the top of the list
                        if (categoriaSelecionada >= 3)
                            categoriasViewList.add(0, categoriasViewList.remove(categoriaSelecionada));
                    }

                    configurarCategoria(categorias[categoriaSelecionada]);
                    estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(this, categoriasViewList, siglaMoeda, id, this::configurarBottomSheetHeight);
                    recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
                }, isMostrarCashback ? novaSetupObj.getCashback() : null, this);
            }
            // If the stored category is not among the current estimates, the selection falls back
            // to the first one.
            if (posCategoriaSelecionada < 0) {
                configurarCategoria(categorias[0]);
                posCategoriaSelecionada = 0;
            }
            categoriasViewList = new ArrayList<>(Arrays.asList(categoriasView));
            // Rebuild of the list after the loop: a selection at index 3 or higher is moved to
            // position 0 so it lands among the rows visible when collapsed. For example, with 5
            // categories and index 4 selected, the order becomes 4,0,1,2,3.
            if (posCategoriaSelecionada >= 3)
                categoriasViewList.add(0, categoriasViewList.remove(posCategoriaSelecionada));
            estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(this, categoriasViewList, siglaMoeda, novaSetupObj.getCategoriaObj().getId(), this::configurarBottomSheetHeight);
            recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
        }
    }

    /**
     * Synchronized with the other configurar methods that touch shared view state. A null category
     * is logged and ignored, leaving the previous selection in place.
     */
    private synchronized void configurarCategoria(CategoriaObj categoria) {
        if (categoria == null) {
            CrashUtil.logException(new Exception("Tentativa de selecionar uma categoria nula"));
            return;
        }
        novaSetupObj.setCategoriaObj(categoria);
        configurarViewDinamicaAtiva(true);
        // categoriaId is null for an empty id; Integer.parseInt throws NumberFormatException if
        // the id is not numeric.
        if (!Util.ehVazio(categoria.getId()))
            categoriaId = Integer.parseInt(categoria.getId());
        else
            categoriaId = null;
        // The button says "confirm <category>" unless the chosen payment type offers a discount
        // that must still be picked by hand, in which case it says "advance".
        if (selecionarDescontoAutomaticamente || pagSetupObj.getTipoPagamento() == null || !pagSetupObj.getTipoPagamento().hasDesconto()) {
            if (categoria.getNome() != null)
                btnConfirmar.setText(getString(R.string.confirmarCategoria, categoria.getNome()));
            else
                btnConfirmar.setText(R.string.confirmar);
        } else
            btnConfirmar.setText(R.string.mainbuttonAvancar);
    }

    /**
     * Skipped while the discount fragment is showing, so the pickup point is not re-resolved under
     * it.
     */
    private void carregarEndereco() {
        if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE)
            return;
        EnderecoObj objEnderecoEscolhido = new EnderecoObj();
        int[] location = new int[2];
        clPontoConfirmacao.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Converts the on-screen position of the confirmation pin to map coordinates; the pin's
        // top-left corner is what is used, not its centre.
        LatLng posPonto = getGoogleMapController().getProjection().fromScreenLocation(new Point(x, y));
        objEnderecoEscolhido.setLat(posPonto.latitude);
        objEnderecoEscolhido.setLng(posPonto.longitude);
        try {
            locRet.getEndereco(this, objEnderecoEscolhido.getLat(), objEnderecoEscolhido.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
                @Override
                public void callback(EnderecoObj obj) {
                    // The reverse-geocode result is applied only if the confirm-pickup fragment is
                    // still visible when the callback arrives. The coordinates from the pin
                    // overwrite the geocoder's own coordinates.
                    if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                        if (obj != null && !Util.ehVazio(obj.getEndereco())) {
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
     * When dynamic pricing is active, the pending-value text shares space with the dynamic-price
     * text and toggles visibility every 2000 ms. Otherwise it is shown steadily at wrap-content
     * height.
     */
    private void configurarViewValorPendente(boolean isAnimar) {
        if (valorPendenteRunnable == null) {
            valorPendenteRunnable = new Runnable() {
                @Override
                public void run() {
                    // A null or zero pending value hides the text and does not reschedule, which
                    // ends the blink cycle.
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
                            handler.postDelayed(valorPendenteRunnable, 2000);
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
        // Shown only for a positive pending value, with no scheduling open and no overlay fragment
        // or dialog visible; in every other case the text is hidden and any pending blink is
        // cancelled.
        if (isAnimar && valorPendente != null && valorPendente > 0 && !agendamentoAberto && isFragmentosEscondidos()) {
            txtValorPendente.setText(String.format(Locale.getDefault(),
                    getString(R.string.valorPendenteIncluso), siglaMoeda, valorPendente));
            txtValorPendente.setTranslationY((-1) * bottomSheetBehavior.getPeekHeight());
            if (dinamicaAtiva) {
                txtValorPendente.setVisibility(View.GONE);
                // The check stops a second blink cycle from being queued, which would double the
                // toggle rate.
                if (!handler.hasCallbacks(valorPendenteRunnable))
                    handler.postDelayed(valorPendenteRunnable, 2000);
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
            txtValorPendente.setVisibility(View.GONE);
            handler.removeCallbacks(valorPendenteRunnable);
        }
    }

    /**
     * isDinamica controls the slide animation, while dinamicaAtiva is true only when a message is
     * actually displayed, so the pending-value blink runs only alongside a visible message.
     */
    private synchronized void configurarViewDinamicaAtiva(boolean isAnimar) {
        boolean isDinamica = isAnimar && novaSetupObj.getCategoriaObj() != null && novaSetupObj.getCategoriaObj().isDinamicaAreaAtiva() && !agendamentoAberto && isFragmentosEscondidos();
        if (isDinamica) {
            boolean exibirMensagem = true;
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
                // A translation of 0 means the view has not been placed yet; it is first set just
                // below its final position so the animation slides it up by its own height.
                if (txtDinamicaAtiva.getTranslationY() == 0)
                    txtDinamicaAtiva.setTranslationY((-1) * bottomSheetBehavior.getPeekHeight() + txtDinamicaAtiva.getHeight());
            }
        }
        dinamicaAtiva = isDinamica && ((dataHoraAgendamento != null && cliSetupObj.getPermitirDinamicaProgramada()) || cliSetupObj.isExibirMensagemDinamicaAtiva());
        txtDinamicaAtiva.animate().translationY(isDinamica ?
                (-1) * bottomSheetBehavior.getPeekHeight()
                : (-1) * bottomSheetBehavior.getPeekHeight() + txtDinamicaAtiva.getHeight());
        // Map padding, camera and buttons are updated on the next loop pass so they use the layout
        // left by the changes above.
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
     * Does nothing until bottomSheetHeaderHeight has been set to a non-negative value. The header
     * height is re-measured only while collapsed, so the expanded size never replaces it. For
     * example, a 120 px header plus 40 px of extra height gives a peek height of 160.
     */
    private synchronized void configurarBottomSheetHeight(int alturaAdicional) {
        if (bottomSheetHeaderHeight < 0)
            return;
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
        int fValor = bottomSheetHeaderHeight + alturaAdicional;
        // Peek height changes are posted, and the dynamic-price and pending-value views are placed
        // afterwards, because both offsets are based on getPeekHeight().
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(fValor, true);
                configurarViewDinamicaAtiva(true);
                configurarViewValorPendente(true);
            }
        });
        // The "no destination" hint is shown whenever the destination or its coordinates are
        // missing.
        if (novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null)
            clSemDestino.setVisibility(View.GONE);
        else
            clSemDestino.setVisibility(View.VISIBLE);
        ajustarPosicaoBotoesMapa();
    }

}
