/*
 * Holds a header string, a body string and an optional Bitmap; the two-string constructor leaves
 * pic null, so code that draws it must check for null.
 */
package dortavel.randstad.com.dortavel.classes;

import android.graphics.Bitmap;

public class AktuellesRow {
    public String tvNewsHeader;
    public String tvNews;
    public Bitmap pic;

    public AktuellesRow() {}

    public AktuellesRow(String tvNewsHeader, String tvNews) {
        super();
        this.tvNewsHeader = tvNewsHeader;
        this.tvNews = tvNews;
    }

    public AktuellesRow(Bitmap pic,String tvNewsHeader, String tvNews) {
        super();
        this.pic = pic;
        this.tvNewsHeader = tvNewsHeader;
        this.tvNews = tvNews;
    }
}
