/*
 * A mutable item that holds an Alignment, a title, a count string, an int background, an int
 * picture and a web-view flag. Getters and setters cover every field except the picture, which
 * only the constructor writes.
 */
package dortavel.randstad.com.dortavel.classes;

import app.picker.Alignment;

public class MainContentItem {
    private int iBackground;
    private Alignment dsPosition;
    private String sTitle;
    /**
     * The constructor does not set this field, so it stays null until setsCount is called.
     */
    private String sCount;
    /**
     * This is a boxed Boolean, so it holds null if the caller passes null.
     */
    private Boolean bWebView;

    public Alignment getDsPosition() {
        return dsPosition;
    }

    public Boolean getbWebView() {
        return bWebView;
    }

    public int getiBackground() {
        return iBackground;
    }

    public String getsCount() {
        return sCount;
    }

    public String getsTitle() {
        return sTitle;
    }

    public void setDsPosition(Alignment dsPosition) {
        this.dsPosition = dsPosition;
    }

    public void setbWebView(Boolean bWebView) {
        this.bWebView = bWebView;
    }

    public void setiBackground(int iBackground) {
        this.iBackground = iBackground;
    }

    public void setsCount(String sCount) {
        this.sCount = sCount;
    }

    public void setsTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public MainContentItem(Boolean _bWebView, Alignment _dsPosition,String _sTitle,int _iBackground,int _iPicture) {
        bWebView=_bWebView;
        dsPosition=_dsPosition;
        sTitle=_sTitle;
        iBackground = _iBackground;
        iPicture=_iPicture;
    }
    /**
     * The constructor assigns this field, and no method in this class reads it.
     */
    private int iPicture;

}
