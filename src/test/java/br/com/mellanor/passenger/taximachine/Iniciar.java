package br.com.mellanor.passenger.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The start command (README): the host's part only. It starts the server stand-in (AppTeste), launches the
 * launcher activity in Robolectric, lets the main looper run and follows each screen the app opens by itself,
 * printing its class and texts and writing a PNG of it under target/screens/. -Destado=logado starts with a saved
 * login; the device reports a GPS fix in São Paulo.
 */
public class Iniciar extends AppTeste {

    @Test
    public void iniciar() throws Exception {
        // Headless mode lets AWT draw into images with no display attached.
        System.setProperty("java.awt.headless", "true");
        File[] anteriores = new File("target/screens").listFiles();
        // listFiles gives null when target/screens does not exist yet; old PNGs are removed so the
        // numbers cover only this run.
        for (File f : anteriores == null ? new File[0] : anteriores) {
            f.delete();
        }
        if ("logado".equals(System.getProperty("estado"))) {
            salvarLogin("101", "ana@exemplo.com.br");
        }
        // The fix is set before the first screen starts, so the app sees it from the start.
        informarPosicao(-23.55052, -46.633308);
        Activity tela = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; tela != null; n++) {
            // A short run first, so the PNG shows the settled screen; a screen that has not moved
            // on gets up to 10 s more.
            Intent proxima = rodar(tela, 1500);
            mostrar(n, tela);
            if (proxima == null) {
                proxima = rodar(tela, 10000);
            }
            // The loop ends when a screen opens nothing within 11.5 s in all; the next screen is
            // built with the app's own intent so its extras reach it.
            tela = proxima == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
        }
    }

    /** Runs the main looper (and lets replies arrive) for up to the given time; returns a screen the app starts. */
    private Intent rodar(Activity tela, long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            // Each step moves the looper 100 ms of virtual time and sleeps 20 ms of real time for
            // background replies; 1500 ms means 15 steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent intent = shadowOf(tela).getNextStartedActivity();
            // Intents with no component, such as links for other apps, are dropped; only the app's
            // own screens are followed.
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    /** Prints the screen's class and texts and writes its PNG under target/screens/ (also used by ExemploPassos). */
    static void mostrar(int n, Activity tela) throws Exception {
        View raiz = tela.getWindow().getDecorView();
        List<String> textos = new ArrayList<>();
        // BufferedImage rejects a zero size, which a window that was never laid out reports.
        BufferedImage png = new BufferedImage(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = png.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, png.getWidth(), png.getHeight());
        desenhar(raiz, g, textos);
        // For example "target/screens/1-SplashActivity.png".
        File arquivo = new File("target/screens/" + n + "-" + tela.getClass().getSimpleName() + ".png");
        arquivo.getParentFile().mkdirs();
        ImageIO.write(png, "png", arquivo);
        System.out.println("== " + tela.getClass().getName() + " (" + arquivo + ")");
        for (String texto : textos) {
            System.out.println("   " + texto);
        }
    }

    /** Draws each shown view as a plain box (its colour, a frame for buttons) with its text. */
    private static void desenhar(View v, Graphics2D g, List<String> textos) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!v.isShown()) {
            return;
        }
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        Drawable fundo = v.getBackground();
        if (fundo instanceof ColorDrawable) {
            // The second argument keeps the alpha of the ARGB colour.
            g.setColor(new Color(((ColorDrawable) fundo).getColor(), true));
            g.fillRect(xy[0], xy[1], v.getWidth(), v.getHeight());
        }
        if (v instanceof Button) {
            g.setColor(Color.DARK_GRAY);
            // One pixel less on each side keeps the frame inside the view's bounds.
            g.drawRect(xy[0], xy[1], v.getWidth() - 1, v.getHeight() - 1);
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView tv = (TextView) v;
            textos.add(tv.getText().toString());
            g.setColor(new Color(tv.getCurrentTextColor(), true));
            // The baseline sits at min(height, 24) - 6: a 48 px button puts the text 18 px below
            // its top, a 10 px view 4 px below it.
            g.drawString(tv.getText().toString(), xy[0] + 4, xy[1] + Math.min(v.getHeight(), 24) - 6);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                desenhar(((ViewGroup) v).getChildAt(i), g, textos);
            }
        }
    }
}
