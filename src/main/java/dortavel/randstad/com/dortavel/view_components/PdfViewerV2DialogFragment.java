/*
 * Shows a PDF full screen in a dialog fragment and lets the user save a copy. The PDF comes either
 * from an app asset, copied into the cache directory first, or from a local file path. The factory
 * methods put the source, title and download flag into the arguments; onCreateView reads them, or
 * the saved state on recreation, then loads the viewer and wires the toolbar. Below Android 10,
 * saving copies the file into the public Downloads folder. From Android 10, the user picks a
 * destination in the document picker, whose result reaches onActivityResult and is written by
 * saveFileAndroid10.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.StorageHelper;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import app.util.AppUtils;

public class PdfViewerV2DialogFragment extends KupDialogFragment{
    /**
     * onCreateView and onSaveInstanceState both use these keys, so any rename must change both.
     */
    private static final String FILE_TITLE = "pdf_file_title";
    private static final String FILE_URL = "pdf_file_url";
    private static final String ENABLE_FILE_DOWNLOAD = "enable_download";
    private static final String FILE_DOWNLOAD_NAME = "file_download_name";
    private static final String FROM_ASSETS = "from_assests";
    private ImageButton btnBack, btnDownload;
    /**
     * A path relative to the assets folder when isFromAssets is true, otherwise an absolute file
     * path. It is resolved again each time the file is saved.
     */
    private String fileUrl = null;
    /**
     * Used only as debug text; the saved file name is built from fileTitle instead.
     */
    private String fileDownloadName = null;
    private PDFView pdfView = null;
    private TextView tvDebug = null;
    private String fileTitle ="";
    private boolean enableDownload = true;
    private boolean isFromAssets = false;

    /**
     * The dialog cannot be cancelled with the back key, only closed with its own back button.
     */
    public static PdfViewerV2DialogFragment launchPdfFromAssets (String pathFile, String title, boolean enable_download){
        PdfViewerV2DialogFragment fragment = new PdfViewerV2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_URL, pathFile);
        bundle.putString(FILE_TITLE, title);
        bundle.putBoolean(ENABLE_FILE_DOWNLOAD, enable_download);
        bundle.putBoolean(FROM_ASSETS, true);
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, R.style.Translucent_Theme);
        fragment.setCancelable(false);
        return  fragment;
    }

    /**
     * The uri value is later passed to new File, so it must be a local file path.
     */
    public static PdfViewerV2DialogFragment launchPdfFromUri (String uri, String title, String fileName, boolean enable_download){
        PdfViewerV2DialogFragment fragment = new PdfViewerV2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_URL, uri);
        bundle.putString(FILE_TITLE, title);
        bundle.putBoolean(ENABLE_FILE_DOWNLOAD, enable_download);
        bundle.putBoolean(FROM_ASSETS, false);
        bundle.putString(FILE_DOWNLOAD_NAME, fileName);
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, R.style.Translucent_Theme);
        fragment.setCancelable(false);
        return  fragment;
    }

    private void setActionbar(View rootView, String title){
        btnDownload =  rootView.findViewById(R.id.btnDownload);
        btnDownload.setImageResource(AppUtils.getDrawableId("savedata_pt_40", mContext));
        // When downloads are disabled, the button keeps its place in the layout but is hidden and
        // gets no listener.
        if(enableDownload){
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPdf();
                }
            });
        }else{
            btnDownload.setVisibility(View.INVISIBLE);
        }

        btnBack = (ImageButton) rootView.findViewById(R.id.kupbtnBack);
        TextView tvTitle = rootView.findViewById(R.id.tbTitle);
        tvTitle.setText(title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Request code 400 is the document picker started by downloadPdf. The chosen Uri is written
     * only on Android 10 and later, the only case in which downloadPdf starts the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == Activity.RESULT_OK && data != null) {
            Uri path = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveFileAndroid10(path);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.kup_pdf_viewer_pdf_fragment, container, false);

        pdfView = rootView.findViewById(R.id.pdfView);
        tvDebug = rootView.findViewById(R.id.tvDebug);

        // A fresh instance reads the factory arguments; a recreated one reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // Exceptions here are swallowed, while initPdfViewerWithPath reports its own
                // failures through onPdfError.
                try {
                    fileTitle = arguments.getString(FILE_TITLE, "");
                    enableDownload = arguments.getBoolean(ENABLE_FILE_DOWNLOAD, true);
                    isFromAssets = arguments.getBoolean(FROM_ASSETS, false);
                    if(arguments.containsKey(FILE_DOWNLOAD_NAME)){
                        fileDownloadName = arguments.getString(FILE_DOWNLOAD_NAME, "");
                    }
                    if (arguments.containsKey(FILE_URL)){
                            fileUrl = arguments.getString(FILE_URL, "");
                            initPdfViewerWithPath(fileUrl);
                    }
                } catch (Exception e) {
                }

            } else {
                // The factory methods always set arguments, so this is reached only if the
                // fragment is created some other way.
                throw new IllegalArgumentException("Bundle args required");
            }
        } else {
            try {
                fileTitle = savedInstanceState.getString(FILE_TITLE, "");
                enableDownload = savedInstanceState.getBoolean(ENABLE_FILE_DOWNLOAD, true);
                isFromAssets = savedInstanceState.getBoolean(FROM_ASSETS, false);
                if(savedInstanceState.containsKey(FILE_DOWNLOAD_NAME)){
                    fileDownloadName = savedInstanceState.getString(FILE_DOWNLOAD_NAME, "");
                }

                if (savedInstanceState.containsKey(FILE_URL)) {
                    fileUrl = savedInstanceState.getString(FILE_URL, "");
                    initPdfViewerWithPath(fileUrl);

                }
            } catch (Exception e1) {
            }
        }
        // Runs after the fields are filled, because setActionbar reads enableDownload and
        // fileTitle.
        setActionbar(rootView, fileTitle);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FILE_TITLE, fileTitle);
        outState.putBoolean(ENABLE_FILE_DOWNLOAD, enableDownload);
        outState.putBoolean(FROM_ASSETS, isFromAssets);
        // Null fields are left out, so a recreated instance keeps its defaults for them. Without a
        // fileUrl, it loads nothing.
        if (fileDownloadName != null) {
            outState.putString(FILE_DOWNLOAD_NAME, fileDownloadName);
        }
        if (fileUrl != null) {
            outState.putString(FILE_URL, fileUrl);
        }
    }

    /**
     * An empty or null path closes the dialog with the error toast. Assets are copied into the
     * cache on every call, because the viewer is fed a File.
     */
    private void initPdfViewerWithPath(String path){
        if(TextUtils.isEmpty(path)){
            onPdfError();
            return;
        }
        try{
            File myFile;
            if(isFromAssets) {
                myFile = FileUtils.fileFromAsset(mContext, path);
            }
            else
                  myFile= new File(path);


            // Tapped links open through ACTION_VIEW; if no app can handle one, the exception is
            // swallowed and nothing happens.
            pdfView.fromFile(myFile).
                    enableAnnotationRendering(true).
                    linkHandler(new LinkHandler() {
                        @Override
                        public void handleLinkEvent(LinkTapEvent linkEvent) {
                            String linkUrl = linkEvent.getLink().getUri();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                                startActivity(intent);
                            }catch (Exception e){
                            }
                        }
                    }).
                    onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                           // For documents with more than one page, a light-blue bar 3 dp high is
                           // drawn under each page layer, from pageHeight down to pageHeight plus
                           // 3 dp.
                           if(pdfView.getPageCount() > 1){
                                Paint paint  = new Paint();
                                paint.setColor(mContext.getColor(R.color.colorLightBlue));
                                canvas.drawRect(0 ,pageHeight,pageWidth , (pageHeight + AppUtils.dpToPx(3, mContext)), paint);
                            }
                        }
                    }).
                    load();

            ThisApplication applicationData = (ThisApplication) mContext.getApplicationContext();
            // With debugMode on, the asset's file name, or for local files the given download name,
            // is shown.
            if(applicationData.sessionData.debugMode){// show the file name for debugging
                tvDebug.setVisibility(View.VISIBLE);
                if(isFromAssets)
                    tvDebug.setText(myFile.getName());
                else
                    tvDebug.setText(fileDownloadName);
            }

        }catch (Exception e){
            onPdfError();
        }

    }

    /**
     * Handles both an empty path and any exception while opening, closing the dialog right after
     * the toast.
     */
    private void onPdfError(){
        Toast.makeText(mContext, "Pdf has been corrupted", Toast.LENGTH_SHORT).show();
        this.dismiss();
    }

    /**
     * Below Android 10 without write permission, it only requests storage permissions with code
     * 555 and returns without saving.
     */
    private void downloadPdf(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 555);
            return;
        }
        try {
            if (StorageHelper.isExternalStorageReadableAndWritable()) {

                // The saved name is the title with spaces removed plus .pdf; for example, a title
                // of "Pay Slip 3" becomes PaySlip3.pdf.
                String fileName = fileTitle.trim().replace(" ", "");
                fileName = fileName + ".pdf";
                File pwfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);
                InputStream input = null;

                File myFile;
                // For assets, resolving the source here copies it into the cache again.
                if(isFromAssets)
                    myFile = FileUtils.fileFromAsset(mContext, fileUrl);
                else
                    myFile = new File(fileUrl);

                if(myFile != null){
                    input = new FileInputStream(myFile);
                    // From Android 10, the copy is left to the document picker. The stream opened
                    // above is closed unused, and the method returns before any download is
                    // registered.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(AppUtils.getMimeType(fileName));
                        intent.putExtra(Intent.EXTRA_TITLE, fileName);
                        input.close();
                        startActivityForResult(intent, 400);
                        return;
                    }else {
                        // Writes into the public Downloads folder and overwrites any file with the
                        // same name.
                        final OutputStream output = new FileOutputStream(pwfile);
                        byte[] buffer = new byte[1024]; // Adjust if you want
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) > 0) {
                            output.write(buffer, 0, bytesRead);
                        }
                        output.close();
                        input.close();
                    }

                }
                // Registers the copied file with DownloadManager so it appears in the system
                // downloads list, with a notification.
                DownloadManager downloadManger = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                downloadManger.addCompletedDownload(fileName, mContext.getString(R.string.download_complete),
                        true, AppUtils.getMimeType(fileName), pwfile.getAbsolutePath(), pwfile.length(), true);

                Toast.makeText(mContext, fileName + " " +mContext.getString(R.string.saved_success_msg),Toast.LENGTH_LONG).show();


            } else {
                AppUtils.showAlert(mContext, mContext.getString(R.string.downlaod_pdf_err_msg), getString(R.string.error), getString(R.string.close), 0, true);
            }

        } catch (Exception e) {
            // Any exception while copying ends in a generic error alert instead of propagating.
            AppUtils.showAlert(mContext, mContext.getString(R.string.alert_unable_process_request), getString(R.string.error), getString(R.string.close), 0, true);
        }
    }
    //for assets
    private static class FileUtils {

        /**
         * Copies the asset to the same relative path under the cache directory, creating parent
         * folders for nested names and overwriting on each call. For example, docs/terms.pdf
         * becomes docs/terms.pdf inside getCacheDir().
         */
        public static File fileFromAsset(Context context, String assetName) throws IOException {
            File outFile = new File(context.getCacheDir(), assetName);
            if (assetName.contains("/")) {
                outFile.getParentFile().mkdirs();
            }
            copy(context.getAssets().open(assetName), outFile);
            return outFile;
        }

        /**
         * The nested finally closes the input first and then the output, so the output is closed
         * even if copying or closing the input throws.
         */
        public static void copy(InputStream inputStream, File output) throws IOException {
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(output);
                int read = 0;
                byte[] bytes = new byte[1024];
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
            } finally {
                try {
                    inputStream.close();
                }finally {
                    if(outputStream != null){
                        outputStream.close();
                    }
                }
            }
        }
    }

    private final BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "File is Downloaded Successfully", Toast.LENGTH_SHORT).show();
            mContext.unregisterReceiver(this);
        }
    };



    @SuppressLint("Range")
    private void saveFileAndroid10(Uri uri) {
        try {
            File myFile;
            if(isFromAssets)
                myFile = FileUtils.fileFromAsset(mContext, fileUrl);
            else
                myFile = new File(fileUrl);

            InputStream is = new FileInputStream(myFile);
            OutputStream os = mContext.getContentResolver().openOutputStream(uri, "w");
            File file = new File(uri.toString());
            String fullName = null;
            if (uri.toString().startsWith("content://")) {

                Cursor cursor = null;

                    try {
                        cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            fullName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }

            } else if (uri.toString().startsWith("file://")) {
                fullName = file.getName();
            }
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.close();
            is.close();
            Toast.makeText(mContext, fullName + " " +mContext.getString(R.string.saved_success_msg),Toast.LENGTH_LONG).show();
        } catch (IOException e) {
        }
    }
}
