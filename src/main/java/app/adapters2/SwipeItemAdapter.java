/*
 * Builds swipeable list rows on top of ModBaseSwipeAdapter from a JSONArray of entries, each read
 * by the keys Text1, Text2, Datum, Bild and typ. generateView does all of the work. An entry
 * without a typ becomes a placeholder row that cannot be swiped, and every other entry gets a
 * header, text, date and optional Base64 image. Rows of typ 3 cannot be swiped, while other real
 * rows expose a delete control that passes the row position to DeleteListener. Tapping a row reads
 * the entry again and, by typ, reports a task to TaskSelectListener, opens its url in a browser,
 * or stores a landing-page list in the shared session data and starts LandingPageActivity.
 */
package app.adapters2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

import app.picker.TransitionType;
import app.util.AppUtils;

import dortavel.randstad.com.dortavel.LandingPageActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.ModBaseSwipeAdapter;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.LandingPageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeItemAdapter extends ModBaseSwipeAdapter {
    Context context;
    /**
     * Both listeners may be null, and each call site checks for that before use.
     */
    private TaskSelectListener taskListener = null;
    JSONArray items = null;
    DeleteListener deleteListener = null;

    public SwipeItemAdapter(Context context, TaskSelectListener listener, DeleteListener deleteListener) {
        this.context = context;
        taskListener = listener;
        // The array starts empty rather than null, so getCount is 0 until setItems supplies data.
        items = new JSONArray();
        this.deleteListener = deleteListener;
    }

    /**
     * Returns null for a null array or for a missing, out-of-range or non-object entry instead of
     * throwing, because it catches any Exception.
     */
    public JSONObject getItemAt(int position) {
        if (items != null) {
            try {
                return items.getJSONObject(position);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public interface TaskSelectListener {
        /**
         * Receives the entry's aufgabenid, which is never empty when this is called, and the
         * entry's Text1 as the name.
         */
        void onTaskSelected(String sAufgabenID, String sName);
    }

    public interface DeleteListener {
        /**
         * Receives the position stored on the delete view when its row was built.
         */
        void onDelete(int position);
    }

    /**
     * Swaps only the array reference, and null is allowed, which makes getCount and getItemAt
     * return 0 and null.
     */
    public void setItems(JSONArray jItems) {
        items = jItems;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.length();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Nothing is rebound here, because generateView sets every value when it builds the view.
     */
    @Override
    public void fillValues(int position, View convertView) {
    }

    @Override
        public int getSwipeLayoutResourceId(int position) {
            // Both row layouts, placeholder2 and swipe_item, are looked up for a SwipeLayout with
            // this id, and every position uses the same id.
            return R.id.swipe;
        }

    @Override
    public View generateView(final int position, ViewGroup parent) {

        JSONObject jsonObject = null;
        String sText1, sText2, sDatum, sImage;
        int typ;

        try {
            jsonObject = items.getJSONObject(position);
        } catch (JSONException ex) {
        }

        sText1 = AppUtils.optString(jsonObject, "Text1", "");
        sText2 = AppUtils.optString(jsonObject, "Text2", "");
        sDatum = AppUtils.optString(jsonObject, "Datum", "");
        sImage = AppUtils.optString(jsonObject, "Bild", "");
        // -2 marks an entry without a typ and selects the placeholder. typ is read as an int here
        // but as a string in the tap handler below.
        typ = AppUtils.optInt(jsonObject, "typ", -2);

        View v;

        if (typ == -2) {
            v = LayoutInflater.from(context).inflate(R.layout.placeholder2, null);
            TextView tvPh2 = (TextView) v.findViewById(R.id.tvText);
            tvPh2.setText(sText1);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            // Swiping is switched off so the placeholder row exposes no swipe action.
            swipeLayout.setSwipeEnabled(false);
        }
        else {
            v = LayoutInflater.from(context).inflate(R.layout.swipe_item, null);
            TextView tvText1 = (TextView) v.findViewById(R.id.tvHeader);
            TextView tvText2 = (TextView) v.findViewById(R.id.tvText);
            TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
            ImageView ivImage = (ImageView) v.findViewById(R.id.ivImage);

            tvText1.setText(sText1);
            tvText2.setText(sText2);
            tvDate.setText(sDatum);

            // Bild holds Base64 image data. If it is empty, ivImage keeps the visibility set in
            // its layout. The data is decoded on every generateView call; data that does not
            // decode leaves the image empty.
            if (sImage.length() > 0) {
                ivImage.setVisibility(View.VISIBLE);
                Bitmap decodedByte = null;
                try {
                    byte[] decodedString = Base64.decode(sImage, Base64.DEFAULT);
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                } catch (IllegalArgumentException iae) {
                    decodedByte = null;
                }
                ivImage.setImageBitmap(decodedByte);
            }

            // Rows of typ 3 get neither swiping nor a delete handler.
            if (typ == 3)
                ((SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position))).setSwipeEnabled(false);
            else {
                // The position is stored as the view's tag and read back in the handler, so
                // tapping delete on row 4 sends onDelete(4).
                v.findViewById(R.id.tvDelete).setTag(position);
                v.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int nPos = (int)v.getTag();
                        if (deleteListener != null)
                            deleteListener.onDelete(nPos);
                    }
                });
            }

            ((ConstraintLayout) v.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jo = null;
                    try {
                        // The entry is read again at tap time from the current items, not taken
                        // from the object used to build the row.
                        jo = items.getJSONObject(position);
                    } catch (JSONException e) {
                    }

                    if (jo != null) {
                        String sAufgabenID = AppUtils.optString(jo, "aufgabenid", "");
                        String sText1 = AppUtils.optString(jo, "Text1", "");
                        String sURL = AppUtils.optString(jo, "url", "");
                        String sTYP = AppUtils.optString(jo, "typ", "");

                        // Type 1 needs a non-empty aufgabenid and a listener, otherwise the tap
                        // does nothing.
                        if (sTYP.equals("1")) {
                            if (!sAufgabenID.isEmpty()) {
                                if (taskListener != null) {
                                    taskListener.onTaskSelected(sAufgabenID, sText1);
                                }
                            }
                        }
                        else if (sTYP.equals("2")) {
                            // An empty or odd url still builds an intent, and if no app can handle
                            // it the tap is ignored.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
                            try {
                                context.startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                // No app available to handle this link
                            }
                        }
                        else if (sTYP.equals("3")) {
                            ThisApplication app = (ThisApplication) context.getApplicationContext();

                            try {
                                // getJSONObject throws if lp is absent, which jumps to the catch
                                // and ends the tap with no effect.
                                jo = jo.getJSONObject("lp");
                                if (jo != null) {
                                    ArrayList data = new ArrayList<>();
                                    TransitionType tt = TransitionType.NULL;

                                    JSONArray jArr = jo.getJSONArray("List");

                                    for (int i = 0; i < jArr.length(); i++) {
                                        JSONObject jsonObject = jArr.getJSONObject(i);
                                        // The id is written only while it is still empty, so the
                                        // first entry's landingpage_id wins and later taps keep
                                        // it.
                                        if (ThisApplication.sessionData.landingPageId.equals(""))
                                            ThisApplication.sessionData.landingPageId = jsonObject.getString("landingpage_id");
                                        // An unknown AnimTyp value falls back to
                                        // TransitionType.NULL.
                                        String sAnimTyp = jsonObject.getString("AnimTyp");
                                        switch (sAnimTyp) {
                                            case "FromLeft": tt = TransitionType.FromLeft; break;
                                            case "FromRight": tt = TransitionType.FromRight; break;
                                            case "FromTop": tt = TransitionType.FromTop; break;
                                            case "FromBottom": tt = TransitionType.FromBottom; break;
                                            case "FadeIn": tt = TransitionType.FadeIn; break;
                                            default: tt = TransitionType.NULL; break;
                                        }
                                        // Any missing key throws JSONException, which drops the
                                        // whole list, though landingPageId may already have been
                                        // set by then.
                                        LandingPageItem lpi = new LandingPageItem(jsonObject.getInt("number"),
                                                                                  jsonObject.getString("Title"),
                                                                                  jsonObject.getString("Text"),
                                                                                  jsonObject.getString("BGColor"),
                                                                                  jsonObject.getString("TXTColor"),
                                                                                  jsonObject.getString("Illustration"),
                                                                                  tt);
                                        data.add(lpi);
                                    }
                                    // An empty List leaves the earlier landingPages in place and
                                    // starts no activity.
                                    if (data.size() > 0)
                                        ThisApplication.sessionData.landingPages = data;
                                    if (data.size() > 0) {
                                        // The pages are stored in sessionData before this start,
                                        // and the intent itself carries no extras.
                                        Intent intent = new Intent(context, LandingPageActivity.class);
                                        context.startActivity(intent);
                                    }
                                }
                            } catch (JSONException je) {
                            }
                        }
                    }
                }
            });
        }

        return v;
    }
}
