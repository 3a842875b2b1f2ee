/*
 * Non-cancelable dialog that shows the locale's terms PDF from assets and only lets the user
 * accept after ticking a checkbox. An accepted tap posts an encrypted request carrying the session
 * token. The reply goes through the ready callback to handleAcceptResponse. On success, the
 * acceptance flag is saved to shared preferences, the host's DisclaimerCallback is told, and the
 * dialog closes.
 */
package terms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.util.FileUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.setDisclaimerAcceptRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

public class DisclaimerDialog extends KupDialogFragment {

    private UIRSPTCheckbox checkbox;
    private UIRSPTButton acceptButton;
    private PDFView pdfView = null;

    /**
     * Dismisses the dialog when a bottom sheet it is attached to reaches the hidden state; slide
     * movement is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {}
    };



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCancelable(false); //this will remove this dialog outside tap
        View v = inflater.inflate(R.layout.fragment_dialog_disclaimer, container, false);
        pdfView = (PDFView)v.findViewById(R.id.idPdfViewer);
        // Resolves the asset path of the terms PDF for the current locale from the base name and
        // the extension, then hands it straight to the viewer setup.
        String filename = SessionUtils.getLocalizedAssetName(this.mContext, "texte/dokumentePdf/NutzungsbedingungenApp", "pdf");
        initPdfViewerWithPath(filename);
        float h = getResources().getDisplayMetrics().density;
        checkbox = v.findViewById(R.id.fragment_disclaimer_checkbox);

        acceptButton = v.findViewById(R.id.fragment_disclaimer_akzeptierenbutton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the checkbox is ticked; otherwise an alert asks
                // the user to accept the terms first, and the dialog stays open.
                if (!checkbox.isChecked()) {
                    AppUtils.showAlert(DisclaimerDialog.this.getActivity(), "Sie müssen die Nutzungsbedingungen akzeptieren", getString(R.string.dialogalert_hinweis), getString(R.string.dialog_okbutton), 0, true);
                } else {
                    sendAcceptRequest();
                }
            }
        });



        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Turns the asset into a File and loads it into the viewer with annotations rendered, tapped
     * links handed to other apps, and a separator drawn under pages.
     */
    private void initPdfViewerWithPath(String path) {
        TextUtils.isEmpty(path);

        try {
            final File pdfFile = FileUtils.fileFromAsset(mContext, path);

            pdfView.fromFile(pdfFile)
                    .enableAnnotationRendering(true)
                    .linkHandler(new LinkHandler() {
                        @Override
                        public void handleLinkEvent(LinkTapEvent event) {
                            String url = event.getLink().getUri();
                            try {
                                // The link URI is opened with an ACTION_VIEW intent, so whatever
                                // installed app handles its scheme shows it, outside this dialog.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    })
                    .onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                            // The separator is drawn only for multi-page documents. It is a bar of
                            // the grenze colour running from the page bottom down by
                            // AppUtils.dpToPx(3, mContext), across the full page width.
                            if (pdfView.getPageCount() > 1) {
                                Paint paint = new Paint();
                                paint.setColor(mContext.getColor(R.color.grenze));

                                canvas.drawRect(0, pageHeight, pageWidth, pageHeight + AppUtils.dpToPx(3, mContext), paint);
                            }
                        }
                    })
                    .load();
            ThisApplication appContext = (ThisApplication)mContext.getApplicationContext();
            int page = ThisApplication.sessionData.page;
        } catch (Exception e) {

        }
    }

    private void handleAcceptResponse(DefaultResponseObj iresponse) {
        // Code 0 means success. Any other code shows the server's ErrorText and leaves the dialog
        // open, so the accept button can be pressed again.
        if (iresponse.Code != 0) {
            AppUtils.showAlert(mContext, iresponse.ErrorText, getString(R.string.dialogalert_hinweis), getString(R.string.dialog_okbutton), 0, true);
        } else {
            SharedPreferences sp = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("AcceptNUB", "1");
            // commit writes synchronously, so AcceptNUB is already stored as "1" before the host
            // callback runs and the dialog is dismissed.
            editor.commit();

            // The callback comes from the base class and may be absent, hence the null check. It
            // is cast to DisclaimerCallback, so a callback of another type would throw
            // ClassCastException.
            DisclaimerCallback callback = (DisclaimerCallback)getCallback();
            if (callback != null) {
                callback.onAccepted(true);
            }

            DisclaimerDialog.this.getDialog().dismiss();
        }
    }

    private void sendAcceptRequest() {
        // The progress indicator is shown before posting and is hidden first thing in the response
        // callback, whatever the result.
        showProgressDialog();
        ThisApplication appContext = (ThisApplication)mContext.getApplicationContext();

        setDisclaimerAcceptRequest request = new setDisclaimerAcceptRequest(mContext);
        // The request carries the current session token and status "1". It is then turned into an
        // encrypted parameter string for the form post.
        request.SessionID = ThisApplication.sessionData.getToken();
        request.status = "1";
        String jsonstring = SessionUtils.buildEncryptedParams(mContext, request);
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj iresponseObj) {
                dismissProgressDialog();
                // Code -1 gets its own branch: its alert is shown only while the fragment is still
                // added, since getString needs an attached fragment. All other codes go to
                // handleAcceptResponse.
                if (iresponseObj.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, iresponseObj.ErrorText, getString(R.string.dialogalert_hinweis), getString(R.string.dialog_okbutton), 0, true);
                } else {
                    handleAcceptResponse(iresponseObj);
                }
            }
        };
        SessionUtils.postForm(mContext, "/Api/WebClient/setDisclaimerAccept?", jsonstring, readyCallback);
    }

    /**
     * Implemented by the host to learn of acceptance; onAccepted is called only with true, after
     * the preference is saved.
     */
    public interface DisclaimerCallback {
        void onAccepted(Boolean accepted);
    }


}
