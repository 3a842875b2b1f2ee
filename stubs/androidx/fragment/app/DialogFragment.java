// Stand-in for androidx.fragment.app.DialogFragment (androidx can't be had here): a fragment shown in a
// real android.app.Dialog (onCreateDialog's, or one holding onCreateView's view with setStyle's theme).
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = 0;

    private int mTheme;
    private boolean mCancelable = true;
    private boolean mShowsDialog = true;
    private Dialog mDialog;
    private FragmentManager mShownIn;
    private boolean mDismissed = true;
    private boolean mViewDestroyed;

    public DialogFragment() {
    }

    public void setStyle(int style, int theme) {
        // Only STYLE_NORMAL is used: the style leaves the window as it is and the theme picks its look.
        mTheme = theme;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) mDialog.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownIn = manager;
        manager.beginTransaction().add(0, this, tag).commit();
    }

    public void dismiss() {
        dismissInternal(false);
    }

    private void dismissInternal(boolean fromOnDismiss) {
        if (mDismissed) return;
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            if (!fromOnDismiss) onDismiss(mDialog);
        }
        mViewDestroyed = true;
        FragmentManager manager = mShownIn != null ? mShownIn : getFragmentManager();
        if (manager != null) manager.beginTransaction().remove(this).commit();
    }

    @Override
    void saveState(Bundle state) {
        state.putInt("theme", mTheme);
        state.putBoolean("cancelable", mCancelable);
    }

    /** Shown again, as before the recreate. */
    @Override
    void restoreState(Bundle state, FragmentManager manager) {
        mTheme = state.getInt("theme");
        mCancelable = state.getBoolean("cancelable");
        mDismissed = false;
        mShownIn = manager;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), mTheme);
        // The app's dialog views bring their own bars; without this a full-screen theme adds an empty one.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) dismissInternal(true);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        LayoutInflater inflater = super.getLayoutInflater();
        return mDialog != null ? inflater.cloneInContext(mDialog.getContext()) : inflater;
    }

    @Override
    void performCreate() {
        // Put into a container by a transaction, it is a plain fragment, as with the real class.
        mShowsDialog = mContainerId == 0;
        // Put there without show, dismiss still takes it out again.
        if (!mShowsDialog) mDismissed = false;
        super.performCreate();
    }

    @Override
    void performCreateView(ViewGroup container) {
        if (!mShowsDialog) {
            super.performCreateView(container);
            return;
        }
        mDialog = onCreateDialog(null);
        mDialog.setCancelable(mCancelable);
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
        mViewDestroyed = false;
        super.performCreateView(null);
        if (mView != null) mDialog.setContentView(mView);
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) mDialog.show();
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null) mDialog.hide();
    }

    @Override
    void performDestroyView() {
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            if (!mDismissed) onDismiss(mDialog);
        }
        super.performDestroyView();
        mDialog = null;
    }
}
