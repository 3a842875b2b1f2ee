package app.picker;

//Variable zum speichern von farben
public enum  StatusColor {
    /**
     * Constant order defines ordinal(); add new colors at the end.
     */
    RED,
    ORANGE,
    GREEN,
    GREY
}
