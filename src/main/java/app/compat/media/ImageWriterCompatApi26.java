/*
 * Calls the three-argument ImageWriter.newInstance through reflection, looking up the Method once
 * when the class loads. A failed lookup is only logged and leaves the field null. Access and
 * invocation failures at call time are rethrown wrapped in a RuntimeException that keeps the
 * cause.
 */
package app.compat.media;

import android.media.ImageWriter;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.core.util.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class ImageWriterCompatApi26 {
    private static Method newInstanceMethod;

    static {
        try {
            newInstanceMethod = ImageWriter.class.getMethod("newInstance", Surface.class, Integer.TYPE, Integer.TYPE);
        } catch (NoSuchMethodException e) {
            Log.i("ImageWriterCompatApi26", "Unable to initialize via reflection.", e);
        }
    }

    static ImageWriter newInstance(Surface surface, int maxImages, int imageFormat) {
        Throwable t;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // The ints are boxed for Method.invoke, and checkNotNull rejects a null result
                // instead of returning it.
                return (ImageWriter) Preconditions.checkNotNull(newInstanceMethod.invoke(null, surface, Integer.valueOf(maxImages), Integer.valueOf(imageFormat)));
            } catch (IllegalAccessException | InvocationTargetException e) {
                t = e;
            }
        } else {
            // Below API 26 there is no underlying exception, so the RuntimeException is thrown
            // with a null cause.
            t = null;
        }
        throw new RuntimeException("Unable to invoke newInstance(Surface, int, int) via reflection.", t);
    }
}
