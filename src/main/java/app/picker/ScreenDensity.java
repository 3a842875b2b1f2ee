/*
 * Six density buckets, declared from lowest (LDPI) to highest (XXXHDPI).
 */
package app.picker;

//Screendichte
public enum ScreenDensity {
    LDPI,
    MDPI,
    HDPI,
    XHDPI,
    XXHDPI,
    XXXHDPI
}
