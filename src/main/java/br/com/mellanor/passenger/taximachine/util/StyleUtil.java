/*
 * Theme and contrast helpers for views, plus the styling of a two-tab bar. Theme colors come from
 * attributes, with a fixed color resource returned when resolution throws. Several helpers switch
 * text or icons to black when the primary theme color is too light against white, all using the
 * same 1.75 contrast-ratio threshold. The tab bar styling reads ClienteSetupObj to decide whether
 * the second tab shows a custom panel, whose icon comes from BitmapDrawableCache or is downloaded
 * with Glide and then cached.
 */
package br.com.mellanor.passenger.taximachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class StyleUtil
	{
	/**
	 * Resolves the themeColorAccent attribute; any Throwable during resolution returns the fixed
	 * fallback color instead.
	 */
	public static int getThemeColorPrimary(Context context)
		{
		try {return ContextCompat.getColor(context, Util.getAttributeColor(context, R.attr.themeColorAccent));}
		catch (Throwable ex) {return ContextCompat.getColor(context, R.color.amarelo_theme_color_primary);}
		}

	public static int getBtnFontColor(Context context, int color)
		{
		try {return ContextCompat.getColor(context, Util.getAttributeColor(context, R.attr.btnFontColor));}
		catch (Throwable ex) {return ContextCompat.getColor(context, R.color.light_theme_btn_font_color);}
		}

	public static int getTitleFontColor(Context context, int color)
		{
		try {return ContextCompat.getColor(context, Util.getAttributeColor(context, R.attr.titleTextColor));}
		catch (Throwable ex) {return ContextCompat.getColor(context, R.color.light_theme_font_title_color);}
		}

	public static Drawable getThemeColoredDrawable(Context context, int drawableID)
		{
		Drawable d = AppCompatResources.getDrawable(context, drawableID);
		// The tint is applied only up to API 21 (Lollipop); on later versions the drawable is
		// returned untinted.
		if (d != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
			{
			d = DrawableCompat.wrap(d);
			DrawableCompat.setTint(d, getThemeColorPrimary(context));
			}
		return d;
		}

	/*aplica ao botão o fundo com o tema (e ripple) */
	public static void drawThemeColoredButton(Context context, Button btn)
		{
		if (btn != null)
			{
			//se a cor primária for clara, muda o texto do botão para preto
			int primColor = getThemeColorPrimary(context);
			// calculateContrast returns a ratio from 1 to 21; a white primary gives 1.0 and pure
			// yellow about 1.07, both below 1.75, so the text turns black, while a dark blue
			// primary lies far above the threshold and the text keeps its color.
			if (ColorUtils.calculateContrast(primColor, Color.WHITE) < 1.75)
				btn.setTextColor(Color.BLACK);
			btn.setBackground(getThemeColoredDrawable(context, R.drawable.ripple_btn));
			}
		}

	public static float convertDpToPx(Context context, int dp)
		{
		// Example: 24 dp on a screen with density 2.0 gives 48 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}

	public static void corrigirContrasteTexto(Context context, TextView textView)
		{
		// Only a null context is tolerated; textView must not be null.
		if (context == null) return;

		int primColor = getThemeColorPrimary(context);
		if (ColorUtils.calculateContrast(primColor, Color.WHITE) < 1.75)
			textView.setTextColor(Color.BLACK);
		}

	public static void corrigirContrasteView(Context context, View view)
		{
		if (context == null) return;

		int primColor = getThemeColorPrimary(context);
		if (ColorUtils.calculateContrast(primColor, Color.WHITE) < 1.75)
			{
			// ImageView is tested before Button, and Button before TextView, because Button is
			// itself a TextView; with TextView checked first, buttons would get plain black
			// instead of the selector.
			if (view instanceof ImageView)
				{
				ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.black_color_selector);
				((ImageView) view).setImageTintList(colorStateList);
				}
			else if (view instanceof Button)
				{
				ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.black_color_selector);
				((Button) view).setTextColor(colorStateList);
				}
			else if (view instanceof TextView)
				{
				((TextView) view).setTextColor(Color.BLACK);
				}
			}
		}

	public static void corrigirContrasteTextoButton(Context context, Button button)
		{
		if (context == null) return;

		int primColor = getThemeColorPrimary(context);
		if (ColorUtils.calculateContrast(primColor, Color.WHITE) < 1.75)
			{
			ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.black_color_selector);
			button.setTextColor(colorStateList);
			}
		}

	public static void configurarEstiloTabBar(boolean estaNoIncio, Activity activity)
		{
		// Does nothing for a missing, finishing or destroyed activity, so views are never looked
		// up in a torn-down layout.
		if (activity == null || activity.isDestroyed() || activity.isFinishing())
			return;

		TextView txtMarketplace = activity.findViewById(R.id.txtMarketplace);
		ImageView imgIcone = activity.findViewById(R.id.imgInicio),
				imgMarketplace = activity.findViewById(R.id.imgMarketplace);
		TextView txtSelecionado, txtNaoSelecionado;
		ImageView imgSelecionado, imgNaoSelecionado;

		ConstraintLayout clInicio = activity.findViewById(R.id.clInicio),
				clMarketplace = activity.findViewById(R.id.clMarketplace);

		ClienteSetupObj obj = ClienteSetupObj.carregar(activity);

		// estaNoIncio true means the first tab (Inicio) is selected; the content descriptions
		// announce the selected state and the positions 1 and 2.
		if (estaNoIncio)
			{
			txtSelecionado = activity.findViewById(R.id.txtInicio);
			imgSelecionado = activity.findViewById(R.id.imgInicio);
			txtNaoSelecionado = activity.findViewById(R.id.txtMarketplace);
			imgNaoSelecionado = activity.findViewById(R.id.imgMarketplace);

			clInicio.setContentDescription(activity.getString(R.string.tabbar_elemento_selecionado, txtSelecionado.getText(), "1"));
			clMarketplace.setContentDescription(activity.getString(R.string.tabbar_elemento_nao_selecionado, txtNaoSelecionado.getText(), "2"));
			}
		else
			{
			txtSelecionado = activity.findViewById(R.id.txtMarketplace);
			imgSelecionado = activity.findViewById(R.id.imgMarketplace);
			txtNaoSelecionado = activity.findViewById(R.id.txtInicio);
			imgNaoSelecionado = activity.findViewById(R.id.imgInicio);

			clInicio.setContentDescription(activity.getString(R.string.tabbar_elemento_nao_selecionado, txtNaoSelecionado.getText(), "1"));
			clMarketplace.setContentDescription(activity.getString(R.string.tabbar_elemento_selecionado, txtSelecionado.getText(), "2"));
			}

		// A custom panel with a non-empty name replaces the second tab's label and icon; otherwise
		// the promotions label and icon are used.
		if (obj.getPainelPersonalizado() != null && !Util.ehVazio(obj.getPainelPersonalizado().getNomePainel()))
			{
			txtMarketplace.setText(obj.getPainelPersonalizado().getNomePainel());

			// The cache key is the MD5 of the icon URL, so the same URL always maps to the same
			// cached entry.
			String iconeName = Util.md5(obj.getPainelPersonalizado().getUrlIconePainel());
			BitmapDrawableCache bitmapDrawableCache = BitmapDrawableCache.getInstance(activity);
			BitmapDrawable bDrawableCache = bitmapDrawableCache.getDrawable(iconeName);

			// Verifica se o BitmapDrawable foi encontrado no cache
			if (bDrawableCache != null)
				{
				//Coloca o filtro de marketplace apenas se estiver no fragment de inicio
				Drawable originalDrawable = applyColorFilterToDrawable(bDrawableCache, estaNoIncio);

				imgMarketplace.setImageDrawable(originalDrawable);
				}
			else
				{
				// While the download runs, a default icon is shown, tinted grey when the first tab
				// is selected and navy otherwise.
				imgMarketplace.setImageResource(R.drawable.ic_padrao_painel_personalizado);
				imgMarketplace.setColorFilter(ContextCompat.getColor(activity, estaNoIncio ? R.color.cinza_hint_edt_text : R.color.navyblue));
				Glide.with(activity).asDrawable().load(obj.getPainelPersonalizado().getUrlIconePainel())
						.into(new CustomTarget<Drawable>()
					{
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
						{
						BitmapDrawable bitmapDrawable = null;
						// Glide may deliver a drawable that is not a bitmap; it is rendered to one
						// so it can be filtered and cached.
						if (!(resource instanceof BitmapDrawable))
							{
							Bitmap originalBitmap = ImageUtil.drawableToBitmap(resource);
							// Cria uma nova instância de Drawable com o Bitmap original
							bitmapDrawable = new BitmapDrawable(activity.getResources(), originalBitmap);
							}
						else
							bitmapDrawable = (BitmapDrawable) resource;

						//Coloca o filtro de marketplace apenas se estiver no fragment de inicio
						Drawable originalDrawable = applyColorFilterToDrawable(bitmapDrawable, estaNoIncio);

						imgMarketplace.setImageDrawable(originalDrawable);
						// The placeholder tint is removed because any greying is already baked
						// into the bitmap.
						imgMarketplace.clearColorFilter();
						// The unfiltered drawable is cached, so the grey filter is applied afresh
						// on each use, depending on which tab is selected.
						bitmapDrawableCache.salvarDrawable(iconeName, bitmapDrawable);
						}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder)
						{

						}
					});
				}

			// In this branch only the first tab's icon is tinted; the custom icon keeps its own
			// colors and is greyed by the bitmap filter when the first tab is selected.
			imgIcone.setColorFilter(ContextCompat.getColor(activity, estaNoIncio ? R.color.navyblue : R.color.cinza_hint_edt_text));
			// The custom icon gets a fixed size from the 20dp (height) and 24dp (width) dimension
			// resources.
			imgMarketplace.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.dimen_20dp);
			imgMarketplace.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.dimen_24dp);
			}
		else
			{
			txtMarketplace.setText(activity.getString(R.string.promocoes));
			imgMarketplace.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_promocoes));
			imgSelecionado.setColorFilter(ContextCompat.getColor(activity, R.color.navyblue));
			imgNaoSelecionado.setColorFilter(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));
			}

		txtSelecionado.setTextColor(ContextCompat.getColor(activity, R.color.navyblue));
		txtNaoSelecionado.setTextColor(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));
		}

	/**
	 * Works on a mutable ARGB_8888 copy, so the bitmap held by the cache is not changed. When
	 * aplicarFiltro is set, it first removes all color, then maps each channel c to 0.7c + 38.4
	 * (128 times 0.3), pulling values toward mid grey: white 255 becomes about 217 and black 0
	 * about 38, while alpha is kept. Without the flag, the copy is returned unchanged.
	 */
	private static Drawable applyColorFilterToDrawable(BitmapDrawable originalDrawable, boolean aplicarFiltro)
		{
		// Cria uma cópia do Bitmap original
		Bitmap originalBitmap = originalDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

		if (aplicarFiltro)
			{
			// Cria um ColorMatrix para alterar o brilho da imagem
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);

			// Escolha o fator de brilho desejado (0.0 a 1.0)
			float brightnessFactor = 0.7f; // Altere este valor conforme necessário

			// Ajuste a matriz de cores para modificar o brilho
			float[] mat = new float[]
					{
							brightnessFactor, 0, 0, 0, 128 * (1 - brightnessFactor),
							0, brightnessFactor, 0, 0, 128 * (1 - brightnessFactor),
							0, 0, brightnessFactor, 0, 128 * (1 - brightnessFactor),
							0, 0, 0, 1, 0
					};

			colorMatrix.postConcat(new ColorMatrix(mat));

			// Aplica a matriz de cores à imagem
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

			// Aplica o ColorFilter à cópia do Bitmap original
			Paint paint = new Paint();
			paint.setColorFilter(colorFilter);
			Canvas canvas = new Canvas(originalBitmap);
			canvas.drawBitmap(originalBitmap, 0, 0, paint);
			}

		// Retorna um BitmapDrawable com a cópia do Bitmap
		return new BitmapDrawable(Resources.getSystem(), originalBitmap);
		}
	}
