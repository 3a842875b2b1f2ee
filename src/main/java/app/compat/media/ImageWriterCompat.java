/*
 * Static entry points that create, feed and close ImageWriter objects by passing each call to a
 * helper class. Only the newInstance overload that takes an image format checks the running API
 * level and picks a helper; the other calls always go to ImageWriterCompatBase.
 */
package app.compat.media;

import android.media.Image;
import android.media.ImageWriter;
import android.os.Build;
import android.view.Surface;

public abstract class ImageWriterCompat {
  public static void close(ImageWriter writer) {
    ImageWriterCompatBase.close(writer);
  }

  public static ImageWriter newInstance(
      Surface surface, int maxImages) {
    return ImageWriterCompatBase.newInstance(surface, maxImages);
  }

  public static ImageWriter newInstance(
      Surface surface, int maxImages, int imageFormat) {
    int currentSdkVersion =
        Build.VERSION.SDK_INT;
    // API 29 and above use the Api29 helper, and 26 to 28 use the reflective Api26 helper. Below
    // 26 the call throws before any helper is reached.
    if (currentSdkVersion >= 29) {
      return ImageWriterCompatApi29.newInstance(surface, maxImages, imageFormat);
    } else if (currentSdkVersion >= 26) {
      return ImageWriterCompatApi26.newInstance(surface, maxImages, imageFormat);
    } else {
      throw new RuntimeException(
          "Unable to call newInstance(Surface, int, int) on API "
              + currentSdkVersion
              + ". Version 26 or higher required.");
    }
  }

  public static void queueInputImage(
      ImageWriter writer, Image image) {
    ImageWriterCompatBase.queueInputImage(writer, image);
  }
}
