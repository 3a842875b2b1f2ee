/*
 * Shows one chat conversation and keeps it in step with the server: requests for listing, sending
 * and deleting messages and for fetching files are built from request objects and posted through
 * SessionUtils, and each reply comes back to a matching on… handler that updates the list or shows
 * an alert. A 30-second Handler loop reloads the list while the fragment is visible. Every picker,
 * camera or file dialog stops that loop before it opens, and the matching result or callback
 * starts it again. Attachments go from the attach menu (only after the upload disclaimer is
 * accepted) to a picker or the camera, then to AttachmentPreviewDialog, then back through onSend
 * into sendFileMessage. Downloads decode the server's base64 payload into the shared
 * tempFile/fileName pair, which saveToDownloads and saveFileAndroid10 then copy to storage.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters2.MessageAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.CFileUploadInfo;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.StorageHelper;
import dortavel.randstad.com.dortavel.classes.cGetChatFileRequest;
import dortavel.randstad.com.dortavel.classes.cSendChatRequest;
import dortavel.randstad.com.dortavel.classes.cWCDeleteMessageV1Request;
import dortavel.randstad.com.dortavel.classes.cgetChatListeRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.CameraDialog;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter, camera, disclaimer, file and preview callback interfaces, so dialogs
 * opened with setTargetFragment(this, 0) and the MessageAdapter call back into this fragment.
 */
public class ChatFragment extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, MessageAdapter.MessageActionListener, CameraDialog.CameraCallback, DisclaimerDialog.DisclaimerListener, ChatFileDialog.Callback, AttachmentPreviewDialog.SendCallback {


    /**
     * Null means no refresh loop is pending. stopAutoRefresh sets it to null, and onResume checks
     * for null before starting a new loop.
     */
    Handler refreshHandler;
    /**
     * Only onAutoAnswerRequested sets this to true, and nothing in this class sets it back, so
     * every later list load asks for the unread filter.
     */
    boolean unreadOnly = false;
    /**
     * -1 means scroll to the last message. Any other value is an offset from the bottom that
     * scrollToBottom uses once and then resets.
     */
    int scrollPosition = -1;
    /**
     * Sent as rcpt in list, text and file requests. It is read from the "sRcpt" argument or from
     * saved state in onCreateView.
     */
    String recipient = "";
    /**
     * A value of 1 unlocks the attach menu. It comes from the server's
     * ChatUploadDisclaimerAccepted field or from an accepted disclaimer dialog.
     */
    int disclaimerAccepted = 0;
    /**
     * Title shown while no message filter is active. applyFilter clears the title in filter mode
     * and restores it from here.
     */
    String chatName = "";

    /**
     * Below API 29, READ_EXTERNAL_STORAGE must already be granted. If it is not, this only
     * requests it and opens no picker, so the user has to choose the option again. From API 29 on,
     * the system photo picker is used and needs no permission.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT < 29) {
            int permissionCheck = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 555);
            } else {
                // Pauses the list reload while the gallery is in front. The 2347 branch of
                // onActivityResult starts it again.
                stopAutoRefresh();
                if (Build.VERSION.SDK_INT < 29) {
                    // The result comes back to onActivityResult with request code 2347, which
                    // opens the image preview for the returned URI.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    final int result = 2347;
                    startActivityForResult(galleryIntent, result);
                } else {
                    final PickVisualMediaRequest pickMedia =
                            (new PickVisualMediaRequest.Builder())
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build();
                    pickImageLauncher.launch(pickMedia);
                }
            }
        } else {
            stopAutoRefresh();

            if (Build.VERSION.SDK_INT < 29) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                final int result = 2347;
                startActivityForResult(galleryIntent, result);
            } else {
                // Images only. The chosen URI, or null on cancel, is delivered to onMediaPicked
                // through pickImageLauncher.
                final PickVisualMediaRequest pickMedia =
                        (new PickVisualMediaRequest.Builder())
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build();
                pickImageLauncher.launch(pickMedia);
            }
        }
    }



    /**
     * The position of each entry in the items array is the index the switch receives: 0 is a
     * document, 1 is the camera, 2 is an image. Reordering the array means changing the switch to
     * match.
     */
    private void showAttachMenu() {
        // Only offer uploads once the upload disclaimer has been accepted
        if (disclaimerAccepted == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(mContext.getString(R.string.selectchatupload));
            builder.setItems(new CharSequence[]{mContext.getString(R.string.attachfile), mContext.getString(R.string.opencamera),
                    mContext.getString(R.string.attachimage)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            pickDocument();
                            break;
                        case 1:
                            openCamera();
                            break;
                        case 2:
                            pickImage();
                            break;
                    }
                }
            });

