/*
 * Row data with two titles, a type code and an icon id; constructors that omit the second title
 * set it to empty, and iIcon stays 0 unless passed.
 */
package dortavel.randstad.com.dortavel.classes;

public class AngeboteRow {
    public String sTitel;
    public String sTitel2;
    public int iTyp;
    public int iIcon = 0;

    /**
     * Unset defaults are empty titles and an iTyp of -1.
     */
    public AngeboteRow() {
        sTitel  = "";
        sTitel2  = "";
        iTyp = -1;
    }

    public AngeboteRow(String sTitel, int iTyp) {
        this.sTitel = sTitel;
        this.sTitel2 = "";
        this.iTyp = iTyp;
    }

    public AngeboteRow(String sTitel, String sTitel2, int iTyp) {
        this.sTitel = sTitel;
        this.sTitel2 = sTitel2;
        this.iTyp = iTyp;
    }

    /**
     * The argument order is title, type, icon, while in the four-argument form the second title
     * comes before the type.
     */
    public AngeboteRow(String sTitel, int iTyp, int iIcon) {
        this.sTitel  = sTitel;
        this.sTitel2 = "";
        this.iIcon   = iIcon;
        this.iTyp    = iTyp;
    }

    public AngeboteRow(String sTitel, String sTitel2, int iTyp, int iIcon) {
        this.sTitel  = sTitel;
        this.sTitel2 = sTitel2;
        this.iIcon   = iIcon;
        this.iTyp    = iTyp;
    }
}
