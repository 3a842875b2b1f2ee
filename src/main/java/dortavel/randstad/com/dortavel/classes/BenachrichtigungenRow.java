/*
 * Holds three public strings; the no-argument constructor sets each to empty rather than null,
 * while the other stores the given values.
 */
package dortavel.randstad.com.dortavel.classes;

public class BenachrichtigungenRow {
    public String Was;
    public String Wo;
    public String Wann;

    public BenachrichtigungenRow() {
        Was  = "";
        Wo  = "";
        Wann = "";
    }

    public BenachrichtigungenRow(String Was, String Wo, String Wann) {

        this.Was  = Was;
        this.Wo  = Wo;
        this.Wann = Wann;
    }
}
