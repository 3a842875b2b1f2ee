package dortavel.randstad.com.dortavel.classes;

/**
 * One row of the settings list: the text shown and the type reported when it is tapped.
 */
public class SettingsRow {
    private final String text;
    private final int type;

    public SettingsRow(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
