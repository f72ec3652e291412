/*
 * Builds and shows Material bottom-sheet dialogs: a general message sheet with a title, an HTML
 * description, a note and up to three buttons, plus fixed warning, success and ride-category
 * detail sheets. Every shorter show overload fills in defaults and forwards to the
 * sixteen-argument show. That method inflates R.layout.bottom_sheet_modal, sets texts and
 * visibilities, wires each button to run its callback and then dismiss, and shows the dialog. The
 * other builders each inflate their own layout in the same way. showDetalhesCategoria also reads
 * the saved client and payment setup, and may fetch the category icon through Glide into a
 * BitmapDrawableCache keyed by Util.md5 of the URL.
 */
package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ModalBottomSheet {

    /**
     * Title and description only. The second button shows with its default label, the third and
     * fourth stay hidden, and the sheet is cancelable with no dismiss listener. A null from the
     * full builder is passed straight back to the caller.
     */
    public static BottomSheetDialog show(Context mContext, String titulo, String descricao) {
        return show(mContext, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, null, null, null, null, null, null, true, null, null);
    }

    /**
     * The same single-button sheet, but the caller picks cancelability, a dismiss listener and the
     * second button's label. The created dialog is not returned.
     */
    public static void show(Context context, String titulo, String descricao, boolean cancelavel, DialogInterface.OnDismissListener dismissListener, String descricaoPositivo) {
        show(context, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, descricaoPositivo, null, null, null, null, null, cancelavel, dismissListener, null);
    }

    /**
     * Single-button sheet with caller-chosen cancelability and dismiss listener, keeping the
     * default second-button label.
     */
    public static void show(Context context, String titulo, String descricao, boolean cancelavel, DialogInterface.OnDismissListener dismissListener) {
        show(context, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, null, null, null, null, null, null, cancelavel, dismissListener, null);
    }

    /**
     * The third button is always hidden.
     */
    public static void show(Context context, String titulo, String descricao, int visibilidadeSegundoBotao, int visibilidadeQuartoBotao, IBasicCallback segundoBotaoClickListener, IBasicCallback quartoBotaoClickListener) {
        // Forwards with no note and no labels, so the second and fourth buttons fall back to
        // R.string.ok and R.string.nao. Cancelable is fixed to true.
        show(context, titulo, descricao, null, visibilidadeSegundoBotao, View.GONE, visibilidadeQuartoBotao, null, segundoBotaoClickListener, null, null, null, quartoBotaoClickListener, true, null, null);
    }

    public static BottomSheetDialog show(Context context, String titulo, String descricao, int visibilidadeSegundoBotao, int visibilidadeQuartoBotao, String descricaoSegundoBotao, IBasicCallback segundoBotaoClickListener, String descricaoQuartoBotao, IBasicCallback quartoBotaoClickListener) {
        // Like the overload above, but with custom labels for the second and fourth buttons, and
        // the dialog (or null) is returned.
        return show(context, titulo, descricao, null, visibilidadeSegundoBotao, View.GONE, visibilidadeQuartoBotao, descricaoSegundoBotao, segundoBotaoClickListener, null, null, descricaoQuartoBotao, quartoBotaoClickListener, true, null, null);
    }

    public static BottomSheetDialog show(Context context, String titulo, String descricao, String nota, int visibilidadeSegundoBotao, int visibilidadeQuartoBotao, String descricaoSegundoBotao, IBasicCallback segundoBotaoClickListener, String descricaoQuartoBotao, IBasicCallback quartoBotaoClickListener, boolean cancelavel, DialogInterface.OnDismissListener onDismissListener) {
        // Adds a note line, cancelability and a dismiss listener, while the third button is still
        // forced to View.GONE.
        return show(context, titulo, descricao, nota, visibilidadeSegundoBotao, View.GONE, visibilidadeQuartoBotao, descricaoSegundoBotao, segundoBotaoClickListener, null, null, descricaoQuartoBotao, quartoBotaoClickListener, cancelavel, onDismissListener, null);
    }

    public static BottomSheetDialog show(Context mContext, String titulo, String descricao, String nota, int visibilidadeSegundoBotao, int visibilidadeTerceiroBotao, int visibilidadeQuartoBotao, String descricaoSegundoBotao, IBasicCallback segundoBotaoClickListener, String descricaoTerceiroBotao, IBasicCallback terceiroBotaoClickListener, String descricaoQuartoBotao, IBasicCallback quartoBotaoClickListener, boolean cancelavel, DialogInterface.OnDismissListener onDismissListener) {
        // Exposes all three buttons. Only the accessibility content description is left null.
        return show(mContext, titulo, descricao, nota, visibilidadeSegundoBotao, visibilidadeTerceiroBotao, visibilidadeQuartoBotao, descricaoSegundoBotao, segundoBotaoClickListener, descricaoTerceiroBotao, terceiroBotaoClickListener, descricaoQuartoBotao, quartoBotaoClickListener, cancelavel, onDismissListener, null);
    }

    /**
     * Returns null without building anything when Util.isRunning says the context can no longer
     * host a dialog, so callers must handle a null result. The second button is btPositivo, the
     * third btnOutraOpcao and the fourth btNegativo. contentDescriptionSegundoBotao only sets
     * btPositivo's accessibility content description.
     */
    public static BottomSheetDialog show(Context mContext, String titulo, String descricao, String nota, int visibilidadeSegundoBotao, int visibilidadeTerceiroBotao, int visibilidadeQuartoBotao, String descricaoSegundoBotao, IBasicCallback segundoBotaoClickListener, String descricaoTerceiroBotao, IBasicCallback terceiroBotaoClickListener, String descricaoQuartoBotao, IBasicCallback quartoBotaoClickListener, boolean cancelavel, DialogInterface.OnDismissListener onDismissListener, String contentDescriptionSegundoBotao) {

        if (!Util.isRunning(mContext))
            return null;

        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        // Every findViewById below reads from this inflated layout, so the content view must be
        // set before the lookups.
        dialog.setContentView(R.layout.bottom_sheet_modal);

        final TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
        final TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
        final TextView txtNota = dialog.findViewById(R.id.txtBottomSheetNota);
        final Button btPositivo = dialog.findViewById(R.id.btnAcaoPositiva);
        final Button btnOutraOpcao = dialog.findViewById(R.id.btnAcaoPositiva2);
        final Button btNegativo = dialog.findViewById(R.id.btnAcaoNegativa);

        // Only the second and third buttons go through StyleUtil.corrigirContrasteTextoButton.
        // btNegativo keeps its layout styling.
        StyleUtil.corrigirContrasteTextoButton(mContext, btPositivo);
        StyleUtil.corrigirContrasteTextoButton(mContext, btnOutraOpcao);

        //Detectar se está vazio pra nao exibir
        if (!Util.ehVazio(titulo)) {
            txtTitulo.setText(titulo);
            txtTitulo.setVisibility(View.VISIBLE);
        }
        else {
            txtTitulo.setVisibility(View.GONE);
        }

        if (!Util.ehVazio(descricao)) {
            // The description is parsed as legacy-mode HTML, so tags are rendered and plain text
            // passes through. When text is present its visibility is left at the layout's value.
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        else {
            txtDescricao.setVisibility(View.GONE);
            // The cast requires the title's parent in bottom_sheet_modal to be a ConstraintLayout,
            // or a ClassCastException is thrown. With no description, the title's bottom margin
            // becomes R.dimen.dimen_24dp.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtTitulo.getLayoutParams();
            layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_24dp);
        }

        // The note is made visible only when text is supplied. Otherwise it keeps the layout's
        // visibility.
        if (!Util.ehVazio(nota)) {
            txtNota.setVisibility(View.VISIBLE);
            txtNota.setText(nota);
        }

        // This branch runs only when title, description and note are all empty and the second
        // button is VISIBLE. Then that button gets a top margin of R.dimen.dimen_20dp. For
        // example, show(ctx, null, null) takes this branch because the second button defaults to
        // VISIBLE.
        if (Util.ehVazio(titulo) && Util.ehVazio(descricao) && Util.ehVazio(nota) && visibilidadeSegundoBotao == View.VISIBLE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btPositivo.getLayoutParams();
            layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_20dp);
        }

        // An empty or null label falls back to R.string.ok. The third button uses the same
        // fallback, while the fourth falls back to R.string.nao.
        if (!Util.ehVazio(descricaoSegundoBotao)) {
            btPositivo.setText(descricaoSegundoBotao);
        } else {
            btPositivo.setText(R.string.ok);
        }

        // The int is passed straight to setVisibility, so it should be View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        btPositivo.setVisibility(visibilidadeSegundoBotao);
        // The caller's callback runs before dismiss, so any dismiss listener installed below fires
        // after the callback. A null callback only dismisses.
        btPositivo.setOnClickListener(view -> {
            if (segundoBotaoClickListener != null)
                segundoBotaoClickListener.callback();
            dialog.dismiss();
        });

        // When empty, any content description from the layout stays.
        if (!Util.ehVazio(contentDescriptionSegundoBotao))
            btPositivo.setContentDescription(contentDescriptionSegundoBotao);

        if (!Util.ehVazio(descricaoTerceiroBotao)) {
            btnOutraOpcao.setText(descricaoTerceiroBotao);
        } else {
            btnOutraOpcao.setText(R.string.ok);
        }
        btnOutraOpcao.setVisibility(visibilidadeTerceiroBotao);
        // Same callback-then-dismiss order as the second button.
        btnOutraOpcao.setOnClickListener(view -> {
            if (terceiroBotaoClickListener != null)
                terceiroBotaoClickListener.callback();
            dialog.dismiss();
        });

        if (!Util.ehVazio(descricaoQuartoBotao)) {
            btNegativo.setText(descricaoQuartoBotao);
        } else {
            btNegativo.setText(R.string.nao);
        }
        btNegativo.setVisibility(visibilidadeQuartoBotao);
        btNegativo.setOnClickListener(view -> {
            if (quartoBotaoClickListener != null)
                quartoBotaoClickListener.callback();
            dialog.dismiss();
        });

        // One flag drives both back-press cancel and tap-outside cancel, so they cannot be set
        // apart through this method.
        dialog.setCancelable(cancelavel);
        dialog.setCanceledOnTouchOutside(cancelavel);

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        // Shown before returning, so callers receive a dialog already on screen and can keep it to
        // dismiss later.
        dialog.show();

        return dialog;
    }

    /**
     * Non-cancelable sheet with a labeled positive button and a separate dismiss button, each
     * running its own callback before closing. Unlike the full show, it makes no Util.isRunning
     * check and does not return null.
     */
    public static BottomSheetDialog showAvisoComDismiss(Context mContext, String titulo, String descricao, String descricaoPositiveButton, IBasicCallback positiveCallback, IBasicCallback dismissCallback) {

        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        dialog.setContentView(R.layout.modal_aviso_com_dismiss);

        final TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
        final TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
        final Button btPositivo = dialog.findViewById(R.id.btnAcaoPositiva);
        final Button btDismiss = dialog.findViewById(R.id.btnDismiss);

        // A null title leaves the layout's text in place, but an empty string is set as-is. The
        // title is never hidden here.
        if (titulo != null)
            txtTitulo.setText(titulo);

        //Detectar se está vazio pra nao exibir
        if (!Util.ehVazio(descricao)) {
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        else {
            txtDescricao.setVisibility(View.GONE);
        }

        // The positive label is set unconditionally, with no fallback text.
        btPositivo.setText(descricaoPositiveButton);
        btPositivo.setOnClickListener((View view) -> {
            if (positiveCallback != null)
                positiveCallback.callback();

            dialog.dismiss();
        });

        btDismiss.setOnClickListener((View view) -> {
            if (dismissCallback != null)
                dismissCallback.callback();

            dialog.dismiss();
        });
        // Only the positive button goes through StyleUtil.corrigirContrasteTextoButton.
        StyleUtil.corrigirContrasteTextoButton(mContext, btPositivo);

        // Back press and outside taps are both disabled, so the sheet closes only through its
        // buttons or through a caller holding the returned dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        return dialog;
    }

    /**
     * Success sheet with one button whose label is not set here. It is non-cancelable and is not
     * guarded by Util.isRunning.
     */
    public static BottomSheetDialog showSucess(Context context, String titulo, String descricao, IBasicCallback positiveInteface) {

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.modal_success);

        final TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
        final TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
        final Button btPositivo = dialog.findViewById(R.id.btnAcaoPositiva);

        if (titulo != null)
            txtTitulo.setText(titulo);

        //Detectar se está vazio pra nao exibir
        if (!Util.ehVazio(descricao)) {
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        else {
            txtDescricao.setVisibility(View.GONE);
        }

        // The callback, if any, runs before the sheet is dismissed.
        btPositivo.setOnClickListener((View view) -> {
            if (positiveInteface != null)
                positiveInteface.callback();

            dialog.dismiss();
        });
        StyleUtil.corrigirContrasteTextoButton(context, btPositivo);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        return dialog;
    }


    /**
     * Category details sheet with name, descriptions, an optional fare estimate, a maximum
     * passenger count and an icon, plus a close button that only dismisses. setCancelable is never
     * called, so the dialog's default applies.
     */
    public static BottomSheetDialog showDetalhesCategoria(Context mContext, CategoriaObj categoriaObj) {
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        dialog.setContentView(R.layout.detalhes_categoria);

        // The client setup is loaded once and supplies the estimate flag, the currency sigla for
        // Util.formatarMoeda and the prefixed-estimate flag below.
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(mContext);

        final TextView txtNomeCategoria = dialog.findViewById(R.id.txtNomeCategoria);
        final TextView txtDescricaoCategoria = dialog.findViewById(R.id.txtDescricaoCategoria);
        final TextView txtDescricaoLongaCategoria = dialog.findViewById(R.id.txtDescricaoCategoriaLonga);
        final TextView txtAVISOValorMuda = dialog.findViewById(R.id.txtValorSujeitoAlteracao);
        final TextView txtValorEstimativa = dialog.findViewById(R.id.txtValorEstimativa);
        final TextView txtMaximoPassageiros = dialog.findViewById(R.id.txtMaximoPassageiros);
        final Button btnFechar = dialog.findViewById(R.id.btnFechar);
        final ImageView imgCategoria = dialog.findViewById(R.id.imgCategoria);
        final ConstraintLayout clMaximoPassageiros = dialog.findViewById(R.id.clMaximoPassageiros);

        txtNomeCategoria.setText(categoriaObj.getNome());
        txtDescricaoCategoria.setText(categoriaObj.getDescricao());

        if (Util.ehVazio(categoriaObj.getDescricaoLonga()))
            txtDescricaoLongaCategoria.setVisibility(View.GONE);
        else {
            txtDescricaoLongaCategoria.setText(categoriaObj.getDescricaoLonga());
            txtDescricaoLongaCategoria.setVisibility(View.VISIBLE);
        }


        // The estimate appears only when the client setup enables it and the category returns a
        // non-null value for the saved payment type. txtAVISOValorMuda is also shown only when
        // getEstimativaPrefixada is false. In every other case both views keep their layout
        // visibility.
        if (clienteSetup.getExibir_estimativa_corrida()) {
            String tipoCartao = FormaPagamentoSetupObj.carregar(mContext).getTipoPagamento().getTipo();
            Float valorEstimativa = categoriaObj.getValorEstimativaMaiorDesconto(tipoCartao);

            if (valorEstimativa != null) {
                txtValorEstimativa.setVisibility(View.VISIBLE);
                txtValorEstimativa.setText(Util.formatarMoeda(valorEstimativa, clienteSetup.getSiglaMoeda()));

                if (!clienteSetup.getEstimativaPrefixada()) {
                    txtAVISOValorMuda.setVisibility(View.VISIBLE);
                }
            }
        }

        // When the passenger count is empty, its whole container is hidden, not just the text.
        if (!Util.ehVazio(categoriaObj.getMaximoPassageiros())) {
            clMaximoPassageiros.setVisibility(View.VISIBLE);
            txtMaximoPassageiros.setText(categoriaObj.getMaximoPassageiros());
        } else {
            clMaximoPassageiros.setVisibility(View.GONE);
        }

        btnFechar.setOnClickListener(view -> dialog.dismiss());


        // Icon lookup order: an empty URL hides the image, a cached drawable under the URL's
        // Util.md5 key is used at once, and otherwise Glide loads it asynchronously.
        String url = categoriaObj.getUrlIcone();
        if (Util.ehVazio(url)) {
            imgCategoria.setVisibility(View.GONE);
        } else {
            String cacheKey = Util.md5(url);

            BitmapDrawableCache drawableCache = BitmapDrawableCache.getInstance(mContext);
            BitmapDrawable drawableEmCache = drawableCache.getDrawable(cacheKey);
            if (drawableEmCache != null) {
                imgCategoria.setImageDrawable(drawableEmCache);
            } else {
                // The CustomTarget is not bound to a view, so each callback checks
                // dialog.isShowing() before touching the ImageView or the cache. A result arriving
                // after the sheet closed is dropped and not cached.
                Glide.with(mContext).asDrawable().load(Uri.parse(url)).into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (dialog.isShowing()) {
                            imgCategoria.setImageDrawable(resource);

                            // The drawable is saved only when isDrawableEmMemoria reports the key
                            // absent.
                            if (!drawableCache.isDrawableEmMemoria(cacheKey))
                                drawableCache.salvarDrawable(cacheKey, resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On failure the image is hidden and the key is removed from the cache,
                        // but only while the sheet is still showing.
                        if (dialog.isShowing()) {
                            imgCategoria.setVisibility(View.GONE);
                            drawableCache.apagarDrawable(cacheKey);
                        }
                    }
                });
            }
        }
        // Shown right away, so an icon that comes from Glide can appear after the sheet is already
        // on screen.
        dialog.show();

        return dialog;
    }
}
