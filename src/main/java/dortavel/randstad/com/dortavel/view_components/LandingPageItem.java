/*
 * Holds the content of one landing page: its page number, title, text, colour and text-colour
 * codes, illustration id and transition type. It implements Parcelable so it can be written into
 * and rebuilt from a Parcel.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.os.Parcel;
import android.os.Parcelable;

import app.picker.TransitionType;

public class LandingPageItem implements Parcelable {

    private int iPage;
    private String sTitle;
    private String sText;
    private String sColorCode;
    private String sTextColor;
    private String dIllustrationId;
    private TransitionType atTyp;


    public int getPage() {
        return iPage;
    }

    public String getTitle() {
        return sTitle;
    }

    public String getText() {
        return sText;
    }

    public String getColorCode() {
        return sColorCode;
    }

    public String getIllustration() {
        return dIllustrationId;
    }

    /**
     * getTyp and getAtTyp read the same field, and setTyp and setAtTyp write it.
     */
    public TransitionType getTyp() {
        return atTyp;
    }

    public String getTextColor() {
        return sTextColor;
    }

    public void setPage(int page) {
        iPage = page;
    }

    public void setTitle(String title) {
        sTitle = title;
    }

    public void setText(String text) {
        sText = text;
    }

    public void setColorCode(String colorcode) {
        sColorCode = colorcode;
    }

    public void setIllustration(String illustration) {
        dIllustrationId = illustration;
    }

    public void setTyp(TransitionType typ) {
        atTyp = typ;
    }

    public void setTextColor(String textcolor) {
        sTextColor = textcolor;
    }

    public LandingPageItem(int page, String title, String text, String colorcode, String textcolor, String illustration, TransitionType typ
    ) {
        iPage = page;
        sTitle = title;
        sText = text;
        sColorCode = colorcode;
        sTextColor = textcolor;
        dIllustrationId = illustration;
        atTyp = typ;
    }

    public TransitionType getAtTyp() {
        return atTyp;
    }

    public void setAtTyp(TransitionType atTyp) {
        this.atTyp = atTyp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them. Changing one
        // side alone shifts every later value.
        dest.writeInt(this.iPage);
        dest.writeString(this.sTitle);
        dest.writeString(this.sText);
        dest.writeString(this.sColorCode);
        dest.writeString(this.sTextColor);
        dest.writeString(this.dIllustrationId);
        // The enum is written as its ordinal, with -1 for null. For example, a type with ordinal 2
        // is written as 2 and read back as TransitionType.values()[2]. Reordering the enum
        // constants changes which type an ordinal maps to.
        dest.writeInt(this.atTyp == null ? -1 : this.atTyp.ordinal());
    }

    protected LandingPageItem(Parcel in) {
        this.iPage = in.readInt();
        this.sTitle = in.readString();
        this.sText = in.readString();
        this.sColorCode = in.readString();
        this.sTextColor = in.readString();
        this.dIllustrationId = in.readString();
        int tmpAtTyp = in.readInt();
        this.atTyp = tmpAtTyp == -1 ? null : TransitionType.values()[tmpAtTyp];
    }

    /**
     * Android's Parcel looks up this static CREATOR field by name to rebuild instances, including
     * arrays of them.
     */
    public static final Parcelable.Creator<LandingPageItem> CREATOR = new Parcelable.Creator<LandingPageItem>() {
        @Override
        public LandingPageItem createFromParcel(Parcel source) {
            return new LandingPageItem(source);
        }

        @Override
        public LandingPageItem[] newArray(int size) {
            return new LandingPageItem[size];
        }
    };
}
