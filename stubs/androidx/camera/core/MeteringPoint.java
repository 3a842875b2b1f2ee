// Stand-in for androidx.camera.core.MeteringPoint (androidx can't be had here): a point of the
// preview in normalized coordinates (0..1).
package androidx.camera.core;

public class MeteringPoint {
    private final float x;
    private final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
