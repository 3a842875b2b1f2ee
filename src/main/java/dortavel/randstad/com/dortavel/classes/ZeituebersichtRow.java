/*
 * A public holder for one row: four display strings and four StatusColor values, three named
 * freigabeStatus and one named ampelStatus. It has no behavior.
 */
package dortavel.randstad.com.dortavel.classes;

import app.picker.StatusColor;

public class ZeituebersichtRow {
    public String tvDateHeader;
    public String tvAnwesenheitZeitraum;
    public String tvPause;
    public String tvBezZeit;
    public StatusColor freigabeStatus1;
    public StatusColor freigabeStatus2;
    public StatusColor freigabeStatus3;
    public StatusColor ampelStatus;

    /**
     * Leaves every field null for the caller to fill in directly.
     */
    public ZeituebersichtRow(){

    }

    /**
     * Copies each argument, in order, into the field of the same name.
     */
    public ZeituebersichtRow(String tvDateHeader, String tvAnwesenheitZeitraum, String tvPause, String tvBezZeit, StatusColor freigabeStatus1, StatusColor freigabeStatus2, StatusColor freigabeStatus3, StatusColor ampelStatus) {
        this.tvDateHeader = tvDateHeader;
        this.tvAnwesenheitZeitraum = tvAnwesenheitZeitraum;
        this.tvPause = tvPause;
        this.tvBezZeit = tvBezZeit;
        this.freigabeStatus1 = freigabeStatus1;
        this.freigabeStatus2 = freigabeStatus2;
        this.freigabeStatus3 = freigabeStatus3;
        this.ampelStatus = ampelStatus;
    }
}
