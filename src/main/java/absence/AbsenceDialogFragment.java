/*
 * Builds the root warning from the shared dialog_info_text layout, with title, message and button
 * text taken from the root-warning strings. Its button ends the app's activities instead of
 * closing the dialog.
 */
package absence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

/**
 * Blocking warning shown on a rooted device. It cannot be dismissed; its only button closes the
 * app.
 */
public class AbsenceDialogFragment extends KupDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before the view is returned, so back presses and outside taps can't close the
        // dialog.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_info_text, container, false);
        ((TextView) view.findViewById(R.id.info_title)).setText(R.string.root_warning_title);
        ((TextView) view.findViewById(R.id.info_message)).setText(R.string.root_warning_text);
        Button closeButton = view.findViewById(R.id.info_button);
        closeButton.setText(R.string.root_warning_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so the tap then does
                // nothing.
                if (getActivity() != null) getActivity().finishAffinity();
            }
        });
        return view;
    }
}
