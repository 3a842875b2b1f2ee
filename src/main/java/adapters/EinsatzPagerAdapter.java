/*
 * Turns a JSON array of assignment entries into ViewPager pages built in code. Each page is a
 * padded vertical list of bold labels with values, wrapped in a ScrollView. setEntries swaps the
 * array, and getCount, getPageTitle and instantiateItem all read it by position.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;

/**
 * One page per assignment detail entry (EinsatzDetailActivity): the page lists the entry's set
 * values of KEYS, each under its label; the tab shows the entry's Caption, or its number without
 * one.
 */
public class EinsatzPagerAdapter extends PagerAdapter {

    /** The values a page shows, each under the label of the same index; the ids are left out. */
    private static final String[] KEYS = {"EinsName", "KundenName", "PosName", "Niederlassung",
            "Bestellref"};
    /**
     * LABELS runs parallel to KEYS: LABELS[i] captions KEYS[i]. Both arrays must keep the same
     * length and order.
     */
    private static final int[] LABELS = {R.string.einsatz_detail_einsatz,
            R.string.einsatz_detail_kunde, R.string.einsatz_detail_position,
            R.string.einsatz_detail_niederlassung, R.string.einsatz_detail_bestellref};

    private final Activity activity;
    /**
     * The array starts empty, so the pager shows no pages until setEntries. The ViewPager expects
     * notifyDataSetChanged after a change in the count.
     */
    private JSONArray entries = new JSONArray();

    public EinsatzPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setEntries(JSONArray entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject entry = entries.optJSONObject(position);
        // Positions are zero-based, so the fallback title for the third entry without a Caption is
        // "3".
        return AppUtils.optString(entry, "Caption", String.valueOf(position + 1));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int padding = AppUtils.dpToPx(16, activity);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(padding, padding, padding, padding);

        JSONObject entry = entries.optJSONObject(position);
        if (entry != null) {
            for (int i = 0; i < KEYS.length; i++) {
                String value = entry.optString(KEYS[i]);
                // optString gives "" for a missing key, so absent and empty values are both
                // skipped along with their label.
                if (value.isEmpty()) continue;

                TextView label = new TextView(activity);
                label.setText(LABELS[i]);
                label.setTypeface(null, Typeface.BOLD);
                // Half the page padding above each label, 8dp worth, separates one pair from the
                // pair before it.
                label.setPadding(0, padding / 2, 0, 0);
                rows.addView(label);

                TextView text = new TextView(activity);
                text.setText(value);
                rows.addView(text);
            }
        }

        ScrollView page = new ScrollView(activity);
        // A ScrollView takes a single child, hence the LinearLayout wrapper. The returned page is
        // the key that isViewFromObject and destroyItem compare against.
        page.addView(rows);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
