/*
 * Turns a drawable into a Bitmap. A BitmapDrawable hands back its own bitmap, a VectorDrawable is
 * drawn into a new one at its intrinsic size, and any other type throws IllegalArgumentException.
 * Null arguments are rejected by the Kotlin Intrinsics checks.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import kotlin.jvm.internal.Intrinsics;

public abstract class DrawableKt {

    public static final Bitmap toBitmap(Drawable drawable) {
        Bitmap b;
        Intrinsics.checkNotNullParameter(drawable, "$this$toBitmap");
        if (drawable instanceof BitmapDrawable) {
            b= ((BitmapDrawable) drawable).getBitmap();
            Intrinsics.checkNotNullExpressionValue(b, "bitmap");
        } else if (drawable instanceof VectorDrawable) {
            b=vectorToBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("Unsupported drawable type");
        }
        return b;
    }

    public static final Bitmap vectorToBitmap(VectorDrawable vectorDrawable) {
        Intrinsics.checkNotNullParameter(vectorDrawable, "$this$toBitmap");
        // ARGB_8888 keeps the vector's transparency; createBitmap throws if the intrinsic width or
        // height is not positive.
        Bitmap bitmap= Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        // Bounds matching the canvas make the vector fill the whole bitmap; this also changes the
        // drawable's own bounds.
        vectorDrawable.setBounds(0, 0,canvas.getWidth(),canvas.getHeight());
        vectorDrawable.draw(canvas);
        Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
        return bitmap;
    }
}
