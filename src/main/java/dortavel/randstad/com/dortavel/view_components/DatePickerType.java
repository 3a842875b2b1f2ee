/*
 * Lists the three modes a date picker can show: date, time, or both.
 */
package dortavel.randstad.com.dortavel.view_components;

public enum DatePickerType {
    DATE,
    TIME,
    DATE_TIME
}
