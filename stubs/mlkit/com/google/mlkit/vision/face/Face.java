// Stand-in for ML Kit's Face (no registry serves ML Kit). Compiled with the app: a face found by the stand-in's
// pixel rule (see FaceDetector), with its box.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/** Um rosto achado na imagem. */
public class Face {

    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
