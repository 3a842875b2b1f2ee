/*
 * Renders a JSON array of job entries as list rows, each with a title, a date and an embedded
 * WebView for HTML content. The owner replaces the array with setJobs and then notifies the
 * adapter. getView reads entries straight from the array by position and inflates a new row each
 * time. Entries without "typ" become title-only rows. The others show their HTML and open
 * ArbeitenInEuropaDetailActivity with the entry's id and title when tapped.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.ArbeitenInEuropa.ArbeitenInEuropaDetailActivity;
import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListAdapter extends BaseAdapter {
    Context context;
    LinkBlockingWebViewClient webClient;

    /**
     * May be set to null through setJobs; getCount then reports zero rows.
     */
    JSONArray jobs = null;

    public JobListAdapter(Context ctx) {
        this.context = ctx;
        this.webClient = new LinkBlockingWebViewClient();
        this.jobs = new JSONArray();
    }

    /**
     * This only swaps the reference. The list redraws once the caller calls
     * notifyDataSetInvalidated or notifyDataSetChanged.
     */
    public void setJobs(JSONArray newJobs) {
        this.jobs = newJobs;
    }

    public int getCount() {
        return this.jobs != null ? this.jobs.length() : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * convertView is ignored, so every call inflates and configures a fresh row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // load info
        String sTitle = "";
        String sDate = "";
        String sHTMLContent = "";
        String id = "";
        // -2 is the fallback when "typ" is absent, and it selects the title-only styling below.
        // For example, {"Text1":"A"} gives a row with a colored background, no date, no HTML and
        // no click handler.
        int iTyp = -2;
        // If the entry at this position cannot be read as an object, all fields keep their
        // defaults and the row renders as an empty title-only row.
        try {
            JSONObject object = jobs.getJSONObject(position);
            sTitle = AppUtils.optString(object, "Text1", "");
            sDate = AppUtils.optString(object, "Datum", "");
            sHTMLContent = AppUtils.optString(object, "htmlContent", "");
            id = AppUtils.optString(object, "id", "");
            iTyp = AppUtils.optInt(object, "typ", -2);
        } catch (JSONException ex) {
        }

        // create view
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View rowView = inflater.inflate(R.layout.row_job, null);

        // fill view
        TextView title = (TextView) rowView.findViewById(R.id.titleTextView);
        TextView date = (TextView) rowView.findViewById(R.id.dateTextView);
        WebView htmlView = (WebView) rowView.findViewById(R.id.htmlTextView);

        title.setText(sTitle);
        date.setText(sDate);

        if (iTyp == -2) {
            htmlView.setVisibility(View.GONE);
            rowView.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
            title.setTextColor(this.context.getResources().getColor(R.color.nav_black));
            date.setVisibility(View.GONE);
        } else {
            htmlView.getSettings().setJavaScriptEnabled(false);
            htmlView.canGoBackOrForward(0);
            htmlView.setScrollContainer(false);
            htmlView.setClickable(false);
            htmlView.setWebViewClient(this.webClient);
            // The base URL is empty and JavaScript is off. Any link navigation inside the content
            // is cancelled by the shared LinkBlockingWebViewClient.
            htmlView.loadDataWithBaseURL("", sHTMLContent, "text/html; charset=UTF-8", null, "");
            final String finalId = id;
            final String finalTitle = sTitle;

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArbeitenInEuropaDetailActivity.class);
                    intent.putExtra("id", finalId);
                    intent.putExtra("sTitle", finalTitle);
                    context.startActivity(intent);
                }
            });

            // Touches on the WebView may not reach the row's click listener, so finger-up here
            // also opens the detail screen. Returning false still passes the event on to the
            // WebView.
            htmlView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(context, ArbeitenInEuropaDetailActivity.class);
                        intent.putExtra("id", finalId);
                        intent.putExtra("sTitle", finalTitle);
                        context.startActivity(intent);
                    }
                    return false;
                }
            });

        }

        return rowView;
    }

    /**
     * Both overloads return true: the String form for older platforms and the request form for
     * newer ones. This cancels every navigation started inside a row's WebView.
     */
    public class LinkBlockingWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }
    }
}
