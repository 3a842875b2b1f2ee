// Stand-in for androidx.camera.core.ImageCapture (androidx can't be had here): the capture use case
// of a device with no camera: takePicture reports an ImageCaptureException on the caller's executor.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private final int targetRotation;
    private int flashMode;

    private ImageCapture(Builder builder) {
        this.targetRotation = builder.targetRotation;
        this.flashMode = builder.flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Ignores the options and saves nothing; each call schedules one onError on the executor, so
     * onImageSaved is never called.
     */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException("Keine Kamera vorhanden.")));
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        private final ContentResolver resolver;
        private final Uri collection;
        private final ContentValues values;

        private OutputFileOptions(Builder builder) {
            this.resolver = builder.resolver;
            this.collection = builder.collection;
            this.values = builder.values;
        }

        public static final class Builder {
            private final ContentResolver resolver;
            private final Uri collection;
            private final ContentValues values;

            public Builder(ContentResolver resolver, Uri collection, ContentValues values) {
                this.resolver = resolver;
                this.collection = collection;
                this.values = values;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(this);
            }
        }
    }

    public static final class Builder {
        /**
         * Stays 0 when unset, whereas androidx takes the default display's rotation when the use
         * case is built.
         */
        private int targetRotation;
        private int flashMode = FLASH_MODE_OFF;

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
