package app.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EmptyTabFactory;
import dortavel.randstad.com.dortavel.classes.cGetGULPLinkRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public class DeskFragment extends Fragment {
    /**
     * Kept from onAttach and refilled from getActivity when null. The code casts it to Activity
     * and MainActivity, so the host must be a MainActivity.
     */
    public Context context;

    WebView webView;
    TabHost tabHost;

    /**
     * Shared by requestGulpItem and requestGulpLink. While it is showing, both methods return
     * without sending anything.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.desk_fragment, container, false);

        tabHost = (TabHost) view.findViewById(R.id.tabhost);
        tabHost.setup();

        //first tab
        View tab1 = LayoutInflater.from(context).inflate(R.layout.tab_bg, tabHost.getTabWidget(), false);
        ((TextView) tab1.findViewById(R.id.tab_title)).setText(context.getString(R.string.links));
        ((ImageView) tab1.findViewById(R.id.tab_image)).setImageResource(AppUtils.getDrawableId("binoculars", context));

        //second tab
        View tab2 = LayoutInflater.from(context).inflate(R.layout.tab_bg, tabHost.getTabWidget(), false);
        ((TextView) tab2.findViewById(R.id.tab_title)).setText(context.getString(R.string.rechts));
        ((ImageView) tab2.findViewById(R.id.tab_image)).setImageResource(AppUtils.getDrawableId("person_information", context));

        // Colours depend on the package type: "operational" gives png text and tint, any other
        // value gives jcr_black.
        if(AppUtils.getPackageType(context).equals("operational")) {
            ((TextView) tab1.findViewById(R.id.tab_title)).setTextColor(ContextCompat.getColorStateList(context, R.color.png));
            ImageViewCompat.setImageTintList((ImageView) tab1.findViewById(R.id.tab_image), ContextCompat.getColorStateList(context, R.color.png));

            ((TextView) tab2.findViewById(R.id.tab_title)).setTextColor(ContextCompat.getColorStateList(context, R.color.png));
            ImageViewCompat.setImageTintList((ImageView) tab2.findViewById(R.id.tab_image), ContextCompat.getColorStateList(context, R.color.png));
        } else {
            ((TextView) tab1.findViewById(R.id.tab_title)).setTextColor(ContextCompat.getColorStateList(context, R.color.jcr_black));
            ImageViewCompat.setImageTintList((ImageView) tab1.findViewById(R.id.tab_image), ContextCompat.getColorStateList(context, R.color.jcr_black));

            ((TextView) tab2.findViewById(R.id.tab_title)).setTextColor(ContextCompat.getColorStateList(context, R.color.jcr_black));
            ImageViewCompat.setImageTintList((ImageView) tab2.findViewById(R.id.tab_image), ContextCompat.getColorStateList(context, R.color.jcr_black));
        }
        // Tabs are tagged "1" and "2", the ids that loadTabContent's listener switches on to pick
        // the HTML.
        tabHost.addTab(tabHost.newTabSpec("1").setContent(new EmptyTabFactory(context)).setIndicator(tab1));
        tabHost.addTab(tabHost.newTabSpec("2").setContent(new EmptyTabFactory(context)).setIndicator(tab2));

        webView = (WebView) view.findViewById(R.id.contentWebview);
        // Enables scripts in the HTML supplied by the server.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        // Installing DeskWebClient makes every link tap go through its overrides instead of
        // loading inside the WebView.
        webView.setWebViewClient(new DeskWebClient());

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because onCreateView runs on the UI thread, runOnUiThread executes this at once,
                // before onCreateView returns the view.
                requestGulpItem();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes it sets the title, colours, menu icon and help visibility
        // on the activity's shared toolbar, since other screens change these too.
        super.onResume();
        if (context == null) {
            context = getActivity();
        }

        ((MainActivity) context).getTitleView().setText(context.getString(R.string.drawer_desk));
        // Stored in a static field of MainActivity, not in this fragment.
        MainActivity.currentTitle = context.getString(R.string.drawer_desk);

        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.white));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbarBgColor));

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_menu);

        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);
    }

    private void requestGulpItem() {
        // Re-entry guard: a showing dialog means a response is still pending, so nothing new is
        // sent.
        if(progressDialog!=null && progressDialog.isShowing()) {
            return;
        }

        final ThisApplication appGlobals = (ThisApplication)((Activity)context).getApplication();

        // Cannot be cancelled by the user; only the callback below dismisses it and nulls the
        // field.
        progressDialog = new ProgressDialog(getActivity(), R.style.Theme_DesignDemo);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cGetGULPLinkRequest r = new cGetGULPLinkRequest(context);
        r.SessionID = ThisApplication.sessionData.getToken();
        // The link type sent with this request; requestGulpLink sends the same value.
        r.LinkTyp = "MeinSchreibtisch";
        // The request object is encrypted into a parameter string, which postForm sends to the
        // endpoint below.
        String params = SessionUtils.buildEncryptedParams(context, r);

        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj localResponse) {
                // Dismissal failures are ignored; the field is set to null only when dismiss
                // succeeds, and that clearing lets later requests run.
                if(progressDialog!=null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch(Exception e) { }
                }

                // Code -1 is alerted here, only while the fragment is added. Any other non-zero code is
                // alerted in loadTabContent.
                if(localResponse.Code == -1) {
                    if (isAdded()) {
                        AppUtils.showAlert(context, localResponse.ErrorText, context.getString(R.string.error), context.getString(R.string.ok), 0, true);
                    }
                } else {
                    loadTabContent(localResponse);
                }
            }
        };
        // The parameters are sent in the form body, not appended after the '?'.
        SessionUtils.postForm(context, "/Api/WebClient/getGulpItem?", params, callback);
    }

    private void loadTabContent(final DefaultResponseObj response) {
        // Late responses for a removed fragment are dropped here, before any view or activity
        // access.
        if (!(isAdded())) {
            return;
        }

        // Only code 0 counts as success; the -1 case was filtered earlier, so any other code is
        // alerted here.
        if(response.Code != 0) {
            AppUtils.showAlert(getActivity(), response.ErrorText, context.getString(R.string.error), context.getString(R.string.ok), 0, true);
        } else {
            // The "" fallback means a missing key yields a blank tab rather than an error.
            final String linksHtml = AppUtils.optString(response.Obj, "HTMLText_links", "");
            final String rightHtml = AppUtils.optString(response.Obj, "HTMLText_rechts", "");

            // Replaced on every successful response, so the two captured strings are always the
            // latest ones.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    switch (tabId) {
                        case "1":
                            // Empty base and history URLs; the MIME type string carries the UTF-8
                            // charset, so the encoding argument is null.
                            webView.loadDataWithBaseURL("", linksHtml, "text/html; charset=UTF-8", null, "");
                            break;
                        case "2":
                            webView.loadDataWithBaseURL("", rightHtml, "text/html; charset=UTF-8", null, "");
                            break;
                    }
                }
            });

            // switch tabs so the listener loads the first tab's content
            tabHost.setCurrentTab(1);
            // setCurrentTab does nothing for the index already selected, so going through tab 1
            // forces a change event. The right HTML loads first and is then replaced by the left.
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * Both overrides return true on every path, so the WebView never follows a link itself.
     */
    public class DeskWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if(url.contains("gulp://")) {
                requestGulpLink(url);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // If no app handles the URL, ActivityNotFoundException is caught and the tap
                    // does nothing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) { }
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Converts the request's Uri to a String so the same check as the String overload can
            // be used.
            String url = request.getUrl().toString();
            if(url.contains("gulp://")) {
                requestGulpLink(url);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) { }
                return true;
            }
        }
    }


    //GulpLink - get gulp link
    private void requestGulpLink(String externalLink) {
        // Same guard as requestGulpItem; both requests share one dialog, so only one can be
        // pending at a time.
        if(progressDialog!=null && progressDialog.isShowing()) {
            return;
        }

        final ThisApplication appGlobals = (ThisApplication)((Activity)context).getApplication();

        // The dialog is created from getActivity, while the request and alerts use the stored
        // context.
        progressDialog = new ProgressDialog(getActivity(), R.style.Theme_DesignDemo);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cGetGULPLinkRequest r = new cGetGULPLinkRequest(context);
        r.SessionID = ThisApplication.sessionData.getToken();
        r.LinkTyp = "MeinSchreibtisch";
        // Sends the full tapped URL so the server can resolve it.
        r.Link = externalLink;
        String params = SessionUtils.buildEncryptedParams(context, r);

        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj localResponse) {
                if(progressDialog!=null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch(Exception e) { }
                }

                if(localResponse.Code == -1) {
                    if (isAdded()) {
                        AppUtils.showAlert(context, localResponse.ErrorText, context.getString(R.string.error), context.getString(R.string.ok), 0, true);
                    }
                } else {
                    openLink(localResponse);
                }
            }
        };
        // The tapped URL travels inside the encrypted form body, not in the query string.
        SessionUtils.postForm(context, "/Api/WebClient/getGULPLink?", params, callback);
    }

    private void openLink(final DefaultResponseObj response) {
        // Skips everything if the fragment has been removed before the response arrived.
        if (!(isAdded())) {
            return;
        }

        if(response.Code != 0) {
            AppUtils.showAlert(getActivity(), response.ErrorText, context.getString(R.string.error), context.getString(R.string.ok), 0, true);
        } else {
            // An absent "Link" falls back to "", which is then parsed into the ACTION_VIEW intent.
            String theUrl = AppUtils.optString(response.Obj, "Link", "");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) { }
        }
    }
}
