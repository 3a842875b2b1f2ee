// Stand-in for androidx.camera.core.Camera (androidx can't be had here): what binding use cases returns.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
