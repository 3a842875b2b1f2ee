package app.lanmefen;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;
import app.util.SessionUtils;
import app.callbacks.ReadyCallback;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGeneralSessionRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public class SeltenixWebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in onAttach and, if null, from getActivity in onActivityCreated and onResume.
     */
    public Context context;

    /**
     * Created in onCreateView; handleContentResponse writes into it.
     */
    private WebView webView;

    /**
     * Shared by loadBRLink and loadPage and by their reply handlers; non-null only while a request
     * is outstanding.
     */
    private ProgressDialog progressDialog = null;

    // "brlink://jump" requests the external link from the server, PDF links are opened outside the app
    public class SeltenixWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("")) {
                return true;
            }
            else if (url.toLowerCase().startsWith("brlink://jump")) {
                loadBRLink();
            }

            // Checked even after a brlink match, so a URL that is both a jump link and contains
            // ".pdf" triggers both actions.
            if (url.toLowerCase().contains(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            return true;
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.equals("")) {
                return true;
            }
            else if (url.toLowerCase().startsWith("brlink://jump")) {
                loadBRLink();
            }

            if (url.toLowerCase().contains(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so it is not opened.
                }
            }

            return true;
        }
    }

    /**
     * Follows the same dialog and reply pattern as loadPage, but asks the server for an external
     * link instead of page content.
     */
    public void loadBRLink() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.Loading_Style);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication app = (ThisApplication)getActivity().getApplication();

        cGeneralSessionRequest request = new cGeneralSessionRequest(context);
        request.SessionID = app.sessionData.getToken();

        String params = SessionUtils.buildEncryptedParams(context, request);

        SessionUtils.postForm(context, "/Api/WebClient/getBRLink?", params, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                // A reply with Code -1 is reported here with the server's ErrorText; all other
                // codes go to handleLinkResponse.
                if (defaultResponseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {

                    }

                    AppUtils.showAlert(context, defaultResponseObj.ErrorText, context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);
                }
                else {
                    handleLinkResponse(defaultResponseObj);
                }
            }
        });
    }

    /**
     * The dialog is closed before the isAdded check so the spinner cannot outlive a detached
     * fragment.
     */
    public void handleLinkResponse(DefaultResponseObj defaultResponseObj) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {

        }

        if (!this.isAdded()) {
            return;
        }

        switch (defaultResponseObj.Code) {
            case 0:
                // A missing "link" field yields "", and the length check then skips opening
                // anything; for example, a reply object without "link" produces no intent.
                String jumplink = AppUtils.optString(defaultResponseObj.Obj, "link", "");

                if (jumplink.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(jumplink));
                    startActivity(intent);
                }

                break;
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es" + " später erneut.", context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);

                break;
            default:
                AppUtils.showAlert(getActivity(), defaultResponseObj.ErrorText, context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);

                break;
        }
    }

    /**
     * The session token is the only field in the request; the server decides what content to
     * return.
     */
    public void loadPage() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.Loading_Style);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication app = (ThisApplication)getActivity().getApplication();

        cGeneralSessionRequest request = new cGeneralSessionRequest(context);
        request.SessionID = app.sessionData.getToken();

        String params = SessionUtils.buildEncryptedParams(context, request);

        SessionUtils.postForm(context, "/Api/WebClient/getBRSeite?", params, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                // Code -1 is handled here with the server's ErrorText; every other code goes to
                // handleContentResponse.
                if (defaultResponseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {

                    }

                    AppUtils.showAlert(context, defaultResponseObj.ErrorText, context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);
                }
                else {
                    handleContentResponse(defaultResponseObj);
                }
            }
        });
    }

    /**
     * Closes the dialog first, then stops if the fragment is no longer attached, since getActivity
     * may then be null.
     */
    public void handleContentResponse(DefaultResponseObj defaultResponseObj) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {

        }

        if (!this.isAdded()) {
            return;
        }

        switch (defaultResponseObj.Code) {
            case 0:
                // A missing "HTMLContent" field gives "", which loads an empty page instead of
                // keeping the old content.
                String content = AppUtils.optString(defaultResponseObj.Obj, "HTMLContent", "");
                // The empty base URL is passed with no separate encoding argument, because the
                // charset is part of the MIME type string.
                webView.loadDataWithBaseURL("", content, "text/html; charset=UTF-8", null, "");

                break;
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es" + " später erneut.", context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);

                break;
            default:
                AppUtils.showAlert(getActivity(), defaultResponseObj.ErrorText, context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);

                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fallback when onAttach did not set the context.
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only closes any open progress dialog; the result itself is not read.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seltenix_web, container, false);

        webView = (WebView)rootView.findViewById(R.id.webview);
        WebSettings ws = webView.getSettings();
        // JavaScript is enabled for the HTML supplied by the server.
        ws.setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        // Installing the custom client routes every link tap through the two override methods
        // above.
        webView.setWebViewClient(new SeltenixWebViewClient());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null) {
            context = getActivity();
        }

        // The page is fetched again on every resume.
        loadPage();

        ((MainActivity)context).getTitleView().setText(context.getString(R.string.label_operating_council));
        MainActivity.currentTitle = context.getString(R.string.label_operating_council);
        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.black2));
        ((MainActivity)context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);

        ThisApplication app = (ThisApplication)getActivity().getApplication();

        // With a pending redirect, both the menu button and its container take the user to the
        // home fragment and bind the drawer toggle again; otherwise only the menu icon is
        // restored.
        if (app.sessionData.pendingRedirect) {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.logo_link);
            ((MainActivity)context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity)context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        }
        else {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.menu_icon);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches the page content again.
        loadPage();
    }
}
