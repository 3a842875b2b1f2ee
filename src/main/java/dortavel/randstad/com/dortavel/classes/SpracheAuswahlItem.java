/*
 * A list item made of a type code, text, culture code, checked flag and icon value. Both text
 * constructors set type 1. The type-only constructor leaves every other field at its declared
 * default.
 */
package dortavel.randstad.com.dortavel.classes;

public class SpracheAuswahlItem {
    // Invisible item variables
    // -----------------------------------------------------------------------
    private int type;
    private String Text = "";
    private String CultureCode = "";
    /**
     * The three-argument constructor leaves this false; setChecked changes it afterwards.
     */
    private boolean IsChecked=false;
    /**
     * This stays -1 when the item is built from a type alone.
     */
    private int Icon = -1;

    public boolean isChecked() {
        return IsChecked;
    }

    public void setChecked(boolean checked) {
        IsChecked = checked;
    }

    public String getText() {
        return Text;
    }

    public String getCultureCode() {
        return CultureCode;
    }

    public SpracheAuswahlItem(String _Text, String _Code, boolean _IsChecked, int _Icon) {
        type=1;
        Text = _Text;
        CultureCode = _Code;
        IsChecked = _IsChecked;
        Icon = _Icon;
    }

    public SpracheAuswahlItem(String _Text, String _Code, int _Icon) {
        type=1;
        Text = _Text;
        CultureCode = _Code;
        Icon = _Icon;
    }

    public int getIcon() {
        return Icon;
    }

    public int getType() {
        return type;
    }

    /**
     * Text and culture code stay empty, the checked flag stays false and the icon stays -1.
     */
    public SpracheAuswahlItem(int _type) {
        this.type=_type;
    }
}
