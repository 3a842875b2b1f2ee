package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work-safety articles: title, date and HTML per row (typ -2 is a header row). There is no item screen, so
 * the row shows the whole HTML; links in it do not navigate.
 */
public class SafetyListAdapter extends BaseAdapter {
    Context context;
    JSONArray items = new JSONArray();

    public SafetyListAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setItems(JSONArray newItems) {
        this.items = newItems;
    }

    public int getCount() {
        return items != null ? items.length() : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String sTitle = "";
        String sDate = "";
        String sHTMLContent = "";
        int iTyp = -2;
        try {
            JSONObject object = items.getJSONObject(position);
            sTitle = AppUtils.optString(object, "Text1", "");
            sDate = AppUtils.optString(object, "Datum", "");
            sHTMLContent = AppUtils.optString(object, "htmlContent", "");
            iTyp = AppUtils.optInt(object, "typ", 0);
        } catch (JSONException ex) {
        }

        View rowView = LayoutInflater.from(context).inflate(R.layout.row_job, parent, false);
        TextView title = (TextView) rowView.findViewById(R.id.titleTextView);
        TextView date = (TextView) rowView.findViewById(R.id.dateTextView);
        WebView htmlView = (WebView) rowView.findViewById(R.id.htmlTextView);
        title.setText(sTitle);
        date.setText(sDate);

        if (iTyp == -2) {
            htmlView.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            return rowView;
        }

        htmlView.getSettings().setJavaScriptEnabled(false);
        htmlView.setScrollContainer(false);
        htmlView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        });
        htmlView.loadDataWithBaseURL("", sHTMLContent, "text/html; charset=UTF-8", null, "");
        return rowView;
    }
}
