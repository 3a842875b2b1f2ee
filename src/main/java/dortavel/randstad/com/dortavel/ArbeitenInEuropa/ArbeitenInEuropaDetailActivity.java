/*
 * Fetches one Arbeiten-in-Europa item from the server and renders its HTML in a WebView, sending
 * taps on links through an inner WebViewClient. onCreate must prepare the action bar and the
 * WebView and store the "id" extra in itemId before it calls loadItem, because the request copies
 * itemId and the response writes into webView. loadItem posts an encrypted form with the session
 * token and runs its callback when the answer arrives. The callback alerts on Code -1 and hands
 * every other response to handleResponse, which shows the item or the server's error text.
 */
package dortavel.randstad.com.dortavel.ArbeitenInEuropa;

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
import dortavel.randstad.com.dortavel.classes.cWCgetArbeitenInEuropaItemV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONObject;
import dortavel.randstad.com.dortavel.R;

public class ArbeitenInEuropaDetailActivity extends KupBaseAppCompatActivity {
    /**
     * Set in onCreate before loadItem runs; handleResponse loads the fetched HTML into it.
     */
    WebView webView;
    /**
     * Copied from the "id" intent extra and sent as sID in the item request.
     */
    String itemId;

    /**
     * Swaps the default bar for the action_bar_detail layout; setting DISPLAY_SHOW_CUSTOM as the
     * only display option hides the standard title, home and logo. The title text comes from the
     * "sTitle" extra, and the back image closes the activity.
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
                    ArbeitenInEuropaDetailActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before super receives it, so every resource this activity
        // looks up, including the alert strings, goes through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Code 0 renders the item, -1 shows a fixed German "server not reachable" message, and any
     * other code shows the server's ErrorText in the same notice dialog.
     */
    public void handleResponse(DefaultResponseObj response) {
        switch(response.Code) {
            case -1:
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", this.getString(R.string.alert_title_notice), this.getString(R.string.button_ok), 0, true);
                return;
            case 0:
                JSONObject item = response.Obj;
                // A missing "htmlContent" key yields "", which loads an empty page instead of
                // failing.
                String htmlContent = AppUtils.optString(item, "htmlContent", "");
                WebView view = this.webView;
                // The charset is given inside the MIME type, so the encoding argument is null; the
                // base URL and the history URL are both empty strings.
                view.loadDataWithBaseURL("", htmlContent, "text/html; charset=UTF-8", null, "");
                return;
            default:
                AppUtils.showAlert(this, response.ErrorText, this.getString(R.string.alert_title_notice), this.getString(R.string.button_ok), 0, true);
        }
    }

    public void loadItem() {
        ThisApplication application = (ThisApplication)this.getApplication();
        // The token is read from the application-wide static session data, not from the local
        // application reference.
        String sessionID = ThisApplication.sessionData.getToken();
        ReadyCallback successCB = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj data) {
                // Code -1 is alerted here with the server's ErrorText, so responses reaching
                // handleResponse from this callback carry other codes.
                if (data.Code == -1) {
                    Context context = ArbeitenInEuropaDetailActivity.this;
                    String title = context.getString(R.string.alert_title_notice);
                    String buttonText = ArbeitenInEuropaDetailActivity.this.getString(R.string.button_ok);
                    AppUtils.showAlert(context, data.ErrorText, title, buttonText, 0, true);
                } else {
                    ArbeitenInEuropaDetailActivity.this.handleResponse(data);
                }

            }
        };
        cWCgetArbeitenInEuropaItemV2Request item = new cWCgetArbeitenInEuropaItemV2Request(this);
        item.SessionID = sessionID;
        item.sID = this.itemId;
        // The request fields are encrypted into form parameters and posted to the item endpoint;
        // the result arrives later through successCB.
        SessionUtils.postForm(this, "/Api/WebClient/getArbeitenInEuropaItemV2", SessionUtils.buildEncryptedParams(this,item), successCB);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, which locks this screen to portrait.
        this.setRequestedOrientation(1);
        this.setContentView(R.layout.activity_arbeiten_in_europa_detail);
        this.setupActionBar();
        this.webView = this.findViewById(R.id.detail_web_view);
        WebSettings settings = this.webView.getSettings();
        // Enabled so that scripts inside the server-supplied HTML can run.
        settings.setJavaScriptEnabled(true);
        WebView view = this.webView;
        view.canGoBackOrForward(0);
        // From here on, taps on links in the loaded HTML go through the inner client's routing.
        view.setWebViewClient(new ArbeitenInEuropaDetailActivity.ArbeitenInEuropaWebViewClient());
        // This must come before loadItem, which copies itemId into the request.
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
    public class ArbeitenInEuropaWebViewClient extends WebViewClient {

        /**
         * This is the older, string-based overload. It returns true on every path, so the WebView
         * never navigates by itself, and the last branch loads https pages explicitly with
         * loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("")) {
                return true;
            } else {
                // Takes the first five characters. For a plain http link this gives "http:", which
                // fails the https test below and opens externally.
                String scheme = url.substring(0, 5);
                Intent intent;
                // Matches ".pdf" anywhere in the URL, ignoring case, and is tested first, so a PDF
                // served over https still opens outside the app.
                if (url.toLowerCase().contains(".pdf")) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    ArbeitenInEuropaDetailActivity.this.startActivity(intent);
                } else if (!scheme.toLowerCase().startsWith("https")) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    ArbeitenInEuropaDetailActivity.this.startActivity(intent);
                } else if (url.toLowerCase().startsWith("https://drive.google.com/file")) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    ArbeitenInEuropaDetailActivity.this.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        }

        /**
         * This is the request-based overload, with the same branch order. Here the scheme test is
         * case-sensitive, so a URL starting "HTTPS:" opens externally. A missing handler is caught
         * for the PDF and non-https branches.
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
                        ArbeitenInEuropaDetailActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so it is not opened.
                    }
                } else if (!scheme.equals("https")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    try {
                        ArbeitenInEuropaDetailActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so it is not opened.
                    }
                } else if (url.toLowerCase().startsWith("https://drive.google.com/file")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    ArbeitenInEuropaDetailActivity.this.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        }
    }
}
