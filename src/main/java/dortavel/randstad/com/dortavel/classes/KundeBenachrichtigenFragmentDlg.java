/*
 * A bottom sheet that cannot be cancelled and offers three choices. Each choice sends a fixed
 * string to the listener in mInt: one of two German sentences, or an empty string for the cancel
 * entry. onCreateView inflates the layout and wires the taps. setupDialog inflates the same layout
 * again and attaches a callback to the sheet's behavior, so that hiding the sheet dismisses the
 * fragment. Taps never dismiss the fragment on their own, and they do nothing while mInt is null.
 */
package dortavel.randstad.com.dortavel.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dortavel.randstad.com.dortavel.R;

public class KundeBenachrichtigenFragmentDlg extends BottomSheetDialogFragment {

    private TextView tvIchInfo, tvIhrInfo, tvAbbruch;

    // BottomSheetCallback für den close Btn
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state is handled; dragging or expanding the sheet leaves the
            // fragment open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back press and outside touches cannot cancel the fragment, so leaving depends on how the
        // listener handles a choice or on the sheet being hidden.
        setCancelable(false);
        View v = inflater.inflate(R.layout.row_fragment_kunde_benachrichtigen, container, false);

        tvIchInfo = (TextView)v.findViewById(R.id.tv_ich);
        tvIchInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInt != null)
                {
                    // The sentence is passed exactly as written, so a receiver that compares
                    // strings must use the same text.
                    mInt.onKundeBenachrichtgigtDlgEventResult("Ich habe den Kunden informiert");
                }
            }
        });

        tvIhrInfo = (TextView)v.findViewById(R.id.tv_ihr);
        tvIhrInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInt != null)
                {
                    mInt.onKundeBenachrichtgigtDlgEventResult("Bitte informieren Sie den Kunden");
                }
            }
        });

        tvAbbruch = (TextView)v.findViewById(R.id.tv_abbruch);
        tvAbbruch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInt != null)
                {
                    // The empty string marks cancellation, which lets the receiver tell it apart
                    // from the two informative choices.
                    mInt.onKundeBenachrichtgigtDlgEventResult("");
                }
            }
        });

        return v;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.row_fragment_kunde_benachrichtigen, null);
        dialog.setContentView(contentView);

        // This repeats the rule against closing on outside touches, this time on the dialog
        // itself.
        dialog.setCanceledOnTouchOutside(false);

        // The parent of the inflated view is the sheet container that carries the
        // BottomSheetBehavior. The hide callback is passed to v0 on that behavior.
        BottomSheetBehavior behaviorBSD = BottomSheetBehavior.from((View) contentView.getParent());
        if (behaviorBSD != null) {
            behaviorBSD.v0(mBottomSheetBehaviorCallback);
        }
    }

    // Interface
    // ----------------------------------------------------------------------------------
    public interface onKundeBenachrichtgigtDlgEvent
    {
        /**
         * Receives the chosen sentence, or an empty string when the cancel entry was tapped.
         */
        public void onKundeBenachrichtgigtDlgEventResult(String sResult);
    }

    /**
     * The caller assigns this public field directly. A null value means taps are ignored.
     */
    public onKundeBenachrichtgigtDlgEvent mInt;
}
