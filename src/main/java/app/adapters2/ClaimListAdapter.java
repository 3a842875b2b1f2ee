/*
 * Shows a JSON array of claim entries as backoffice_reimbursement_item rows through the swipe
 * adapter base class. generateView inflates each row and switches swiping off. fillValues writes
 * beantragtdatum into claim_title and wert into claim_date, and leaves claim_amount empty. setData
 * swaps the array without notifying the list.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;

import com.daimajia.swipe.SwipeLayout;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.ModBaseSwipeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimListAdapter extends ModBaseSwipeAdapter {
    JSONArray data = null;
	Context context;
    public ClaimListener listener;

    public ClaimListAdapter(Context context, ClaimListener pListener) {
		this.context = context;
		data = new JSONArray();
        listener = pListener;
	}

    public void setData(JSONArray pData) {
		data=pData;
	}

    @Override
    public void fillValues(int pPosition, View pRow) {
        JSONObject lData = null;

        try {
            lData = data.getJSONObject(pPosition);
        } catch (JSONException e) {}

        // When the lookup failed, lData is null here and both reads go to AppUtils.optString with
        // it.
        String lWert = AppUtils.optString(lData, "wert", "");
        String lDatum = AppUtils.optString(lData, "beantragtdatum", "");

        TextView t1 = (TextView)pRow.findViewById(R.id.claim_title);
        TextView t2 = (TextView)pRow.findViewById(R.id.claim_date);
        TextView t3 = (TextView)pRow.findViewById(R.id.claim_amount);

        t1.setText(lDatum);
        t2.setText(lWert);
        t3.setText("");

        pRow.setTag(Integer.valueOf(pPosition));
    }

    @Override
    public View generateView(int pPosition, ViewGroup pParent) {
        LayoutInflater lliInflater = LayoutInflater.from(context);
        View v = lliInflater.inflate(R.layout.backoffice_reimbursement_item, null);
        SwipeLayout swipe = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(pPosition));
        v.setTag("Data");
        // Every claim row is locked against swiping, whatever its content.
        swipe.setSwipeEnabled(false);
        return(v);
    }

    @Override
	public int getCount() {
		// A null array, as set through setData, counts as zero rows.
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

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The inflated layout must contain a SwipeLayout with this id, which generateView looks up
        // and disables.
        return R.id.swipe;
    }

    public interface ClaimListener {

    }
}
