// Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton (Material
// components can't be had here): an ImageButton that hides and shows.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** hide under its obfuscated name. */
    public void h() {
        setVisibility(View.GONE);
    }

    /** show under its obfuscated name. */
    public void n() {
        setVisibility(View.VISIBLE);
    }
}
