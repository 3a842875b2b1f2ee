/*
 * Asks first whether the user is affected, using two buttons. The No button posts a fixed record
 * to setPelneFen through SessionUtils. On success it shows a saved confirmation and closes on OK.
 * The Yes button opens PelneFenDialog full-screen with this dialog as its target fragment and
 * bShowInfo false. When that dialog saves, it calls onFinished here, which shows the same
 * confirmation and then closes this dialog.
 */
package app.pelnefen;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.csetPelneFen;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import app.callbacks.ReadyCallback;

/**
 * Entry dialog asking whether the user is affected at all. "No" saves that answer directly. "Yes"
 * opens PelneFenDialog, and this dialog closes once that one reports a save.
 */
public class PelneFenChoiceDialog extends KupDialogFragment implements PelneFenDialog.ResultCallback {
    /**
     * Behinderungsstatus wurde gespeichert
     */
    private void onNoPelneFenSaved(DefaultResponseObj response){
        // The response can arrive after the dialog is gone. getString and the alerts need an
        // attached fragment, so the method stops here.
        if(!isAdded()){
            return;
        }

        // Any non-zero code shows the server's error text and leaves this dialog open, so the user
        // can choose again. Only code 0 leads to the confirmation.
        if(response.Code!=0){
            AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.app_name), getString(R.string.some_error), 0, true);
        }else{
            AppUtils.showConfirmDialog(mContext, mContext.getString(R.string.behind_saved), mContext.getString(R.string.global_ok), mContext.getString(R.string.some_error), 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing waits for OK on the confirmation, not for the save response.
                    PelneFenChoiceDialog.this.dismiss();
                }
            });
        }
    }

private void saveNotAffected(){
    // Any exception from showing the progress indicator is swallowed, so the request below is
    // still sent.
    try{
        showProgressDialog();
    }catch (Exception e){

    }

    ThisApplication Appl = (ThisApplication) ((Activity)mContext).getApplication();
    csetPelneFen setPelneFen = new csetPelneFen(mContext);
    setPelneFen.SessionID = ThisApplication.sessionData.getToken();
    // Sends a fixed "not affected" record. Grad is "0" here, while PelneFenDialog sends an
    // empty grade. isFromStoerer "1" is set only on this path.
    setPelneFen.isBeh = "0";
    setPelneFen.Merkzeichen = "";
    setPelneFen.Grad = "0";
    setPelneFen.isFromStoerer = "1";
    String POST = SessionUtils.buildEncryptedParams(mContext, setPelneFen);
    SessionUtils.postForm(mContext, "/Api/WebClient/setPelneFen?", POST, new ReadyCallback() {
        @Override
        public void readyCallback(final DefaultResponseObj response) {

            try{
                // The progress indicator is dismissed before the isAdded check, so it is removed
                // even when the fragment has already detached.
                dismissProgressDialog();
            }catch (Exception e){

            }

            if (!isAdded()) {
                return;
            }
            // Code -1 is alerted here. Every other code goes to onNoPelneFenSaved, which alerts on
            // any non-zero code itself.
            if (response.Code == -1) {
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.app_name), getString(R.string.some_error), 0, true);
            }else{
                onNoPelneFenSaved(response);
            }
        }
    });
}

    @Override
    public void onFinished() {
        // Runs after PelneFenDialog saved. With bShowInfo false that dialog shows no message of
        // its own and dismisses itself right after the callback, so this is the user's only
        // confirmation.
        AppUtils.showConfirmDialog(mContext, mContext.getString(R.string.behind_saved), mContext.getString(R.string.global_ok), mContext.getString(R.string.some_error), 0, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PelneFenChoiceDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.behind_stoerer_dialog, container, false);

        UIRSPTButton btnNo = (UIRSPTButton) view.findViewById(R.id.btn_behind_false);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotAffected();
            }
        });

        // The Yes button saves nothing by itself. The state is chosen and sent inside
        // PelneFenDialog.
        UIRSPTButton btnYes = (UIRSPTButton) view.findViewById(R.id.btn_behind_true);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelneFenDialog pelneFenDialog = new PelneFenDialog();
                android.os.Bundle args = new android.os.Bundle();
                // bShowInfo is false, so PelneFenDialog closes without its own message. This
                // avoids a second confirmation on top of the one in onFinished.
                args.putBoolean("bShowInfo", false);
                pelneFenDialog.setArguments(args);
                // The dialog is full-screen and cannot be dismissed by back press or an outside
                // touch.
                pelneFenDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
                pelneFenDialog.setCancelable(false);
                // This dialog is registered as target fragment with request code 0. It implements
                // ResultCallback, which PelneFenDialog calls after a successful save. The dialog
                // is shown on the same fragment manager this dialog belongs to.
                pelneFenDialog.setTargetFragment(PelneFenChoiceDialog.this, 0);
                pelneFenDialog.show(getParentFragmentManager(), "");
            }
        });

        return view;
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
