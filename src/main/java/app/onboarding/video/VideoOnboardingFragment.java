/*
 * Shows a dialog with a titled WebView that plays one video and lets the user confirm they have
 * watched it. onCreateView fills four string fields from the arguments on first creation, or from
 * the saved state after that, and onSaveInstanceState writes them back under the same keys. URLs
 * containing "vimeo" are wrapped in an embedded player page, and other URLs are loaded directly.
 * UrlOverrideClient keeps followed links inside the same WebView. The confirm button clears the
 * pending video in the shared session data and posts an encrypted read marker. A response code of
 * 0 closes the dialog, and other codes show an alert.
 */
package app.onboarding.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import app.util.UserData;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cSetAllgmeinRead;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class VideoOnboardingFragment extends KupDialogFragment {
    /**
     * These four values are reassigned each time onCreateView runs, and they are the only state
     * kept across recreation.
     */
    private String   videoUrl     = "";
    private String   videoTitle   = "";
    private String   itemHash     = "";
    private String   welcomeText  = "";
    private TextView titleView;
    private WebView videoWebView;

    private UIRSPTButton confirmButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_video, container, false);
        this.titleView = rootView.findViewById(R.id.OBV_Title);
        confirmButton = rootView.findViewById(R.id.bConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markItemRead();
            }
        });
        videoWebView = rootView.findViewById(R.id.OBV_Webview);

        // Enabled so that pages loaded here, including the generated player page, can run scripts.
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.canGoBackOrForward(0);
        // Without this client, followed links would be handed to the platform's default handling
        // instead of staying in this view.
        videoWebView.setWebViewClient(new UrlOverrideClient());


        // Reset to empty first so that a key missing from the source bundle still leaves a
        // defined, non-null value.
        this.videoUrl = "";
        this.videoTitle = "";
        this.itemHash = "";
        this.welcomeText = "";

        // Read values from the arguments or from the saved state
        if (savedInstanceState == null) {
            // On first creation the arguments are mandatory and a missing bundle throws. Each
            // missing key falls back to "".
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("Bundle args required");
            }

            try {
                this.videoUrl = args.getString("sUrl", "");
                this.videoTitle = args.getString("sTitle", "");
                this.itemHash = args.getString("sID", "");
                this.welcomeText = args.getString("lblWelcome", "");

            } catch (Exception e) {
                // Prevent exception here.
            }
        } else {
            try {
                this.videoUrl = savedInstanceState.getString("sUrl", "");
                this.videoTitle = savedInstanceState.getString("sTitle", "");
                this.itemHash = savedInstanceState.getString("sID", "");
                this.welcomeText = savedInstanceState.getString("lblWelcome", "");

            } catch (Exception e) {
                // Prevent exception here.
            }
        }

        this.titleView.setText("");
        // The "[VIDEO]" placeholder in the resource string is replaced with the title. For
        // example, "Video: [VIDEO]" with the title "Intro" becomes "Video: Intro".
        String title = mContext.getString(R.string.Vimeo_Title).replace("[VIDEO]", this.videoTitle);
        this.titleView.setText(title);

        if(videoUrl.contains("vimeo")){
            loadVimeoEmbed();
        } else  {
            loadPlainUrl();
        }

        return rootView;
    }

    private void loadVimeoEmbed() {
        String urlString = this.videoUrl.replace("https://vimeo.com/video/", "");
        String videoPath = TextUtils.htmlEncode(urlString.replace("https://player.vimeo.com/video/", ""));

        String html = "<html> " +
                "    <head> " +
                "    <meta name='viewport' content='width=device-width, initial-scale=1'> " +
                "    </head> " +
                "    <body> " +
                "         <iframe src='https://player.vimeo.com/video/" + videoPath + "?autoplay=0&loop=0&muted=0&controls=1&playsinline=1&disableDebugLog=1&pip=false' " +
                                "onload='this.width=%@;this.height=300;'" +
                                " " +
                                " frameborder='0' webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe> " +
                "    </body> " +
                "    </html>";

        // The page is loaded from a string with no base URL, so only the absolute iframe address
        // is fetched.
        videoWebView.loadData(html, "text/html; charset=utf-8", "UTF-8");
    }

    private void loadPlainUrl() {
        videoWebView.loadUrl(this.videoUrl);
    }

    /**
     * Both overloads act the same way, because newer platforms call the request-based one and
     * older ones call the string one. An empty URL is ignored, and any other URL is loaded into
     * this same view. Returning true tells the WebView that the client has handled the navigation.
     */
    public class UrlOverrideClient extends WebViewClient {
        // Every non-empty link is loaded inside this WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("")) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.equals("")) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreateView, so a recreated dialog shows the same
        // video.
        outState.putString("sUrl", this.videoUrl);
        outState.putString("sTitle", this.videoTitle);
        outState.putString("sID", this.itemHash);
        outState.putString("lblWelcome", this.welcomeText);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void handleSetReadResponse(DefaultResponseObj res) {
        // The progress dialog is closed before any branch runs, so it never stays on screen under
        // an alert.
        dismissProgressDialog();
        // Code 0 means success and closes the dialog. -1 shows a fixed connection message, and any
        // other code shows the server's ErrorText.
        switch (res.Code) {

            case -1:
                AppUtils.showAlert(
                        mContext,
                        "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        getString(R.string.app_name_long),
                        getString(R.string.ok),
                        0,
                        true);
                break;

            case 0:
                dismiss();
                break;

            default:
                AppUtils.showAlert(
                        mContext,
                        res.ErrorText,
                        getString(R.string.app_name_long),
                        getString(R.string.ok),
                        0,
                        true);
        }
    }

    public void markItemRead() {
        showProgressDialog();
        ThisApplication app = (ThisApplication) mContext.getApplicationContext();
        UserData userData = ThisApplication.sessionData;
        // The pending video fields are cleared before the request is sent, so they stay cleared
        // whatever the server answers.
        userData.pendingVideoUrl = "";
        userData.pendingVideoTitle = "";
        userData.pendingVideoHash = "";

        // The request carries the session token, this item's hash and a module name, and it is
        // sent as encrypted form parameters.
        cSetAllgmeinRead item = new cSetAllgmeinRead(this.mContext);
        item.SessionID = ThisApplication.sessionData.getToken();
        item.Hash = this.itemHash;
        item.Modul="OnboadingVideo";
        String encHexData = SessionUtils.buildEncryptedParams(this.mContext, item);

        SessionUtils.postForm(mContext, "/Api/Allgemein/setItemRead?", encHexData, new ReadyCallback() {
            @Override public void readyCallback(DefaultResponseObj res) {
                // A -1 result is handled here. The isAdded check comes before getString, which
                // throws if the fragment is no longer attached. All other codes go to
                // handleSetReadResponse.
                if (res.Code==-1) {
                    try {
                        dismissProgressDialog();
                    } catch (Exception e) {

                    }
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(
                            mContext,
                            res.ErrorText,
                            getString(R.string.app_name_long),
                            getString(R.string.ok),
                            0,
                            true);
                } else {
                    handleSetReadResponse(res);
                }
            }
        });
    }
}
