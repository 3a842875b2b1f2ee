// Stand-in for androidx.camera.core.ZoomState (androidx can't be had here).
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
}
