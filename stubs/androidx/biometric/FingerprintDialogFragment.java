// Stand-in for androidx.biometric.FingerprintDialogFragment (androidx can't be had here): the type
// the app looks up by the tag "FingerprintDialogFragment"; a device without fingerprints never shows it.
package androidx.biometric;

import androidx.fragment.app.DialogFragment;

public class FingerprintDialogFragment extends DialogFragment {
}
