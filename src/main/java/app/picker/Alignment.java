/*
 * Three alignment choices: left, right and center.
 */
package app.picker;

//richtung
public enum Alignment {
    LEFT,
    RIGHT,
    CENTER
}
