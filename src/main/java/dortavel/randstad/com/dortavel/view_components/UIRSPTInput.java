/*
 * A labelled text field built from an inflated layout that holds a floating label, an edit text,
 * an error line and an optional password visibility toggle. The constructors only inflate that
 * layout, and initialize must run before any other method. initialize looks up the child views and
 * stores the context. It also wires the focus, text and toggle listeners, adapts the field to the
 * given InputType and picks a colour style from the package type. After that, setEnabled,
 * setError, setValidated and focus changes each swap the edit text's underline drawable, while
 * click listeners and tags set on this layout are passed on to the edit text.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.HashMap;
import java.util.Map;

import dortavel.randstad.com.dortavel.R;

import app.picker.InputType;

import app.util.AppUtils;
import app.util.StyledText;

public class UIRSPTInput extends LinearLayout {

    //region Enumerations
    public enum PTInputStyle {
        PTInputStyle_Blue_1(1),
        PTInputStyle_Blue_2(2),
        PTInputStyle_Blue_3(3),
        PTInputStyle_DarkBlue_1(4),
        PTInputStyle_DarkBlue_2(5),
        PTInputStyle_DarkBlue_3(6),
        PTInputStyle_LightBlue_1(7),
        PTInputStyle_Green_1(10),
        PTInputStyle_Purple_1(20);

        private final int value;
        private static final Map<Integer, PTInputStyle> lookup = new HashMap<Integer, PTInputStyle>();

        PTInputStyle(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static {
            for (PTInputStyle e : PTInputStyle.values())
                lookup.put(e.getValue(), e);
        }

        /**
         * Returns null for a number that has no constant, such as 8.
         */
        public static PTInputStyle get(int value) {
            return lookup.get(value);
        }
    }
    //endregion

    //region Properties
    Context mContext;
    /**
     * Both paths into setStyle, initialize and setInputStyle, assign this field first.
     */
    private PTInputStyle mInputStyle = PTInputStyle.PTInputStyle_Blue_2;

    TextView tvLabel;
    /**
     * Null until initialize looks it up; setEnabled, setError, setValidated, setHint,
     * setOnClickListener, setTag and getTag all dereference it.
     */
    AppCompatEditText etField;
    TextView tvError;
    ImageView ivPwToggle;
    /**
     * Tracks whether the password text is shown in clear; it starts false to match the masked
     * state that the password input type gives.
     */
    Boolean bPwVisible;
    /**
     * Set once a click listener is passed on to etField; the focus listener then also fires that
     * click when the field gains focus.
     */
    Boolean bHasOCL;

    InputType eMode;
    //endregion

    //region Constructors
    public UIRSPTInput(Context context) {
        super(context);
        bPwVisible = Boolean.FALSE;
        bHasOCL = Boolean.FALSE;
        // Inflating with this as the root attaches the layout's views as children, but no view
        // references are kept yet; initialize does that.
        LayoutInflater.from(context).inflate(R.layout.view_rs_pt_input, this);
    }

    public UIRSPTInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        bPwVisible = Boolean.FALSE;
        bHasOCL = Boolean.FALSE;
        LayoutInflater.from(context).inflate(R.layout.view_rs_pt_input, this);
    }

    public UIRSPTInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bPwVisible = Boolean.FALSE;
        bHasOCL = Boolean.FALSE;
        LayoutInflater.from(context).inflate(R.layout.view_rs_pt_input, this);
    }

    public UIRSPTInput(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        bPwVisible = Boolean.FALSE;
        bHasOCL = Boolean.FALSE;
        LayoutInflater.from(context).inflate(R.layout.view_rs_pt_input, this);
    }
    //endregion

    //region Public Methods
    @Override
    public void setEnabled(boolean enabled)
    {
        // Disabling this layout does not disable its child views, so the field's enabled state and
        // underline are set here explicitly.
        super.setEnabled(enabled);

        // mContext is set by initialize, so a call made without it falls back to the view's own
        // context.
        if(mContext == null)
            mContext = getContext();

        if(enabled) {
            etField.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rs_pt_input_underline_enabled));
            etField.setEnabled(true);
        }else{
            etField.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rs_pt_input_underline_disabled));
            etField.setEnabled(false);
        }
    }
    public EditText getEtField() {
        return etField;
    }
    /**
     * Tags live on etField, so getTag and setTag both go through the edit text, and code holding
     * only the field sees the same tag.
     */
    @Override
    public Object getTag() { return etField.getTag(); }
    public void initialize(Context context, String sLabel, Boolean bPasswordField, Boolean bPasswordVisibleToggle, InputType nInputType)
    {
        // A null context is replaced by the view's context; viewContext below keeps that result
        // for the listeners.
        mContext = context;

        if(mContext == null)
            mContext = getContext();

        eMode = nInputType;

        final Context viewContext = mContext;

        tvLabel = (TextView) findViewById(R.id.tv_mrs_pt_input_label);
        tvLabel.setFocusableInTouchMode(false);
        tvError = (TextView) findViewById(R.id.tv_mrs_pt_input_error);
        tvError.setFocusableInTouchMode(false);
        etField = (AppCompatEditText) findViewById(R.id.et_mrs_pt_input_field);
        etField.setFocusableInTouchMode(true);
        // Only the edit text takes focus on touch; the label, the error line and this layout give
        // up focus, so a tap puts focus on the field.
        setFocusableInTouchMode(false);
        ivPwToggle = (ImageView) findViewById(R.id.iv_mrs_pt_input_pw_toggle);
        // Hidden by default and shown only for a password field that asks for the toggle.
        ivPwToggle.setVisibility(View.GONE);

        if(bPasswordField)
        {
            // The password variation masks the text, which is the state that bPwVisible false
            // describes.
            etField.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);

            if(bPasswordVisibleToggle)
            {
                ivPwToggle.setVisibility(View.VISIBLE);

                ivPwToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null transformation shows plain text, and a new
                        // PasswordTransformationMethod masks it again. Each branch then moves the
                        // caret to the end, because swapping the transformation re-sets the text
                        // and the caret would not stay where it was.
                        if(bPwVisible){
                            etField.setTransformationMethod(new PasswordTransformationMethod());
                            bPwVisible = false;
                            etField.setSelection(etField.getText().length());
                        }else{
                            etField.setTransformationMethod(null);
                            bPwVisible = true;
                            etField.setSelection(etField.getText().length());
                        }
                    }
                });
            }
        }

        tvLabel.setText(sLabel);

        // The hint repeats the label text in a span with the bundled Graphik font at size 18, so
        // an empty field shows the label inside itself while tvLabel is hidden.
        StyledText sHint = new StyledText(viewContext, sLabel);
        sHint.append(
                StyledText.span(sLabel, -2)
                        .setTypeface(Typeface.createFromAsset(viewContext.getAssets(), "fonts/Graphik-Regular-App.ttf"))
                        .setTextSize(18.0F)
        );
        etField.setHint(sHint.build());

        etField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus swaps in the focused underline. Losing focus restores the enabled
                // underline, which also replaces any error, validated or style underline set
                // earlier. When a click listener has been passed on, gaining focus calls it, so
                // the first tap that focuses the field also runs the click.
                if (hasFocus)
                {
                    view.setBackground(ContextCompat.getDrawable(viewContext, R.drawable.rs_pt_input_underline));
                    etField.setHintTextColor(ContextCompat.getColor(viewContext, R.color.colorInputFieldHint));

                    if(bHasOCL)
                        etField.callOnClick();
                } else {
                    view.setBackground(ContextCompat.getDrawable(viewContext, R.drawable.rs_pt_input_underline_enabled));
                    etField.setHintTextColor(ContextCompat.getColor(viewContext, R.color.colorInputFieldHint));
                }
            }
        });

        etField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // when the first character is typed or the last one is erased.
                if(editable.length() == 0)
                    tvLabel.setVisibility(View.INVISIBLE);
                else
                    tvLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        switch (nInputType){
            case MULTILINE:
                // 90dp in pixels
                final float scale = viewContext.getResources().getDisplayMetrics().density;
                // Adding 0.5 before the cast rounds to the nearest pixel: density 2.0 gives 180.5,
                // stored as 180 px; density 1.5 gives 135.5, stored as 135 px.
                int heightInPx = (int) (scale * 90.0f + 0.5f);
                ViewGroup.LayoutParams params = etField.getLayoutParams();
                params.height = heightInPx;
                etField.setLayoutParams(params);
                // Gravity.TOP places the text and hint at the top of the taller box instead of its
                // vertical centre.
                etField.setGravity(Gravity.TOP);
                break;
            case SINGLECHOICE:
                // Input type 0 is TYPE_NULL, so the soft keyboard does not open for typing; the
                // DATETIME, TIME, DATE and PAUSE cases do the same, and on a password field this
                // replaces the password type set above.
                etField.setInputType(0);
                break;
            case DATETIME:
                etField.setInputType(0);
                break;
            case TIME:
                etField.setInputType(0);
                break;
            case DATE:
                etField.setInputType(0);
                break;
            case PAUSE:
                etField.setInputType(0);
                break;
            // Other modes keep the input type from the layout, or the password type set above.
            default:
                break;
        }

        // Blue_2 unless the package type is operational, giving Green_1, or professional, giving
        // Purple_1.
        mInputStyle = PTInputStyle.PTInputStyle_Blue_2;

        if(AppUtils.getPackageType(viewContext).equals("operational")) {
            mInputStyle = PTInputStyle.PTInputStyle_Green_1;
        }else if(AppUtils.getPackageType(viewContext).equals("professional")) {
            mInputStyle = PTInputStyle.PTInputStyle_Purple_1;
        }

        // setStyle sets the style underline as etField's background; it stays until the next focus
        // change, or a setEnabled, setError or setValidated call, replaces it.
        setStyle(mContext);
    }

    public void setError(Boolean bIsError, String sErrorMessage)
    {
        if(mContext == null)
            mContext = getContext();

        // Clearing an error restores the enabled underline and hides the message with GONE, so the
        // error line takes no space.
        if(bIsError){
            etField.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rs_pt_input_underline_error));
            tvError.setText(sErrorMessage);
            tvError.setVisibility(View.VISIBLE);
        }else {
            etField.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rs_pt_input_underline_enabled));
            tvError.setVisibility(View.GONE);
        }
    }
    public void setHint(String sHint){
        // An empty or null hint clears both the label and the field hint; otherwise both take the
        // text, with the field hint styled as in initialize. mContext must already be set by
        // initialize, because it supplies the font assets.
        if(!TextUtils.isEmpty(sHint)) {
            tvLabel.setText(sHint);

            StyledText sHintField = new StyledText(mContext, sHint);
            sHintField.append(
                    StyledText.span(sHint, -2)
                            .setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Graphik-Regular-App.ttf"))
                            .setTextSize(18.0F)
            );

            etField.setHint(sHintField.build());
        }else{
            tvLabel.setText("");
            etField.setHint("");
        }
    }
    /**
     * Stores the style before calling setStyle, which reads the field rather than an argument.
     */
    public void setInputStyle(PTInputStyle inputStyle, Context context){
        mInputStyle = inputStyle;
        setStyle(context);
    }
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes to the edit text, which receives the touches, and bHasOCL makes the
        // focus listener also report gaining focus as a click.
        etField.setOnClickListener(l);
        bHasOCL = Boolean.TRUE;
    }
    @Override
    public void setTag(Object tag) {
        etField.setTag(tag);
    }
    public void setValidated(Boolean bIsValidated)
    {
        if(mContext == null)
            mContext = getContext();

        if(bIsValidated){
            // Passing false restores the enabled underline, not the style underline.
            etField.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rs_pt_input_underline_validated));
        }else {
            etField.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rs_pt_input_underline_enabled));
        }
    }
    //endregion

    //region Private Methods
    private void setStyle(Context context){
        // Every case tints the toggle icon, label and text with the same colours, so only the
        // underline drawable depends on the style. The toggle tint and label colour come from
        // context, while the text colour comes from mContext.
        switch (mInputStyle) {
            case PTInputStyle_Blue_1:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_blue_1);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_Blue_2:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_blue_2);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_Blue_3:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_blue_3);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_DarkBlue_1:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_dark_blue_1);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_DarkBlue_2:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_dark_blue_2);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_DarkBlue_3:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_dark_blue_3);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_LightBlue_1:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_light_blue_1);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_Green_1:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_green_1);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            case PTInputStyle_Purple_1:
                ImageViewCompat.setImageTintList(ivPwToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue1)));
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.colorInputFieldLabel));
                etField.setBackgroundResource(R.drawable.rs_pt_input_underline_purple_1);
                etField.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                break;
            default:
                break;
        }
    }
    //endregion
}
