/*
 * Holds the picker's pages: oData.get(i) is the list of items for page i, and oTitle.get(i) is its
 * header. MultiStringPicker reads a title at each page index it reaches. That class receives this
 * object as Gson JSON, while the Parcelable methods here write and rebuild it through a Parcel.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MultiStringPickerItem implements Parcelable {

    ArrayList<ArrayList<StringPickerItem>> oData;
    ArrayList<String> oTitle;

    public MultiStringPickerItem(ArrayList<ArrayList<StringPickerItem>>  data, ArrayList<String> title) {
        oTitle = title;
        oData = data;
    }

    public ArrayList<String> getTitle() {
        return oTitle;
    }

    public ArrayList<ArrayList<StringPickerItem>> getoData() {
        return oData;
    }

    public void setTitle(ArrayList<String> title) {
        oTitle = title;
    }

    public void setoData(ArrayList<ArrayList<StringPickerItem>> data) {
        oData = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The item lists are written first and the titles second, matching the read order in the
        // Parcel constructor. readList uses this class's class loader to rebuild the nested
        // values.
        dest.writeList(this.oData);
        dest.writeStringList(this.oTitle);
    }

    protected MultiStringPickerItem(Parcel in) {
        this.oData = new ArrayList<>();
        in.readList(this.oData, getClass().getClassLoader());
        this.oTitle = in.createStringArrayList();
    }

    public static final Parcelable.Creator<MultiStringPickerItem> CREATOR = new Parcelable.Creator<MultiStringPickerItem>() {
        @Override
        public MultiStringPickerItem createFromParcel(Parcel source) {
            return new MultiStringPickerItem(source);
        }

        @Override
        public MultiStringPickerItem[] newArray(int size) {
            return new MultiStringPickerItem[size];
        }
    };
}
