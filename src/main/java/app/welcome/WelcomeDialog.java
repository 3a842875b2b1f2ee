package app.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

/**
 * Welcome text for new users, opened from "openwelcome" links of the home page. It is not
 * cancelable, so only its button closes it.
 */
public class WelcomeDialog extends KupDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_welcome, container, false);
        UIRSPTButton closeButton = (UIRSPTButton) view.findViewById(R.id.welcome_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
