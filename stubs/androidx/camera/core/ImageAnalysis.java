// Stand-in for androidx.camera.core.ImageAnalysis (androidx can't be had here): the analysis use
// case; without a camera it never gets an image.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    private ImageAnalysis() {
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
