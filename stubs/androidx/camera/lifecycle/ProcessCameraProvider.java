// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (androidx can't be had here): the
// provider of a device with no camera: its future is complete at once, and binding returns a Camera
// without flash whose use cases never get a frame (pictures fail with ImageCaptureException).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new Done<>(INSTANCE);
    }

    public void unbindAll() {
        bound.clear();
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        return new NoCamera();
    }

    /** A camera that has no flash and keeps the zoom ratio it is given. */
    private static final class NoCamera implements Camera, CameraControl, CameraInfo {
        private final Value<ZoomState> zoom = new Value<>(() -> 1f);

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public void setZoomRatio(float ratio) {
            zoom.setValue(() -> ratio);
        }

        @Override
        public void startFocusAndMetering(FocusMeteringAction action) {
        }

        @Override
        public boolean hasFlashUnit() {
            return false;
        }

        @Override
        public Value<ZoomState> getZoomState() {
            return zoom;
        }
    }

    /** A future that already holds its value. */
    private static final class Done<V> implements ListenableFuture<V> {
        private final V value;

        Done(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
