/*
 * Builds the spinner ProgressDialog that MyProgressDialog shows, with an optional theme, title and
 * message.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MyProgressDialogFragment extends DialogFragment {
    /**
     * 0 means no explicit theme; any other value is passed to ProgressDialog as a theme resource.
     */
    private int Theme = 0;
    private String Title;
    private String Message;


    /**
     * The fragment framework uses this constructor when it recreates the fragment, and such an
     * instance has no theme, title or message.
     */
    public MyProgressDialogFragment(){

    }

    public MyProgressDialogFragment(int Theme){
        this.Theme = Theme;
    }

    public MyProgressDialogFragment(int Theme, String Title, String Message){
        this.Theme = Theme;
        this.Title = Title;
        this.Message = Message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog;
        if(Theme == 0)
            dialog = new ProgressDialog(this.getActivity());
        else
            dialog = new ProgressDialog(this.getActivity(), Theme);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A null title or message is simply not set, so the dialog may show the spinner alone.
        if(Title!= null)
            dialog.setTitle(Title);
        if (Message != null)
            dialog.setMessage(Message);
        return dialog;
    }

}
