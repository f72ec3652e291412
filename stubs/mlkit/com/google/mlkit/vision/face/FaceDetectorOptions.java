// Stand-in for ML Kit's FaceDetectorOptions (no registry serves ML Kit). Compiled with the app; only the options
// the app sets. The modes are kept but change nothing in the stand-in's rule (see FaceDetector).
package com.google.mlkit.vision.face;

/** Opções do detector de rostos. */
public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    private final float minFaceSize;

    private FaceDetectorOptions(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /** Largura mínima do rosto, como fração da largura da imagem. */
    public float getMinFaceSize() {
        return minFaceSize;
    }

    public static class Builder {
        private float minFaceSize = 0.1f;

        /**
         * The mode is dropped here, while ML Kit's builder keeps it and it changes detection.
         */
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(minFaceSize);
        }
    }
}
