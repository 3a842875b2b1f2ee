/*
 * Shows an informational dialog inflated from view_myrp_info, whose only behaviour is closing: the
 * button with id nextButton dismisses it. The activity-created, pause and resume overrides only
 * call their super methods.
 */
package app.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class InfoDialog extends KupDialogFragment {
    private UIRSPTButton closeButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_myrp_info, container, false);

        // The layout must hold a UIRSPTButton with id nextButton, because the cast and the
        // listener setup run with no check.
        closeButton = (UIRSPTButton)view.findViewById(R.id.nextButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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
