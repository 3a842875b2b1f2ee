/*
 * Wraps a checkbox and a background view, inflated from rebrand_check_box, into one FrameLayout in
 * which the background appears only while the box is checked. Each constructor inflates the
 * layout, looks up both children, sets black text when b_2.D() returns "tt", and installs one
 * change listener that first hides the soft keyboard and then toggles the background. The context
 * kept in mContext is what dismissKeyboard later uses to reach the input method service. The two
 * getters hand out the inner views so callers can read or change the checked state directly.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import de.randstad.dortavel.R;

import y7.b_2;

public class RebrandCheckBox extends FrameLayout
{

    Context mContext;

    AppCompatCheckBox cbCheckbox;
    View vBackground;

    /**
     * All four constructors repeat the same setup and differ only in the superclass call, so a
     * change to inflation, styling or the listener has to be made in each of them.
     */
    public RebrandCheckBox(@NonNull Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.rebrand_check_box, this);

        mContext = context;
        cbCheckbox = (AppCompatCheckBox) findViewById(R.id.cbCheckbox);
        vBackground = findViewById(R.id.vCbBackground);

        // The text colour is overridden only when b_2.D() returns "tt"; otherwise the colour
        // declared in the layout stays.
        if (b_2.D().equals("tt"))
        {
            cbCheckbox.setTextColor(mContext.getColor(R.color.rs_black));
        }

        // The listener runs only on later changes of the checked state, so the background's
        // visibility at creation comes from the layout, not from this code.
        cbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                dismissKeyboard();

                if (checked)
                {
                    vBackground.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the background's space in the layout, so
                    // checking and unchecking does not shift neighbouring views.
                    vBackground.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public RebrandCheckBox(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.rebrand_check_box, this);

        mContext = context;
        cbCheckbox = (AppCompatCheckBox) findViewById(R.id.cbCheckbox);
        vBackground = findViewById(R.id.vCbBackground);

        if (b_2.D().equals("tt"))
        {
            cbCheckbox.setTextColor(mContext.getColor(R.color.rs_black));
        }

        cbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                dismissKeyboard();

                if (checked)
                {
                    vBackground.setVisibility(View.VISIBLE);
                }
                else
                {
                    vBackground.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public RebrandCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.rebrand_check_box, this);

        mContext = context;
        cbCheckbox = (AppCompatCheckBox) findViewById(R.id.cbCheckbox);
        vBackground = findViewById(R.id.vCbBackground);

        if (b_2.D().equals("tt"))
        {
            cbCheckbox.setTextColor(mContext.getColor(R.color.rs_black));
        }

        cbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                dismissKeyboard();

                if (checked)
                {
                    vBackground.setVisibility(View.VISIBLE);
                }
                else
                {
                    vBackground.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public RebrandCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.rebrand_check_box, this);

        mContext = context;
        cbCheckbox = (AppCompatCheckBox) findViewById(R.id.cbCheckbox);
        vBackground = findViewById(R.id.vCbBackground);

        if (b_2.D().equals("tt"))
        {
            cbCheckbox.setTextColor(mContext.getColor(R.color.rs_black));
        }

        cbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                dismissKeyboard();

                if (checked)
                {
                    vBackground.setVisibility(View.VISIBLE);
                }
                else
                {
                    vBackground.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Callers can use setChecked on the returned box, which runs the listener above. Calling
     * setOnCheckedChangeListener on it would replace that listener, because a CompoundButton holds
     * only one, and would stop both the keyboard hiding and the background toggling.
     */
    public AppCompatCheckBox getCbCheckbox()
    {
        return cbCheckbox;
    }

    public View getvBackground()
    {
        return vBackground;
    }

    private void dismissKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from vBackground, so the keyboard is hidden for the window this
        // view is attached to.
        imm.hideSoftInputFromWindow(vBackground.getWindowToken(), 0);
    }

}
