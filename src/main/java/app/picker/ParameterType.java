package app.picker;

//enums für parameter
public enum ParameterType {
    /**
     * Declaration order fixes ordinal(); moving constants changes ordinal-based comparisons.
     */
    DATEPICKERVON,
    DATEPICKERBIS,
    GRUND,
    TEXT
}
