// Stand-in for androidx.core.widget.ImageViewCompat under its obfuscated name (androidx can't be had
// here): c is setImageTintList.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public class g_2 {

    public static void c(ImageView view, ColorStateList tint) {
        ImageViewCompat.setImageTintList(view, tint);
    }
}
