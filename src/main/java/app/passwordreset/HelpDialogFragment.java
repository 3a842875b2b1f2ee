/*
 * Shows the password rules in the shared dialog_info_text layout, with title, message and button
 * text taken from the password-help strings.
 */
package app.passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

/**
 * Explains the rules a new password must follow; its button closes it.
 */
public class HelpDialogFragment extends KupDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info_text, container, false);
        ((TextView) view.findViewById(R.id.info_title)).setText(R.string.password_help_title);
        ((TextView) view.findViewById(R.id.info_message)).setText(R.string.password_help_text);
        Button closeButton = view.findViewById(R.id.info_button);
        closeButton.setText(R.string.password_help_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here calls setCancelable, unlike the root warning. The button only
                // dismisses this dialog and leaves the activity running.
                dismiss();
            }
        });
        return view;
    }
}
