package app.picker;

//Transition type Enum
public enum TransitionType {
    FromLeft,
    FromRight,
    FromTop,
    FromBottom,
    FadeIn,
    /**
     * NULL is an ordinary constant, distinct from a null reference.
     */
    NULL
}
