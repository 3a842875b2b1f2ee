/*
 * Shows a localized PDF bundled in the app's assets and offers a button that opens a URL from the
 * session data in another app. onCreate sets up the action bar, finds the PDFView and calls
 * showPdf. showPdf copies the asset into the cache and loads it with annotation rendering, link
 * handling and a per-page separator. The custom title view is kept in a static field that
 * onDestroy clears.
 */
package dortavel.randstad.com.dortavel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import app.touch.LayerDrawnListener;
import app.util.AppUtils;
import app.util.SessionUtils;

import pdflink.LinkEventListener;
import locale.LocaleContextWrapper;

import pdfevent.LinkEvent;

import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import pdfview.FileUtils;

public class GympassInfoActivity extends KupBaseAppCompatActivity {

    /**
     * Static, so it holds the title view of whichever instance last ran setupActionBar. onDestroy
     * sets it back to null so the destroyed activity's view is no longer held.
     */
    public static TextView titleView;

    UIRSPTButton openButton;

    /**
     * The asset is copied into the cache first because the viewer is loaded from a File. Any
     * exception, such as a missing asset, is swallowed and the view simply stays empty.
     */
    private void showPdf(String file) {
        TextUtils.isEmpty(file);
        try {
            File sampleCopy = FileUtils.copyAssetToCache(this, file);
            pdfView.fromFile(sampleCopy)
                    .enableAnnotationRendering(true).linkHandler(new LinkEventListener() {
                @Override
                public void handleLinkEvent(LinkEvent linkEvent) {
                    // Each tapped link is handed to an ACTION_VIEW intent. If the URI cannot be
                    // parsed or no app handles it, the exception is swallowed and the tap does
                    // nothing.
                    String coud_be_uri_ = linkEvent.getLink().getUri();
                    try {
                        Intent OpenUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(coud_be_uri_));
                        startActivity(OpenUrl);
                    } catch (Exception e) {
                    }
                }
            }).onDraw(new LayerDrawnListener() {
                @Override
                public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                    // separator line below each page when there is more than one
                    if (pdfView.getPageCount() > 1) {
                        Paint myPaint = new Paint();
                        myPaint.setColor(ContextCompat.getColor(GympassInfoActivity.this, R.color.darker_blue));
                        // The bar is drawn from the page's bottom edge downward. Its height comes
                        // from AppUtils.dpToPx(3, ...), and it spans the full page width.
                        canvas.drawRect(0, pageHeight, pageWidth, pageHeight + AppUtils.dpToPx(3, GympassInfoActivity.this), myPaint);
                    }
                }
            }).load();
            ThisApplication thisApplication = (ThisApplication) getApplicationContext();
            int SELdisplayMode = thisApplication.sessionData.displayMode;

        } catch (Exception e) {
        }
    }

    private void setupActionBar() {
        ActionBar supportActionbar = getSupportActionBar();
        if (supportActionbar != null) {
            supportActionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_blue)));
            supportActionbar.setDisplayShowTitleEnabled(false);
            supportActionbar.setDisplayShowCustomEnabled(true);
            supportActionbar.setDisplayUseLogoEnabled(false);
            supportActionbar.setDisplayShowHomeEnabled(false);
            supportActionbar.setCustomView(R.layout.custom_actionbar);
            supportActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            titleView = (TextView) supportActionbar.getCustomView().findViewById(R.id.actionbar_layout_titleview);
            titleView.setText(getString(R.string.lang_ml_gympassinfo));

            ImageView imageView = (ImageView) supportActionbar.getCustomView().findViewById(R.id.actionbar_back);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Stays null until onCreate looks it up, so showPdf must not run before that lookup.
     */
    private PDFView pdfView = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.gympassinfo_layout);
        setupActionBar();
        pdfView = (PDFView) findViewById(R.id.main_pdfView);
        // The asset name is built by SessionUtils.getLocalizedAssetName from a base path and the
        // "pdf" extension.
        showPdf(SessionUtils.getLocalizedAssetName(this, "texte/dokumentePdf/wellhub","pdf"));
        float dpWidth = getResources().getDisplayMetrics().density;
        openButton = (UIRSPTButton) findViewById(R.id.open_button);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThisApplication thisApplication = (ThisApplication) getApplication();
                // The URL comes from the session's gympassUrl. finish runs after the activity is
                // started, so going back from the opened app skips this screen.
                Intent OpenUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(thisApplication.sessionData.gympassUrl));
                startActivity(OpenUrl);
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference before teardown so the old view is not kept after the
        // activity is gone.
        titleView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
