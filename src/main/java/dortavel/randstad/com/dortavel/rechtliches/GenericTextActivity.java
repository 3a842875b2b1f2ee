/*
 * Shows caller-supplied HTML text in a WebView under a custom centred action bar. The action bar's
 * title also comes from the launching intent, and its back icon closes the screen. The intent
 * carries "text" and may carry "titel". A loading placeholder is shown first and is replaced by
 * the text when the text is not empty. The screen is locked to portrait and uses the
 * locale-wrapped context.
 */
package dortavel.randstad.com.dortavel.rechtliches;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.R;

public class GenericTextActivity extends AppCompatActivity {

    private String contentText;
    private String titleText;

    /**
     * Reads titleText, so it must run after onCreate has read that value and given it a default.
     * Setting only DISPLAY_SHOW_CUSTOM leaves the custom view, with its title and back icon, as
     * the whole bar.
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
            title.setText(titleText);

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
        // Wrapping the base context applies the app's locale before any resources are read, such
        // as the loading string.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_rechtliches_text);

        Intent callIntent = getIntent();
        this.contentText = callIntent.getStringExtra("text");
        this.titleText = callIntent.getStringExtra("titel");

        WebView webView = (WebView) this.findViewById(R.id.wvRechtlicherText);

        webView.getSettings().setJavaScriptEnabled(true);
        // The base and history URLs are empty. The placeholder stays on screen when the supplied
        // text is empty.
        webView.loadDataWithBaseURL("", getString(R.string.loading), "text/html;charset=UTF-8", null, "");

        if (!this.contentText.equals("")) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("", contentText, "text/html;charset=UTF-8", null, "");
        }

        // A missing "titel" extra gives null. It is replaced by an empty title before
        // setupActionBar puts it into the TextView.
        if(titleText == null) {
            titleText = "";
        }

        setupActionBar();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
