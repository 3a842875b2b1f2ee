/*
 * Keeps one shared progress dialog for the app. getInstance lazily creates the single holder, and
 * each show call first dismisses any tracked dialog, then shows a non-cancelable spinner fragment
 * in the given activity. dismiss closes the tracked fragment and forgets it.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class MyProgressDialog {

    private MyProgressDialogFragment dialogFragment = null;

    /**
     * Public and static, so any code can reach or replace the shared holder.
     */
    public static MyProgressDialog myProgressDialog;

    public static MyProgressDialog getInstance(){
        if (myProgressDialog == null){
            myProgressDialog = new MyProgressDialog();
        }
        return myProgressDialog;
    }

    public void dismiss(){
        if(dialogFragment != null){
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    /**
     * The context must be a FragmentActivity. A Theme of 0 makes MyProgressDialogFragment use the
     * default dialog theme.
     */
    public void show(Context context , int Theme) {
        // After dismiss, dialogFragment is always null, so each show replaces the previous dialog.
        dismiss();
        if(dialogFragment == null) {
            dialogFragment = new MyProgressDialogFragment( Theme);
            dialogFragment.setCancelable(false);
            // setRetainInstance keeps the fragment, together with the theme and texts held in its
            // fields, across configuration changes.
            dialogFragment.setRetainInstance(true);
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        }
    }

    public void show(Context context , int Theme, String Title, String Message){
        dismiss();
        if(dialogFragment == null) {
            dialogFragment = new MyProgressDialogFragment(Theme, Title, Message);
            dialogFragment.setCancelable(false);
            dialogFragment.setRetainInstance(true);
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        }
    }
}
