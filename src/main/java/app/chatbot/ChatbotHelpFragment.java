/*
 * Shows a dialog with a localized HTML help page about the chatbot and, unless hidden, two
 * checkboxes for switching chatbot help on or off. When the view is created, loadHelpState posts
 * an encrypted request for the stored state, and its reply sets the checkboxes through
 * applyStateResponse. The save button sends the checked state with saveHelpState, and
 * applySaveResponse reports the outcome as an alert. The checkboxes, helpEnabled and hideButtons
 * are fields shared by the listeners and callbacks. hideButtons comes from the arguments on first
 * creation and from the saved state after recreation.
 */
package app.chatbot;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cgetChatbotHelpStateRequest;
import dortavel.randstad.com.dortavel.classes.csetChatbotHelpStateRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

//Helppreference screen
public class ChatbotHelpFragment extends KupDialogFragment {

    private ImageButton backButton;
    /**
     * Both checkboxes are assigned in onCreateView; the save listener, applyStateResponse and each
     * other's listeners use them, so none of these may run before that.
     */
    private UIRSPTCheckbox enabledCheckbox;
    private UIRSPTCheckbox disabledCheckbox;
    /**
     * Last state read from the server; a State value other than 0 or 1 leaves it unchanged.
     */
    boolean helpEnabled = false;
    /**
     * When true, the save button and both checkboxes are hidden, so only the help page is shown.
     */
    boolean hideButtons = false;

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends 1 when the enabled box is checked, otherwise 0; the disabled box is not read
            // because the listeners keep it opposite.
            int helpEnabled = (enabledCheckbox.isChecked())?1:0;
            ChatbotHelpFragment.this.saveHelpState(helpEnabled);
        }
    };

    /**
     * Handles every getChatbotHelpState reply except Code -1: any other nonzero Code shows the
     * server's ErrorText, and Code 0 reads State from Obj (default 0) and mirrors it onto the
     * checkboxes.
     */
    private void applyStateResponse(DefaultResponseObj data)
    {
        if (data.Code != 0) {
            AppUtils.showAlert(mContext, data.ErrorText, mContext.getString(R.string.RSPTStrDortaVel), mContext.getString(R.string.RSPTStrOk), 0, true);
        } else {
            int State = AppUtils.optInt(data.Obj, "State", 0);

            // State 1 means enabled and 0 disabled; e.g. State 5 matches no case, so the earlier
            // helpEnabled (false on first load) is displayed.
            switch (State) {
                case 0:
                    helpEnabled = false;
                    break;
                case 1:
                    helpEnabled = true;
            }

            if (helpEnabled) {
                enabledCheckbox.setChecked(true);
                disabledCheckbox.setChecked(false);
            } else {
                enabledCheckbox.setChecked(false);
                disabledCheckbox.setChecked(true);
            }

        }
    }

    /**
     * A nonzero Code shows the server error, while 0 shows a success message with an empty title.
     */
    private void applySaveResponse(DefaultResponseObj data)
    {
        if (data.Code != 0)
        {
            AppUtils.showAlert(mContext, data.ErrorText, mContext.getString(R.string.RSPTStrDortaVel), mContext.getString(R.string.RSPTStrOk), 0, true);
        } else {
            AppUtils.showAlert(mContext, mContext.getString(R.string.RSPTStrMessageJobcenterSuccess), "", mContext.getString(R.string.RSPTStrOk), 0, true);
        }

    }

    /**
     * Requests the stored help state; without a restorable login the user is only offered a
     * restart and no request is sent.
     */
    private void loadHelpState()
    {
        if (!SessionUtils.restoreLogin(mContext)) {
            AppUtils.showDialog(
                    mContext,
                    "Anwendung hat einen internen Fehler und muss neu gestartet werden.",
                    mContext.getString(R.string.RSPTStrDortaVel),
                    mContext.getString(R.string.RSPTStrOk),
                    "",
                    0,
                    false,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Restarts the app process; if that throws, the process is ended
                                // with System.exit.
                                ProcessPhoenix.triggerRebirth(getActivity());
                            } catch(Exception ex) {
                                System.exit(0);
                            }
                        }
                    },
                    null
            );
            return;
        }

        // The callback dismisses this progress dialog before anything else, whatever the result.
        showProgressDialog();

        ThisApplication globalApp = (ThisApplication) mContext.getApplicationContext();

        cgetChatbotHelpStateRequest req = new cgetChatbotHelpStateRequest(mContext);
        req.SessionID = ThisApplication.sessionData.getToken();

        // The request, carrying the session token, is turned into encrypted form parameters before
        // posting.
        String postData = SessionUtils.buildEncryptedParams(mContext, req);

        ReadyCallback onReady = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj data) {

                dismissProgressDialog();

                // Code -1 is alerted here; every other code, including other errors, goes on to
                // applyStateResponse.
                if (data.Code == -1) {
                    AppUtils.showAlert(mContext, data.ErrorText, mContext.getString(R.string.RSPTStrDortaVel), mContext.getString(R.string.RSPTStrOk), 0, true);
                } else {
                    applyStateResponse(data);
                }
            }
        };

        SessionUtils.postForm(mContext, "/Api/WebClient/getChatbotHelpState?", postData, onReady);
    }

    /**
     * Posts the chosen State (1 or 0 from the save listener) with the session token; unlike
     * loadHelpState it does not call restoreLogin first.
     */
    private void saveHelpState(int State)
    {
        showProgressDialog();

        ThisApplication globalApp = (ThisApplication) mContext.getApplicationContext();

        csetChatbotHelpStateRequest req = new csetChatbotHelpStateRequest(mContext);
        req.SessionID = ThisApplication.sessionData.getToken();

        req.State = State;

        String postData = SessionUtils.buildEncryptedParams(mContext, req);

        ReadyCallback onReady = new ReadyCallback() {

            @Override
            public void readyCallback(DefaultResponseObj data) {

                dismissProgressDialog();

                // As in loadHelpState, -1 is alerted here and all other codes go to
                // applySaveResponse.
                if (data.Code == -1) {
                    AppUtils.showAlert(mContext, data.ErrorText, mContext.getString(R.string.RSPTStrDortaVel), mContext.getString(R.string.RSPTStrOk), 0, true);
                } else {
                    applySaveResponse(data);
                }
            }
        };

        SessionUtils.postForm(mContext, "/Api/WebClient/setChatbotHelpState?", postData, onReady);
    }

    private void setActionbar(View view) {
        backButton = (ImageButton)view.findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatbotHelpFragment.this.dismiss();
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back press and outside touches do not close the dialog; the action bar back button
        // dismisses it.
        setCancelable(false);

        View view = inflater.inflate(R.layout.fragment_chatbot_helpstate, container, false);

        setActionbar(view);

        WebView wv_chatbotinfo = view
            .findViewById(R.id.wv_chatbotinfo);
        // Both URL-loading overrides return true, so links tapped inside the help page do not
        // navigate the WebView.
        wv_chatbotinfo.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {

                return true;
            }

            @Override
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {

                return true;
            }
        });

        WebSettings webSettings = wv_chatbotinfo.getSettings();

        webSettings.setJavaScriptEnabled(true);

        String url = SessionUtils.getLocalizedAssetUrl(mContext, "texte/sonstiges/NubChatbotMain",
                "html");

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        final double density = metrics.density;

        // Initial zoom percent is chosen by exact density: 3.0 gives 245, 2.0 gives 160, 1.5 gives
        // 120 and 1.0 gives 80; any other density, e.g. 2.625, gets 245.
        int scale = 245;

        if (density == 3.0) {
            scale = 245;
        } else if (density == 2.0) {
            scale = 160;
        } else if (density == 1.5) {
            scale = 120;
        } else if (density == 1.0) {
            scale = 80;
        } else {
            scale = 245;
        }

        wv_chatbotinfo.loadUrl(url);

        wv_chatbotinfo.setInitialScale(scale);

        ThisApplication globalApp = (ThisApplication) mContext.getApplicationContext();

        UIRSPTButton btn_save = (UIRSPTButton)view.findViewById(R.id.btn_save);

        btn_save.setOnClickListener(saveClickListener);

        enabledCheckbox = (UIRSPTCheckbox)view.findViewById(R.id.cb_stateEnabled);
        disabledCheckbox = (UIRSPTCheckbox)view.findViewById(R.id.cb_stateDisabled);

        // The two listeners keep the boxes opposite: checking enabled unchecks disabled, whose
        // listener then sets enabled to true again; that is no change, so no further callback
        // fires and the loop ends.
        enabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                disabledCheckbox.setChecked(!isChecked);
            }
        });

        disabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enabledCheckbox.setChecked(!isChecked);
            }
        });

        // On first creation, hideButtons is read from the arguments, which must be non-null even
        // if empty; a recreated fragment reads the value stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle arguments = this.getArguments();

            if (arguments == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                hideButtons = arguments.getBoolean("bHideButtons", false);
            } catch (Exception e) {
                hideButtons = false;
            }

        } else {
            try {
                hideButtons = savedInstanceState.getBoolean("bHideButtons", false);
            } catch (Exception e) {
                hideButtons = false;
            }
        }

        if (hideButtons) {
            btn_save.setVisibility(View.GONE);
            enabledCheckbox.setVisibility(View.GONE);
            disabledCheckbox.setVisibility(View.GONE);
        }

        // Runs last so that the checkboxes exist when the reply is applied.
        loadHelpState();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps hideButtons across recreation; onCreateView reads it back from savedInstanceState.
        outState.putBoolean("bHideButtons", hideButtons);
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
