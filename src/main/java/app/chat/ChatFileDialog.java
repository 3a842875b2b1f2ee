/*
 * Downloads a chat attachment by its ID, shows it as an image preview and lets the user save it to
 * the Downloads folder. onCreateView reads the title and the "sMsgId" value and calls loadFile,
 * whose response goes to onFileLoaded; the Base64 payload is written to a temporary file in the
 * cache directory, kept in tempFile and deleted in onDestroy. Below Android 10, saveFile copies
 * that file itself and registers it with DownloadManager. From Android 10 on, saveFile opens the
 * system create-document picker with request code 401, and onActivityResult passes the chosen URI
 * to saveFileAndroid10, which writes the bytes. Both save paths and the back button notify the
 * host through Callback.onFileSaved.
 */
package app.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.StorageHelper;
import dortavel.randstad.com.dortavel.classes.cGetChatFileRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONObject;

public class ChatFileDialog extends KupDialogFragment {


    /************************************************************************
     * Fields
     *************************************************************************/

    private ImageButton backButton;
    private ImageButton saveButton;
    private ImageView previewView;

    /**
     * Set from the server response; it is used as the temp file prefix, the target name in
     * Downloads, the MIME type lookup and the picker title.
     */
    private String fileName;
    /**
     * Stays null until a response has been decoded; both save paths read from it, and onDestroy
     * deletes it.
     */
    private File tempFile;


    /************************************************************************
     * Service calls
     *************************************************************************/

