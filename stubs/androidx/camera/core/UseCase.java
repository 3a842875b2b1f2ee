// Stand-in for androidx.camera.core.UseCase (androidx can't be had here): what ProcessCameraProvider binds.
package androidx.camera.core;

public abstract class UseCase {
}
