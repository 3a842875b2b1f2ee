/*
 * Base dialog fragment that keeps a Context, shows and hides the shared MyProgressDialog instance,
 * and finds the listener a subclass reports to. mContext is set in onAttach and, if still null,
 * taken from getActivity() in onActivityCreated and onResume.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import dortavel.randstad.com.dortavel.R;

public class KupDialogFragment extends DialogFragment {
    protected Context mContext;
    private MyProgressDialog progDialog = null;
    private Object mCallbackObject;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mContext == null) mContext = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext == null) mContext = getActivity();
    }

    /**
     * An IllegalStateException from the progress dialog is swallowed here and in both show
     * methods.
     */
    public void dismissProgressDialog() {
        try {
            if (progDialog != null) progDialog.dismiss();
        } catch (IllegalStateException e) {

        }
    }

    public void showProgressDialog() {
        try {
            progDialog = MyProgressDialog.getInstance();
            progDialog.show(mContext, R.style.KupProgressDialogTheme);
        } catch (IllegalStateException e) {

        }
    }

    public void showProgressDialog(int id, String text, String caller) {
        try {
            progDialog = MyProgressDialog.getInstance();
            progDialog.show(mContext, id, text, caller);
        }
        catch (IllegalStateException e) {

        }
    }

    /**
     * Returns the first non-null of the target fragment, the parent fragment, the object given to
     * setCallbackObject, and the context. The casts to T are unchecked, so these catches never see
     * a wrong type. A mismatch throws ClassCastException where the caller assigns the result, and
     * a non-null candidate of the wrong type hides the ones after it.
     */
    public <T> T getCallback() {
        // Try it with fragments
        T callback = null;
        try {
            callback = (T) this.getTargetFragment();
        } catch (Exception e) {
        }
        if (callback != null) return callback;
        try {
            callback = (T) this.getParentFragment();
        } catch (Exception e) {
        }
        if (callback != null) return callback;

        // Use a custom callback object
        try {
            callback = (T) mCallbackObject;
        } catch (Exception e) {
        }
        if (callback != null) return callback;


        // Fall back to the context
        try {
            callback = (T) mContext;
        } catch (Exception e) {
        }
        return callback;
    }

    public void setCallbackObject(Object oCallbackObject) {
        mCallbackObject = oCallbackObject;
    }


}
