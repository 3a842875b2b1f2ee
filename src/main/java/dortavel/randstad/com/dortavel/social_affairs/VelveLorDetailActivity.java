/*
 * Fetches one article by id and shows its HTML in a WebView. onCreate builds the custom toolbar
 * from the "sTitle" extra, sets up the WebView and its link handler, stores the "id" extra in
 * articleId and only then calls loadArticle. loadArticle posts an encrypted request; its callback
 * alerts on code -1 and otherwise passes the reply to showDetail, which renders the page or shows
 * the server's error. Links tapped in the page go through VelveLorWebViewClient, which sends PDF,
 * non-https and Drive file links to an outside app and loads the remaining https links in the same
 * WebView.
 */
package dortavel.randstad.com.dortavel.social_affairs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.callbacks.ReadyCallback;
import locale.LocaleContextWrapper;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetVelveLorItemV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONObject;

public class VelveLorDetailActivity extends KupBaseAppCompatActivity {

    /**
     * Assigned in onCreate before loadArticle runs, so showDetail always has a WebView to write
     * into when the reply arrives.
     */
    WebView webView;
    /**
     * Read from the "id" extra; null when the extra is absent, and then assigned unchanged to the
     * request's sID.
     */
    String articleId;

    /**
     * Replaces the standard bar content with the custom toolbar layout. Returns without change
     * when the theme provides no support action bar.
     */
    private void setupActionBar()
    {
        ActionBar actionBar;

        actionBar = getSupportActionBar();

        if (actionBar == null) return;

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Inflate customized view for a toolbar
        actionBar.setCustomView(R.layout.app_custom_toolbar_white);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
        // is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // getCustomView returns the view inflated by setCustomView just above, so these lookups
        // must come after it.
        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);

        tvTitle.setText(getIntent().getStringExtra("sTitle"));
        ImageView ivTeamLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.ivTeamLogo);
        // The logo works as a back button: tapping it finishes this activity.
        ivTeamLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else uses it, so resources for this screen come
        // from the wrapped locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Both overloads return true for every URL, so the WebView never navigates by itself; https
     * pages that should stay inside are loaded explicitly with loadUrl.
     */
    public class VelveLorWebViewClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("")) {
                return true;
            }
            String strProtocol = url.substring(0, 5);
            if (url.toLowerCase().contains(".pdf")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } else if (!strProtocol.toLowerCase().startsWith("https")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } else
            if (url.toLowerCase().startsWith("https://drive.google.com/file")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } else
                view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Used on newer Android versions in place of the string overload above, with the same
            // routing rules.
            String url = request.getUrl().toString();
            if (url.equals("")) {
                return true;
            }
            String strProtocol = url.substring(0, 5);
            // Like the older overload, ".pdf" anywhere in the URL counts, so "b.pdf?x=1" matches.
            if (url.toLowerCase().contains(".pdf")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can open this link; stay on the article.
                }
            } else if (!strProtocol.equals("https")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can open this link; stay on the article.
                }
            } else if (url.toLowerCase().startsWith("https://drive.google.com/file")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } else
                view.loadUrl(url);
            return true;
        }
    }

    /**
     * Code 0 renders the reply's "htmlContent", or an empty page if that key is missing; -1 shows
     * a fixed German no-connection message; any other code shows the server's ErrorText.
     */
    public void showDetail(DefaultResponseObj r)
    {
        JSONObject jArts;
        switch (r.Code) {
            case 0:
                jArts = r.Obj;
                String html = AppUtils.optString(jArts,"htmlContent", "");
                // The HTML string is loaded directly, with an empty base URL and an empty history
                // URL.
                webView.loadDataWithBaseURL("", html, "text/html; charset=UTF-8",null, "");
                break;
            case -1:
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        getString(R.string.app_name),getString(R.string.alert_close),0,true);
                break;
            default:
                AppUtils.showAlert(this, r.ErrorText,
                        getString(R.string.app_name),getString(R.string.alert_close),0,true);
                break;
        }
    }

    /**
     * Sends the session token and articleId, encrypted by SessionUtils.buildEncryptedParams, to
     * the item endpoint. The callback shows the reply's own ErrorText for code -1 and passes every
     * other code to showDetail.
     */
    public void loadArticle()
    {
        ThisApplication tha = (ThisApplication)getApplication();
        String SessionID=ThisApplication.sessionData.getToken();
        cWCgetVelveLorItemV2Request req = new cWCgetVelveLorItemV2Request(this);
        req.SessionID=SessionID;
        req.sID=articleId;
        String d_e = SessionUtils.buildEncryptedParams(this, req);
        SessionUtils.postForm(this,"/Api/WebClient/getSocialAffairsItemV2", d_e, new ReadyCallback()
        {
            @Override
            public void readyCallback(DefaultResponseObj r)
            {
                if (r.Code==-1) {
                    AppUtils.showAlert(VelveLorDetailActivity.this, r.ErrorText, getString(R.string.app_name), getString(R.string.alert_close), 0, true);
                } else {
                    showDetail(r);
                }
            }
        } );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.app_activity_velvelor_detail);

        setupActionBar();
        webView = findViewById(R.id.webView);
        // JavaScript is turned on so scripts inside the article HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        // The client is set before loadArticle, so every link in the loaded article goes through
        // the routing above.
        webView.setWebViewClient(new VelveLorWebViewClient());

        articleId=getIntent().getStringExtra("id");

        // Runs last, because the reply writes into webView and the request reads articleId.
        loadArticle();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }



}
