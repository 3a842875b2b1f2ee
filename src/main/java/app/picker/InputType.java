package app.picker;

//enums für inputtyp
public enum InputType {
    /**
     * Constant order defines ordinal(); append new input types at the end.
     */
    SINGLELINE,
    DATE,
    MULTILINE,
    SINGLECHOICE,
    DATETIME,
    PAUSE,
    TIME
}
