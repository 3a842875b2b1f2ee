// Stand-in for androidx.camera.core.ImageCaptureException (androidx can't be had here).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
