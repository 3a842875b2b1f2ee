/*
 * A row holding a title and a key string chosen from a fixed integer type code.
 */
package dortavel.randstad.com.dortavel.classes;

public class NutzungsbedingungenRow {

    private String sTitel;
    private String sAbsprung;

    public String getsAbsprung() {
        return sAbsprung;
    }

    public String getsTitel() {
        return sTitel;
    }

    public NutzungsbedingungenRow()
    {
        sTitel = "";
        sAbsprung = "";
    }
    /**
     * Types 0 to 4 each select one of five fixed keys; for example, type 2 gives "Lizenzen". Any
     * other type leaves sAbsprung null, unlike the no-argument constructor, which sets it to an
     * empty string.
     */
    public NutzungsbedingungenRow(String sTitel, int iType) {
        this.sTitel = sTitel;

        switch (iType) {
            case 0:
                sAbsprung = "Nutzungsbedingungen";
                break;
            case 1:
                sAbsprung = "NutzungsbedingungenSurvey";
                break;
            case 2:
                sAbsprung = "Lizenzen";
                break;
            case 3:
                sAbsprung = "Datenschutz";
                break;
            case 4:
                sAbsprung = "Chatbot";
                break;
        }
    }
}
