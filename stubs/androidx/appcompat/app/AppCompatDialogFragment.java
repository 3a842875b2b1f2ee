// Stand-in for androidx.appcompat.app.AppCompatDialogFragment (androidx can't be had here): a
// DialogFragment; the base of the bottom-sheet dialog fragment.
package androidx.appcompat.app;

import androidx.fragment.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
