package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Cache de imagens baixadas (ícones, fotos), em memória e em disco, por chave. */
public class BitmapDrawableCache {

    private static final String PASTA = "drawables";
    private static BitmapDrawableCache instance;

    private final Context context;
    private final File pasta;
    private final LruCache<String, Bitmap> memoria;

    private BitmapDrawableCache(Context context) {
        // This uses the application context, so the singleton keeps no screen alive.
        this.context = context.getApplicationContext();
        this.pasta = new File(this.context.getCacheDir(), PASTA);
        // Um oitavo da memória do processo, contado em KB.
        int tamanhoKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memoria = new LruCache<String, Bitmap>(tamanhoKb) {
            @Override
            protected int sizeOf(String chave, Bitmap bitmap) {
                // Sizes are counted in KB to match the limit, with a minimum of 1 so a tiny bitmap
                // still counts.
                return Math.max(bitmap.getByteCount() / 1024, 1);
            }
        };
    }

    /**
     * This is synchronized so that two threads never build two instances. Only the first caller's
     * context is kept.
     */
    public static synchronized BitmapDrawableCache getInstance(Context context) {
        if (instance == null)
            instance = new BitmapDrawableCache(context);
        return instance;
    }

    /**
     * Devolve um drawable novo da imagem guardada sob a chave (da memória, senão do disco), ou null
     * quando não há. Cada chamada dá um drawable próprio, então um filtro aplicado num deles não
     * altera os outros.
     */
    public BitmapDrawable getDrawable(String chave) {
        Bitmap bitmap = memoria.get(chave);
        if (bitmap == null) {
            File arquivo = new File(pasta, chave);
            if (!arquivo.exists())
                return null;
            // A file that cannot be decoded gives null and is not cached.
            bitmap = BitmapFactory.decodeFile(arquivo.getPath());
            if (bitmap == null)
                return null;
            // An image read from disk is put in memory for the next call.
            memoria.put(chave, bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public boolean isDrawableEmMemoria(String chave) {
        // This checks memory only, so a key stored only on disk gives false. The get also marks
        // the entry as recently used.
        return memoria.get(chave) != null;
    }

    /** Guarda a imagem na memória e no disco. */
    public void salvarDrawable(String chave, Drawable drawable) {
        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
        memoria.put(chave, bitmap);
        // The folder may be missing on the first save or after the system clears the cache.
        pasta.mkdirs();
        try (FileOutputStream saida = new FileOutputStream(new File(pasta, chave))) {
            // PNG ignores the quality value and keeps transparency.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        } catch (IOException e) {
            // On failure the image stays in memory, while the disk file may be missing or partial.
            CrashUtil.logException(e);
        }
    }

    public void apagarDrawable(String chave) {
        memoria.remove(chave);
        // Deleting a file that does not exist does nothing.
        new File(pasta, chave).delete();
    }

    /** Apaga do disco as imagens guardadas há mais de uma semana. */
    public void limparArquivosAntigos() {
        // This is null when the folder does not exist yet or cannot be read.
        File[] arquivos = pasta.listFiles();
        if (arquivos == null)
            return;
        // 7 days is 604,800,000 ms, judged by last-modified time. Entries in memory are left as
        // they are.
        long limite = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        for (File arquivo : arquivos)
            if (arquivo.lastModified() < limite)
                arquivo.delete();
    }
}
