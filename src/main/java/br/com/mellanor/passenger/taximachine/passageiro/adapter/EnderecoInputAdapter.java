/*
 * Drives an editable list of route address fields (start, stops and destination) in a
 * RecyclerView. Each row is styled from the address type held in its EnderecoObj. Typing, focus
 * changes, the action button and the favourite icon are reported as positions to callbacks that
 * the caller supplies. The adapter changes its list only when a row is dragged (onItemMove) or
 * dismissed (onItemDismiss). With more than two rows, a drag handle replaces the favourite icon,
 * and touching it starts a drag through OnStartDragListener and raises the row's elevation.
 * ultimaQtdItens stores the item count from the last bind of the final row, so only a newly added
 * last row plays the grow animation.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.ItemTouchHelperAdapter;
import br.com.mellanor.passenger.taximachine.OnStartDragListener;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.SelecaoEnderecosActivity;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.IDoubleCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class EnderecoInputAdapter extends RecyclerView.Adapter<EnderecoInputAdapter.EnderecoHolder> implements ItemTouchHelperAdapter {
    /**
     * Duration in milliseconds, shared by the grow and shrink animations.
     */
    private static final int DURACAO_ANIMACAO = 140;

    private final Context ctx;
    private final LayoutInflater mInflater;
    /**
     * Not final, because setEnderecosList can swap it.
     */
    private ArrayList<EnderecoInputView> enderecosList;
    private final IDoubleCallback<Integer, Boolean> onFocusChangeCallback;
    private final IDoubleCallback<View, Integer> afterTextChangedCallback;
    private final ISimpleCallback<Integer> onBtnFavoritoClickCallback, onBtnAcaoClickCallback;
    private final IBasicCallback onItemArrastadoCallback;
    private final OnStartDragListener onStartDraglistener;
    /**
     * Starts at 0, so the first bind of the last row always animates.
     */
    private int ultimaQtdItens;

    public EnderecoInputAdapter(Context ctx, ArrayList<EnderecoInputView> enderecosList,
                                IDoubleCallback<Integer, Boolean> onFocusChangeCallback,
                                IDoubleCallback<View, Integer> afterTextChangedCallback,
                                ISimpleCallback<Integer> onBtnFavoritoClickCallback, ISimpleCallback<Integer> onBtnAcaoClickCallback,
                                IBasicCallback onItemArrastadoCallback, OnStartDragListener onStartDraglistener) {
        this.ctx = ctx;

        // A null list becomes an empty one, so binding and counting work from the start.
        if (enderecosList != null)
            this.enderecosList = enderecosList;
        else
            this.enderecosList = new ArrayList<>();

        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onFocusChangeCallback = onFocusChangeCallback;
        this.afterTextChangedCallback = afterTextChangedCallback;
        this.onBtnFavoritoClickCallback = onBtnFavoritoClickCallback;
        this.onBtnAcaoClickCallback = onBtnAcaoClickCallback;
        this.onItemArrastadoCallback = onItemArrastadoCallback;
        this.onStartDraglistener = onStartDraglistener;
        this.ultimaQtdItens = 0;
    }

    public ArrayList<EnderecoInputAdapter.EnderecoInputView> getEnderecosList() {
        return enderecosList;
    }

    /**
     * Sends no notification, so the caller must notify the RecyclerView after swapping. A null
     * list counts as zero rows in getItemCount.
     */
    public void setEnderecosList(ArrayList<EnderecoInputAdapter.EnderecoInputView> enderecosList) {
        this.enderecosList = enderecosList;
    }

    @NonNull
    @Override
    public EnderecoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The focus and text callbacks are wired once per holder. They read getAdapterPosition
        // when the event fires, not when the holder is bound.
        return new EnderecoHolder(mInflater.inflate(R.layout.endereco_input_item, viewGroup, false), onFocusChangeCallback, afterTextChangedCallback);
    }

    @Override
    public int getItemCount() {
        return enderecosList != null ? enderecosList.size() : 0;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EnderecoHolder holder) {
        // Stops a running size animation before the row leaves the window, so it no longer changes
        // that view's layout params.
        holder.pararAnimacao();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull EnderecoHolder holder, int i) {
        EnderecoInputView enderecoInput = enderecosList.get(i);

        // Only the final row is checked. If the list grows from 2 to 3, binding position 2 sees 3
        // > 2, animates and records 3. Later binds at 3 do not animate, and a shrink to 2 just
        // records 2.
        if (i+1 == getItemCount()) {
            if (getItemCount() > ultimaQtdItens)
                holder.animarAparecimento(null);

            ultimaQtdItens = getItemCount();
        }

        // Types 1, 2 and 3 are styled here. Any other value skips all of this, leaving whatever a
        // recycled holder last showed.
        switch (enderecoInput.getEnderecoObj().getTipoEndereco()) {
            case 1: { // partida
                // When it is the only row, the start field gets the plain address label and no
                // lower path line.
                holder.txtLabel.setText(getEnderecosList().size() > 1 ? R.string.enderecopartidaCAP : R.string.endereco);
                holder.viewCaminhoSuperior.setVisibility(View.GONE);
                holder.viewCaminhoInferior.setVisibility(getEnderecosList().size() > 1 ? View.VISIBLE : View.GONE);
                holder.viewSpacing.setVisibility(View.VISIBLE);

                holder.edtEndereco.setTextColor(ContextCompat.getColor(ctx, R.color.solid_black));
                holder.edtEndereco.setTypeface(ResourcesCompat.getFont(ctx, R.font.source_sans_pro));
                holder.edtEndereco.setContentDescription(ctx.getString(R.string.caixa_edicao_partida));

                holder.imgMarcador.setImageResource(R.drawable.background_info);
                holder.imgMarcador.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.solid_black)));

                // O botão fica invisível, mas o espaçamento é mantido
                holder.btnAcao.setVisibility(View.INVISIBLE);
                holder.btnAcao.setOnClickListener(null);

                break;
            }
            case 2: { // parada
                holder.txtLabel.setText(R.string.parada);
                holder.viewCaminhoSuperior.setVisibility(View.VISIBLE);
                holder.viewCaminhoInferior.setVisibility(View.VISIBLE);
                holder.viewSpacing.setVisibility(View.VISIBLE);

                holder.edtEndereco.setTextColor(ContextCompat.getColor(ctx, R.color.solid_black));
                holder.edtEndereco.setTypeface(ResourcesCompat.getFont(ctx, R.font.source_sans_pro));
                holder.edtEndereco.setContentDescription(ctx.getString(R.string.caixa_edicao_parada));

                holder.imgMarcador.setImageResource(R.drawable.endereco_parada_marcador_lista);
                holder.imgMarcador.setImageTintList(null);

                holder.btnAcao.setVisibility(View.VISIBLE);
                holder.btnAcao.setImageResource(R.drawable.ic_cancel_borderless);
                holder.btnAcao.setContentDescription(ctx.getString(R.string.botao_excluir_parada));
                holder.btnAcao.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.solid_black)));

                break;
            }
            case 3: { // destino
                holder.txtLabel.setText(R.string.destino);
                holder.viewCaminhoSuperior.setVisibility(View.VISIBLE);
                holder.viewCaminhoInferior.setVisibility(View.GONE);
                holder.viewSpacing.setVisibility(View.GONE);

                int corTema = StyleUtil.getThemeColorPrimary(ctx);
                // A theme colour whose contrast against white is under 1.75 is too pale, so black
                // is used. For example, a ratio of 1.3 gives black text and tint, while 4.5 keeps
                // the theme colour.
                boolean contrasteExigePreto = ColorUtils.calculateContrast(corTema, Color.WHITE) < 1.75;

                holder.edtEndereco.setTextColor(contrasteExigePreto ? Color.BLACK : corTema);
                holder.edtEndereco.setTypeface(ResourcesCompat.getFont(ctx, R.font.source_sans_pro_semibold));
                holder.edtEndereco.setContentDescription(ctx.getString(R.string.caixa_edicao_destino));

                holder.imgMarcador.setImageResource(R.drawable.background_info);
                holder.imgMarcador.setImageTintList(ColorStateList.valueOf(corTema));

                // The add button depends on the row position. A destination at position 2 shows it
                // only when QUANTIDADE_MAXIMA_DESTINOS is greater than 2.
                if (i < SelecaoEnderecosActivity.QUANTIDADE_MAXIMA_DESTINOS) {
                    holder.btnAcao.setVisibility(View.VISIBLE);
                    holder.btnAcao.setImageResource(R.drawable.ic_add_borderless);
                    holder.btnAcao.setContentDescription(ctx.getString(R.string.botao_adicionar_destino));
                    holder.btnAcao.setImageTintList(ColorStateList.valueOf(contrasteExigePreto ? Color.BLACK : corTema));
                } else {
                    // O botão fica invisível, mas o espaçamento é mantido
                    holder.btnAcao.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Set after the switch for every row type. It captures the bind-time position i, not
        // getAdapterPosition.
        holder.btnAcao.setOnClickListener(v -> {
            if (onBtnAcaoClickCallback != null) {
                onBtnAcaoClickCallback.callback(i);
            }
        });

        // setText also triggers the holder's TextWatcher, so afterTextChangedCallback runs during
        // binding as well as when the user types.
        holder.edtEndereco.setText(enderecoInput.getEnderecoStr());

        // An empty field takes focus, which also fires the focus callback for this row.
        if (Util.ehVazio(enderecoInput.getEnderecoStr())) {
            holder.edtEndereco.requestFocus();
        }

        // Configurar sombra
        holder.configurarSombra(ctx, false);

        // With more than two rows, the rows can be reordered, so the drag handle takes the
        // favourite icon's place.
        if (getItemCount() > 2) {
            holder.imgFavorito.setVisibility(View.GONE);
            holder.imgArraste.setVisibility(View.VISIBLE);

            // Returns false, so the touch is not consumed. The elevation is raised as the drag
            // starts and drops back on the next bind.
            holder.imgArraste.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (onStartDraglistener != null) {
                        onStartDraglistener.onStartDrag(holder);
                        holder.configurarSombra(ctx, true);
                    }
                }
                return false;
            });
        } else {
            holder.imgArraste.setVisibility(View.GONE);

            // An empty address cannot be a favourite, so the icon is hidden. Otherwise the icon
            // and its description show the current favourite state.
            if (EnderecoUtil.ehVazio(enderecoInput.getEnderecoObj())) {
                holder.imgFavorito.setVisibility(View.GONE);
            } else {
                holder.imgFavorito.setVisibility(View.VISIBLE);
                boolean isFavorito = EnderecoUtil.isFavorito(ctx, enderecoInput.getEnderecoObj());
                holder.imgFavorito.setImageResource(isFavorito ? R.drawable.ic_favoritado : R.drawable.ic_favoritos);
                holder.imgFavorito.setContentDescription(isFavorito ? ctx.getString(R.string.botao_desfavoritar_endereco) : ctx.getString(R.string.favoritar_endereco));

                // Like the action button, this reports the position i from this bind.
                holder.imgFavorito.setOnClickListener(v -> {
                    if (onBtnFavoritoClickCallback != null) {
                        onBtnFavoritoClickCallback.callback(i);
                    }
                });
            }
        }
    }

    @Override
    public void onItemMove(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(this.enderecosList, i, i+1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(this.enderecosList, i, i-1);
            }
        }

        notifyItemMoved(from, to);

        if (onItemArrastadoCallback != null) {
            onItemArrastadoCallback.callback();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        enderecosList.remove(position);
        notifyItemRemoved(position);
    }

    public static class EnderecoHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the latest animator so that pararAnimacao can cancel it. Starting a new animation
         * replaces this reference.
         */
        private ValueAnimator anim;
        private final ConstraintLayout clContainer;
        private final View viewCaminhoSuperior, viewCaminhoInferior, viewSpacing;
        private final ImageView imgMarcador, imgFavorito, imgArraste;
        private final TextView txtLabel;
        private final EditText edtEndereco;
        private final ImageButton btnAcao;

        public EnderecoHolder(View itemView, IDoubleCallback<Integer, Boolean> onFocusChangeCallback, IDoubleCallback<View, Integer> afterTextChangedCallback) {
            super(itemView);

            clContainer = itemView.findViewById(R.id.clContainer);
            viewCaminhoSuperior = itemView.findViewById(R.id.viewCaminhoSuperior);
            viewCaminhoInferior = itemView.findViewById(R.id.viewCaminhoInferior);
            viewSpacing = itemView.findViewById(R.id.viewSpacing);
            imgMarcador = itemView.findViewById(R.id.imgMarcador);
            imgFavorito = itemView.findViewById(R.id.imgFavorito);
            imgArraste = itemView.findViewById(R.id.imgArraste);
            txtLabel = itemView.findViewById(R.id.txtLabel);
            edtEndereco = itemView.findViewById(R.id.edtEndereco);
            btnAcao = itemView.findViewById(R.id.btnAcao);

            if (onFocusChangeCallback != null) {
                // The position may be RecyclerView.NO_POSITION when the holder has no current
                // adapter position.
                edtEndereco.setOnFocusChangeListener((v, hasFocus) -> onFocusChangeCallback.callback(getAdapterPosition(), hasFocus));
            }

            edtEndereco.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Passes the EditText itself so the callback can read the text, along with the
                    // position found when the change happens.
                    if (afterTextChangedCallback != null)
                        afterTextChangedCallback.callback(edtEndereco, getAdapterPosition());
                }
            });
        }

        public void animarAparecimento(IBasicCallback onAnimationEnd) {
            // Height and alpha grow together: alpha is val / alturaFinal. If alturaFinal is 60 px,
            // val 30 gives height 30 and alpha 0.5. At val 60 the height becomes WRAP_CONTENT so
            // the content can size itself.
            int alturaInicial = 1;
            int alturaFinal = (int) itemView.getContext().getResources().getDimension(R.dimen.enderecos_input_item_size);

            anim = ValueAnimator.ofInt(alturaInicial, alturaFinal);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.height = val == alturaFinal ? ViewGroup.LayoutParams.WRAP_CONTENT : val;
                    itemView.setLayoutParams(layoutParams);
                    itemView.setAlpha((float) val / alturaFinal);
                }
            });

            // The end callback is added only when one is given. An Animator also calls
            // onAnimationEnd after a cancel, so it runs when pararAnimacao stops the animation
            // too.
            if (onAnimationEnd != null) {
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onAnimationEnd.callback();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            anim.setDuration(DURACAO_ANIMACAO);
            anim.start();
        }

        public void animarDesaparecimento(IBasicCallback onAnimationEnd) {
            // Starts from the current measured height. If that height is 0, the alpha update is
            // skipped to avoid dividing by zero.
            int alturaInicial = itemView.getHeight();
            int alturaFinal = 0;

            anim = ValueAnimator.ofInt(alturaInicial, alturaFinal);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    // The row ends with an explicit height of 0, which is never restored here, so
                    // the onAnimationEnd callback or a rebind must deal with it.
                    layoutParams.height = val;
                    itemView.setLayoutParams(layoutParams);
                    if (alturaInicial != 0)
                        itemView.setAlpha((float) val / alturaInicial);
                }
            });

            if (onAnimationEnd != null) {
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onAnimationEnd.callback();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            anim.setDuration(DURACAO_ANIMACAO);
            anim.start();
        }

        public void pararAnimacao() {
            if (anim != null)
                anim.cancel();
        }

        public void configurarSombra(Context ctx, boolean is3D) {
            // getDimension returns pixels, cut to an int. The elevation is 10dp while dragging and
            // 0 otherwise.
            int dimen10dp = (int) ctx.getResources().getDimension(R.dimen.dimen_10dp);
            clContainer.setElevation(is3D ? dimen10dp : 0f);
        }

        public EditText getEditText() {
            return edtEndereco;
        }

        public void exibirFavorito(boolean exibir) {
            imgFavorito.setVisibility(exibir ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pairs the text shown in the field with the address object. The object decides the row type
     * and favourite state, and nothing here keeps the two in step.
     */
    public static class EnderecoInputView {
        private String enderecoStr;
        private EnderecoObj enderecoObj;

        public EnderecoInputView(EnderecoObj enderecoObj, String enderecoStr) {
            this.enderecoStr = enderecoStr;
            this.enderecoObj = enderecoObj;
        }

        public String getEnderecoStr() {
            return enderecoStr;
        }

        public void setEnderecoStr(String enderecoStr) {
            this.enderecoStr = enderecoStr;
        }

        public EnderecoObj getEnderecoObj() {
            return enderecoObj;
        }

        public void setEnderecoObj(EnderecoObj enderecoObj) {
            this.enderecoObj = enderecoObj;
        }
    }
}
