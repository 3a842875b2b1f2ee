/*
 * Wraps a single header string; the no-argument constructor leaves it null.
 */
package dortavel.randstad.com.dortavel.classes;

public class BuchungsdetailsBearbeitenHeaderRow {
    public String headerText;

    public BuchungsdetailsBearbeitenHeaderRow(){

    }

    public BuchungsdetailsBearbeitenHeaderRow(String headerText) {
        super();
        this.headerText = headerText;
    }
}
