/*
 * Non-cancelable dialog that shows the string resource nutzungsbed_text2 in a TextView that
 * scrolls itself. It closes only through its image button.
 */
package terms.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

public class ScrollableTextDialog extends KupDialogFragment {
    //dialog showing a scrollable text with a close button

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setCancelable(false);//dialog can't be canceled by back press or outside tap
        View v = inflater.inflate(R.layout.fragment_dialog_scrollabletext, container, false);

        TextView tv = (TextView)v.findViewById(R.id.fragment_dialog_scrollabletext_scrollabletext);
        // Lets the TextView scroll its text by itself; without it, text past the view's height
        // would be cut off and unreachable.
        tv.setMovementMethod(new ScrollingMovementMethod());
        // getText keeps any styled spans in the resource, which getString would drop.
        tv.setText(getText(R.string.nutzungsbed_text2));

        ImageButton closebutton = (ImageButton) v.findViewById(R.id.fragment_dialog_scrollabletext_closebutton);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only way to close the dialog, since back press and outside taps are
                // disabled.
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
