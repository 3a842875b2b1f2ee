/*
 * Gives a button the background drawable and text color list of one PTButtonStyle. Each
 * constructor calls init, which reads a number from the UIRSPTButton styleable attributes and maps
 * it through the enum's lookup table. When that attribute is absent or 0, init picks a default
 * from the app's package type. setStyle applies the drawable and colors for the current style, and
 * setButtonStyle changes the style and reapplies it at once.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;

/**
 * Button that applies one of the PT button styles
 */
public class UIRSPTButton extends AppCompatButton
{
    public UIRSPTButton(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public UIRSPTButton(Context context, AttributeSet set)
    {
        super(context, set);
        init(context, set, 0);
    }

    public UIRSPTButton(Context context, AttributeSet set, int defStyle)
    {
        super(context, set, defStyle);
        init(context, set, defStyle);
    }

    /**
     * The field initializer runs after the super constructor and before init, which then replaces
     * this value with the attribute or package-type choice.
     */
    private PTButtonStyle mButtonStyle = PTButtonStyle.PTButtonStyle_Blue_2;

    //region Getters / Setters

    public enum PTButtonStyle
    {
        /**
         * These numbers are what the layout attribute holds; they are not consecutive, so the
         * lookup table, not the ordinal, turns a number back into a style.
         */
        PTButtonStyle_Blue_1(1),
        PTButtonStyle_Blue_2(2),
        PTButtonStyle_Blue_3(3),
        PTButtonStyle_DarkBlue_1(4),
        PTButtonStyle_DarkBlue_2(5),
        PTButtonStyle_DarkBlue_3(6),
        PTButtonStyle_LightBlue_1(7),
        PTButtonStyle_Green_1(10),
        PTButtonStyle_Purple_1(20);

        private final int value;
        PTButtonStyle(int value){ this.value = value;}

        /**
         * Filled once in the static block from values(); get returns null for a number without an
         * entry, such as 8 or 11.
         */
        private static final Map<Integer, PTButtonStyle> lookup = new HashMap<>();

        static
        {
            for(PTButtonStyle p : PTButtonStyle.values())
            {
                lookup.put(p.getValue(), p);
            }
        }

        public static PTButtonStyle get(int value) {
            return lookup.get(value);
        }


        public int getValue(){return this.value;}
    }


    public PTButtonStyle getButtonStyle()
    {
        return mButtonStyle;
    }

    public void setButtonStyle(PTButtonStyle mButtonStyle, Context context)
    {
        this.mButtonStyle = mButtonStyle;
        // The style is applied immediately; the context supplies the text color state list.
        setStyle(context);
    }

    //endregion

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // getInt(0, 0) reads the first attribute of the UIRSPTButton styleable and falls back to 0
        // when the layout does not set it.
        TypedArray tA = getContext().obtainStyledAttributes(attrs, R.styleable.UIRSPTButton, defStyle, 0);

        int iButtonStyle = tA.getInt(0,0);

        // 0 means the layout gave no style.
        if(iButtonStyle != 0)
        {
            mButtonStyle = PTButtonStyle.get(iButtonStyle);
        }
        else
        {
            // The default is Blue_2; a package type of "operational" from AppUtils.getPackageType
            // switches it to Green_1, and "professional" switches it to Purple_1.
            mButtonStyle = PTButtonStyle.PTButtonStyle_Blue_2;
            if(AppUtils.getPackageType(context).equals("operational")) mButtonStyle = PTButtonStyle.PTButtonStyle_Green_1;
            else if(AppUtils.getPackageType(context).equals("professional")) mButtonStyle = PTButtonStyle.PTButtonStyle_Purple_1;
        }
        setStyle(context);
        // recycle hands the TypedArray back for reuse, so it must not be read after this line.
        tA.recycle();
    }

    private void setStyle(Context context)
    {
        // Each case pairs a pt_button background drawable with the matching color state list, so
        // the text color can change with the button's state.
        switch (mButtonStyle)
        {
            case PTButtonStyle_Blue_1:
                setBackgroundResource(R.drawable.pt_button_blue_1);
                setTextColor(context.getColorStateList(R.color.pt_button_blue_1_text_color));
                break;
            case PTButtonStyle_Blue_2:
                setBackgroundResource(R.drawable.pt_button_blue_2);
                setTextColor(context.getColorStateList(R.color.pt_button_blue_2_text_color));
                break;
            case PTButtonStyle_Blue_3:
                setBackgroundResource(R.drawable.pt_button_blue_3);
                setTextColor(context.getColorStateList(R.color.pt_button_blue_3_text_color));
                break;
            case PTButtonStyle_DarkBlue_1:
                setBackgroundResource(R.drawable.pt_button_dark_blue_1);
                setTextColor(context.getColorStateList(R.color.pt_button_dark_blue_1_text_color));
                break;
            case PTButtonStyle_DarkBlue_2:
                setBackgroundResource(R.drawable.pt_button_dark_blue_2);
                setTextColor(context.getColorStateList(R.color.pt_button_dark_blue_2_text_color));
                break;
            case PTButtonStyle_DarkBlue_3:
                setBackgroundResource(R.drawable.pt_button_dark_blue_3);
                setTextColor(context.getColorStateList(R.color.pt_button_dark_blue_3_text_color));
                break;
            case PTButtonStyle_LightBlue_1:
                setBackgroundResource(R.drawable.pt_button_light_blue_1);
                setTextColor(context.getColorStateList(R.color.pt_button_light_blue_1_text_color));
                break;
            case PTButtonStyle_Green_1:
                setBackgroundResource(R.drawable.pt_button_green_1);
                setTextColor(context.getColorStateList(R.color.pt_button_green_1_text_color));
                break;
            case PTButtonStyle_Purple_1:
                setBackgroundResource(R.drawable.pt_button_purple_1);
                setTextColor(context.getColorStateList(R.color.pt_button_purple_1_text_color));
                break;
        }
    }

}
