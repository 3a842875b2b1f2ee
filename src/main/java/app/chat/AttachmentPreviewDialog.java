/*
 * Shows a full-screen preview of a chat attachment before it is sent, and hands the file URI, the
 * typed caption and a mode string to the host's SendCallback. The URI and file name come from the
 * fragment arguments on first creation and from the saved state after that; onSaveInstanceState
 * writes the same two keys back so that a recreated dialog reads them again. A non-empty file name
 * selects mode "1", which only shows the name. An empty name selects mode "2", which hides the
 * label, stretches the image over the whole content area and decodes the file into a bitmap turned
 * by its EXIF rotation.
 */
package app.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.impl.utils.Exif;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

public class AttachmentPreviewDialog extends KupDialogFragment {

    /************************************************************************
     * Callback interface
     *************************************************************************/

    public interface SendCallback {
        /**
         * sType receives fileMode unchanged, so it is "1" when a file name was passed in and "2"
         * when it was not.
         */
        void onSend(Uri fileUri, String sText, String sType);
    }


    /************************************************************************
     * Members
     *************************************************************************/

    Uri fileUri;
    String fileNameText;
    /**
     * Derived in onCreateView from fileNameText and never changed after that; it picks the layout
     * branch and is reported to the callback.
     */
    String fileMode;

    private ConstraintLayout contentLayout;
    private TextView nameView;
    private ImageView imageView;
    private EditText captionInput;
    private ImageButton backButton;
    private ImageButton sendButton;

    /************************************************************************
     * Actionbar
     *************************************************************************/

    private void setActionbar(View oParentView) {
        backButton = (ImageButton) oParentView.findViewById(R.id.backbutton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                dismiss();
            }
        });
    }


    /************************************************************************
     * Lifecycle
     *************************************************************************/

    @Override
    public void onActivityCreated(Bundle oSavedInstanceState) {
        super.onActivityCreated(oSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
        // Back key and outside touches do not close the dialog; only the back button or the send
        // button call dismiss.
        setCancelable(false);

        View oView = oInflater.inflate(R.layout.dlg_chat_attachmentpreview, oContainer, false);
        contentLayout = (ConstraintLayout) oView.findViewById(R.id.contentLayout);
        nameView = (TextView) oView.findViewById(R.id.FilenameTextView);
        imageView = (ImageView) oView.findViewById(R.id.imageView);
        captionInput = (EditText) oView.findViewById(R.id.captionInput);
        sendButton  = (ImageButton) oView.findViewById(R.id.sendButton);

        // A null saved state means first creation, so the values come from the arguments; on
        // recreation they come from the keys stored in onSaveInstanceState.
        if (oSavedInstanceState == null) {
            Bundle oBundle = getArguments();
            if (oBundle == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                // A missing key falls back to the empty string before it is parsed, so a missing
                // URI does not throw here.
                fileUri = Uri.parse(oBundle.getString("fileUri",""));
                fileNameText = oBundle.getString("fileName","");
            } catch (Exception ignored) {}

        } else {
            try {
                fileUri = Uri.parse(oSavedInstanceState.getString("fileUri",""));
                fileNameText = oSavedInstanceState.getString("fileName","");
            } catch (Exception ignored) {}
        }


        // An empty name selects the image preview branch below; any other name is only displayed
        // as text.
        if (fileNameText.equals("")) {
            fileMode = "2";
        } else {
            fileMode = "1";
        }

        if (fileMode.equals("1")) {
            nameView.setText(fileNameText);
        } else {
            // INVISIBLE still keeps the label's space, so the constraints are rewritten: the
            // image's top anchor is cleared and both its top and bottom are tied to the content
            // layout, and its size is set to MATCH_PARENT so it fills the whole area.
            nameView.setVisibility(View.INVISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.clear(R.id.imageView, ConstraintSet.TOP);
            constraintSet.connect(R.id.imageView, ConstraintSet.TOP, R.id.contentLayout, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.imageView, ConstraintSet.BOTTOM, R.id.contentLayout, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(contentLayout);
            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(imageParams);

            Uri uri = null;
            // SessionUtils turns the URI into a file path; if that throws URISyntaxException, the
            // original URI is used as the path instead.
            try { uri = Uri.parse(SessionUtils.getFilePathFromUri(mContext, fileUri)); }
            catch (URISyntaxException ignored) { uri = fileUri; }

            // The File is built from the URI's string form, so decoding and EXIF reading only find
            // the file when that string is a plain filesystem path.
            File file = new File(uri.toString());

            // Stays 0 when the EXIF data cannot be read.
            int rotation = 0;

            // When reading EXIF fails with an IOException, rotation keeps its default and the
            // image is shown unrotated.
            try {
                Exif exif = Exif.createFromFile(file);
                rotation = exif.getRotation();
            } catch (IOException ignored) { }


            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageView.setImageBitmap(bm);
            // The rotation is applied to the view, not to the bitmap; for example an EXIF value of
            // 90 turns the displayed image by 90 degrees while the decoded pixels stay unchanged.
            imageView.setRotation(rotation);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                // The host may provide no callback; the dialog is dismissed in either case, and
                // the caption is sent as typed, including an empty one.
                SendCallback oCallback = (SendCallback) getCallback();
                if (oCallback != null) {
                    oCallback.onSend(fileUri, captionInput.getText().toString(), fileMode);
                }
                dismiss();
            }
        });

        setActionbar(oView);
        return oView;
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null URI is stored as an empty string, so restoring it parses an empty URI instead of
        // failing on a missing key.
        outState.putString("fileUri", fileUri != null ? fileUri.toString() : "");
        outState.putString("fileName", fileNameText);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
