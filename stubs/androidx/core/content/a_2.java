// Stand-in for androidx.core.content.ContextCompat under its obfuscated name a_2 (androidx can't be had
// here): a = checkSelfPermission, c = getColor, e = getDrawable.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {
    private a_2() {
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable e(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
