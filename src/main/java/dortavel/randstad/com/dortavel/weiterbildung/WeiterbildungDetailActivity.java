/*
 * Shows one training. onCreate builds the action bar and configures the WebView and its link
 * client. It then reads the id extra and calls loadTraining. The request is posted asynchronously,
 * and its reply comes back through ReadyCallback to showDetail. On success, showDetail loads the
 * HTML and may reveal a button that calls showCourse. The views and trainingId must be set before
 * loadTraining runs, because both the request and the reply handler use them.
 */
package dortavel.randstad.com.dortavel.weiterbildung;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.callbacks.ReadyCallback;
import app.download.ui.ItemListFragment;
import locale.LocaleContextWrapper;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetWeiterbildungsItemV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

/**
 * One training (extras "id" and "sTitle" from CourseListAdapter): loads the item with its id as
 * sID and shows its htmlContent, like the other info detail screens. A course with modules or
 * downloads (lCountMod, lCountDL) gets a button that shows them (ItemListFragment) over the page.
 */
public class WeiterbildungDetailActivity extends KupBaseAppCompatActivity {

    WebView webView;
    Button courseButton;
    /**
     * The training id from the "id" extra. It is sent as sID in the request and passed on to
     * ItemListFragment with the same key.
     */
    String trainingId;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        actionBar.setCustomView(R.layout.app_custom_toolbar_white);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(getIntent().getStringExtra("sTitle"));
        ImageView ivTeamLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.ivTeamLogo);
        ivTeamLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo works as a back button.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleContextWrapper.wrap before it is attached, so
        // this activity's resource lookups go through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * https links load in place; PDFs, other schemes and Google Drive files open outside.
     */
    public class TrainingWebViewClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String lower = url.toLowerCase();
            // An empty url is consumed and nothing is loaded.
            if (lower.isEmpty()) return true;
            if (lower.contains(".pdf") || !lower.startsWith("https") || lower.startsWith("https://drive.google.com/file")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so it is not opened.
                }
            } else {
                view.loadUrl(url);
            }
            // The method always returns true, so the WebView never follows a link by itself; every
            // link goes through one of the two branches above.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer WebView versions call this overload; it passes the URL string to the one
            // above, so both follow the same rules.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    public void showDetail(DefaultResponseObj r) {
        // Code 0 means the item arrived, and -1 gets a fixed connection message. Any other code
        // shows the server's ErrorText.
        switch (r.Code) {
            case 0:
                String html = AppUtils.optString(r.Obj, "htmlContent", "");
                // The base URL and history URL are both empty, and the page comes only from the
                // htmlContent string. A missing field gives an empty page.
                webView.loadDataWithBaseURL("", html, "text/html; charset=UTF-8", null, "");
                final int modCount = AppUtils.optInt(r.Obj, "lCountMod", 0);
                final int downloadCount = AppUtils.optInt(r.Obj, "lCountDL", 0);
                // The button is only made visible here, never hidden; without modules or downloads
                // it keeps the visibility given by the layout.
                if (modCount > 0 || downloadCount > 0) {
                    courseButton.setVisibility(View.VISIBLE);
                    // The counts are copied into final locals so the click listener can use them
                    // later.
                    courseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCourse(modCount, downloadCount);
                        }
                    });
                }
                break;
            case -1:
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        getString(R.string.app_name), getString(R.string.alert_close), 0, true);
                break;
            default:
                AppUtils.showAlert(this, r.ErrorText, getString(R.string.app_name), getString(R.string.alert_close), 0, true);
                break;
        }
    }

    /** The course's sections (modules, downloads) in the screen's container; their back button closes them. */
    public void showCourse(int modCount, int downloadCount) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putString("sID", trainingId);
        args.putString("sTitle", getIntent().getStringExtra("sTitle"));
        args.putInt("lCountMod", modCount);
        args.putInt("lCountDL", downloadCount);
        fragment.setArguments(args);
        // replace swaps out any earlier course fragment in courseContainer, so repeated taps do
        // not stack copies. The transaction is not added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.courseContainer, fragment, "ItemListFragment").commit();
    }

    public void loadTraining() {
        cWCgetWeiterbildungsItemV2Request req = new cWCgetWeiterbildungsItemV2Request(this);
        // This needs ThisApplication.sessionData to be set, because the token is read without a
        // null check.
        req.SessionID = ThisApplication.sessionData.getToken();
        req.sID = trainingId;
        // The request fields are turned into the encrypted form body by SessionUtils before
        // posting.
        String data = SessionUtils.buildEncryptedParams(this, req);
        SessionUtils.postForm(this, "/Api/WebClient/getWeiterbildungsItemV2", data, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj r) {
                showDetail(r);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.app_activity_weiterbildung_detail);

        setupActionBar();
        webView = findViewById(R.id.webView);
        courseButton = findViewById(R.id.courseButton);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TrainingWebViewClient());

        // This must be read before loadTraining, since the request copies it into sID.
        trainingId = getIntent().getStringExtra("id");
        loadTraining();
    }
}
