// Stand-in for androidx.appcompat.widget.AppCompatCheckBox under its obfuscated name s_2 (androidx can't be had
// here), the base of the app's Material check box.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class s_2 extends AppCompatCheckBox {

    public s_2(Context context) {
        super(context);
    }

    public s_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public s_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
