// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialogFragment (Material components
// can't be had here): a DialogFragment shown in a BottomSheetDialog, passed to setupDialog first.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new BottomSheetDialog(getContext());
        setupDialog(dialog, STYLE_NORMAL);
        return dialog;
    }

    /** Prepares the new dialog; subclasses may give it content and behaviour callbacks. */
    public void setupDialog(Dialog dialog, int style) {
    }
}