            builder.create().show();
        } else {
            // The disclaimer cannot be dismissed by tapping outside it, so onDisclaimerResult is
            // the only way back. The refresh stopped here is restarted there whatever the answer.
            DisclaimerDialog newFragment = new DisclaimerDialog();
            newFragment.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);


            newFragment.setCancelable(false);

            newFragment.setTargetFragment(this, 0);

            newFragment.show(getFragmentManager(), "");
            stopAutoRefresh();
        }
    }

    /**
     * When awayInfo has EnabledState 1, nothing is sent and an alert is shown instead. Otherwise
     * input that is blank after trimming is ignored, but the untrimmed text is what gets sent.
     */
    private void sendMessage() {
        if (awayInfo != null && AppUtils.optInt(awayInfo, "EnabledState", 0) == 1) {
            AppUtils.showAlert(mContext, mContext.getString(R.string.awayinfo), getString(R.string.fout), getString(R.string.ok), 0, false);
        } else {


            if (messageInput.getText().toString().trim().length() == 0)
                return;

            // The progress dialog is shown only when the swipe spinner is not already showing, so
            // the user never sees two loading indicators. The callback clears both.
            if (!refreshLayout.isRefreshing()) {
                try {
                    showProgressDialog();
                } catch (Exception e) {
                }
            }

            ThisApplication application = (ThisApplication) ((Activity) mContext).getApplication();

            cSendChatRequest oRequest = new cSendChatRequest(mContext);
            oRequest.SessionID = ThisApplication.sessionData.getToken();
            oRequest.rcpt = recipient;
            oRequest.CText = messageInput.getText().toString();
            // The request object becomes the form body that postForm sends. The reply reaches the
            // callback, where code -1 means a failed call and any other code goes to
            // onMessageSent.
            String message = SessionUtils.buildEncryptedParams(mContext, oRequest);
            SessionUtils.postForm(mContext, "/Api/WebClient/sendChatV2?", message, new ReadyCallback() {
                @Override
                public void readyCallback(DefaultResponseObj response) {
                    try {
                        dismissProgressDialog();
                    } catch (Exception e) {
                    }

                    refreshLayout.setRefreshing(false);

                    if (response.Code == -1) {
                        // The alert needs a context and string resources, so it is skipped once
                        // the fragment has been detached.
                        if (!isAdded()) {
                            return;
                        }
                        AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                    } else
                        onMessageSent(response);
                }
            });
        }
    }

    /**
     * Posts a multipart request: the form parameters travel in the "PostData" field and the file
     * is the single upload part. This method shows no progress dialog, but its callback still
     * dismisses one and clears the swipe spinner.
     */
    private void sendFileMessage(String recipient, byte[] data, String filename, String ext, String filetype, String caption) {
        ThisApplication application = (ThisApplication) ((Activity) mContext).getApplication();

        cSendChatRequest oRequest = new cSendChatRequest(mContext);
        oRequest.SessionID = ThisApplication.sessionData.getToken();
        oRequest.rcpt = recipient;
        oRequest.CText = caption;
        oRequest.file_typ = filetype;
        String message = SessionUtils.buildEncryptedParams(mContext, oRequest);

        Map<String, String> filedata = new HashMap<>();
        filedata.put("PostData", message);

        // Callers pass the extension with its leading dot, for example ".pdf" for "report.pdf",
        // because they take the substring from the last '.'.
        CFileUploadInfo oFileUploadInfo = new CFileUploadInfo();
        oFileUploadInfo.FileName = filename;
        oFileUploadInfo.FileExt = ext;
        oFileUploadInfo.Data = data;

        ArrayList<CFileUploadInfo> oFileUploadInfos = new ArrayList<>();
        oFileUploadInfos.add(oFileUploadInfo);

        SessionUtils.postMultipart(mContext, "/Api/WebClient/sendChatWithFile?", filedata, oFileUploadInfos, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                }

                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                } else
                    onFileUploaded(response);
            }
        });
    }

    /**
     * The photo picker passes null when the user closes it without choosing, so only a real URI
     * opens the preview.
     */
    private void onMediaPicked(Uri uri) {
        // Callback is invoked after the user selects a media item or closes the
        // photo picker.
        if (uri != null) {

            showImageUploadDialog(uri);

        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Unlike the camera and gallery versions, this one also passes "fileName", resolved by
     * getFileName, so the preview can show the document's name.
     */
    private void showFileUploadDialog(Uri uri) {
        String name = getFileName(uri);

        AttachmentPreviewDialog f = new AttachmentPreviewDialog();
        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        args.putString("fileName", name);
        f.setArguments(args);

        f.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);
        f.setCancelable(false);
        f.setTargetFragment(this, 0);

        // Targeting this fragment is how AttachmentPreviewDialog reaches onSend when the user
        // confirms.
        f.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Used for camera captures. Only the URI is passed, so the preview gets no "fileName"
     * argument.
     */
    private void showCaptureUploadDialog(Uri uri) {
        AttachmentPreviewDialog f = new AttachmentPreviewDialog();
        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        f.setArguments(args);

        f.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);
        f.setCancelable(false);
        f.setTargetFragment(this, 0);

        f.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Used by both the gallery result and the photo picker. Like the camera version, it passes
     * only the URI.
     */
    private void showImageUploadDialog(Uri uri) {

        AttachmentPreviewDialog f = new AttachmentPreviewDialog();
        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        f.setArguments(args);

        f.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);
        f.setCancelable(false);
        f.setTargetFragment(this, 0);

        f.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Returns the file's contents, or null if the file cannot be opened or read. The buffer is
     * sized from File.length() cast to int.
     */
    private byte[] readFileBytes(File f) {

        byte[] data = null;

        int size = (int) f.length();
        byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f))) {
            buf.read(bytes, 0, bytes.length);
            buf.close();
            data = bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Posted to the list's queue so that the selection is applied after the adapter change has
     * been laid out.
     */
    private void scrollToBottom() {
        messageList.post(new Runnable() {
            @Override
            public void run() {
                //If a manual scroll, skip scroll to bottom
                if (scrollPosition == -1) {
                    messageList.setSelection(adapter.getCount() - 1);
                } else {
                    try {
                        // Keeps the same distance from the bottom. For example, with 20 rows and
                        // scrollPosition 3, row 16 is selected. The value is then reset so that
                        // only this one load keeps the offset.
                        messageList.setSelection((adapter.getCount() - 1) - scrollPosition);
                    } catch (Exception exc) {
                    }
                    scrollPosition = -1;
                }
            }
        });
    }

    private MessageAdapter adapter;
    /**
     * The last full list from the server. It is kept so that entering or leaving filter mode can
     * redraw without a new request.
     */
    private JSONArray messages;
    /**
     * The "oAway" object from the last list reply. sendMessage blocks sending while its
     * EnabledState is 1.
     */
    private JSONObject awayInfo;

    /**
     * A non-empty id enters filter mode: the adapter narrows the list to that message, reloads are
     * paused, and both the back button and any row tap return to the full view. An empty string
     * restores the full list and the title, and it makes the back button close the chat.
     */
    private void applyFilter(final String message) {
        if (!message.equals("")) {
            stopAutoRefresh();

            if (adapter != null && messages != null)
                adapter.updateMessages(message, messages);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyFilter("");
                }
            });

            messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    applyFilter("");
                }
            });

            titleView.setText("");
        } else {
            // Schedules a reload each time it runs. Callers that may already have a loop pending,
            // such as onCreateView, stop it first.
            startAutoRefresh();

            if (adapter != null && messages != null)
                adapter.updateMessages("", messages);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the loop before dismissing so that no reload runs against a closed
                    // chat. The listener is told before the dialog goes away.
                    stopAutoRefresh();

                    if (listener != null) {
                        listener.onChatClosed();
                    }
                    dismiss();
                }
            });

            messageList.setOnItemClickListener(null);

            titleView.setText(chatName);
        }
    }

    /**
     * Posts one run 30000 ms later. That run reloads the list and schedules the next one, but only
     * while the fragment is added, visible and the app is in the foreground. Otherwise it stops
     * and clears the handler so that onResume can restart it. Each call adds a separate pending
     * run, and none are removed here.
     */
    private void startAutoRefresh() {

        if (refreshHandler == null)
            refreshHandler = new Handler();

        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from this call are swallowed. If it throws, no next run is
                    // scheduled and refreshHandler stays non-null, so onResume will not restart
                    // the loop.
                    SessionUtils.runOnMainThread(mContext, new Runnable() {
                        @Override
                        public void run() {

                            if (isAdded() && isVisible() && ThisApplication.isForeground()) {
                                loadChatList();
                                startAutoRefresh();
                            } else {
                                stopAutoRefresh();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }, 30000);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending run on this handler. Setting it to null
     * is the signal onResume reads.
     */
    private void stopAutoRefresh() {

        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);

        refreshHandler = null;
    }

    /**
     * Same request pattern as loadChatList. On success, onMessageDeleted goes back to the full
     * list and reloads it.
     */
    private void deleteMessage(String messageID) {
        // if not refresh
        if (!refreshLayout.isRefreshing()) {
            try {
                showProgressDialog();
            } catch (Exception e) {
            }
        }

        ThisApplication application = (ThisApplication) ((Activity) mContext).getApplication();

        cWCDeleteMessageV1Request oRequest = new cWCDeleteMessageV1Request(mContext);
        oRequest.SessionID = ThisApplication.sessionData.getToken();
        oRequest.MessageId = messageID;
        String message = SessionUtils.buildEncryptedParams(mContext, oRequest);
        SessionUtils.postForm(mContext, "/Api/WebClient/DeleteMessageV1?", message, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                }

                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                } else
                    onMessageDeleted(response);
            }
        });
    }

    /**
     * Asks the server for one file by id. The reply carries the file as base64, which
     * onFileDownloaded writes to disk.
     */
    private void downloadFile(String fileID) {
        // if not refresh
        if (!refreshLayout.isRefreshing()) {
            try {
                showProgressDialog();
            } catch (Exception e) {
            }
        }

        ThisApplication application = (ThisApplication) ((Activity) mContext).getApplication();

        cGetChatFileRequest oRequest = new cGetChatFileRequest(mContext);
        oRequest.SessionID = ThisApplication.sessionData.getToken();
        oRequest.FileID = fileID;
        String message = SessionUtils.buildEncryptedParams(mContext, oRequest);
        SessionUtils.postForm(mContext, "/Api/WebClient/GetFileV1?", message, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                }

                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                } else
                    onFileDownloaded(response);
            }
        });
    }

    /**
     * Code 0 replaces the shown list, code 10 is ignored, and any other code shows the server's
     * error text.
     */
    private void onChatListLoaded(DefaultResponseObj response) {
        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case 0: {
                // empty lijsten zijn ook geldig
                JSONObject oDataResponse = response.Obj;

                try {
                    messages = oDataResponse.getJSONArray("List");

                    // oAway is read before the disclaimer flag. If oAway is missing, getJSONObject
                    // throws, disclaimerAccepted keeps its old value, and awayInfo keeps the
                    // previous reply's object.
                    try {
                        awayInfo = oDataResponse.getJSONObject("oAway");
                        disclaimerAccepted = AppUtils.optInt(oDataResponse, "ChatUploadDisclaimerAccepted", 0);
                    } catch (Exception exb) {
                    }

                    // setMessages replaces the data, and notifyDataSetInvalidated makes the
                    // ListView rebuild every row before scrollToBottom runs. A missing "List"
                    // array skips all of this and leaves the old rows on screen.
                    adapter.setMessages(messages);
                    adapter.notifyDataSetInvalidated();

                    scrollToBottom();
                } catch (Exception exc) {
                }

                break;
            }
            case 10:
                break;
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                break;
        }
    }


    /**
     * Copies tempFile into the document the user created for request code 400. The name shown in
     * the toast is DISPLAY_NAME for content URIs and the last path segment for file URIs. An
     * IOException ends the copy with the download-failed alert.
     */
    private void saveFileAndroid10(Uri oUri) {
        // Reads from the shared tempFile written by onFileDownloaded, so a newer download replaces
        // what this call copies.
        try (InputStream is = new FileInputStream(tempFile);
             OutputStream os = mContext.getContentResolver().openOutputStream(oUri, "w")) {

            String strFilePath = oUri.toString();
            File fileDir = new File(strFilePath);
            // This local variable hides the fileName field. It only feeds the toast, while the
            // field keeps the server's name.
            String fileName = null;

            if (strFilePath.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(oUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (strFilePath.startsWith("file://")) {
                fileName = fileDir.getName();
            }

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.close();
            is.close();
            Toast.makeText(mContext, fileName + " " + mContext.getString(R.string.messageBody7), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Error while creating file
            AppUtils.showAlert(mContext, mContext.getString(R.string.unabletodownloadfile), getString(R.string.fout), getString(R.string.ok), 0, true);
        }
    }

    /**
     * On success the input box is cleared and the list reloaded, so the sent message appears from
     * the server's copy.
     */
    private void onMessageSent(DefaultResponseObj response) {

        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case 0: {
                messageInput.setText("");

                loadChatList();

                break;
            }
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                break;
        }
    }

    private void onMessageDeleted(DefaultResponseObj response) {
        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case 0: {
                // Leaving filter mode restores the full list, the title and the back button's
                // close behaviour, and it starts the refresh loop again before the reload.
                applyFilter("");
                loadChatList();

                break;
            }
            case 10:
                break;
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                break;
        }
    }

    /**
     * On code 0, the filename and base64 "file" fields become the new tempFile, which is then
     * handed to saveToDownloads. Decode or write errors are swallowed with no alert.
     */
    private void onFileDownloaded(DefaultResponseObj response) {
        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case 0: {
                JSONObject oDataResponse = response.Obj;

                try {
                    fileName = AppUtils.optString(oDataResponse, "filename", "");

                    // Only one downloaded temp file is kept at a time. The previous one is deleted
                    // before being replaced, and onDestroy deletes the last one.
                    if (tempFile != null)
                        tempFile.delete();
                    tempFile = decodeToTempFile(AppUtils.optString(oDataResponse, "file", ""), fileName);

                    // saveToDownloads reads the tempFile and fileName fields, so both must be set
                    // before this call.
                    saveToDownloads();
                } catch (Exception exc) {
                }

                break;
            }
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                break;
        }
    }

    /**
     * Mirrors onMessageSent: a successful upload clears the input and reloads so that the new file
     * message shows.
     */
    private void onFileUploaded(DefaultResponseObj response) {

        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case 0: {
                messageInput.setText("");

                loadChatList();

                break;
            }
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                break;
        }
    }

    /**
     * Every load posts to getChatListeV2. onChatListLoaded then replaces the whole list, so no
     * partial update is kept between loads.
     */
    private void loadChatList() {
        // if not refresh
        if (!refreshLayout.isRefreshing()) {
            try {
                showProgressDialog();
            } catch (Exception e) {
            }
        }

        ThisApplication application = (ThisApplication) ((Activity) mContext).getApplication();

        cgetChatListeRequest oRequest = new cgetChatListeRequest(mContext);
        oRequest.SessionID = ThisApplication.sessionData.getToken();

        oRequest.rcpt = recipient;
        // Both hash fields are always sent empty.
        oRequest.hsh_rdcnt = "";
        oRequest.hsh_lsttime = "";

        // "1" asks for unread messages only and "0" for all. The choice follows unreadOnly.
        if (unreadOnly)
            oRequest.msgcntfiltr = "1";
        else
            oRequest.msgcntfiltr = "0";



        String message = SessionUtils.buildEncryptedParams(mContext, oRequest);
        SessionUtils.postForm(mContext, "/Api/WebClient/getChatListeV2?", message, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                }

                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.fout), getString(R.string.ok), 0, true);
                } else
                    onChatListLoaded(response);
            }
        });
    }

    private TextView titleView;
    private ImageView chatIcon;
    private ListView messageList;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton sendButton;
    private ImageButton backButton;
    private ImageButton attachButton;
    private EditText messageInput;

    /**
     * Below API 29 the same storage permission rule as pickImage applies. The picker's result
     * returns with request code 2345.
     */
    private void pickDocument() {
        if (Build.VERSION.SDK_INT < 29) {
            int permissionCheck = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 555);
            } else {
                //PICK FILE
                stopAutoRefresh();

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "text/*"});

                startActivityForResult(intent, 2345);
            }
        } else {
            //PICK FILE
            stopAutoRefresh();

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "text/*"});

            startActivityForResult(intent, 2345);
        }
    }

    /**
     * Below API 29, camera, read and write permissions are all needed. From API 29 on, only the
     * camera permission is needed. If any one is missing, the whole set is requested and no camera
     * opens.
     */
    private void openCamera() {

        if (Build.VERSION.SDK_INT < 29) {
            int permissionCamera = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            int permissionRead = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCamera != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED || permissionWrite != PackageManager.PERMISSION_GRANTED
            ) {
                this.requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 555);
            } else {
                stopAutoRefresh();

                CameraDialog newFragment = new CameraDialog();


                newFragment.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);
                newFragment.setCancelable(false);

                /** setting the callback */
                newFragment.setTargetFragment(this, 0);

                // CameraDialog reports back through onImageCaptured, onImageCaptureFailed and
                // onCameraClosed because it targets this fragment.
                newFragment.show(getActivity().getSupportFragmentManager(), "");
            }
        } else {
            int permissionCamera = mContext.checkSelfPermission(Manifest.permission.CAMERA);

            if (permissionCamera != PackageManager.PERMISSION_GRANTED
            ) {
                this.requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA
                        }, 555);
            } else {
                stopAutoRefresh();

                CameraDialog newFragment = new CameraDialog();


                newFragment.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);
                newFragment.setCancelable(false);

                /** setting the callback */
                newFragment.setTargetFragment(this, 0);

                newFragment.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Restarts the refresh loop when the file dialog reports a save.
     */
    @Override
    public void onFileSaved() {

        startAutoRefresh();
    }

    /**
     * Null when the no-argument constructor was used, so every use checks for null first.
     */
    ChatCloseListener listener;

    @Override
    public void onMessageDelete(String id) {
        deleteMessage(id);
    }

    /**
     * Builds the upload from the confirmed preview. filetype "1" is read as a document through the
     * content resolver, and any other value is treated as an image file. Every exception ends here
     * silently, with no alert and no upload.
     */
    @Override
    public void onSend(Uri mediaUri, String caption, String filetype) {
        try {
            ParcelFileDescriptor pfd = null;

            FileDescriptor oFileDesc = null;
            if (filetype.equals("1")) {
                //Document - Send document
                try {
                    pfd = mContext.getContentResolver().openFileDescriptor(mediaUri, "r");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //Handle file here
                if (pfd != null) {
                    try {
                        try {
                            oFileDesc = pfd.getFileDescriptor();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }

                        if (oFileDesc != null) {
                            try (FileInputStream oIn = new FileInputStream(oFileDesc)) {

                                // The buffer is sized from the channel size and filled by a single
                                // read. The upload is sent only if that read returned at least one
                                // byte.
                                int size = (int) oIn.getChannel().size();
                                byte[] Data = new byte[size];
                                int read = oIn.read(Data);

                                if (read > 0) {
                                    String filen = getFileName(mediaUri);

                                    // The extension is cut from the display name, for example
                                    // ".txt" for "notes.txt". The document bytes are sent
                                    // uncompressed.
                                    sendFileMessage(recipient, Data, filen, filen.substring(filen.lastIndexOf(".")), filetype, caption);
                                }
                            }
                        }
                    } finally {
                        pfd.close();
                    }
                }

            } else {
                // not reading a document, read as image
                mediaUri = Uri.parse(SessionUtils.getFilePathFromUri(mContext, mediaUri));

                File f = new File(mediaUri.toString());
                String ext = f.getName().substring(f.getName().lastIndexOf("."));

                byte[] data = readFileBytes(f);

                data = AppUtils.compressImage(data);

                sendFileMessage(recipient, data, f.getName(), ext, filetype, caption);

            }
        } catch (Exception exc2) {
        }
    }

    /**
     * Called by the adapter when a file row is tapped.
     */
    @Override
    public void onDownloadRequested(String fileID) {
        downloadFile(fileID);
    }

    /**
     * The refresh loop is restarted first because showAttachMenu stopped it when the disclaimer
     * opened. On acceptance the flag is set locally, so the menu opens straight away, until the
     * next list load replaces it with the server's value.
     */
    @Override
    public void onDisclaimerResult(boolean disclaimerAccepted) {
        startAutoRefresh();
        if (disclaimerAccepted) {
            this.disclaimerAccepted = 1;

            showAttachMenu();
        }
    }

    /**
     * Prefers the content provider's DISPLAY_NAME for content URIs. Otherwise, or if that is
     * missing, it uses the text after the last '/' of the path, for example "a.pdf" from
     * "/storage/docs/a.pdf".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {

            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Refresh stays paused while ChatFileDialog shows the message's file. The message id and image
     * name travel as "sMsgId" and "sImageName".
     */
    @Override
    public void onImageOpen(String chatID, String imageName) {
        stopAutoRefresh();

        ChatFileDialog newFragment = new ChatFileDialog();
        Bundle b = new Bundle();
        b.putString("sMsgId", chatID);
        b.putString("sImageName", imageName);

        newFragment.setArguments(b);

        newFragment.setStyle(STYLE_NORMAL, R.style.DialogStyle_Transparent);
        newFragment.setCancelable(false);

        /** setting the callback */
        newFragment.setTargetFragment(this, 0);

        newFragment.show(getFragmentManager(), "");
    }

    /**
     * A long press enters filter mode for that message. applyFilter("") leaves it again.
     */
    @Override
    public void onMessageLongPress(String chatID) {

        applyFilter(chatID);

    }

    /**
     * Below API 29 without write permission, this only requests the permissions and saves nothing.
     * From API 29 on, it opens a create-document picker and returns, and the copy happens in
     * saveFileAndroid10 when result 400 arrives. Otherwise it writes straight into the public
     * Downloads folder.
     */
    public void saveToDownloads() {
        //Check write permissions. if permission denied, request permission.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            }, 555);
        } else {
            try {
                if (StorageHelper.isExternalStorageReadableAndWritable()) {

                    final File path =
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS);

                    final File file = new File(path, File.separator + fileName);

                    if (tempFile != null) {

                        InputStream is = null;

                        try {
                            is = new FileInputStream(tempFile);
                            OutputStream os = null;



                            if (Build.VERSION.SDK_INT >= 29) {
                                // Let the user choose the target; the copy happens in saveFileAndroid10
                                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType(AppUtils.getMimeType(fileName));
                                intent.putExtra(Intent.EXTRA_TITLE, fileName);
                                startActivityForResult(intent, 400);

                                return;

                            } else {
                                // Rejects names that resolve outside Downloads, such as one
                                // starting with "../". The IOException leads to the
                                // download-failed alert.
                                if (!isInsideFolder(path, file)) {
                                    throw new IOException("Invalid file name: " + fileName);
                                }
                                os = new FileOutputStream(file);
                            }
                            try {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                            } finally {
                                os.close();
                            }
                            is.close();
                        } catch (IOException e) {
                            AppUtils.showAlert(mContext, mContext.getString(R.string.unabletodownloadfile), getString(R.string.fout), getString(R.string.ok), 0, true);
                            return;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }

                    //Add an entry in downloads list for saved file
                    DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Registers the written file in the system download list with its size and
                    // MIME type, and lets the notification show.
                    mgr.addCompletedDownload(fileName, mContext.getString(R.string.messageBody6), true,
                            AppUtils.getMimeType(fileName), file.getAbsolutePath(), file.length(), true);
                    Toast.makeText(mContext, fileName + " " + mContext.getString(R.string.messageBody7), Toast.LENGTH_LONG).show();
                } else {
                    AppUtils.showAlert(mContext, mContext.getString(R.string.messageBody5), getString(R.string.fout), getString(R.string.ok), 0, true);
                }
            } catch (Exception exc) {
                AppUtils.showAlert(mContext, mContext.getString(R.string.unabletodownloadfile), getString(R.string.fout), getString(R.string.ok), 0, true);
                return;
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator stops "/x/Download2/f" from counting as inside "/x/Download".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private File tempFile;
    private String fileName;

    public File decodeToTempFile(String s64, String filename) throws IOException {

        // The server's filename is only the prefix: createTempFile adds a random part and, with a
        // null suffix, ".tmp", inside the cache directory. It throws IllegalArgumentException if
        // the prefix is shorter than three characters.
        final File filex = File.createTempFile(filename, null, mContext.getCacheDir());
        filex.deleteOnExit();

        // Base64.DEFAULT accepts line breaks in the payload. The whole file is decoded in memory
        // before it is written.
        final byte[] bytes = Base64.decode(s64, Base64.DEFAULT);
        try (FileOutputStream fos = new FileOutputStream(filex)) {
            fos.write(bytes);
            fos.flush();
        }
        return filex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 400 is the document created by saveToDownloads, handled before the picker
        // codes. A cancelled or empty result copies nothing.
        if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Get the Uri of the selected file
                Uri uri = data.getData();

                if (Build.VERSION.SDK_INT >= 29) {
                    saveFileAndroid10(uri);
                }
            }

            return;
        }

        // Both picker branches restart the refresh loop whether the user picked something or
        // cancelled, because the picker stopped it.
        if (requestCode == 2345) { //Document
            startAutoRefresh();

            //File permission should already be checked

            if (resultCode == Activity.RESULT_OK) {
                // The document selected by the user won't be returned in the intent.
                // Instead, a URI to that document will be contained in the return intent
                // provided to this method as a parameter.
                Uri oUri;
                if (data != null) {
                    oUri = data.getData();
                    try {
                        showFileUploadDialog(oUri);
                    } catch (Exception exc) {
                    }
                }
            }
        } else if (requestCode == 2347) { //Photo
            startAutoRefresh();

            //File permission should already be checked

            if (resultCode == Activity.RESULT_OK) {
                // The document selected by the user won't be returned in the intent.
                // Instead, a URI to that document will be contained in the return intent
                // provided to this method as a parameter.
                Uri oUri;
                if (data != null) {
                    oUri = data.getData();
                    showImageUploadDialog(oUri);
                }
            }
        }
    }

    @Override
    public void onCameraClosed() {
        startAutoRefresh();
    }

    /**
     * Registered as a field initializer, because registerForActivityResult has to run before the
     * fragment is created.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onMediaPicked((Uri) uri));

    /**
     * Wires the views. It reads the recipient and title either from the required arguments on
     * first creation or from the keys onSaveInstanceState stored, then starts the first load and
     * the refresh loop.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sfwe);
        refreshLayout.bringToFront();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_scheme_blue, R.color.refresh_scheme_green, R.color.refresh_scheme_orange);

        messageList = (ListView) rootView.findViewById(R.id.message_list);
        messageList.setDivider(null);
        messageList.setDividerHeight(0);
        adapter = new MessageAdapter(mContext, this);
        messageList.setAdapter(adapter);

        backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        titleView = (TextView) rootView.findViewById(R.id.titleView);
        chatIcon = (ImageView) rootView.findViewById(R.id.icon);
        chatIcon.setImageResource(AppUtils.getDrawableId("chat", mContext));

        sendButton = (ImageButton) rootView.findViewById(R.id.send_button);
        sendButton.setImageDrawable(AppUtils.getDrawableByName("play", mContext));

        attachButton = (ImageButton) rootView.findViewById(R.id.attach_button);
        attachButton.setImageDrawable(AppUtils.getDrawableByName("attachment", mContext));

        messageInput = (EditText) rootView.findViewById(R.id.edit_comment);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachMenu();
            }
        });

        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                scrollToBottom();
                return windowInsets;
            }
        });

        chatName = "";

        // Read recipient and title from the arguments or the saved state
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args == null) {
                // A first creation without arguments has no recipient to load, so it fails
                // immediately.
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                recipient = args.getString("sRcpt", "");
                chatName = args.getString("sName", "");
            } catch (Exception exe) {

            }
        } else {
            try {
                recipient = savedInstanceState.getString("sRcpt", "");
                chatName = savedInstanceState.getString("sName", "");
            } catch (Exception exe) {

            }
        }

        // Sets the title, the back button and the click handling for normal mode. It also
        // schedules a refresh run.
        applyFilter("");

        // Cancels the run applyFilter just scheduled, so that only one refresh loop is pending
        // after the load below.
        stopAutoRefresh();
        loadChatList();
        startAutoRefresh();
        return rootView;
    }


    /**
     * Used when the framework recreates the fragment. listener stays null in that case.
     */
    public ChatFragment() {

    }

    public ChatFragment(ChatCloseListener listener) {
        this.listener = listener;

    }

    /**
     * Ends the refresh loop and removes the last downloaded temp file from the cache directory.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopAutoRefresh();

        if (tempFile != null)
            tempFile.delete();

    }

    @Override
    public void onImageCaptureFailed() {

    }

    /**
     * Captured photos go through the same preview dialog as picked images, with no file name
     * argument.
     */
    @Override
    public void onImageCaptured(Uri imageUris) {
        Uri mediaUri = imageUris;


        showCaptureUploadDialog(mediaUri);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The keys match the ones onCreateView reads back when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sRcpt", recipient);
        outState.putString("sName", chatName);
    }

    /**
     * mContext is filled from the activity if it is missing, before the refresh loop can use it. A
     * new loop starts only when none is pending, so an existing one is not doubled.
     */
    @Override
    public void onResume() {
        if (mContext == null) {
            mContext = getActivity();
        }

        if (refreshHandler == null)
            startAutoRefresh();

        super.onResume();
    }

    /**
     * Switches every later load to unread-only and keeps the row position, so scrollToBottom holds
     * that distance from the bottom once.
     */
    @Override
    public void onAutoAnswerRequested(int position) {
        unreadOnly = true;
        scrollPosition = position;
        loadChatList();
    }

    /**
     * The swipe spinner is already showing here, so loadChatList skips its progress dialog.
     */
    @Override
    public void onRefresh() {
        loadChatList();
    }

    /**
     * Told when the back button closes the chat in normal mode.
     */
    public interface ChatCloseListener {
        void onChatClosed();
    }
}
