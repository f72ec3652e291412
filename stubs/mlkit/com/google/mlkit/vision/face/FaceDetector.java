// Stand-in for ML Kit's FaceDetector (no registry serves ML Kit; its model can't run here). Compiled with the app.
// The rule, in place of the model: a pixel is skin-coloured when R > 95, G > 40, B > 20, R > G + 15 and R > B.
// The image holds one face when the box around its skin-coloured pixels is at least getMinFaceSize() of the
// image's width wide and skin-coloured for at least half of its area; otherwise it holds none. The rotation is
// not looked at. The answer is a completed Task, delivered to the listeners on the main thread.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Detector de rostos pela regra de pixels acima. */
public class FaceDetector {

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(Bitmap bitmap, int rotationDegrees) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Rect caixa = null;
        int pele = 0;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            if (r > 95 && g > 40 && b > 20 && r > g + 15 && r > b) {
                pele++;
                int x = i % w, y = i / w;
                if (caixa == null)
                    caixa = new Rect(x, y, x + 1, y + 1);
                else
                    caixa.union(x, y, x + 1, y + 1);
            }
        }
        List<Face> faces = new ArrayList<>();
        if (caixa != null && caixa.width() >= options.getMinFaceSize() * w
                && pele * 2 >= caixa.width() * caixa.height())
            faces.add(new Face(caixa));
        // Already complete when returned, while ML Kit's task completes later, after detection on
        // a background thread.
        return Tasks.forResult(faces);
    }

    /** Releases the detector; the rule above holds nothing to release. */
    public void close() {
    }
}
