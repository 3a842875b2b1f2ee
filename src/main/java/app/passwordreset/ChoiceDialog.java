/*
 * Shows a non-cancelable yes/no dialog whose message reports
 * ThisApplication.sessionData.remainingAttempts between two string resources. Each button passes
 * its answer to whatever getCallback() returns, cast to ChoiceCallback, and then closes the
 * dialog.
 */
package app.passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class ChoiceDialog extends KupDialogFragment {

    /**
     * Receives the user's answer. The confirm button passes true and the cancel button passes
     * false, each exactly once before the dialog dismisses itself.
     */
    public interface ChoiceCallback {
        void onChoice(boolean yes);
    }

    private TextView tvMessage;
    private UIRSPTButton btnOK;
    private UIRSPTButton btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancel off, back presses and outside taps do nothing, so the dialog closes only
        // through one of the two buttons.
        setCancelable(false);

        View rootView = inflater.inflate(R.layout.activity_success, container, false);
        String message = "";

        tvMessage = (TextView)rootView.findViewById(R.id.tvMessage);
        btnOK = (UIRSPTButton)rootView.findViewById(R.id.btnConfirm);
        btnCancel = (UIRSPTButton) rootView.findViewById(R.id.btnCancel);

        ThisApplication application = (ThisApplication) mContext.getApplicationContext();

        // For example, with remainingAttempts at 2 the text becomes the remain_attempts string, a
        // space, "2", a space, then the innerlove_remain string.
        message = mContext.getString(R.string.remain_attempts) + " " + String.valueOf(ThisApplication.sessionData.remainingAttempts) + " " + mContext.getString(R.string.innerlove_remain);
        tvMessage.setText(message);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceCallback callback = (ChoiceCallback) getCallback();
                if (callback != null) { callback.onChoice(false); }
                dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceCallback callback = (ChoiceCallback) getCallback();
                if (callback != null) { callback.onChoice(true); }
                dismiss();
            }
        });

        return rootView;
    }
}
