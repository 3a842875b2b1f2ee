// Stand-in for androidx.camera.core.CameraControl (androidx can't be had here): zoom and focus requests.
package androidx.camera.core;

public interface CameraControl {
    void setZoomRatio(float ratio);

    void startFocusAndMetering(FocusMeteringAction action);
}
