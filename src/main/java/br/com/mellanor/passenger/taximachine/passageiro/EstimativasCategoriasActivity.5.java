package br.com.mellanor.passenger.taximachine.passageiro;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.animation.Animator;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private CoordinatorLayout coordBottomSheet;
    private ConstraintLayout clRoot, clBottomSheetHeader, clOpcionaisHeader, clBottomSheet, clHeader, clAgoraAgendar,
            clGps, clMetodoPagamento, clSemDestino, clOpcionais, clAgendamento, clAlertaPilula;
    private TextView txtTitleBottomSheet, txtValoresSujeitosAlteracao, txtValorPendente, txtDinamicaAtiva,
            txtAgendamento, txtDataHoraAgendamento, txtAlertTitle, txtAgora, txtAgendar;
    private RecyclerView recyclerCategorias;
    private LinearLayout layCupons, layLabels, laySaldo;
    private View layHandler;
    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;
    private ImageButton btnVoltar, bsBtnVoltar;
    private Button btnConfirmar;
    private FragmentContainerView containerMapa, containerConfirmarPartida;

    private CategoriaObj[] categorias;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private ClienteSetupObj cliSetupObj;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private BottomSheetBehavior bottomSheetBehavior;

    private View viewSpacingOpcionais;
    private ImageView imgAlertConfirmar;
    private int insetStatusBar = 0;
    private Float valorPendente;
    private boolean dinamicaAtiva = false;
    private boolean permitirAgendamento;
    private boolean agendamentoAberto = false;
    private boolean exibindoAlertaCupom;
    private boolean exibindoAlertaFoto;
    private ImageView imgSeletorAgendamento;
    private Date dataHoraAgendamento;
    /**
     * Kept as a single field so a new coupon alert can cancel the pending hide of the previous one
     * with removeCallbacks; a fresh lambda each time could not be removed.
     */
    private final Runnable ocultarAlertaCupomRunnable = () -> configurarExibicaoAlertaPilula(false, false, true, true);

    /**
     * Controla altura e visibilidade da BottomSheet quando está expandida/colapsada.
     */
    private synchronized void configurarBottomSheetHeader(boolean expandir) {
        // With no categories there is nothing to lay out, and the length checks below would have
        // no meaning.
        if (this.categorias == null || this.categorias.length < 1) return;
        int paddingTopModal = insetStatusBar;
        int p16 = (int) getResources().getDimension(R.dimen.categorias_margin);
        int p8 = (int) getResources().getDimension(R.dimen.dimen_8dp);
        int p12 = (int) getResources().getDimension(R.dimen.dimen_12dp);

        bsBtnVoltar.setVisibility(expandir ? VISIBLE : GONE);
        clOpcionaisHeader.setVisibility(expandir ? GONE : VISIBLE);

        // With three or fewer categories the collapsed sheet already shows them all, so the drag
        // handle stays INVISIBLE and keeps its space instead of vanishing.
        layHandler.setVisibility(expandir ? GONE : (categorias.length <= 3) ? View.INVISIBLE : View.VISIBLE);
        viewSpacingOpcionais.setVisibility(expandir ? VISIBLE : GONE);
        clOpcionais.setVisibility(expandir ? VISIBLE : GONE);

        if (expandir) {
            // The expanded sheet covers the status bar, so its top padding adds the status-bar
            // inset to the 16dp margin.
            clBottomSheetHeader.setPadding(p16, p16 + paddingTopModal, p16, p12);
            txtValoresSujeitosAlteracao.setVisibility(GONE);
        } else {
            clBottomSheetHeader.setPadding(p16, p8, p16, (int) getResources().getDimension(R.dimen.dimen_8dp));
            configurarValoresSujeitosAlteracao();
        }

        txtTitleBottomSheet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(expandir ? R.dimen.modal_header_title_size : R.dimen.categoria_main_text_size));
        txtTitleBottomSheet.setPadding(0, 0, 0, expandir ? 0 : (int) getResources().getDimension(R.dimen.dimen_4dp));

        if (this.categorias.length == 1) {
            txtTitleBottomSheet.setText(R.string.confirmeSuaViagem);
        } else {
            txtTitleBottomSheet.setText(expandir ? R.string.escolhaSuaViagem : R.string.escolhaTipoViagem);
        }

        scrollTravavelLayoutManager.setScrollAtivoY(expandir);
        recyclerCategorias.setNestedScrollingEnabled(expandir);
        // Scrolling back to the top makes each expand or collapse start at the first category.
        scrollTravavelLayoutManager.scrollToPositionWithOffset(0, 0);

        // Only the expanded sheet reserves bottom space, here the spacer plus the confirm button's
        // bottom margin.
        clBottomSheet.setPadding(0, 0, 0, expandir ? getMarginBottomCategoriasExpandido() : 0);
        exibirViewsMapa(!expandir);
    }

    /**
     * Exibe/oculta as views sobre o mapa (GPS, voltar, agendamento) e o próprio mapa.
     *
     * @param exibir Indica se as views devem ficar visíveis ou não.
     */
    private void exibirViewsMapa(boolean exibir) {
        // Without the bottom fragments the confirm button has nothing in front of it, so it hides
        // and shows along with the map views.
        if (isFragmentosEscondidos()) {
            // Com os fragmentos escondidos, o botão confirmar acompanha a visibilidade das views do mapa
            btnConfirmar.setVisibility(exibir ? VISIBLE : GONE);
        }

        clGps.setVisibility(exibir ? VISIBLE : GONE);
        btnVoltar.setVisibility(exibir ? VISIBLE : GONE);
        if (exibir) {
            clAgoraAgendar.setVisibility(permitirAgendamento ? VISIBLE : GONE);
        } else {
            clAgoraAgendar.setVisibility(GONE);
        }
        // INVISIBLE keeps the map laid out behind the expanded sheet, so it is not rebuilt when
        // the sheet collapses.
        containerMapa.setVisibility(exibir ? VISIBLE : View.INVISIBLE);
    }

    /**
     * Bottom offset of the collapsed sheet, equal to the height of everything stacked below it.
     * Example: payment 56 px, button 48 px, spacer 8 px, button margin 16 px and a hidden labels
     * row give 128 px.
     */
    private int getMarginBottomCategorias() {
        int margin = clMetodoPagamento.getHeight() + btnConfirmar.getHeight() + findViewById(R.id.viewSpacing2).getHeight();
        ConstraintLayout.LayoutParams btnLayoutParams = (ConstraintLayout.LayoutParams) btnConfirmar.getLayoutParams();
        // Only a positive margin is added, so a negative layout margin never shrinks the total.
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

    private int getMarginBottomCategoriasExpandido() {
        int margin = findViewById(R.id.viewSpacing2).getHeight();
        ConstraintLayout.LayoutParams btnLayoutParams = (ConstraintLayout.LayoutParams) btnConfirmar.getLayoutParams();
        if (btnLayoutParams != null && btnLayoutParams.bottomMargin > 0) {
            margin += btnLayoutParams.bottomMargin;
        }
        return margin;
    }

    private void configurarLabelsSaldoCupons(boolean exibirSaldo, boolean exibirCupons) {
        int qtdCupons = cliSetupObj.getQtdCuponsBanner();
        // A non-negative estimate count overrides the banner count; -1 means no estimate count was
        // set.
        if (novaSetupObj.getQtdCuponsEstimativa() > -1) {
            qtdCupons = novaSetupObj.getQtdCuponsEstimativa();
        }
        // Coupons are hidden when none are available or a coupon is already applied, even if the
        // caller asked to show them.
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
        this.agendamentoAberto = exibir;
        clBottomSheet.setVisibility(exibir ? GONE : VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so views constrained to it do not
        // jump while scheduling is open.
        btnConfirmar.setVisibility(exibir ? View.INVISIBLE : VISIBLE);
        androidx.transition.Transition slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(400);
        slide.addTarget(clAgendamento);
        // The transition must start before the visibility change below, or the slide is not
        // animated.
        TransitionManager.beginDelayedTransition(this.clRoot, slide);
        clAgendamento.setVisibility(exibir ? VISIBLE : GONE);
        // Exibe as labels mudando a opção selecionada
        txtAgora.setTypeface(ResourcesCompat.getFont(this, agendamento ?
                R.font.source_sans_pro : R.font.source_sans_pro_semibold));
        txtAgendar.setTypeface(ResourcesCompat.getFont(this, agendamento ?
                R.font.source_sans_pro_semibold : R.font.source_sans_pro));
        // Contrast under 1.75 against white means a light primary color, so the selected label
        // uses black instead of white to stay readable.
        boolean primaryContrastLight = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(this), Color.WHITE) < 1.75;
        txtAgora.setTextColor(ContextCompat.getColor(this,
                !agendamento && !primaryContrastLight ? R.color.white : R.color.solid_black));
        txtAgendar.setTextColor(ContextCompat.getColor(this,
                agendamento && !primaryContrastLight ? R.color.white : R.color.solid_black));
        // The selector slides one own width to the right for scheduling, and assumes both options
        // are that width.
        imgSeletorAgendamento.animate().translationX(agendamento ? imgSeletorAgendamento.getWidth() : 0);
        // Only the option not selected is clickable, so tapping the current choice does nothing.
        txtAgora.setClickable(agendamento);
        txtAgendar.setClickable(!agendamento);

        // Só exibe o valor da dinâmica e o valor pendente se estiver com o modo de agendamento desabilitado
        configurarViewDinamicaAtiva(!exibir);
        configurarViewValorPendente(!exibir);

        // The two calls above may set these labels, but while scheduling is open they are forced
        // hidden anyway.
        if (exibir) {
            txtDinamicaAtiva.setVisibility(GONE);
            txtValorPendente.setVisibility(GONE);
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
        // The no-destination notice shows only outside scheduling and when the destination or its
        // coordinates are missing.
        boolean exibirClSemDestino = !exibir && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null);
        clSemDestino.setVisibility(exibirClSemDestino ? VISIBLE : GONE);

        // Map gestures are turned off while the scheduling panel covers the screen.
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
            // Translation is twice the alert dimension when shown and zero when hidden;
            // setListener(null) drops any fade listener left by an earlier hide so it cannot fire
            // on this show.
            clAlertaPilula.animate().translationY(exibir ?
                            (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0)
                    .setDuration(1000).setListener(null);
        } else {
            clAlertaPilula.setTranslationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0);
        }

        if (exibir) {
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
                // Cancelling first restarts the three-second countdown, so repeated coupon alerts
                // stay on screen for three seconds after the latest one.
                handler.removeCallbacks(ocultarAlertaCupomRunnable);
                handler.postDelayed(ocultarAlertaCupomRunnable, 3000);
            } else {
                // Photo alerts post a new lambda each time and never cancel earlier ones, so an
                // older timer can hide a newer photo alert before its three seconds are up.
                handler.postDelayed(() -> configurarExibicaoAlertaPilula(false, false, true, false), 3000);
            }
        } else {
            if (!animar) {
                ocultarAlertaPilula();
            } else {
                if (clAlertaPilula.getVisibility() == VISIBLE) {
                    // The pill is faded only when visible; when it is already hidden the fade and
                    // its listener are skipped, and it stays hidden.
                    clAlertaPilula.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The fade runs for a second and can end after the activity is gone;
                            // touching its views then is skipped.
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
     * Restores every property the show and fade paths change, so the next show starts from full
     * alpha and zero offset with the header back in place.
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
        // A visible confirm fragment covers the bottom, so the GPS button rises by that fragment's
        // height and the other cases are skipped.
        if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && confirmarPartidaFragment.getView() != null
                && containerConfirmarPartida.getVisibility() == VISIBLE) {
            clGps.animate().translationY(-confirmarPartidaFragment.getView().getHeight());
        } else if (this.dinamicaAtiva || (this.valorPendente != null && this.valorPendente > 0)) {
            // Button offset is the sheet peek height plus the label height. Example: peek 300 px
            // and label 40 px give -340 px; the dynamic label wins when both are present.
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

}
