/*
 * A contact string with phone and email flags. The one-argument constructor sets both flags to
 * false, so neither flag is null unless the three-argument form is given null.
 */
package dortavel.randstad.com.dortavel.classes;

public class MeinDisponentRow {
    public String kontaktString;
    public Boolean phone;
    public Boolean email;

    public MeinDisponentRow(String kontaktString, Boolean phone, Boolean email) {
        this.kontaktString = kontaktString;
        this.phone = phone;
        this.email = email;
    }

    public MeinDisponentRow(String kontaktString) {
        this.kontaktString = kontaktString;
        this.phone = false;
        this.email = false;
    }
}
