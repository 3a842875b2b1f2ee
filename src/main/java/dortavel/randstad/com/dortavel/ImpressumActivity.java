/*
 * Shows a localized HTML page from the assets in a WebView that never leaves that page. onCreate
 * enables JavaScript, installs BlockingWebViewClient, sets up the action bar, and then loads the
 * asset URL. The initial zoom is picked from the screen density.
 */
package dortavel.randstad.com.dortavel;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.util.SessionUtils;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

public class ImpressumActivity extends KupBaseAppCompatActivity {


    WebView webView;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    // Swallows every link click so the page never navigates away
    public class BlockingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void setupActionBar() {
        ActionBar supportActionbar = getSupportActionBar();
        if (supportActionbar != null) {
            supportActionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_blue)));
            supportActionbar.setDisplayShowTitleEnabled(false);
            supportActionbar.setDisplayShowCustomEnabled(true);
            supportActionbar.setDisplayUseLogoEnabled(false);
            supportActionbar.setDisplayShowHomeEnabled(false);
            supportActionbar.setCustomView(R.layout.custom_actionbar);
            supportActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView titleView = (TextView)supportActionbar.getCustomView().findViewById(R.id.actionbar_layout_titleview);
            titleView.setText(getString(R.string.lang_ml_impressum));

            ImageView imageView = (ImageView) supportActionbar.getCustomView().findViewById(R.id.actionbar_back);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.impressum_layout);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        // The URL passed to loadUrl by the app itself is not routed through
        // shouldOverrideUrlLoading, so the page still loads while taps on its links are swallowed.
        webView.setWebViewClient(new BlockingWebViewClient());
        setupActionBar();

            String url = SessionUtils.getLocalizedAssetUrl(this, "texte/rechtliches/Impressum20210607", "html");
            float dpWidth = getResources().getDisplayMetrics().density;
            // initial zoom chosen by screen density
            int initialScale = 245;
            // Only these four exact densities are matched. Any other density, for example 2.625,
            // keeps the default of 245.
            if (dpWidth == 3.0D) {
                initialScale = 245;
            } else if (dpWidth == 2.0D) {
                initialScale = 160;
            } else if (dpWidth == 1.5D) {
                initialScale = 120;
            } else if (dpWidth == 1.0D) {
                initialScale = 80;
            }
            webView.loadUrl(url);
            // The scale is a percentage. For example, density 1.5 gives 120 and density 1.0 gives
            // 80.
            webView.setInitialScale(initialScale);

    }
}
