/*
 * Holds a title and an integer type that cannot change after construction. The no-argument
 * constructor gives an empty title and type -1.
 */
package dortavel.randstad.com.dortavel.classes;

public class KontaktRow {
    private String sTitel;
    private int iType;

    public KontaktRow()
    {
        sTitel="";
        iType=-1;
    }
    public int getType() {
        return iType;
    }

    public String getsTitel() {
        return sTitel;
    }

    public KontaktRow(String _sTitel, int _iType)
    {
        sTitel = _sTitel;
        iType = _iType;
    }
}
