package br.com.mellanor.passenger.taximachine.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Conversões de imagens. */
public class ImageUtil {

    /** Devolve o bitmap do drawable, desenhando-o num bitmap novo quando ele não tem um. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        // Drawables sem tamanho próprio (uma cor, por exemplo) viram um bitmap de 1x1.
        int largura = Math.max(drawable.getIntrinsicWidth(), 1);
        int altura = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
