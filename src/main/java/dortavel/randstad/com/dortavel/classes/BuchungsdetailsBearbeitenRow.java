/*
 * Pairs a left and a right text for one row; the no-argument constructor leaves both null for
 * later assignment.
 */
package dortavel.randstad.com.dortavel.classes;

public class BuchungsdetailsBearbeitenRow {
    public String profilLeftText;
    public String profilRightText;

    public BuchungsdetailsBearbeitenRow(){

    }

    public BuchungsdetailsBearbeitenRow(String profilLeftText, String profilRightText) {
        super();
        this.profilLeftText = profilLeftText;
        this.profilRightText = profilRightText;
    }
}
