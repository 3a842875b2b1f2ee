/*
 * A checkbox whose label text and check mark take their colours from one colour state list, chosen
 * by a numbered style. During construction, init reads an optional checkboxStyle XML attribute.
 * When that attribute is absent, the app's package type picks blue, green or purple. setStyle then
 * applies the matching colours. setCheckboxStyle can change the style later and re-applies the
 * colours at once, so the stored style and the visible colours stay in step.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.HashMap;
import java.util.Map;

import dortavel.randstad.com.dortavel.R;

import app.util.AppUtils;

public class UIRSPTCheckbox extends AppCompatCheckBox {

    //region Enumerations
    public enum PTCheckboxStyle {
        PTCheckboxStyle_Blue_1(1),
        PTCheckboxStyle_Blue_2(2),
        PTCheckboxStyle_Blue_3(3),
        PTCheckboxStyle_DarkBlue_1(4),
        PTCheckboxStyle_DarkBlue_2(5),
        PTCheckboxStyle_DarkBlue_3(6),
        PTCheckboxStyle_LightBlue_1(7),
        PTCheckboxStyle_Green_1(10),
        PTCheckboxStyle_Purple_1(20);

        private final int value;
        /**
         * Filled by the static block below with every constant keyed by its number, so an
         * attribute value can be turned back into a style.
         */
        private static final Map<Integer, PTCheckboxStyle> lookup = new HashMap<Integer, PTCheckboxStyle>();

        PTCheckboxStyle(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static {
            for (PTCheckboxStyle e : PTCheckboxStyle.values())
                lookup.put(e.getValue(), e);
        }

        /**
         * Returns null for a number that has no constant, such as 8, so this lookup offers no
         * fallback style.
         */
        public static PTCheckboxStyle get(int value) {
            return lookup.get(value);
        }
    }
    //endregion

    //region Properties
    private UIRSPTCheckbox.PTCheckboxStyle mCheckboxStyle = UIRSPTCheckbox.PTCheckboxStyle.PTCheckboxStyle_Blue_2;

    public UIRSPTCheckbox.PTCheckboxStyle getCheckboxStyle() { return mCheckboxStyle; }
    /**
     * Stores the new style before calling setStyle, because setStyle reads the field rather than
     * taking the style as an argument; the context supplies the colour resources.
     */
    public void setCheckboxStyle(UIRSPTCheckbox.PTCheckboxStyle checkboxStyle, Context context){
        mCheckboxStyle = checkboxStyle;
        setStyle(context);
    }
    //endregion

    //region Constructors
    public UIRSPTCheckbox(Context context) {
        super(context);
        // Construction in code passes no attributes, so init finds the attribute unset and falls
        // back to the package-type default.
        init(context, null, 0);
    }

    public UIRSPTCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIRSPTCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    //endregion

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        int nCheckboxStyle;

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.UIRSPTCheckbox, defStyle, 0);

        // A default of 0 marks the attribute as unset, since no constant uses 0; any other number
        // goes through PTCheckboxStyle.get.
        nCheckboxStyle = a.getInt(R.styleable.UIRSPTCheckbox_checkboxStyle, 0);

        // 0 means no style was set in XML: pick one from the package type
        if(nCheckboxStyle == 0) {
            mCheckboxStyle = UIRSPTCheckbox.PTCheckboxStyle.PTCheckboxStyle_Blue_2;

            // Blue_2 stays when the package type is neither operational nor professional;
            // getPackageType is called once for each comparison.
            if(AppUtils.getPackageType(context).equals("operational")) {
                mCheckboxStyle = UIRSPTCheckbox.PTCheckboxStyle.PTCheckboxStyle_Green_1;
            }else if(AppUtils.getPackageType(context).equals("professional")) {
                mCheckboxStyle = UIRSPTCheckbox.PTCheckboxStyle.PTCheckboxStyle_Purple_1;
            }
        }else
            mCheckboxStyle = UIRSPTCheckbox.PTCheckboxStyle.get(nCheckboxStyle);

        setStyle(context);

        // recycle hands the typed array back to the framework, so no attribute may be read from it
        // after this line.
        a.recycle();
    }

    private void setStyle(Context context){

        // Each case uses one colour state list for both setTextColor and setButtonTintList, so the
        // text and the box resolve the same colour for each view state.
        switch (mCheckboxStyle) {
            case PTCheckboxStyle_Blue_1:
                setTextColor(context.getColorStateList(R.color.color_checkbox_blue_1));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_blue_1));
                break;
            case PTCheckboxStyle_Blue_2:
                setTextColor(context.getColorStateList(R.color.color_checkbox_blue_2));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_blue_2));
                break;
            case PTCheckboxStyle_Blue_3:
                setTextColor(context.getColorStateList(R.color.color_checkbox_blue_3));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_blue_3));
                break;
            case PTCheckboxStyle_DarkBlue_1:
                setTextColor(context.getColorStateList(R.color.color_checkbox_dark_blue_1));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_dark_blue_1));
                break;
            case PTCheckboxStyle_DarkBlue_2:
                setTextColor(context.getColorStateList(R.color.color_checkbox_dark_blue_2));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_dark_blue_2));
                break;
            case PTCheckboxStyle_DarkBlue_3:
                setTextColor(context.getColorStateList(R.color.color_checkbox_dark_blue_3));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_dark_blue_3));
                break;
            case PTCheckboxStyle_LightBlue_1:
                setTextColor(context.getColorStateList(R.color.color_checkbox_light_blue_1));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_light_blue_1));
                break;
            case PTCheckboxStyle_Green_1:
                setTextColor(context.getColorStateList(R.color.color_checkbox_green_1));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_green_1));
                break;
            case PTCheckboxStyle_Purple_1:
                setTextColor(context.getColorStateList(R.color.color_checkbox_purple_1));
                setButtonTintList(context.getColorStateList(R.color.color_checkbox_purple_1));
                break;
            default:
                break;
        }
    }
}
