/*
 * Each request sends the session token and itemId as an encrypted form to
 * "/Api/WebClient/getBetriebsratItemV2", and the result comes back asynchronously. onCreate must
 * build the action bar and configure webView, then store itemId, before it calls loadItem, because
 * the response handler writes into webView. The callback shows Code -1 with the server's ErrorText
 * and passes every other response to handleResponse, which renders htmlContent or reports the
 * error. The inner client decides which tapped links stay in the WebView.
 */
package dortavel.randstad.com.dortavel.Seltenix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ReadyCallback;
import locale.LocaleContextWrapper;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetSeltenixItemV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONObject;
import dortavel.randstad.com.dortavel.R;

/**
 * Shows one Seltenix item as HTML from the server in a WebView. The item is fetched by the "id"
 * extra, and the "sTitle" extra becomes the action bar title.
 */
public class SeltenixDetailActivity extends KupBaseAppCompatActivity {
    /**
     * Assigned in onCreate before the request goes out; handleResponse renders into it.
     */
    WebView webView;
    /**
     * Taken from the "id" extra and sent as sID.
     */
    String itemId;

    /**
     * Installs the action_bar_detail layout as the only display option, which hides the standard
     * title, logo and home views; the back image closes the activity.
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_light)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_detail);
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            View customView = actionBar.getCustomView();
            TextView titleView = (TextView)customView.findViewById(R.id.action_bar_title);
            String s = this.getIntent().getStringExtra("sTitle");
            titleView.setText(s);
            ImageView actionButtonBack = (ImageView)actionBar.getCustomView().findViewById(R.id.action_bar_back);
            actionButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SeltenixDetailActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping before super means every later resource lookup in this activity, including the
        // alert title and button text, uses the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Code 0 shows the item, -1 shows a fixed German "server not reachable" text, and any other
     * code shows ErrorText from the server.
     */
    public void handleResponse(DefaultResponseObj response) {
        switch(response.Code) {
            case -1:
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", this.getString(R.string.alert_title_notice), this.getString(R.string.button_ok), 0, true);
                return;
            case 0:
                JSONObject item = response.Obj;
                // Falls back to "" when the key is missing, which renders a blank page.
                String htmlContent = AppUtils.optString(item, "htmlContent", "");
                WebView view = this.webView;
                // The MIME type carries the UTF-8 charset, so the encoding is null; the base and
                // history URLs are empty.
                view.loadDataWithBaseURL("", htmlContent, "text/html; charset=UTF-8", null, "");
                return;
            default:
                AppUtils.showAlert(this, response.ErrorText, this.getString(R.string.alert_title_notice), this.getString(R.string.button_ok), 0, true);
        }
    }

    public void loadItem() {
        ThisApplication application = (ThisApplication)this.getApplication();
        // The token comes from the static session data on ThisApplication.
        String sessionID = ThisApplication.sessionData.getToken();
        ReadyCallback successCB = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj data) {
                // Code -1 is alerted here, so handleResponse only receives other codes from this
                // callback.
                if (data.Code == -1) {
                    Context context = SeltenixDetailActivity.this;
                    String title = context.getString(R.string.alert_title_notice);
                    String buttonText = SeltenixDetailActivity.this.getString(R.string.button_ok);
                    AppUtils.showAlert(context, data.ErrorText, title, buttonText, 0, true);
                } else {
                    SeltenixDetailActivity.this.handleResponse(data);
                }

            }
        };
        cWCgetSeltenixItemV2Request item = new cWCgetSeltenixItemV2Request(this);
        item.SessionID = sessionID;
        item.sID = this.itemId;
        // The encrypted parameters are posted, and successCB runs when the server answers.
        SessionUtils.postForm(this, "/Api/WebClient/getBetriebsratItemV2", SessionUtils.buildEncryptedParams(this,item), successCB);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        this.setRequestedOrientation(1);
        this.setContentView(R.layout.activity_seltenix_detail);
        this.setupActionBar();
        this.webView = this.findViewById(R.id.detail_web_view);
        WebSettings settings = this.webView.getSettings();
        // Allows scripts embedded in the fetched HTML to run.
        settings.setJavaScriptEnabled(true);
        WebView view = this.webView;
        view.canGoBackOrForward(0);
        // Link taps in the rendered item now follow the inner client's routing rules.
        view.setWebViewClient(new SeltenixDetailActivity.SeltenixWebViewClient());
        // Must be set before loadItem builds the request.
        this.itemId = this.getIntent().getStringExtra("id");
        this.loadItem();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // PDFs, non-HTTPS links and Google Drive files open outside the app; other pages load in the WebView.
    public class SeltenixWebViewClient extends WebViewClient {

        /**
         * This string-based overload returns true on every path, so navigation happens only
         * through the explicit loadUrl in the last branch or through an external activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("")) {
                return true;
            } else {
                // For an http link the five characters are "http:", which fails the lowercased
                // https test, so the link opens externally.
                String scheme = url.substring(0, 5);
                Intent intent;
                // Any ".pdf" in the URL, in any case, sends it to an external viewer, even over
                // https, because this test comes first.
                if (url.toLowerCase().contains(".pdf")) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    SeltenixDetailActivity.this.startActivity(intent);
                } else if (!scheme.toLowerCase().startsWith("https")) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    SeltenixDetailActivity.this.startActivity(intent);
                } else if (url.toLowerCase().startsWith("https://drive.google.com/file")) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    SeltenixDetailActivity.this.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        }

        /**
         * This is the request-based overload, with the same order of tests. The scheme comparison
         * is exact here, so an "HTTPS:" prefix is treated as non-https. Only the PDF and non-https
         * launches catch a missing handler.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.equals("")) {
                return true;
            } else {
                String scheme = url.substring(0, 5);
                if (url.toLowerCase().contains(".pdf")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    try {
                        SeltenixDetailActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so it is not opened.
                    }
                } else if (!scheme.equals("https")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    try {
                        SeltenixDetailActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so it is not opened.
                    }
                } else if (url.toLowerCase().startsWith("https://drive.google.com/file")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    SeltenixDetailActivity.this.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        }
    }
}
