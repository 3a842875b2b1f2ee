/*
 * Shows a JSON array of absence entries as swipeable rows and reports row taps and BStorno presses
 * to an AbsenceListener by array index. generateView picks a layout from each entry's Status
 * field, with -1 giving a plain message row. It also decides from IsRs, CanStorno, the session's
 * userRole and readOnly flags and herkunft whether the row may swipe and whether its BStorno
 * button is wired. fillValues writes the entry's texts and colours into the row and, for
 * non-message rows, tags it with its position for itemClickListener. setData only swaps the array
 * reference and does not notify the list.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.daimajia.swipe.SwipeLayout;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.ModBaseSwipeAdapter;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenceListAdapter extends ModBaseSwipeAdapter {
    JSONArray data = null;
	Context context;
    /**
     * Public and may be null; every click handler here checks for null before calling it.
     */
    public AbsenceListener listener;

    public AbsenceListAdapter(Context context, AbsenceListener pListener) {
		this.context = context;
		data = new JSONArray();
        listener = pListener;
	}

    /**
     * Returns null when the index is out of range or holds no object, because the JSONException
     * from getJSONObject is swallowed; getItem always returns null, so lookup by index goes
     * through here.
     */
    public JSONObject getItemAt(int position) {
        JSONObject lData = null;
        try {
            lData = data.getJSONObject(position);
        } catch (JSONException e) {}

        return lData;
    }

    public void setData(JSONArray pData) {
		data=pData;
	}

    @Override
    public void fillValues(int pPosition, View pRow) {
        JSONObject lData = null;
        // Every field starts empty, so a failed lookup leaves all texts blank rather than null.
        String lText = "", lVon = "", lBis = "", lStatus = "", lStatusColorHex = "", lTextColorHex="", lArt = "";

        try {
            lData = data.getJSONObject(pPosition);
            lText = AppUtils.optString(lData, "aText", "");
            lVon = AppUtils.optString(lData, "aVon", "");
            lBis = AppUtils.optString(lData, "aBis", "");
            lStatus = AppUtils.optString(lData, "aStatus", "");
            lStatusColorHex = AppUtils.optString(lData, "aStatusColorHexNB", "");
            lTextColorHex = AppUtils.optString(lData, "aTextColorHexNB", "");
            lArt = AppUtils.optString(lData, "Status", "");
        } catch (JSONException e) {}

        // A Status of "-1" marks a message row that only shows aText, and the empty check keeps a
        // missing Status out of Integer.valueOf; Status "1" takes the else branch and fills the
        // four absence fields.
        if (!lArt.isEmpty() && Integer.valueOf(lArt)==-1) {
            TextView t5 = (TextView)pRow.findViewById(R.id.message_text);
            if (t5!=null) {
                t5.setText(lText);
            }
        } else {
            TextView t1 = (TextView)pRow.findViewById(R.id.absence_from);
            TextView t2 = (TextView)pRow.findViewById(R.id.absence_to);
            TextView t3 = (TextView)pRow.findViewById(R.id.absence_text);
            TextView t4 = (TextView)pRow.findViewById(R.id.absence_status);
            RelativeLayout l = (RelativeLayout)pRow.findViewById(R.id.topLayout);

            t1.setText(lVon);
            t2.setText(lBis);
            t3.setText(lText);
            t4.setText(lStatus);
            // The colour fields hold hex digits without a leading '#', which is added here, so an
            // aTextColorHexNB of "1A2B3C" is parsed as "#1A2B3C".
            t1.setTextColor(Color.parseColor("#" + lTextColorHex));
            t2.setTextColor(Color.parseColor("#" + lTextColorHex));
            t3.setTextColor(Color.parseColor("#" + lTextColorHex));
            t4.setTextColor(Color.parseColor("#" + lTextColorHex));
            l.setBackgroundColor(Color.parseColor("#" + lStatusColorHex));

            // itemClickListener casts this Integer tag back to the index, so it is set before the
            // listener is attached; message rows get neither.
            pRow.setTag(Integer.valueOf(pPosition));
            pRow.setOnClickListener(itemClickListener);
        }
    }

    /**
     * If the lookup fails, Status stays empty and IsRs and CanStorno stay 0, so the row gets
     * absence_item and ends in a branch that disables swiping.
     */
    @Override
    public View generateView(int pPosition, ViewGroup pParent) {
        JSONObject lData = null;
        View v;
        LayoutInflater lliInflater = LayoutInflater.from(context);
        String lArt = "", lHerkunft = "";
        int lIsRS = 0, lCanStorno = 0;

        try {
            lData = data.getJSONObject(pPosition);
            lArt = AppUtils.optString(lData, "Status", "");
            lHerkunft = AppUtils.optString(lData, "herkunft", "");
            lIsRS = AppUtils.optInt(lData, "IsRs", 0);
            lCanStorno = AppUtils.optInt(lData, "CanStorno", 0);
        } catch (JSONException e) {
            Log.e("AbwesenheitListAdapter", "" + e.getMessage());
            Log.d("AbwesenheitListAdapter", Log.getStackTraceString(e));
        }


        SwipeLayout swipe;
        if (!lArt.isEmpty() && Integer.valueOf(lArt)==-1) {
            v = lliInflater.inflate(R.layout.message_item, null);
            // Both layouts need a SwipeLayout with id swipe, since getSwipeLayoutResourceId
            // returns R.id.swipe and the swipe calls below dereference it.
            swipe = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(pPosition));
            v.setTag("NoData");
        } else {
            v = lliInflater.inflate(R.layout.absence_item, null);
            swipe = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(pPosition));
            v.setTag("Data");
        }

        ThisApplication lTA = (ThisApplication)context.getApplicationContext();
        // IsRs 1 rows swipe unless readOnly is set, and BStorno is wired only when CanStorno is 1.
        // When CanStorno is not 1, swiping is disabled and BStorno is left
        // unwired.
        if (lIsRS==1) {
            if (ThisApplication.sessionData.readOnly == 0) swipe.setSwipeEnabled(true);
            if (lCanStorno==1) {
                swipe.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
                    @Override
                    public void onStartClose(SwipeLayout pSwipeLayout) {

                    }
                });
                v.findViewById(R.id.BStorno).setTag(pPosition);
                v.findViewById(R.id.BStorno).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        int lIndex = ((Integer) p1.getTag()).intValue();
                        if (listener != null)
                            listener.onStornoClick(lIndex);
                    }
                });
            } else {
                swipe.setSwipeEnabled(false);
            }
        } else if (ThisApplication.sessionData.userRole == 1) {
            if (!lArt.isEmpty() && Integer.valueOf(lArt)==1) {
                // With readOnly not 0, setSwipeEnabled is skipped, so the row keeps the swipe
                // state it was inflated with.
                if (ThisApplication.sessionData.readOnly == 0) swipe.setSwipeEnabled(true);
                swipe.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
                    @Override
                    public void onStartClose(SwipeLayout pSwipeLayout) {

                    }
                });
                //button
                v.findViewById(R.id.BStorno).setTag(pPosition);
                v.findViewById(R.id.BStorno).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        int lIndex = ((Integer) p1.getTag()).intValue();
                        if (listener != null)
                            listener.onStornoClick(lIndex);
                    }
                });
            } else {
                swipe.setSwipeEnabled(false);
            }
        } else {
            if (!lArt.isEmpty() && Integer.valueOf(lArt)==1) {
                // The comparison ignores case, so herkunft "s" disables swiping just like "S",
                // while an empty herkunft passes and the button is wired.
                if (!lHerkunft.equalsIgnoreCase("S")) {
                    if (ThisApplication.sessionData.readOnly == 0) swipe.setSwipeEnabled(true);
                    swipe.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
                        @Override
                        public void onStartClose(SwipeLayout pSwipeLayout) {

                        }
                    });
                    //button
                    v.findViewById(R.id.BStorno).setTag(pPosition);
                    v.findViewById(R.id.BStorno).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View p1) {
                            int lIndex = ((Integer) p1.getTag()).intValue();
                            if (listener != null)
                                listener.onStornoClick(lIndex);
                        }
                    });
                } else {
                    swipe.setSwipeEnabled(false);
                }
            } else {
                swipe.setSwipeEnabled(false);
            }
        }
        return(v);
    }

    @Override
	public int getCount() {
		if (data != null)
			return(data.length());
		else return 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

    /**
     * One instance serves all data rows and turns the clicked row's Integer tag into the index for
     * onItemClick.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View p1) {
			int lIndex = ((Integer)p1.getTag()).intValue();
            if (listener != null)
                listener.onItemClick(lIndex);
		}

    };

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Both callbacks receive an index into the current data array.
     */
    public interface AbsenceListener {
        void onItemClick(int position);

        void onStornoClick(int position);
    }
}
