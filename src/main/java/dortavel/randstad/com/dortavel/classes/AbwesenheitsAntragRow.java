/*
 * Holds a left string, a right string and a ParameterType, all public and set through the only
 * constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import app.picker.ParameterType;

public class AbwesenheitsAntragRow {
    public String sAbwesenheitsAntragLeft;
    public String sAbwesenheitsAntragRight;
    public ParameterType type;

    /**
     * With no no-argument constructor, every instance gets all three values up front.
     */
    public AbwesenheitsAntragRow(String sAbwesenheitsAntragLeft, String sAbwesenheitsAntragRight,
            ParameterType type) {
        super();
        this.sAbwesenheitsAntragRight = sAbwesenheitsAntragRight;
        this.sAbwesenheitsAntragLeft = sAbwesenheitsAntragLeft;
        this.type = type;
    }
}
