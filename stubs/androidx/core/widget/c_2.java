// Stand-in for androidx.core.widget.CompoundButtonCompat under its obfuscated name (androidx can't be
// had here): b is getButtonTintList, c is setButtonTintList.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public class c_2 {

    public static ColorStateList b(CompoundButton button) {
        return button.getButtonTintList();
    }

    public static void c(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
