/*
 * Dialog fragment that lists the downloadable files of one course and saves a chosen file for the
 * user. Creation reads the course id and title, then loadDownloads posts an encrypted list request
 * whose callback fills the FileListAdapter through handleListResponse. A tap on an enabled entry
 * goes through requestDownload and handleFileResponse, which decodes the Base64 payload into a
 * cache temp file kept in tempFile, together with fileName. saveFile then copies that file into
 * the public Downloads folder, or, from API 29, opens a document picker whose result
 * onActivityResult hands to saveFileAndroid10.
 */
package app.download.ui;

import app.adapters2.FileListAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.StorageHelper;
import dortavel.randstad.com.dortavel.classes.getDownloadsForKursV1Request;
import dortavel.randstad.com.dortavel.classes.getKursDownloadV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the swipe layout and the adapter, so pull gestures arrive in onRefresh and
 * row taps arrive in onFileClick.
 */
public class DownloadListFragment extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, FileListAdapter.FileClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private FileListAdapter adapter;
    /**
     * Taken from the FileName of the last file response. It is used as the Downloads target name,
     * the picker title and the MIME type source, so it must stay paired with tempFile.
     */
    private String fileName;
    private ListView listView;
    /**
     * Decoded copy of the most recently fetched file in the app cache. It is replaced on each
     * download and deleted in onDestroy, so this fragment keeps at most one such file.
     */
    private File tempFile;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as ID in the list request. It is read from the arguments or the saved state under key
     * sID and defaults to empty.
     */
    String courseId = "";
    String title = "";
    /**
     * The last list from the server, or a one-entry placeholder when that list was empty.
     */
    private JSONArray items = null;

    /**
     * A pull refetches the list. Because the swipe layout is already refreshing, loadDownloads
     * skips the progress dialog.
     */
    @Override
    public void onRefresh() {
        loadDownloads();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments;
        View viewInflate = layoutInflater.inflate(R.layout.fragment_download_list, viewGroup, false);
        this.listView = (ListView) viewInflate.findViewById(R.id.downloadlist);
        this.refreshLayout = (SwipeRefreshLayout) viewInflate.findViewById(R.id.OfflineSwipeRefreshLayout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.rlblue, R.color.rltxtcolor, R.color.rlsecondary);
        // Fresh creation needs arguments. Re-creation instead reads the values that
        // onSaveInstanceState stored under the same keys.
        if (bundle == null) {
            arguments = getArguments();
            if (arguments != null) {
                // A failure while reading the keys is swallowed and leaves the empty defaults.
                try {
                    this.courseId = arguments.getString("sID", "");
                    this.title = arguments.getString("sTitle", "");
                } catch (Exception e) {
                }
            } else {
                // A fragment created without arguments fails at once instead of showing an empty
                // course.
                throw new IllegalArgumentException("Bundle args required");
            }
        } else {
            try {
                this.courseId = bundle.getString("sID", "");
                this.title = bundle.getString("sTitle", "");
            } catch (Exception e) {
            }
        }
        // The adapter gets this fragment as its click listener, which routes row taps to
        // onFileClick.
        this.adapter = new FileListAdapter(this.mContext, this);
        this.listView.setAdapter(this.adapter);
        this.listView.setDivider(this.mContext.getDrawable(R.drawable.kup_line));
        // A divider height of 1 dp is converted to pixels for the device density.
        this.listView.setDividerHeight(AppUtils.dpToPx(1, this.mContext));
        setActionbar(viewInflate, this.title);
        // The first fetch starts as soon as the view exists. refreshLayout and the adapter must be
        // set up before this call, because loadDownloads and the response handlers use them.
        loadDownloads();
        return viewInflate;
    }

    /**
     * Binds the toolbar back button to dismiss and shows the course title.
     */
    private void setActionbar(View view, String str) {
        this.backButton = (ImageButton) view.findViewById(R.id.list_back);
        this.titleView = (TextView) view.findViewById(R.id.toolbarTitle);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                DownloadListFragment.this.dismiss();
            }
        });
        this.titleView.setText(str);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("sID", this.courseId);
        bundle.putString("sTitle", this.title);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onResume() {
        // If mContext is unset, it is taken from the host activity before the base class resumes,
        // so later requests and alerts have a context.
        if (this.mContext == null) {
            this.mContext = getActivity();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the decoded copy of the last download from the cache directory when the fragment
        // is destroyed.
        if (this.tempFile != null) {
            this.tempFile.delete();
        }
    }

    /**
     * Builds a list request from the session token and courseId, encrypts it with SessionUtils and
     * posts it. The callback clears both progress indicators before it branches on the response
     * code.
     */
    private void loadDownloads() {
        // During a swipe refresh the spinner already shows progress, so the dialog appears only
        // for other loads.
        if (!this.refreshLayout.isRefreshing()) {
            showProgressDialog();
        }
        getDownloadsForKursV1Request getdownloadsforkursv1request = new getDownloadsForKursV1Request(this.mContext);
        // mContext must be an Activity whose application is ThisApplication; otherwise the double
        // cast throws ClassCastException.
        getdownloadsforkursv1request.SessionID = ((ThisApplication) ((Activity) this.mContext).getApplication()).sessionData.getToken();
        getdownloadsforkursv1request.ID = this.courseId;
        String params = SessionUtils.buildEncryptedParams(this.mContext, getdownloadsforkursv1request);
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                DownloadListFragment.this.dismissProgressDialog();
                DownloadListFragment.this.refreshLayout.setRefreshing(false);
                // Code -1 is shown here, and only while the fragment is attached, because
                // getString needs it. Every other code goes on to handleListResponse.
                if (defaultResponseObj.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(DownloadListFragment.this.mContext, defaultResponseObj.ErrorText, DownloadListFragment.this.getString(R.string.popup_button_positive), DownloadListFragment.this.getString(R.string.error_btn_neutral), 0, true);
                } else {
                    DownloadListFragment.this.handleListResponse(defaultResponseObj);
                }
            }
        };
        SessionUtils.postForm(this.mContext, "/Api/WebClient/getDownloadsForKursV1?", params, readyCallback);
    }

    /**
     * Ignores responses that arrive after detach. Code 0 is success, code 10 is dropped silently,
     * and any other code shows ErrorText in an alert.
     */
    private void handleListResponse(DefaultResponseObj defaultResponseObj) {
        if (!isAdded()) {
            return;
        }
        int i = defaultResponseObj.Code;
        if (i != 0) {
            if (i == 10) {
                return;
            }
            AppUtils.showAlert(this.mContext, defaultResponseObj.ErrorText, getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
            return;
        }
        JSONObject jSONObject = defaultResponseObj.Obj;
        try {
            // If the ListDownloads key is missing, an exception is thrown and swallowed, and the
            // list on screen stays as it was.
            this.items = jSONObject.getJSONArray("ListDownloads");
            // An empty array gets one entry with typ -2, so the adapter receives at least one row.
            if (this.items.length() == 0) {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("typ", -2);
                this.items.put(0, jSONObject2);
            }
            this.adapter.setItems(this.items);
            // The adapter is told its data is invalid, so the list redraws from the new array.
            this.adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
        }
    }

    /**
     * Posts a file request for one entry's id and typ. Progress and -1 error handling match
     * loadDownloads, and success goes to handleFileResponse.
     */
    private void requestDownload(String str, String str2) {
        if (!this.refreshLayout.isRefreshing()) {
            showProgressDialog();
        }
        getKursDownloadV1Request getkursdownloadv1request = new getKursDownloadV1Request(this.mContext);
        getkursdownloadv1request.SessionID = ((ThisApplication) ((Activity) this.mContext).getApplication()).sessionData.getToken();
        getkursdownloadv1request.ID = str;
        getkursdownloadv1request.typ = str2;
        String params = SessionUtils.buildEncryptedParams(this.mContext, getkursdownloadv1request);
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                DownloadListFragment.this.dismissProgressDialog();
                DownloadListFragment.this.refreshLayout.setRefreshing(false);
                if (defaultResponseObj.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(DownloadListFragment.this.mContext, defaultResponseObj.ErrorText, DownloadListFragment.this.getString(R.string.popup_button_positive), DownloadListFragment.this.getString(R.string.error_btn_neutral), 0, true);
                } else {
                    DownloadListFragment.this.handleFileResponse(defaultResponseObj);
                }
            }
        };
        SessionUtils.postForm(this.mContext, "/Api/WebClient/getKursDownloadV1?", params, readyCallback);
    }

    /**
     * Applies the same code rules as handleListResponse. On success it stores FileName, replaces
     * the temp file with the decoded file field and then calls saveFile.
     */
    private void handleFileResponse(DefaultResponseObj defaultResponseObj) {
        if (!isAdded()) {
            return;
        }
        int i = defaultResponseObj.Code;
        if (i != 0) {
            if (i == 10) {
                return;
            }
            AppUtils.showAlert(this.mContext, defaultResponseObj.ErrorText, getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
            return;
        }
        JSONObject jSONObject = defaultResponseObj.Obj;
        try {
            String strOptString = AppUtils.optString(jSONObject, "FileName", "");
            this.fileName = strOptString;
            // The old cache copy is deleted first, so only the newest download stays on disk.
            if (this.tempFile != null) {
                this.tempFile.delete();
            }
            // Invalid Base64, a write error, or a name whose last segment is shorter than three
            // characters ends in the failure alert below. File.createTempFile rejects prefixes
            // under three characters.
            this.tempFile = createTempFile(AppUtils.optString(jSONObject, "file", ""), this.fileName);
            saveFile();
        } catch (Exception e) {
            AppUtils.showAlert(this.mContext, this.mContext.getString(R.string.download_fehlgeschlagen), getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
        }
    }

    /**
     * Called by the adapter for a tapped row. An entry whose isenabled is 0, or missing (which
     * reads as 0), is refused with an alert. If startdate is "-1", the not-startable text is
     * followed by the closed text. Any other startdate is parsed as yyyyMMddHHmm and shown as
     * dd.MM.yyyy HH:mm. Only enabled entries reach requestDownload.
     */
    @Override
    public void onFileClick(JSONObject jSONObject) {
        String strOptString = AppUtils.optString(jSONObject, "id", "");
        String strOptString2 = AppUtils.optString(jSONObject, "typ", "");
        int iOptInt = AppUtils.optInt(jSONObject, "isenabled", 0);
        String strOptString3 = AppUtils.optString(jSONObject, "startdate", "");
        if (iOptInt == 0) {
            if (strOptString3.equals("-1")) {
                String str = getString(R.string.kurs_nichtstartbar) + " " + getString(R.string.kurs_nichtstartbar_geschlossen);
                AppUtils.showAlert(this.mContext, str, getString(R.string.help), getString(R.string.error_btn_neutral), 0, true);
                return;
            } else {
                String str2 = getString(R.string.kurs_nichtstartbar) + " " + AppUtils.formatDate(AppUtils.parseDate(strOptString3, "yyyyMMddHHmm"), "dd.MM.yyyy HH:mm");
                AppUtils.showAlert(this.mContext, str2, getString(R.string.help), getString(R.string.error_btn_neutral), 0, true);
                return;
            }
        }
        requestDownload(strOptString, strOptString2);
    }

    /**
     * Decodes the Base64 text str with flag 0 (Base64.DEFAULT) into a new file in the app cache
     * directory. Only the last path segment of str2 becomes the prefix. For example,
     * "a/b/report.pdf" gives a name that starts with report.pdf and ends in Java's default .tmp
     * suffix.
     */
    public File createTempFile(String str, String str2) throws IOException {
        File fileCreateTempFile = File.createTempFile(new File(str2).getName(), null, this.mContext.getCacheDir());
        // deleteOnExit is only a fallback. The fragment itself deletes the file when a new
        // download replaces it and in onDestroy.
        fileCreateTempFile.deleteOnExit();
        byte[] bArrDecode = Base64.decode(str, 0);
        FileOutputStream fileOutputStream = new FileOutputStream(fileCreateTempFile);
        try {
            fileOutputStream.write(bArrDecode);
            fileOutputStream.flush();
        } finally {
            // The stream is closed even if write fails, and the exception still reaches the
            // caller.
            fileOutputStream.close();
        }
        return fileCreateTempFile;
    }

    /**
     * Works on the tempFile and fileName that handleFileResponse set. It must run after a
     * successful file response.
     */
    public void saveFile() {
        // Zero is PackageManager.PERMISSION_GRANTED. Below API 29, without the permission, the
        // storage permissions are requested under code 555, and nothing is saved on this call.
        if (Build.VERSION.SDK_INT >= 29 || this.mContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            try {
                if (StorageHelper.isExternalStorageReadableAndWritable()) {
                    // Below API 29 the file is written into this folder. From API 29 the folder is
                    // only used for the name check before the picker opens.
                    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(downloadsDir + File.separator + this.fileName);
                    // fileName comes from the response, so the resolved target must stay inside
                    // Downloads. For example, "x.pdf" resolves to Downloads/x.pdf and passes,
                    // while "../x.pdf" resolves to the parent folder and is refused.
                    if (!file.getCanonicalPath().startsWith(downloadsDir.getCanonicalPath() + File.separator)) {
                        AppUtils.showAlert(this.mContext, this.mContext.getString(R.string.download_fehlgeschlagen), getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
                        return;
                    }
                    if (this.tempFile != null) {
                        try (FileInputStream fileInputStream = new FileInputStream(this.tempFile)) {
                            // From API 29 nothing is copied here. The user picks a target through
                            // the system document creator, and the result arrives in
                            // onActivityResult under request code 400.
                            if (Build.VERSION.SDK_INT >= 29) {
                                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                                intent.addCategory("android.intent.category.OPENABLE");
                                intent.setType(AppUtils.getMimeType(this.fileName));
                                intent.putExtra("android.intent.extra.TITLE", this.fileName);
                                startActivityForResult(intent, 400);
                                // Returning here skips the DownloadManager entry and toast below;
                                // saveFileAndroid10 shows its own toast.
                                return;
                            }
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                // Copies in 1 KB chunks until read reports no more bytes.
                                byte[] bArr = new byte[1024];
                                while (true) {
                                    int i = fileInputStream.read(bArr);
                                    if (i <= 0) {
                                        break;
                                    } else {
                                        fileOutputStream.write(bArr, 0, i);
                                    }
                                }
                                fileOutputStream.close();
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                            AppUtils.showAlert(this.mContext, this.mContext.getString(R.string.download_fehlgeschlagen), getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
                            return;
                        }
                    }
                    // Lists the written file in the system downloads, marked scannable by the
                    // media scanner (third argument) and with a notification (last argument). The
                    // MIME type is derived from fileName.
                    DownloadManager downloadManager = (DownloadManager) this.mContext.getSystemService("download");
                    downloadManager.addCompletedDownload(this.fileName, this.mContext.getString(R.string.download_titel), true, AppUtils.getMimeType(this.fileName), file.getAbsolutePath(), file.length(), true);
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this.mContext, this.fileName + " " + this.mContext.getString(R.string.downloaded), 1).show();
                } else {
                    // Shown when StorageHelper reports that external storage cannot be both read
                    // and written.
                    AppUtils.showAlert(this.mContext, this.mContext.getString(R.string.error_filestor), getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
                }
            } catch (Exception e) {
                // Any other failure, such as an IOException from getCanonicalPath, ends in the
                // generic failure alert.
                AppUtils.showAlert(this.mContext, this.mContext.getString(R.string.download_fehlgeschlagen), getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
            }
            return;
        }
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 555);
    }

    /**
     * Continues only for request 400 with RESULT_OK (-1) and a returned intent. A cancelled picker
     * writes nothing.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        Uri data;
        super.onActivityResult(i, i2, intent);
        if (i == 400 && i2 == -1 && intent != null) {
            data = intent.getData();
            if (Build.VERSION.SDK_INT >= 29) {
                // Repeats the API 29 condition under which saveFile launched the picker.
                saveFileAndroid10(data);
            }
        }
    }

    /**
     * Copies tempFile into the document the user created, opening it in "w" mode. For the toast, a
     * content URI gets its name from the _display_name column of a provider query, and a file URI
     * from the last path segment.
     */
    private void saveFileAndroid10(Uri uri) {
        try (FileInputStream fileInputStream = new FileInputStream(this.tempFile);
             OutputStream outputStreamOpenOutputStream = this.mContext.getContentResolver().openOutputStream(uri, "w")) {
            Cursor cursorQuery = null;
            String string = uri.toString();
            File file = new File(string);
            String strSubstring = null;
            if (string.startsWith("content://")) {
                try {
                    cursorQuery = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursorQuery != null && cursorQuery.moveToFirst()) {
                        strSubstring = cursorQuery.getString(cursorQuery.getColumnIndex("_display_name"));
                    }
                } finally {
                    if (cursorQuery != null) {
                        // The cursor is closed even when reading the name fails, before any bytes
                        // are copied.
                        cursorQuery.close();
                    }
                }
            } else if (string.startsWith("file://")) {
                strSubstring = file.getName();
            }
            byte[] bArr = new byte[1024];
            while (true) {
                int i = fileInputStream.read(bArr);
                if (i <= 0) {
                    break;
                } else {
                    outputStreamOpenOutputStream.write(bArr, 0, i);
                }
            }
            outputStreamOpenOutputStream.close();
            fileInputStream.close();
            Toast.makeText(this.mContext, strSubstring + " " + this.mContext.getString(R.string.downloaded), 1).show();
        } catch (IOException e) {
            // An IOException from opening either stream or from copying shows the failure alert.
            AppUtils.showAlert(this.mContext, this.mContext.getString(R.string.download_fehlgeschlagen), getString(R.string.popup_button_positive), getString(R.string.error_btn_neutral), 0, true);
        }
    }
}
