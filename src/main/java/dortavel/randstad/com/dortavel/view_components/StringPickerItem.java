/*
 * Holds one entry of the picker lists: two display texts, a checked flag, a numeric index and an
 * optional source. The source is kept either as a live object in oSource or as JSON text in
 * sJSONsource, and sSourceType records which kind was set. Items travel to the picker dialogs as
 * Gson JSON and can also be written to a Parcel. getSource prefers the live object and otherwise
 * parses the stored JSON again on each call.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StringPickerItem implements Parcelable
{
    //region Parcelable meta

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // store variables in order:
        parcel.writeInt(iIndex);
        parcel.writeString(sText1);
        parcel.writeString(sText2);
        parcel.writeValue(bChecked);
        parcel.writeString(sJSONsource);
        parcel.writeString(sSourceType);
    }

    public static final Parcelable.Creator<StringPickerItem> CREATOR = new Parcelable.Creator<StringPickerItem>()
    {
        @Override
        public StringPickerItem createFromParcel(Parcel parcel)
        {
            return new StringPickerItem(parcel);
        }

        @Override
        public StringPickerItem[] newArray(int i)
        {
            return new StringPickerItem[i];
        }
    };

    //endregion

    //region Private fields

    int iIndex;
    String sText1;
    String sText2;
    Boolean bChecked;
    Object oSource; // Source Object: it can be anything
    String sJSONsource;
    String sSourceType;
    public Boolean isSoloItem;

    //endregion

    //region Constructors:

    public StringPickerItem()
    {
        iIndex = 0;
        sText1 = "";
        sText2 = "";
        bChecked = false;
        oSource = null;
        sJSONsource = "";
        isSoloItem = false;
        sSourceType = "";
    }

    /**
     * The class name of oSource becomes sSourceType, so oSource must not be null here, because
     * getClass on null throws.
     */
    public StringPickerItem(String sText1, String sText2, Boolean bChecked, int iCompanyId, Object oSource)
    {
        this.iIndex = iCompanyId;
        this.sText1 = sText1;
        this.sText2 = sText2;
        this.bChecked = bChecked;
        this.oSource = oSource;
        sJSONsource = "";
        isSoloItem = false;
        sSourceType = oSource.getClass().getName();
    }

    /**
     * sSourceType "JSON" marks that the source lives in sJSONsource rather than in oSource.
     */
    public StringPickerItem(String sText1, String sText2, Boolean bChecked, int iCompanyId, String sJSONSource)
    {
        this.iIndex = iCompanyId;
        this.sText1 = sText1;
        this.sText2 = sText2;
        this.bChecked = bChecked;
        this.oSource = null;
        this.sJSONsource = sJSONSource;
        isSoloItem = false;
        sSourceType = "JSON";
    }

    /**
     * Same as the JSON constructor but also sets isSoloItem; the int argument still goes to
     * iIndex.
     */
    public StringPickerItem(String sText1, String sText2, Boolean bChecked, boolean isSoloItem, int iCompanyId, String sJSONsource)
    {
        this.iIndex = iCompanyId;
        this.sText1 = sText1;
        this.sText2 = sText2;
        this.bChecked = bChecked;
        this.oSource = null;
        this.sJSONsource = sJSONsource;
        sSourceType = "JSON";
        this.isSoloItem = isSoloItem;
    }

    protected StringPickerItem(Parcel in)
    {
        // this() fills the defaults first, so after restoring, oSource stays null and isSoloItem
        // false, since neither is in the Parcel.
        this();
        // Restore variables in order:
        iIndex = in.readInt();
        sText1 = in.readString();
        sText2 = in.readString();
        bChecked = (Boolean)in.readValue(Boolean.class.getClassLoader());
        sJSONsource = in.readString();
        sSourceType = in.readString();
    }

    //endregion

    //region Getters

    public Boolean getChecked()
    {
        return bChecked;
    }
    public int getIndex() {return iIndex;}
    public String getJSONsource()
    {
        return sJSONsource;
    }
    public Object getSource()
    {
        // Example: an item built with a live object returns that object; one with sJSONsource
        // {"id":3} returns a new JSONObject on every call; text that is not a JSON object gives
        // null, as does an empty string.
        if(oSource != null)
            return oSource;
        else if(sJSONsource.length() != 0)
        {
            try
            {
                // convert sJSONsource to JSONObject
                JSONObject oJSON = new JSONObject(sJSONsource);
                return oJSON;
            }
            catch(JSONException je)
            {
                return null;
            }
        }
        return null;
    }
    public String getSourceType() { return sSourceType; }
    public String getText1()
    {
        return sText1;
    }
    public String getText2()
    {
        return sText2;
    }

    //endregion

    //region Setters

    public void setChecked(Boolean bChecked)
    {
        this.bChecked = bChecked;
    }
    public void setIndex(int iCompanyId) {this.iIndex = iCompanyId;}
    public void setJSONsource(String sJSONsource)
    {
        this.sJSONsource = sJSONsource;
    }
    /**
     * A new source also overwrites sSourceType with its class name, so oSource must not be null.
     */
    public void setSource(Object oSource)
    {
        this.oSource = oSource;
        this.sSourceType = oSource.getClass().getName();
    }
    public void setText1(String sText1)
    {
        this.sText1 = sText1;
    }
    public void setText2(String sText2) {this.sText2 = sText2;}

    //endregion
}
