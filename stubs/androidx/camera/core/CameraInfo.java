// Stand-in for androidx.camera.core.CameraInfo (androidx can't be had here): flash and zoom state;
// the zoom state comes in a small holder (LiveData can't be had here either).
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();

    Value<ZoomState> getZoomState();

    /** Holds the current value of a camera state. */
    final class Value<T> {
        private volatile T value;

        public Value(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
