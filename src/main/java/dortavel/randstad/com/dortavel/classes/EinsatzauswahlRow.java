/*
 * Holds six display strings and an int status for one row. The six-string constructor sets status
 * to 0 and the seven-argument one takes it explicitly. The no-argument constructor leaves the
 * strings null and status 0.
 */
package dortavel.randstad.com.dortavel.classes;

public class EinsatzauswahlRow {
    public String tvEinsatzauswahlHeader;
    public String tvEinsatzauswahlNiederlassung;
    public String tvEinsatzauswahlPosition;
    public String tvEinsatzauswahlEinsatz;
    public String tvEinsatzauswahlZeitraum;
    public String tvEinsatzauswahlBestellreferenz;

    /** Einsatzstatus */
    public int status;

    public EinsatzauswahlRow() {}

    /**
     * The first argument fills tvEinsatzauswahlHeader, and each later argument maps to the field
     * ending in its own name.
     */
    public EinsatzauswahlRow(String Einsatzauswahl,
            String Niederlassung, String Position,
            String Einsatz, String Zeitraum, String Bestellreferenz) {
        super();
        this.tvEinsatzauswahlHeader = Einsatzauswahl;
        this.tvEinsatzauswahlNiederlassung = Niederlassung;
        this.tvEinsatzauswahlPosition = Position;
        this.tvEinsatzauswahlEinsatz = Einsatz;
        this.tvEinsatzauswahlZeitraum = Zeitraum;
        this.tvEinsatzauswahlBestellreferenz = Bestellreferenz;
        this.status = 0;
    }

    /**
     * Same mapping as the six-string constructor, with status stored as given and not
     * range-checked.
     */
    public EinsatzauswahlRow(String Einsatzauswahl,
            String Niederlassung, String Position, String Einsatz,
            String Zeitraum, String Bestellreferenz, int status) {
        super();
        this.tvEinsatzauswahlHeader = Einsatzauswahl;
        this.tvEinsatzauswahlNiederlassung = Niederlassung;
        this.tvEinsatzauswahlPosition = Position;
        this.tvEinsatzauswahlEinsatz = Einsatz;
        this.tvEinsatzauswahlZeitraum = Zeitraum;
        this.tvEinsatzauswahlBestellreferenz = Bestellreferenz;
        this.status = status;
    }
}
