/*
 * Holds six public strings for one row. The only constructor sets all of them, so an instance with
 * unset fields can only come from passing nulls.
 */
package dortavel.randstad.com.dortavel.classes;

public class BuchungsdetailsRow {
    public String sBuchungsdetailsTyp;
    public String sBuchungsdetailsKommt;
    public String sBuchungsdetailsGeht;
    public String sBuchungsdetailsPause;
    public String sBuchungsdetailsZeit;
    public String sBuchungsdetailsBestellref;

    /**
     * Arguments map positionally in field order, so swapping two strings at a call site is not
     * caught by the compiler.
     */
    public BuchungsdetailsRow(String sBuchungsdetailsTyp,
            String sBuchungsdetailsKommt, String sBuchungsdetailsGeht,
            String sBuchungsdetailsPause, String sBuchungsdetailsZeit,
           String sBuchungsdetailsBestellref) {
        super();
        this.sBuchungsdetailsTyp = sBuchungsdetailsTyp;
        this.sBuchungsdetailsKommt = sBuchungsdetailsKommt;
        this.sBuchungsdetailsGeht = sBuchungsdetailsGeht;
        this.sBuchungsdetailsPause = sBuchungsdetailsPause;
        this.sBuchungsdetailsZeit = sBuchungsdetailsZeit;
        this.sBuchungsdetailsBestellref = sBuchungsdetailsBestellref;
    }
}