    private void loadFile(String sFileID)
    {
        // The progress dialog is closed first thing in the response callback, whatever the result.
        showProgressDialog();

        ThisApplication app = (ThisApplication) ((Activity) mContext).getApplication();

        cGetChatFileRequest oRequest = new cGetChatFileRequest(mContext);

        oRequest.SessionID = ThisApplication.sessionData.getToken();
        oRequest.FileID = sFileID;

        // The session token and file ID are encrypted into form data by SessionUtils before they
        // are posted.
        String sData = SessionUtils.buildEncryptedParams(mContext, oRequest);

        String sUrl = "/Api/WebClient/GetFileV1?";
        SessionUtils.postForm(mContext, sUrl, sData, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj oRes) {
                try {
                    dismissProgressDialog();
                } catch (Exception ignored) {
                }
                // Code -1 is shown as an alert only while the fragment is attached; every other
                // code goes to onFileLoaded, which treats any non-zero code as an error too.
                if (oRes.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, oRes.ErrorText, getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
                } else {
                    onFileLoaded(oRes);
                }
            }
        });
    }

    private void onFileLoaded(DefaultResponseObj oRes)
    {
        if (!isAdded()) {
            // The fragment may already be detached when the response arrives
            return;
        }

        if (oRes.Code != 0) {
            AppUtils.showAlert(mContext, oRes.ErrorText, getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
        } else {
            // The response object carries the Base64 content under "file" and the name under
            // "filename"; a missing key becomes an empty string.
            JSONObject oFile = oRes.Obj;

            try {
                String fileData = AppUtils.optString(oFile, "file", "");
                fileName = AppUtils.optString(oFile, "filename", "");
                tempFile = decodeToTempFile(fileData, fileName);

                // The save button and preview are shown as soon as the temp file exists, before
                // the image is decoded.
                saveButton.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.VISIBLE);

                // decodeFile returns null for data that is not an image; the call to getWidth then
                // throws, the catch below swallows it, and the preview stays empty.
                Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());

                // Landscape images are shown rotated to portrait
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // A 90 degree rotation through createBitmap produces a new bitmap; for example
                    // a 1600x900 image becomes 900x1600.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                previewView.setImageBitmap(bitmap);

            } catch (Exception e) {
                // Any failure while decoding or displaying ends here without an alert, and the
                // dialog stays open.
                return;
            }
        }
    }


    /************************************************************************
     * Actionbar
     *************************************************************************/

    private void setActionbar(View oParentView, String SIN) {
        backButton = (ImageButton) oParentView.findViewById(R.id.backbutton);


        TextView titleTextView = (TextView) oParentView.findViewById(R.id.titleTextView);
        // SIN is the image name passed in the arguments and is shown as the dialog title.
        titleTextView.setText(SIN);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                // The back button also reports onFileSaved to the host before dismissing, just as
                // a successful save does.
                ChatFileDialog.Callback oCallback = (ChatFileDialog.Callback) getCallback();
                if (oCallback != null) {
                    oCallback.onFileSaved();

                }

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 401 is the request code saveFile uses for the create-document picker; other results and
        // cancelled pickers are ignored.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            // The URI of the created document comes with the result intent.

            if (data != null) {
                Uri uri = data.getData();
                // The chosen URI is written only on Android 10 and above, the only versions on
                // which saveFile opens the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveFileAndroid10(uri);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
        setCancelable(false);

        View view = oInflater.inflate(R.layout.dlg_chat_filedetail, oContainer, false);

        saveButton = view.findViewById(R.id.saveButton);
        
        // The save icon is looked up by its resource name at runtime through AppUtils.
        saveButton.setImageResource(AppUtils.getDrawableId("savedata_pt_40", mContext));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                saveFile();
            }
        });

        previewView = view.findViewById(R.id.imageView);

        String sImageName = "";
        String FileID = "";
        // Title and message ID come from the arguments on first creation and from the saved state
        // on recreation.
        if (oSavedInstanceState == null) {
            Bundle oBundle = getArguments();
            if (oBundle == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                sImageName = oBundle.getString("sImageName", "");
                FileID = oBundle.getString("sMsgId", "");
            } catch (Exception ignored) {}

        } else {
            try {
                sImageName = oSavedInstanceState.getString("sImageName", "");
                FileID = oSavedInstanceState.getString("sMsgId", "");
            } catch (Exception ignored) {}
        }


        setActionbar(view, sImageName);
        // The file is fetched again each time the view is created, including after recreation,
        // because tempFile is not kept across instances.
        loadFile(FileID);
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the decoded copy from the cache; decodeToTempFile also marks it deleteOnExit.
        if (tempFile != null)
            tempFile.delete();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved values are copied from the arguments, not from the current view state, so
        // recreation uses the original title and ID.
        Bundle oBundle = getArguments();
        if (oBundle != null) {
            outState.putString("sImageName", oBundle.getString("sImageName", ""));
            outState.putString("sMsgId", oBundle.getString("sMsgId", ""));
        }
    }


    /**
     * Below Android 10 the write permission is requested with code 555 and the method returns; the
     * save runs only on a later call once permission is granted.
     */
    public void saveFile() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 555);

                return;
            }
        }


        try {
            // When external storage is not readable and writable, only an error alert is shown.
            if (StorageHelper.isExternalStorageReadableAndWritable()) {

                // The target is resolved inside the public Downloads folder; a name that
                // resolveInFolder rejects throws IOException, and the outer catch turns it into
                // the could-not-save alert.
                File file = resolveInFolder(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), fileName);

                if (tempFile != null) {
                    try {
                        InputStream in = new FileInputStream(tempFile);

                        // On Android 10 and above the stream is only opened and closed again here;
                        // the picker creates the document, and saveFileAndroid10 writes it after
                        // onActivityResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Create a file with the requested file type

                            String mimeType = AppUtils.getMimeType(fileName);

                            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(mimeType);
                            intent.putExtra(Intent.EXTRA_TITLE, fileName);

                            in.close();
                            startActivityForResult(intent, 401);
                            return;
                        } else {
                            // Copies the temp file in 1 KB chunks; the nested finally blocks close
                            // the output and then the input even when a read or write fails.
                            try {
                                OutputStream out = new FileOutputStream(file);
                                try {
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                        }
                    } catch (IOException e) {
                        AppUtils.showAlert(mContext, mContext.getString(R.string.error__chat__couldnotsavefile), getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);

                        return;
                    }
                }

                // If tempFile is null the copy is skipped, but the registration still runs with
                // the target path.
                DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                // Registers the written file with DownloadManager so that it is listed as a
                // completed download, with its MIME type derived from the file name.
                dm.addCompletedDownload(fileName, mContext.getString(R.string.chat__receivedattachment), true, AppUtils.getMimeType(fileName), file.getAbsolutePath(), file.length(), true);

                Toast.makeText(mContext, fileName + " " + mContext.getString(R.string.chat__savedattachment), Toast.LENGTH_LONG).show();

                // The dialog is dismissed only when the host has registered a callback.
                Callback oCallback = (ChatFileDialog.Callback) getCallback();
                if (oCallback != null) {
                    oCallback.onFileSaved();
                    dismiss();
                }
            } else {
                AppUtils.showAlert(mContext, mContext.getString(R.string.error__chat__couldnotfindstorage), getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
            }
        } catch (Exception e) {
            AppUtils.showAlert(mContext, mContext.getString(R.string.error__chat__couldnotsavefile), getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
        }
    }


    @TargetApi(29)
    private void saveFileAndroid10(Uri pUri) {

        // Both streams are declared outside the try block so that the finally block can close them
        // after a failure at any step.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(tempFile);

            // Opens the document the user created in the picker for writing in mode "w".
            out = mContext.getContentResolver().openOutputStream(pUri, "w");


            File fromFile = new File(pUri.toString());

            // The name for the toast comes from DISPLAY_NAME for content URIs and from the last
            // path segment for file URIs; for any other scheme it stays null.
            String displayName = null;
            if (pUri.toString().startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(pUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (pUri.toString().startsWith("file://")) {
                displayName = fromFile.getName();
            }
            byte[] buf = new byte[1024];
            int len;
            // Same 1 KB copy loop as the pre-Android-10 path, from the temp file into the picked
            // document.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();

            Toast.makeText(mContext, displayName + " " + mContext.getString(R.string.chat__savedattachment), Toast.LENGTH_LONG).show();

            ChatFileDialog.Callback oCallback = (ChatFileDialog.Callback) getCallback();
            if (oCallback != null) {
                oCallback.onFileSaved();
                dismiss();
            }
        } catch (IOException e) {
            AppUtils.showAlert(mContext, mContext.getString(R.string.error__chat__couldnotsavefile), getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

    }

    /**
     * Closes pStream if it is set and ignores errors on closing.
     */
    private static void closeQuietly(Closeable pStream) {
        if (pStream == null) {
            return;
        }
        try {
            pStream.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * new File(pName).getName() strips any directory parts, so "a/b.jpg" becomes "b.jpg". The
     * canonical parent check then rejects what is left, for example "..": Downloads/..
     * canonicalizes to Downloads' parent, whose parent is not Downloads, so an IOException is
     * thrown.
     */
    private static File resolveInFolder(File pFolder, String pName) throws IOException {
        File file = new File(pFolder, new File(pName).getName());
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(pFolder.getCanonicalFile())) {
            throw new IOException("Invalid file name: " + pName);
        }
        return file;
    }

    public File decodeToTempFile(String decodedString, String pName) throws IOException {
        // The name serves only as the prefix, so the file is created as the name plus a generated
        // part and ".tmp"; File.createTempFile throws IllegalArgumentException for a prefix
        // shorter than three characters.
        File file = File.createTempFile(new File(pName).getName(), null, mContext.getCacheDir());
        file.deleteOnExit();

        // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which
        // onFileLoaded's catch swallows.
        byte[] fileAsBytes = Base64.decode(decodedString, 0);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(fileAsBytes);
        fos.flush();
        fos.close();

        return file;
    }

    public interface Callback {

        /**
         * Called after either save path succeeds and also when the user leaves through the back
         * button.
         */
        void onFileSaved();
    }
}
