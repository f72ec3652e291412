/*
 * Shows one row per ride category with its name, description, seat count, estimated and
 * undiscounted price, icon and, for the selected category, an enlarged layout with an optional
 * cashback banner. EstimativaCategoriaView is built once per category from a CategoriaObj and the
 * chosen payment method, and it settles which prices and cashback apply; onBindViewHolder then
 * only renders those values. The adapter tracks the measured heights of the first
 * MAX_CATEGORIAS_VISIVEIS rows and reports their sum through onLayoutItemCallback, so the host can
 * size the list to those rows. Icons come from the shared BitmapDrawableCache, keyed by the MD5 of
 * the URL, or else are loaded with Glide and stored there.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import static br.com.mellanor.passenger.taximachine.passageiro.EstimativasCategoriasActivity.MAX_CATEGORIAS_VISIVEIS;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EstimativaCategoriaAdapter extends RecyclerView.Adapter<EstimativaCategoriaAdapter.CategoriaHolder> {

    /**
     * The list, currency symbol and selected id are read on every bind; the setters only swap the
     * references, so callers refresh the RecyclerView themselves to show new values.
     */
    private ArrayList<EstimativaCategoriaView> categorias;
    private String siglaMoeda;
    private String categoriaIdSelecionada;

    Context ctx;
    LayoutInflater mInflater;
    /**
     * One measured height per tracked position, indexed by adapter position; slots that have not
     * been laid out yet stay 0 and add nothing to the reported total.
     */
    private final int[] alturaViews;
    private final ISimpleCallback<Integer> onLayoutItemCallback;
    private final BitmapDrawableCache drawableCache;

    public EstimativaCategoriaAdapter(Context context, ArrayList<EstimativaCategoriaView> categorias, String siglaMoeda, String categoriaIdSelecionada, ISimpleCallback<Integer> onLayoutItemCallback) {
        this.ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categorias = categorias;
        this.siglaMoeda = siglaMoeda;
        this.categoriaIdSelecionada = categoriaIdSelecionada;
        this.onLayoutItemCallback = onLayoutItemCallback;
        // Fetched from the shared singleton, so icons cached by one adapter are seen by every user
        // of the same cache.
        this.alturaViews = new int[MAX_CATEGORIAS_VISIVEIS];
        drawableCache = BitmapDrawableCache.getInstance(context);
    }

    public void setCategorias(ArrayList<EstimativaCategoriaView> categorias) {
        this.categorias = categorias;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public void setCategoriaIdSelecionada(String categoriaIdSelecionada) {
        this.categoriaIdSelecionada = categoriaIdSelecionada;
    }

    public String getCategoriaIdSelecionada() {
        return categoriaIdSelecionada;
    }

    @NonNull
    @Override
    public CategoriaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoriaHolder(mInflater.inflate(R.layout.estimativa_categoria_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaHolder holder, int index) {

        final EstimativaCategoriaView categoria = categorias.get(index);

        // Only the first three positions record a height, matching the three slots of alturaViews;
        // a higher index would throw ArrayIndexOutOfBoundsException. A recycled holder drops the
        // listener of its previous position first.
        holder.view.removeOnLayoutChangeListener(holder.onLayoutChangeListener);
        holder.onLayoutChangeListener = null;
        if(index < MAX_CATEGORIAS_VISIVEIS) {
            holder.view.addOnLayoutChangeListener(holder.onLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // index is the position captured at bind time, not the holder's current
                    // adapter position.
                    alturaViews[index] = v.getHeight();
                    // The sum is reported when the last item lays out, or when the last tracked
                    // slot does if the list is longer. Example: heights 80, 80 and 120 give 280;
                    // with only two categories, index 1 reports 80 + 80 + 0 = 160.
                    if(onLayoutItemCallback != null && (index == categorias.size() - 1 || index == MAX_CATEGORIAS_VISIVEIS - 1)) {
                        int alturaTotal = 0;
                        for(int altura : alturaViews) {
                            alturaTotal += altura;
                        }
                        onLayoutItemCallback.callback(alturaTotal);
                    }
                }
            });
        }

        holder.txtNomeCategoria.setText(categoria.nome);
        if(!Util.ehVazio(categoria.descricao)) {
            holder.txtDescricaoCategoria.setVisibility(View.VISIBLE);
            holder.txtDescricaoCategoria.setText(categoria.descricao);
        } else {
            holder.txtDescricaoCategoria.setVisibility(View.GONE);
        }

        // maximo_passageiros must parse as a decimal integer; for 0 or below, neither capacity
        // description is set here.
        if(!Util.ehVazio(categoria.maximo_passageiros)) {
            holder.clMaximoPassageiros.setVisibility(View.VISIBLE);
            holder.txtMaximoPassageiros.setText(categoria.maximo_passageiros);
            int passageiros = Integer.parseInt(categoria.maximo_passageiros);
            if(passageiros > 1) {
                holder.txtMaximoPassageiros.setContentDescription(ctx.getString(R.string.capacidade_pessoas_veiculo, categoria.maximo_passageiros));
            } else if(passageiros == 1) {
                holder.txtMaximoPassageiros.setContentDescription(ctx.getString(R.string.capacidade_1_pessoa_veiculo));
            }
        } else {
            holder.clMaximoPassageiros.setVisibility(View.GONE);
        }

        // The show-estimate setting is reloaded from ClienteSetupObj on each bind, so a change
        // takes effect the next time rows are bound.
        if(ClienteSetupObj.carregar(ctx).getExibir_estimativa_corrida() && categorias.get(index).valorEstimativa != null) {
            // Locale.getDefault() picks the decimal separator, so 12.5 renders as "<sigla> 12.50"
            // or "<sigla> 12,50" depending on the device.
            String valorEstimativaStr = String.format(Locale.getDefault(), "%s %.2f", siglaMoeda, categorias.get(index).valorEstimativa);
            holder.txtValorEstimativa.setVisibility(View.VISIBLE);
            holder.txtValorEstimativa.setText(valorEstimativaStr);
            holder.txtValorEstimativa.setContentDescription(ctx.getString(R.string.preco_com_desconto, valorEstimativaStr));

            if(categorias.get(index).valorOriginal != null) {
                holder.txtValorOriginal.setVisibility(View.VISIBLE);
                String valorOriginalStr = String.format(Locale.getDefault(), "%s %.2f", siglaMoeda, categorias.get(index).valorOriginal);
                holder.txtValorOriginal.setText(valorOriginalStr);
                holder.txtValorOriginal.setContentDescription(ctx.getString(R.string.preco_sem_desconto, valorOriginalStr));
            } else {
                // With no undiscounted price, the field keeps its space when a description is
                // shown and collapses when there is none.
                holder.txtValorOriginal.setVisibility(Util.ehVazio(categoria.descricao) ? View.GONE : View.INVISIBLE);
            }
        } else {
            holder.txtValorOriginal.setVisibility(View.GONE);
            holder.txtValorEstimativa.setVisibility(View.GONE);
        }

        // categoriaIdSelecionada must be non-null here, since equals is called on it.
        if(categoriaIdSelecionada.equals(categoria.id)) {
            EstimativasCategoriasObj.Cashback cashback = categoria.cashback;
            holder.txtNomeCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.categoria_selecionada_text_size));

            holder.viewCategoria.setContentDescription(ctx.getString(R.string.categoria_selecionada, categoria.nome));

            ViewGroup.LayoutParams paramsImg = holder.imgCategoria.getLayoutParams();
            paramsImg.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_icone_size);
            paramsImg.width = paramsImg.height;
            holder.imgCategoria.setLayoutParams(paramsImg);

            ViewGroup.LayoutParams params = holder.view.getLayoutParams();

            // With several categories, the selected row gets a fixed height unless it shows
            // cashback, no bottom padding and a highlight tint. A lone category instead gets the
            // single-row height and a 10dp bottom padding.
            if(categorias.size() > 1) {
                if(!podeExibirCashback(categoria)) {
                    params.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_altura);
                }
                holder.view.setPadding(holder.view.getPaddingStart(), holder.view.getPaddingTop(), holder.view.getPaddingRight(), 0);
                holder.view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.categoria_selecionada_background)));
            } else {
                params.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_cashback_altura_unica);
                holder.view.setPadding(holder.view.getPaddingStart(), holder.view.getPaddingTop(), holder.view.getPaddingRight(), (int) ctx.getResources().getDimension(R.dimen.dimen_10dp));
                holder.view.setLayoutParams(params);
            }
            holder.imgAbrirDetalhes.setVisibility(View.VISIBLE);

            // Cashback is shown only when it has a positive percentage or a positive fixed value.
            if(podeExibirCashback(categoria)) {
                holder.layCashback.setVisibility(View.VISIBLE);
                String cashbackStr;
                // Percentage wins over the fixed value. "#.##" drops trailing zeros, so 10.0
                // becomes "10%" and 5.5 becomes "5.5%". A fixed value of 3.5 becomes "<sigla>
                // 3.50", using the currency symbol from the client setup rather than siglaMoeda.
                if(cashback.getPercentualCashback() != null && cashback.getPercentualCashback() > 0) {
                    DecimalFormat df = new DecimalFormat("#.##");
                    cashbackStr = df.format(cashback.getPercentualCashback()) + '%';
                } else if(cashback.getValorCashback() != null && cashback.getValorCashback() > 0) {
                    cashbackStr = String.format(Locale.getDefault(),
                            "%s %.2f",
                            ClienteSetupObj.carregar(ctx).getSiglaMoeda(),
                            cashback.getValorCashback());
                } else {
                    cashbackStr = "";
                }

                holder.txtCashback.setText(String.format(ctx.getString(R.string.ganhe_ate_de_cashback), cashbackStr));
                // Written into the same LayoutParams object fetched above, so the cashback height
                // overrides whatever the category-count branch chose.
                params.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_cashback_altura);
            } else {
                holder.layCashback.setVisibility(View.GONE);
            }
        } else {
            holder.imgAbrirDetalhes.setVisibility(View.INVISIBLE);
            holder.viewCategoria.setContentDescription(ctx.getString(R.string.botao_description, categoria.nome));

            // A recycled holder may come from the selected row: its size, padding, tint and
            // cashback go back to the row's own.
            holder.txtNomeCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tamanhoTextoOriginal);
            ViewGroup.LayoutParams paramsImg = holder.imgCategoria.getLayoutParams();
            paramsImg.height = holder.tamanhoIconeOriginal;
            paramsImg.width = holder.tamanhoIconeOriginal;
            holder.imgCategoria.setLayoutParams(paramsImg);
            ViewGroup.LayoutParams params = holder.view.getLayoutParams();
            params.height = holder.alturaOriginal;
            holder.view.setLayoutParams(params);
            holder.view.setPadding(holder.view.getPaddingStart(), holder.view.getPaddingTop(), holder.view.getPaddingRight(), holder.paddingInferiorOriginal);
            holder.view.setBackgroundTintList(null);
            holder.layCashback.setVisibility(View.GONE);
        }

        // The click listener comes from the EstimativaCategoriaView, so what a tap does is decided
        // by the code that built the list.
        holder.view.setOnClickListener(categorias.get(index).getOnClickListener());

        final String urlImg = categorias.get(index).getUrlIcone();
        // A download still running for the holder's previous category is cancelled.
        Glide.with(ctx).clear(holder.iconeTarget);

        if(Util.ehVazio(urlImg)) {
            holder.clContainerIcone.setVisibility(View.GONE);
        } else {
            // The MD5 of the URL is the key shared by the cache lookup, the save after a download
            // and the removal after a failure.
            final String md5Url = Util.md5(urlImg);
            BitmapDrawable drawable = drawableCache.getDrawable(md5Url);
            // A cache hit shows the icon synchronously and starts no Glide request, so
            // holder.iconeTarget keeps the target of an earlier load, which the clear above has
            // already cancelled.
            if(drawable != null) {
                holder.clContainerIcone.setVisibility(View.VISIBLE);
                holder.imgCategoria.setImageDrawable(drawable);
            } else {
                // Carrega o ícone e guarda no cache pela URL em MD5
                Glide.with(ctx)
                        .asDrawable()
                        .load(Uri.parse(urlImg))
                        .into(holder.iconeTarget = new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                holder.clContainerIcone.setVisibility(View.VISIBLE);
                                holder.imgCategoria.setImageDrawable(resource);
                                // Only stored when not already held in memory, so repeated binds
                                // of the same URL do not rewrite the cache entry.
                                if(!drawableCache.isDrawableEmMemoria(md5Url)) {
                                    drawableCache.salvarDrawable(md5Url, resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                holder.clContainerIcone.setVisibility(View.GONE);
                                // A failed load hides the icon container and drops any cached
                                // entry for this URL, so the next bind neither finds nor shows it.
                                drawableCache.apagarDrawable(md5Url);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        }
    }

    /**
     * Returns true when the category carries cashback with a positive fixed value, a positive
     * percentage or both; null fields count as absent.
     */
    private boolean podeExibirCashback(EstimativaCategoriaView categoria) {
        if(categoria.cashback == null) {
            return false;
        } else {
            boolean temValor = (categoria.cashback.getValorCashback() != null && categoria.cashback.getValorCashback() > 0);
            boolean temPercentual = (categoria.cashback.getPercentualCashback() != null && categoria.cashback.getPercentualCashback() > 0);

            return temValor || temPercentual;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter rather than an exception.
        return categorias == null ? 0 : categorias.size();
    }

    /**
     * Caches the row's child views and, at creation, the layout's own text size, icon size, height
     * and bottom padding. These are restored when a holder bound to the selected row is reused for
     * another row.
     */
    public static class CategoriaHolder extends RecyclerView.ViewHolder {

        private View viewCategoria;
        private ConstraintLayout clContainerIcone;
        private TextView txtNomeCategoria;
        private TextView txtDescricaoCategoria;
        private TextView txtValorEstimativa;
        private TextView txtValorOriginal;
        private ImageView imgCategoria;
        private ImageView imgAbrirDetalhes;
        private LinearLayout layCashback;
        private TextView txtCashback;
        private ConstraintLayout clMaximoPassageiros;
        private TextView txtMaximoPassageiros;

        private View view;
        /**
         * Kept so the next bind can remove the listener it installed.
         */
        private View.OnLayoutChangeListener onLayoutChangeListener;
        /**
         * Kept so the next bind can cancel a download still in progress for this holder.
         */
        private CustomTarget<Drawable> iconeTarget;
        private final float tamanhoTextoOriginal;
        private final int tamanhoIconeOriginal, alturaOriginal, paddingInferiorOriginal;

        public CategoriaHolder(View itemView) {
            super(itemView);
            view = itemView;
            clContainerIcone = itemView.findViewById(R.id.clContainerIcone);
            txtNomeCategoria = itemView.findViewById(R.id.txtNomeCategoria);
            txtDescricaoCategoria = itemView.findViewById(R.id.txtDescricaoCategoria);
            txtValorEstimativa = itemView.findViewById(R.id.txtValorEstimativa);
            txtValorOriginal = itemView.findViewById(R.id.txtValorOriginal);
            imgCategoria = itemView.findViewById(R.id.imgCategoria);
            imgAbrirDetalhes = itemView.findViewById(R.id.imgAbrirDetalhes);
            clMaximoPassageiros = view.findViewById(R.id.clMaximoPassageiros);
            txtMaximoPassageiros = view.findViewById(R.id.txtMaximoPassageiros);
            layCashback = view.findViewById(R.id.layCashback);
            txtCashback = view.findViewById(R.id.txtCashback);
            viewCategoria = itemView.findViewById(R.id.viewCategoria);
            // getTextSize returns pixels, which is why the restore call uses COMPLEX_UNIT_PX.
            tamanhoTextoOriginal = txtNomeCategoria.getTextSize();
            tamanhoIconeOriginal = imgCategoria.getLayoutParams().height;
            // The inflate call passes the parent, so the root view already has LayoutParams here
            // and its height is the one declared in the layout.
            alturaOriginal = itemView.getLayoutParams().height;
            paddingInferiorOriginal = itemView.getPaddingBottom();
        }

    }

    /**
     * Holds one category's display data. The constructor decides between the discounted estimate
     * and the undiscounted price and whether cashback applies, so the adapter only checks for
     * nulls when binding.
     */
    public static class EstimativaCategoriaView {
        private String id;
        private String nome;
        private String descricao;
        private String urlIcone;
        private String maximo_passageiros;
        private Float valorEstimativa;
        private Float valorOriginal;
        private EstimativasCategoriasObj.Cashback cashback;

        private View.OnClickListener onClickListener;

        public EstimativaCategoriaView(CategoriaObj categoria,
                                       String formaId,
                                       View.OnClickListener clickListener,
                                       EstimativasCategoriasObj.Cashback cashback,
                                       Context context) {
            this.nome = categoria.getNome();
            this.descricao = categoria.getDescricao();
            this.urlIcone = categoria.getUrlIcone();
            this.maximo_passageiros = categoria.getMaximoPassageiros();

            if(categoria.getEstimativaPagamentos() != null) {
                // The estimate is the first payment estimate for formaId, or null when there is
                // none for that method.
                Float estimativa = Util.ehVazio(categoria.getEstimativaPagamentos(formaId)) ? null : categoria.getEstimativaPagamentos(formaId)[0].getValorEstimativa();
                Float valorOriginal = categoria.getEstimativaOriginal();
                // Prices within 0.01 count as equal and are shown once, with no undiscounted
                // price. Example: an estimate of 12.004 against an original of 12.00 differs by
                // 0.004, so only 12.00 is kept.
                if(estimativa != null && valorOriginal != null && (Math.abs(estimativa - valorOriginal) < 0.01f)) {
                    this.valorEstimativa = valorOriginal;
                    this.valorOriginal = null;
                } else {
                    this.valorEstimativa = estimativa;
                    this.valorOriginal = valorOriginal;
                }

                FormaPagamentoSetupObj.carregar(context);
                // Cashback is kept only when the category allows it and the given cashback has an
                // id; otherwise the field stays null and no banner appears.
                if(categoria.getPermitirCashback() && cashback != null && cashback.getId() != null) {
                    this.cashback = cashback;
                }

            } else {
                // Without payment estimates the original estimate becomes the only price, and
                // valorOriginal and cashback stay null.
                this.valorEstimativa = categoria.getEstimativaOriginal();
            }

            this.id = categoria.getId();

            this.onClickListener = clickListener;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public void setUrlIcone(String urlIcone) {
            this.urlIcone = urlIcone;
        }

        public String getMaximo_passageiros() {
            return maximo_passageiros;
        }

        public void setMaximo_passageiros(String maximo_passageiros) {
            this.maximo_passageiros = maximo_passageiros;
        }

        public Float getValorEstimativa() {
            return valorEstimativa;
        }

        public void setValorEstimativa(Float valorEstimativa) {
            this.valorEstimativa = valorEstimativa;
        }

        public Float getValorOriginal() {
            return valorOriginal;
        }

        public void setValorOriginal(Float valorOriginal) {
            this.valorOriginal = valorOriginal;
        }

        public View.OnClickListener getOnClickListener() {
            return this.onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
