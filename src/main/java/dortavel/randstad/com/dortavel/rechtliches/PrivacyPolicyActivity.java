/*
 * Shows the privacy policy from a localized HTML asset in a WebView under a custom centred action
 * bar. The bar has a fixed title and a back icon that closes the activity. The initial zoom is
 * picked from the screen density. The inner WebViewClient handles every link itself, so the
 * WebView keeps showing the policy page. The screen is locked to portrait.
 */
package dortavel.randstad.com.dortavel.rechtliches;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import locale.LocaleContextWrapper;

import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;

    /**
     * With only DISPLAY_SHOW_CUSTOM set, the inflated layout replaces the default title and home
     * button. Its back icon calls finish directly.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionBarBackgroundColor)));

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setCustomView(R.layout.actionbar_centeric);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            View customView = actionBar.getCustomView();

            TextView title = customView.findViewById(R.id.tvActionBarTitle);
            title.setText("Privacy Policy");

            ImageView back = customView.findViewById(R.id.ivActionBarBack);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }


    @Override
    protected void attachBaseContext(Context newBase){
        // The locale wrapper must be applied here, before onCreate, so that the loaded resources
        // use the app's language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_privacy_policy);

        setupActionBar();

        double width;
        int scale;
        String url;

        webView = (WebView) this.findViewById(R.id.wvPrivacy);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        webView.setWebViewClient(new PrivacyPolicyWebViewClient());

        // The path and the "html" extension are handed to SessionUtils, which returns the URL that
        // loadUrl opens.
        url = SessionUtils.getLocalizedAssetUrl(this, "texte/rechtliches/DortaVelPrivacyPolicy", "html");
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        width = dm.density;

        // Exact comparison of the density value means only 3, 2, 1.5 and 1 get their own
        // percentage. For example, density 1.5 gives 120. Every other density, such as 2.75, uses
        // the 245 default.
        if (width == 3) {
            scale = 245;
        } else if (width == 2) {
            scale = 160;
        } else if (width == 1.5) {
            scale = 120;
        } else if (width == 1) {
            scale = 80;
        } else {
            scale = 245;
        }

        webView.loadUrl(url);
        webView.setInitialScale(scale);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }





    /**
     * Both overloads return true, which marks each link as handled, so the WebView neither follows
     * it nor hands it to another app. The String overload is the one older API levels call.
     */
    public class PrivacyPolicyWebViewClient extends WebViewClient {

        // Prevent opening external links in an external browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

}
