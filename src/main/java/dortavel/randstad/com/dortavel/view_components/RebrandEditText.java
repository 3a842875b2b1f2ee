/*
 * Builds a labelled text field from rebrand_edit_text: a label that shows once the field holds
 * text, the field itself, an error line and an optional password toggle. The constructors only
 * inflate the layout. initialize must run next, because it looks up every child view, stores the
 * context and wires the listeners, and every other method reads etField or mContext. The field's
 * background drawable signals its state, and whichever of a focus change, setEnabled, setValidated
 * or setError ran last decides it. The g_2 mode given to initialize can make the field taller or
 * stop keyboard input.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import de.randstad.dortavel.R;

import x7.g_2;

import y7.b_2;
import y7.i_2;

public class RebrandEditText extends LinearLayout
{

    Context mContext;

    Boolean bDark;
    g_2 eMode;
    /**
     * Tracks whether the password is shown as plain text; it starts false, matching the masked
     * input type that initialize sets.
     */
    Boolean bPwVisible = false;
    /**
     * Set by setOnClickListener so that gaining focus can also fire the click listener.
     */
    Boolean bHasOCL = false;

    TextView tvLabel;
    TextView tvError;
    AppCompatEditText etField;
    ImageView ivPwToggle;

    public RebrandEditText(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.rebrand_edit_text, this);

    }

    public void initialize(@Nullable Context context,
                           @NonNull Boolean bIsDarkElement,
                           @NonNull String sLabelHint,
                           @NonNull Boolean bIsPassword,
                           @NonNull Boolean bShowPasswordToggle,
                           @NonNull g_2 eFunctionType)
    {
        mContext = context;

        // A null argument falls back to the view's own context, so mContext is not null once this
        // has run.
        if (context == null)
        {
            mContext = getContext();
        }

        bDark = bIsDarkElement;
        eMode = eFunctionType;

        final Context context2 = mContext;

        tvLabel = (TextView) findViewById(R.id.tv_label);
        tvLabel.setFocusableInTouchMode(false);

        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setFocusableInTouchMode(false);

        etField = (AppCompatEditText) findViewById(R.id.et_textfied);
        etField.setFocusableInTouchMode(true);

        // The label, the error line and the container are not focusable in touch mode, so a tap
        // gives focus to etField alone.
        setFocusableInTouchMode(false);

        ivPwToggle = (ImageView) findViewById(R.id.iv_show_pw);
        // The toggle starts hidden and is shown only for password fields that ask for it.
        ivPwToggle.setVisibility(View.GONE);

        if (b_2.D().equals("tt"))
        {
            // When b_2.D() returns "tt", the toggle and a ColorStateList of TT_PRIMARY_BLUE are
            // passed to androidx.core.widget.g_2.c.
            androidx.core.widget.g_2.c(ivPwToggle,
                    ColorStateList.valueOf(ContextCompat.getColor(context2, R.color.TT_PRIMARY_BLUE)));
        }

        if (bIsPassword)
        {
            etField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            if (bShowPasswordToggle)
            {
                ivPwToggle.setVisibility(VISIBLE);
                ivPwToggle.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Each tap flips between masked and plain text: a
                        // PasswordTransformationMethod masks, and null shows the characters. The
                        // selection is then set to the text length, so for "abc" the cursor ends
                        // at 3, after the last character.
                        if (bPwVisible)
                        {
                            etField.setTransformationMethod(new PasswordTransformationMethod());
                            bPwVisible = false;
                            etField.setSelection(etField.getText().length());
                        }
                        else
                        {
                            etField.setTransformationMethod(null);
                            bPwVisible = true;
                            etField.setSelection(etField.getText().length());
                        }
                    }
                });
            }
        }


        tvLabel.setText(sLabelHint);


        int nFontSize = 18;

        // The field's hint is whatever hintHelper.c() returns after the label text, the
        // Graphik-Regular asset font and size 18 are passed to i_2; setHint repeats these steps.
        i_2 hintHelper = new i_2(context2, sLabelHint);
        hintHelper.b(i_2.a(sLabelHint, -2)
                .K(Typeface.createFromAsset(context2.getAssets(), "fonts/Graphik-Regular-App.ttf"))
                .E(nFontSize));
        etField.setHint(hintHelper.c());

        // Dark elements get a creme label and others a dark blue one; this is the only place
        // bIsDarkElement is read.
        if (bIsDarkElement)
        {
            tvLabel.setTextColor(ContextCompat.getColor(context2, R.color.RS_NB_Creme));
        }
        else
        {
            tvLabel.setTextColor(ContextCompat.getColor(context2, R.color.RS_NB_DarkerBlue));
        }

        etField.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Gaining focus applies the active background and a stronger hint colour. Losing
                // focus restores the neutral background, which also replaces any validated, error
                // or readonly drawable set before.
                if (hasFocus)
                {
                    view.setBackground(ContextCompat.getDrawable(context2,
                            R.drawable.rs_nb_edit_text_drawable_active));
                    etField.setHintTextColor(ContextCompat.getColor(context2, R.color.RS_NB_DarkerBlue20o));

                    // In touch mode the first tap on a focusable field only gives it focus and
                    // sends no click. Calling callOnClick here lets that first tap reach the
                    // listener set through setOnClickListener.
                    if (bHasOCL)
                    {
                        etField.callOnClick();
                    }
                }
                else
                {
                    view.setBackground(ContextCompat.getDrawable(context2,
                            R.drawable.rs_nb_edit_text_drawable_neutral));
                    etField.setHintTextColor(ContextCompat.getColor(context2, R.color.RS_NB_DarkerBlue50o));
                }
            }
        });


        etField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // the label above the field is only shown once something was typed
                if (s.length() == 0)
                {
                    // INVISIBLE keeps the label's space, so the field does not move when the first
                    // character is typed or the last one is deleted.
                    tvLabel.setVisibility(INVISIBLE);
                }
                else
                {
                    tvLabel.setVisibility(VISIBLE);
                }


            }
        });



        // This switch runs after the password setup, so a mode that sets TYPE_NULL replaces the
        // password input type. g_2 values not listed here keep the input type set above.
        switch (eMode)
        {
            case MULTILINE:

                int nHeight = 90;
                // Converts 90 dp to pixels, rounded to nearest. At density 2.0 this is 90*2+0.5 =
                // 180.5, truncated to 180; at density 1.5 it is 135.
                int pixels = (int) (nHeight * context2.getResources().getDisplayMetrics().density + 0.5f);

                ViewGroup.LayoutParams cParams = etField.getLayoutParams();
                cParams.height = pixels;

                etField.setLayoutParams(cParams);
                etField.setGravity(Gravity.TOP);

                break;

            // TIME, DATE, DATETIME, PAUSE and SINGLECHOICE all set TYPE_NULL, so focusing the
            // field opens no soft keyboard and its text changes only from code.
            case TIME:

                etField.setInputType(InputType.TYPE_NULL);

                break;

            case DATE:

                etField.setInputType(InputType.TYPE_NULL);

                break;

            case DATETIME:

                etField.setInputType(InputType.TYPE_NULL);

                break;

            case PAUSE:

                etField.setInputType(InputType.TYPE_NULL);

                break;

            case SINGLECHOICE:

                etField.setInputType(InputType.TYPE_NULL);

                break;


        }



    }

    /**
     * Disabling shows the readonly drawable and disables etField as well as the container.
     * Enabling restores the neutral drawable even if a validated or error one had been set.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (mContext == null)
        {
            mContext = getContext();
        }

        if (enabled)
        {
            etField.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.rs_nb_edit_text_drawable_neutral));
            etField.setEnabled(true);
        }
        else
        {
            etField.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.rs_nb_edit_text_drawable_readonly));
            etField.setEnabled(false);
        }
    }

    /**
     * The tag is stored on etField rather than on this container, so getTag() here and
     * getEtField().getTag() return the same object.
     */
    @Override
    public void setTag(Object tag)
    {
        etField.setTag(tag);
    }

    @Override
    public Object getTag()
    {
        return etField.getTag();
    }

    public void setValidated(Boolean bSet)
    {
        if (mContext == null)
        {
            mContext = getContext();
        }

        if (bSet)
        {
            etField.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.rs_nb_edit_text_drawable_validated));
        }
        else
        {
            etField.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.rs_nb_edit_text_drawable_neutral));
        }
    }

    /**
     * Clearing the error hides the message with GONE, so it takes no space, but the old text stays
     * in tvError until the next error is set.
     */
    public void setError(Boolean bSet, String sErrorText)
    {
        if (mContext == null)
        {
            mContext = getContext();
        }

        if (bSet)
        {
            etField.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.rs_nb_edit_text_drawable_error));
            tvError.setText(sErrorText);
            tvError.setVisibility(View.VISIBLE);
        }
        else
        {
            etField.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.rs_nb_edit_text_drawable_neutral));
            tvError.setVisibility(View.GONE);
        }
    }

    /**
     * TextUtils.isEmpty treats null like an empty string, so either one clears both the label and
     * the hint.
     */
    public void setHint(String sHint)
    {
        if (!TextUtils.isEmpty(sHint))
        {
            tvLabel.setText(sHint);

            i_2 hintHelper = new i_2(mContext, sHint);
            hintHelper.b(i_2.a(sHint, -2)
                    .K(Typeface.createFromAsset(mContext.getAssets(), "fonts/Graphik-Regular-App.ttf"))
                    .E(18));
            etField.setHint(hintHelper.c());
        }
        else
        {
            tvLabel.setText("");
            etField.setHint("");
        }
    }

    public RebrandEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.rebrand_edit_text, this);
    }

    public RebrandEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.rebrand_edit_text, this);
    }

    public RebrandEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.rebrand_edit_text, this);
    }

    public EditText getEtField()
    {
        return etField;
    }

    /**
     * The listener goes to etField, so taps on the label or the error line do not trigger it.
     * bHasOCL becomes true even when l is null and is never reset.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l)
    {
        etField.setOnClickListener(l);
        bHasOCL = true;
    }
}
