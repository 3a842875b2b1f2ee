/*
 * Displays one news entry's HTML body in a full-screen dialog. newInstance stores the entry id and
 * title in the arguments bundle; onCreateView reads them back, or reads them from the saved state
 * after recreation, sets the title bar and calls loadNews. loadNews posts an encrypted
 * getNewsItemV2 request and passes the reply to showNewsContent, which renders htmlContent in the
 * WebView or shows an alert. onSaveInstanceState writes the same two keys, so the id and title
 * survive recreation. Links tapped inside the content are handed to other apps by
 * LinkWebViewClient rather than opened in the WebView.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetNewsItemRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONObject;

public class NewsDetailDialog extends KupDialogFragment {

    /**
     * Renders the fetched HTML; JavaScript is enabled on it in onCreateView.
     */
    WebView webView;
    /**
     * Entry id sent to the server and saved under sAktuellesID in the instance state.
     */
    private String newsId;
    private String newsTitle;

    public NewsDetailDialog() {
    }

    /**
     * Way to create the dialog with its required data: onCreateView throws when no arguments
     * bundle is present, so the no-argument constructor alone is not enough.
     */
    public static NewsDetailDialog newInstance(String id, String Title) {

        NewsDetailDialog skillDetail = new NewsDetailDialog();
        Bundle args = new Bundle();
        // The ID
        args.putString("sAktuellesID", id);
        // The title
        args.putString("sTitle", Title);
        skillDetail.setArguments(args);
        return skillDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_news_detail, container, false);

        webView = view.findViewById(R.id.newsDetailContentLayout);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        webView.setWebViewClient(new LinkWebViewClient());

        // Get the ItemID from the arguments passed to detail
        newsId = "0";

        // On first creation the values come from the arguments; after recreation they come from
        // the bundle written by onSaveInstanceState. A missing key gives an empty string, and an
        // exception while reading leaves a fixed fallback id instead.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args == null) {
                // No arguments bundle was included during instantiation
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                newsId = args.getString("sAktuellesID", "");
            } catch (Exception e) {
                newsId = "2";
            }
        } else {
            try {
                newsId = savedInstanceState.getString("sAktuellesID", "");
            } catch (Exception e) {
                newsId = "3";
            }
        }

        newsTitle = "";

        // The title follows the same source rule as the id, but every failure falls back to an
        // empty title.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args == null) {
                // No arguments bundle was included during instantiation
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                newsTitle = args.getString("sTitle", "");
            } catch (Exception e) {
                newsTitle = "";
            }
        } else {
            try {
                newsTitle = savedInstanceState.getString("sTitle", "");
            } catch (Exception e) {
                newsTitle = "";
            }
        }

        setActionbar(view, newsTitle);

        // Start loading content
        loadNews(newsId);

        return view;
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
     * Writes both keys that onCreateView reads when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("sAktuellesID", newsId);
        bundle.putString("sTitle", newsTitle);
    }

    private void setActionbar(View view, String title) {

        // set onClick for "menu" and the title text
        ImageButton menuBt = (ImageButton) view.findViewById(R.id.news_dialog_btnMenu);
        menuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final TextView titleTv = (TextView) view.findViewById(R.id.news_dialog_title);
        titleTv.setText(title);

        // Add onPreDrawListener to check at runtime how many lines of text the TextView has
        ViewTreeObserver vto = titleTv.getViewTreeObserver();

        // The line count is only known after layout, so the check runs just before the first draw;
        // the listener removes itself at once so it runs a single time.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleTv.getViewTreeObserver().removeOnPreDrawListener(this);

                // Get the number of lines current TextView instance
                int lineCount = titleTv.getLineCount();
                // Titles that wrap onto two or more lines are shrunk to 16 scaled pixels; a
                // single-line title keeps its layout size.
                if (lineCount >= 2) {
                    // Set new text size
                    titleTv.setTextSize(16);
                }
                // Continue
                return true;
            }
        });

    }

    /**
     * Keeps navigation out of the WebView: each override returns true for every URL, so the page
     * never navigates itself, and any non-empty URL is sent out as an ACTION_VIEW intent. Both
     * overloads exist because older platform versions call the string form and newer ones call the
     * request form.
     */
    public class LinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("")) {
                return true;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                // When no installed app can open the link, the exception is caught and the tap
                // does nothing.
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No app available to handle this link
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            if (url.equals("")) {
                return true;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No app available to handle this link
            }
            return true;
        }

    }


    /**
     * Show html body of news item
     */
    public void showNewsContent(DefaultResponseObj obj) {

        // Code 0 carries the item in obj.Obj; -1 gets a fixed connection message, and any other
        // code shows the server's ErrorText.
        switch (obj.Code) {
            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                break;

            case 0:

                // got news item
                JSONObject jObj = obj.Obj;
                // A missing htmlContent field renders an empty page rather than failing.
                String inhalt = AppUtils.optString(jObj, "htmlContent", "");
                // Loads the HTML string as data with an empty base and history URL instead of
                // fetching a page.
                webView.loadDataWithBaseURL("", inhalt, "text/html; charset=UTF-8", null, "");

                break;
            default:
                AppUtils.showAlert(mContext, obj.ErrorText, mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                break;
        }
    }

    /**
     * Get html body
     */
    public void loadNews(String aktuellesID) {

        ThisApplication session = (ThisApplication) mContext.getApplicationContext();
        cGetNewsItemRequest request = new cGetNewsItemRequest(mContext);

        // set request parameters
        request.SessionID = ThisApplication.sessionData.getToken();
        // The id from the arguments or saved state is sent as is, together with type 0.
        request.AktuellesID = aktuellesID;
        request.AktuellesTyp =Integer.toString(0);

        String encryptedParams = SessionUtils.buildEncryptedParams(mContext, request);
        String apiMethod =  "/Api/WebClient/getNewsItemV2?";

        SessionUtils.postForm(mContext, apiMethod, encryptedParams, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                // Handle response
                if(obj.Code == -1) {
                    AppUtils.showAlert(mContext, obj.ErrorText, mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                }
                else {
                    showNewsContent(obj);
                }
            }

        });
    }




}
