package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Conversões de imagens: drawables em bitmaps, leitura reduzida de fotos, redimensionamento e JPEG. */
public class ImageUtil {

    /** Qualidade do JPEG das fotos enviadas. */
    private static final int QUALIDADE_JPEG = 90;

    /** Devolve o bitmap do drawable, desenhando-o num bitmap novo quando ele não tem um. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, so recycling it also affects the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        // Drawables sem tamanho próprio (uma cor, por exemplo) viram um bitmap de 1x1.
        int largura = Math.max(drawable.getIntrinsicWidth(), 1);
        int altura = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable fills it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /** O bitmap em JPEG. */
    public static byte[] getJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE_JPEG, saida);
        return saida.toByteArray();
    }

    /**
     * Lê a imagem da Uri reduzida pela maior potência de 2 que ainda a deixa cobrindo largura x
     * altura (sem redução quando elas são 0), para poupar memória. Null se não puder ser lida.
     */
    public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, Uri uri, int largura, int altura) {
        try {
            BitmapFactory.Options opcoes = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            opcoes.inJustDecodeBounds = true;
            try (InputStream entrada = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(entrada, null, opcoes);
            }
            int reducao = 1;
            if (largura > 0 && altura > 0) {
                // For example, 4000x3000 for 1000x700: 2 gives 2000x1500 and 4 gives 1000x750, but
                // 8 gives 500 wide, below 1000, so 4 is used.
                while (opcoes.outWidth / (reducao * 2) >= largura && opcoes.outHeight / (reducao * 2) >= altura)
                    reducao *= 2;
            }
            // Fresh options, so the second pass decodes the pixels at the chosen reduction.
            opcoes = new BitmapFactory.Options();
            opcoes.inSampleSize = reducao;
            try (InputStream entrada = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(entrada, null, opcoes);
            }
        } catch (IOException | SecurityException e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    /**
     * Reduz o bitmap para que o menor lado tenha no máximo tamanhoMaxMenorLado (sem ampliar) e o
     * passa por JPEG, devolvendo a imagem comprimida. Null se a compressão falhar.
     */
    public static Bitmap redimensionarImagemEComprimir(Bitmap bitmap, int tamanhoMaxMenorLado) {
        int menorLado = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (menorLado > tamanhoMaxMenorLado) {
            // For example, 3000x2000 with a maximum of 1000 scales by 0.5 to 1500x1000.
            float escala = (float) tamanhoMaxMenorLado / menorLado;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * escala), Math.round(bitmap.getHeight() * escala), true);
        }
        byte[] jpeg = getJpegBytes(bitmap);
        // Decoded back, so the returned bitmap carries the JPEG loss.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
