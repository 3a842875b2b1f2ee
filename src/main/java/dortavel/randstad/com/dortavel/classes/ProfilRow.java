/*
 * A pair of left and right texts. The default constructor leaves both fields null.
 */
package dortavel.randstad.com.dortavel.classes;

public class ProfilRow {
    // Default constructor
    public ProfilRow (){

    }
    // Regular constructor
    public ProfilRow(String profilLeftText, String profilRightText) {
        this.profilLeftText = profilLeftText;
        this.profilRightText = profilRightText;
    }

    public String profilLeftText;
    public String profilRightText;
}
