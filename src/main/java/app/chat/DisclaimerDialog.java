/*
 * Shows the chat terms of use from a localized asset page and records the user's acceptance on the
 * server. The accept button starts disabled and follows the checkbox; tapping it runs
 * sendAcceptance, whose response goes to onDisclaimerAccepted. On success a confirmation dialog is
 * shown, and only when the user confirms it does the host receive onDisclaimerResult(true) and
 * this dialog close. The back button reports false instead. The dialog cannot be closed by the
 * back key or by touching outside it.
 */
package app.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGeneralSessionRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

public class DisclaimerDialog extends KupDialogFragment {


    /************************************************************************
     * Callback interface
     *************************************************************************/

    public interface DisclaimerListener {
        /**
         * bSuccess is true only after the server accepted and the user confirmed the success
         * message; it is false when the user leaves through the back button.
         */
        void onDisclaimerResult(boolean bSuccess);
    }

    /************************************************************************
     * Members
     *************************************************************************/

    private ImageButton backButton;
    private UIRSPTButton acceptButton;
    private UIRSPTCheckbox acceptCheckbox;


    /************************************************************************
     * Control actions
     *************************************************************************/


    View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendAcceptance();
        }
    };



    /************************************************************************
     * Service calls
     *************************************************************************/

    private void sendAcceptance() {

        // Shown until the response arrives; the callback closes it before checking the result.
        showProgressDialog();

        ThisApplication app = (ThisApplication) mContext.getApplicationContext();

        cGeneralSessionRequest oRequest = new cGeneralSessionRequest(mContext);

        // The request carries only the session token; accepting needs no further data.
        oRequest.SessionID = ThisApplication.sessionData.getToken();

        String sData = SessionUtils.buildEncryptedParams(mContext, oRequest);

        String sUrl = "/Api/WebClient/setUploadDisclaimerAccept?";
        SessionUtils.postForm(mContext, sUrl, sData, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj oRes) {
                dismissProgressDialog();
                // Code -1 is shown only while the fragment is attached; every other code goes to
                // onDisclaimerAccepted, which shows an alert for any non-zero code.
                if (oRes.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, oRes.ErrorText, getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
                } else {
                    onDisclaimerAccepted(oRes);
                }
            }
        });
    }

    private void onDisclaimerAccepted(DefaultResponseObj oRes)
    {
        if (oRes.Code != 0) {
            AppUtils.showAlert(mContext, oRes.ErrorText, getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
        }
        else
        {
            ThisApplication app = (ThisApplication) mContext.getApplicationContext();

            // The host callback and the dismiss run only from the OK button of this confirmation,
            // so a successful acceptance stays open until it is confirmed.
            AppUtils.showConfirmDialog(mContext, getString(R.string.upl_hoeheralsmeier_success_title), "", getString(R.string.general__ok), 0, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DisclaimerDialog.DisclaimerListener oCallback = (DisclaimerDialog.DisclaimerListener) getCallback();
                    if (oCallback != null) {
                        oCallback.onDisclaimerResult(true);
                    }
                    dismiss();
                }
            });
        }
    }

    /************************************************************************
     * Actionbar
     *************************************************************************/

    private void setActionbar(View oParentView) {
        backButton = (ImageButton) oParentView.findViewById(R.id.backbutton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                DisclaimerListener oCallback = (DisclaimerListener) getCallback();
                if (oCallback != null) {
                    // The host learns of the cancellation before the dialog closes.
                    oCallback.onDisclaimerResult(false); // User hat abgebrochen
                }
                dismiss();
            }
        });
    }


    /************************************************************************
     * Lifecycle
     *************************************************************************/

    @Override
    public void onActivityCreated(Bundle oSavedInstanceState) {
        super.onActivityCreated(oSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {

        setCancelable(false);

        View view = oInflater.inflate(R.layout.dlg_chat_disclaimer, oContainer, false);

        setActionbar(view);

        final WebView oWebView = (WebView) view.findViewById(R.id.termsTextView);

        // Both shouldOverrideUrlLoading overloads return true, so taps on links or redirects
        // inside the terms page load nothing; the String overload serves older API levels and the
        // WebResourceRequest overload newer ones.
        oWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;   // handled
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;   // handled
            }

        });

        oWebView.getSettings().setJavaScriptEnabled(true);

        // SessionUtils builds the asset URL for the terms page in the user's language from the
        // base path and the "html" extension.
        String terms_url = SessionUtils.getLocalizedAssetUrl(mContext, "texte/rechtliches/chat_nutzungsbedingungen", "html");
        // Only the exact densities 3.0, 2.0, 1.5 and 1.0 are matched; any other value, for example
        // 2.625, keeps the default scale of 245.
        int nInitialScale = 245;
        double dScale = getResources().getDisplayMetrics().density;

        // Initial zoom of the terms page depends on the screen density
        if (dScale == 3.0) nInitialScale = 245;
        else if (dScale == 2.0) nInitialScale = 160;
        else if (dScale == 1.5) nInitialScale = 120;
        else if (dScale == 1.0) nInitialScale = 80;

        oWebView.loadUrl(terms_url);
        // The initial scale is a percentage, so 160 on a 2.0 density screen shows the page at 160
        // percent.
        oWebView.setInitialScale(nInitialScale);


        ThisApplication app = (ThisApplication) mContext.getApplicationContext();


        acceptButton = (UIRSPTButton) view.findViewById(R.id.acceptbutton);
        acceptButton.setOnClickListener(acceptClickListener);
        // Starts disabled, so acceptance cannot be sent before the checkbox is ticked.
        acceptButton.setEnabled(false);

        acceptCheckbox = (UIRSPTCheckbox) view.findViewById(R.id.acceptcheckbox);

        acceptCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Enabled state always mirrors the checkbox, so unticking it disables the button
                // again.
                acceptButton.setEnabled(acceptCheckbox.isChecked());
            }
        });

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
}
