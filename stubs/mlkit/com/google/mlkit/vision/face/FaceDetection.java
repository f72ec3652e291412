// Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), which no registry serves and whose
// on-device model can't run here. Compiled with the app, since the app compiles against it. It keeps only what the
// app calls; the detector answers by a plain rule on the image's pixels (see FaceDetector).
package com.google.mlkit.vision.face;

/** Entrada do detector de rostos. */
public class FaceDetection {

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
