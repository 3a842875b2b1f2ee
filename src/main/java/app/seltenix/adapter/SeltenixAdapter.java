/*
 * Renders each entry of a JSON array as a row with title, date and an HTML body in a WebView, and
 * opens SeltenixDetailActivity with the entry's id and title when a row or its WebView is tapped.
 * setData replaces the array without notifying, so callers call notifyDataSetChanged themselves.
 * All rows share one WebViewClient that swallows link navigation, and JavaScript is off in every
 * row.
 */
package app.seltenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.Seltenix.SeltenixDetailActivity;
import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeltenixAdapter extends BaseAdapter {

    Context context;
    /**
     * Starts as an empty array; setData can set null, which getCount reports as zero rows.
     */
    JSONArray data = null;
    /**
     * One client instance is shared by every row's WebView.
     */
    UrlBlockingWebViewClient urlClient;


    public SeltenixAdapter(Context ctx) {
        context = ctx;
        urlClient = new UrlBlockingWebViewClient();
        data = new JSONArray();
    }

    public void setData(JSONArray value) {
        data = value;
    }

    @Override
    public int getCount() {
        return (data != null) ? data.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from data directly, so getItem always returns null and getItemId always
        // 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json_data = null;
        String sTitle = "";
        String sDate = "";
        String sID = "";

        String htmlContent = "";

        // If the entry at position cannot be read, the caught JSONException leaves all fields ""
        // and the row renders empty.
        try {
            json_data = data.getJSONObject(position);
            sTitle = AppUtils.optString(json_data, "Text1", "");
            sDate = AppUtils.optString(json_data, "Datum", "");
            htmlContent = AppUtils.optString(json_data, "htmlContent", "");
            sID = AppUtils.optString(json_data, "id", "");
        } catch (JSONException e) {
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is never reused; every call inflates a new row with a new WebView.
        convertView = inflater.inflate(R.layout.seltenix_message_item, null);
        TextView vTitle = (TextView) convertView.findViewById(R.id.textview_seltenixTitle);
        TextView vDate = (TextView) convertView.findViewById(R.id.textview_seltenixDate);
        WebView vWebContent = (WebView) convertView.findViewById(R.id.webview_seltenixMessage);
        vTitle.setText(sTitle);
        vDate.setText(sDate);

        WebSettings ws = vWebContent.getSettings();
        ws.setJavaScriptEnabled(false);
        vWebContent.canGoBackOrForward(0);
        vWebContent.setScrollContainer(false);
        vWebContent.setClickable(false);
        vWebContent.setWebViewClient(urlClient);


        // The HTML is loaded with an empty base URL, and link clicks inside it are swallowed by
        // urlClient.
        vWebContent.loadDataWithBaseURL("", htmlContent, "text/html; charset=UTF-8", null, "");
        // Local copies that the two listeners below capture.
        String finalID = sID;
        String finalTitle = sTitle;
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, SeltenixDetailActivity.class);
                i.putExtra("id", finalID);
                i.putExtra("sTitle", finalTitle);
                context.startActivity(i);
            }
        });
        // Touches on the WebView may not reach the row's click listener, so ACTION_UP opens the
        // detail here; returning false still lets the WebView handle the event.
        vWebContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent i = new Intent(context, SeltenixDetailActivity.class);
                    i.putExtra("id", finalID);
                    i.putExtra("sTitle", finalTitle);
                    context.startActivity(i);
                }
                return false;
            }
        });

        return convertView;
    }


    /**
     * Both overloads return true, so the WebView loads no navigated URL itself and clicked links
     * do nothing.
     */
    public class UrlBlockingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }
    }


}
