/*
 * Loads a list of document entries for one year from a server and opens a chosen entry as a PDF
 * once the user has re-authenticated with biometrics or a password. loadYearList posts an
 * encrypted request for displayedYear. onListResponse then stores the returned "List" array in
 * entries and in the adapter. The year buttons, swipes and taps on the year switcher, the year
 * picker and pull-to-refresh all change or reload that year. Tapping an entry goes through
 * openDocument to the password sheet (RetryClickListener) or a biometric prompt; both paths reach
 * requestDocument, and onDocumentResponse decodes the returned file into the cache and opens the
 * viewer. Failed attempts are counted in shared preferences with a timestamp, and onResume resets
 * the count after 20 minutes.
 */
package app.absence;

import app.adapters2.PayslipAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EntgeltNachweisListRequest;
import dortavel.randstad.com.dortavel.classes.EntgeltNachweisRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.PdfViewerV2DialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayslipFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {



    /**
     * Year whose list is requested and sent as "jahr". onActivityCreated sets it to the current
     * year, or to the previous year in January. The arrows, swipes and picker then change it.
     */
    private int displayedYear;
    /**
     * Set in onAttach, and filled from getActivity() in onActivityCreated and onResume when null.
     * Later code casts it to Activity, FragmentActivity and MainActivity, so it must be the
     * hosting MainActivity.
     */
    public Context context;
    private PayslipAdapter adapter;


    /**
     * Display name taken from the response's "filename" field and handed to the PDF viewer beside
     * the temp file path.
     */
    private String pdfFileName;
    /**
     * List positions map one-to-one onto indices of this array, because the same array is given to
     * the adapter in onListResponse.
     */
    private JSONArray entries; // entries of the loaded year

    private TextSwitcher yearSwitcher;
    /**
     * Package-visible so RetryClickListener can check isRefreshing() and skip its own progress
     * dialog during a pull-to-refresh.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by loadYearList, requestDocument's callback and RetryClickListener. A dialog that is
     * showing makes new list loads and password submits return early. Response callbacks dismiss
     * it and reset it to null.
     */
    ProgressDialog progressDialog = null;
    private ImageView previousYearButton, nextYearButton;

    private ImageView infoIcon;
    private ListView listView;
    /**
     * Runs the biometric callbacks. It is created lazily in authenticateWithBiometrics and shut
     * down in onDestroy.
     */
    private ExecutorService executor;

    /**
     * The four fields below hold the target of the pending biometric prompt. startAuthentication
     * sets them, and onAuthenticationSucceeded reads them, because the callback outlives that
     * method's parameters.
     */
    private String arc_guid_to_open="";
    private String archivId="";
    private String selectedMM="";
    private String selectedYYYY="";



    /**
     * Shows the password entry sheet for one document. The sheet cannot be dismissed by back or an
     * outside tap, so only its submit or cancel button closes it.
     */
    private void showPasswordSheet(final String arc_guid, final String archivId, final String yyyy, final String mm) {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View bottomSheetView = layoutInflaterAndroid.inflate(R.layout.activity_login_dialog, null);

        BottomSheetDialog bottomSheet = new BottomSheetDialog(getActivity());
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.setCancelable(false);

        bottomSheet.setCanceledOnTouchOutside(false);
        // The sheet container is the parent of the content view. That parent exists only after
        // setContentView, so this lookup must follow it.
        BottomSheetBehavior<?> mBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); // Open the bottom sheet
        final EditText signinPassword = bottomSheetView.findViewById(R.id.signinPassword);
        TextView btnSignIn = bottomSheetView.findViewById(R.id.submit);
        // The listener captures the entry identifiers and the sheet so it can send the request and
        // then dismiss the sheet itself.
        btnSignIn.setOnClickListener(new RetryClickListener(this, signinPassword, arc_guid, archivId, yyyy, mm, bottomSheet));
        TextView closeSheet = bottomSheetView.findViewById(R.id.cancel);
        closeSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.show();
    }

    /**
     * Turns a tapped row into an openDocument call using the fields of the entry at the same
     * position in entries.
     */
    ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String arc_guid = "";
            String ArchivID = "";
            String mm = "";
            String yyyy = "";
            String values_type = "";

            try {
                JSONObject temp = entries.getJSONObject(position);

                // Now try to extract all fields, even if typ == "-2"
                values_type = temp.getString("typ"); // this may throw if missing
                arc_guid = temp.getString("ArcGUID"); // might fail
                ArchivID = temp.getString("ArchivID");
                mm = temp.getString("mm");
                yyyy = temp.getString("yyyy");

            } catch (JSONException e) {
                // typ field missing OR any other field missing
            }

            // Only open document if typ is not -2
            if (!values_type.equals("-2")) {
                openDocument(arc_guid, ArchivID, yyyy, mm);
            }
        }


    };

    /**
     * Reports true only when the fingerprint dialog fragment exists and is resumed;
     * startAuthentication uses it to avoid launching a second prompt on top of a visible one.
     */
    public boolean isBiometricDialogShowing() {
        Fragment fragFrag = this.findFingerprintDialog();
        if(fragFrag == null) {
            return false;
        }else {
            return fragFrag.isResumed();
        }
    }
    /**
     * Looks the dialog up by its tag in the activity's support fragment manager. A null context, a
     * non-FragmentActivity context or a fragment of another type under that tag all end in null,
     * through the early return or the swallowed exception.
     */
    private androidx.biometric.FingerprintDialogFragment findFingerprintDialog() {
        try {
            Context safeContext = this.context;
            if(safeContext == null) {
                return null;
            }else {
                androidx.fragment.app.FragmentManager supportFragmentManager = ((androidx.fragment.app.FragmentActivity)safeContext).getSupportFragmentManager();
                if(supportFragmentManager == null) {
                    return null;
                }else {
                    androidx.biometric.FingerprintDialogFragment fragFrag = (androidx.biometric.FingerprintDialogFragment)supportFragmentManager.findFragmentByTag("FingerprintDialogFragment");
                    if(fragFrag != null) {
                        return fragFrag;
                    }
                }
            }
        }catch (Exception ignored) {
        }

        return null;
    }
    /**
     * Interprets gestures on the year switcher: a horizontal fling steps the year and a single tap
     * opens the year picker.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        final String tag = SwipeGestureListener.class.getSimpleName();

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for ACTION_DOWN keeps the GestureDetector tracking the gesture. With
            // false, the touch listener would report the down event as unhandled and later fling
            // and tap events would not arrive.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(tag," on filing event, first velocityX :"+velocityX+" second velocityY"+velocityY);
            try {

                // More than 400 px of vertical travel counts as a scroll, not a year swipe.
                if (Math.abs(e1.getY() - e2.getY()) > 400)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > 80 && Math.abs(velocityX) > 70) {
                    changeYear(true);
                }

                //left to right swipe
                else if (e2.getX() - e1.getX() > 80 && Math.abs(velocityX) > 70) {
                    changeYear(false);
                }
            } catch (Exception e) {
                // nothing
            }

            // The fling is never reported as consumed. The year change has already happened as a
            // side effect.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

               // The switcher's current view is one of the TextViews built by the factory in
               // onActivityCreated, so the cast holds.
               TextView currentYearTextView = (TextView) yearSwitcher.getCurrentView();
               showYearPicker(currentYearTextView);

            return super.onSingleTapConfirmed(e);
        }

        /**
         * Maps the swipe direction to a year step; both steps reload the list.
         */
        void changeYear(Boolean isNextYear) {
            if (!isNextYear) {
                decrementYear();
            }

            if(isNextYear){
                incrementYear();
            }
        }
    }

    /**
     * Opens a bottom sheet with a number picker for the year. On submit, the chosen year replaces
     * displayedYear and the list is reloaded.
     */
    private void showYearPicker(TextView yearView) {

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View bottomSheetView = layoutInflaterAndroid.inflate(R.layout.holiday_calendar_date_picker_new, null);

        BottomSheetDialog bottomSheet = new BottomSheetDialog(getActivity());
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);
        BottomSheetBehavior<?> mBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        final NumberPicker picker = bottomSheetView.findViewById(R.id.month_picker);
        // The range runs from ten years before the current year up to the current year. The start
        // value is the current year, not displayedYear.
        picker.setMinValue(Calendar.getInstance(Locale.GERMAN).get(Calendar.YEAR) - 10);
        picker.setMaxValue(Calendar.getInstance(Locale.GERMAN).get(Calendar.YEAR));
        picker.setValue(Calendar.getInstance(Locale.GERMAN).get(Calendar.YEAR));

        TextView btnSignIn = bottomSheetView.findViewById(R.id.submit);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Update the shown year with the selected one
                displayedYear = picker.getValue();
                yearView.setText(""+picker.getValue());


                bottomSheet.dismiss();
                // The sheet is dismissed before the load starts, so the progress dialog from
                // loadYearList appears on its own.
                loadYearList();
            }
        });

        TextView btncancel = bottomSheetView.findViewById(R.id.cancel);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
            }
        });


        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.show();

    }

    /**
     * Records which document to open and then starts the biometric prompt. Nothing happens if a
     * fingerprint dialog is already resumed.
     */
    private void startAuthentication(final String arc_guid, final String archivId, final String yyyy, final String mm) {
        arc_guid_to_open = arc_guid;
        this.archivId = archivId;
        this.selectedYYYY = yyyy;
        this.selectedMM = mm;

        if(!isBiometricDialogShowing()) {
            //initiate first authentication
            try{
                authenticateWithBiometrics();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The callbacks run on a single-thread executor, not the main thread, so every UI action
     * inside them is posted with runOnUiThread. The executor is shared and shut down in onDestroy.
     */
    private void authenticateWithBiometrics() {

        // A shut-down executor cannot accept tasks, so after onDestroy, or on first use, a fresh
        // single-thread executor is created.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        final BiometricPrompt biometricPrompt = new BiometricPrompt((androidx.fragment.app.FragmentActivity) context,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Hardware-level failures get an alert that includes the numeric error code.
                if(errorCode==BiometricPrompt.ERROR_HW_UNAVAILABLE||errorCode==BiometricPrompt.ERROR_UNABLE_TO_PROCESS||errorCode==BiometricPrompt.ERROR_VENDOR||errorCode==BiometricPrompt.ERROR_HW_NOT_PRESENT) {

                    {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String alertMsg = context.getString(R.string.bioerror_message) + " code: "+errorCode+" "+context.getString(R.string.bioerror_message_end);
                                AppUtils.showAlert(context, alertMsg, getString(R.string.error), getString(R.string.ok), 0, false);
                            }
                        });
                    }
                    return;
                }
                else if(errorCode==BiometricPrompt.ERROR_LOCKOUT) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.showAlert(context, context.getString(R.string.bio_msg_lockout_short ), getString(R.string.error), getString(R.string.ok), 0, false);

                        }
                    });
                    return;
                }
                else if(errorCode==BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.showAlert(context, context.getString(R.string.bio_msg_lockout_long ), getString(R.string.error), getString(R.string.ok), 0, false);

                        }
                    });
                    return;
                }
                else if(errorCode==BiometricPrompt.ERROR_NO_BIOMETRICS||errorCode==BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.showAlert(context, context.getString(R.string.bio_msg_setup ), getString(R.string.error), getString(R.string.ok), 0, false);

                        }
                    });
                    return;
                }
                else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlert(context,context.getString(R.string.error_code)+errorCode, getString(R.string.error), getString(R.string.ok), 0, false);
                        }
                    });
                    return;
                }

            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The stored biometric credential is read on the executor thread. It is then sent
                // as the session value (sessionID true, so tp "2") rather than as a password.
                final String credentials = SessionUtils.getBioEv3(context);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request is built and shown on the UI thread, using the target stored
                        // by startAuthentication.
                        requestDocument(arc_guid_to_open, archivId, selectedYYYY, selectedMM, credentials, true);
                    }
                });
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

            }
        });

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.bio_dialog_title))
                .setSubtitle(context.getString(R.string.bio_dialog_Subtitle))
                .setNegativeButtonText(getString(R.string.bio_msg_cancel))
                .build();
        // A zero delay still defers authenticate() to a later turn of this thread's message loop,
        // after the current click handling has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                biometricPrompt.authenticate(promptInfo);
            }
        }, 0);
    }

    /**
     * Chooses how the user must confirm before a document is sent. With no session id or no stored
     * credentials, the password sheet is shown. Otherwise the biometric and PIN checks run
     * independently, so a user with both gets the prompt and the sheet, and a user with neither
     * gets nothing.
     */
    private void openDocument(final String arc_guid, final String archivId, final String yyyy, final String mm) {
        if(!SessionUtils.hasSessionId(context)){
            showPasswordSheet(arc_guid,archivId, yyyy, mm);
        } else {
            if(!SessionUtils.hasAnyCredentials(context)) {
                showPasswordSheet(arc_guid,archivId, yyyy, mm);
            } else {
                if(SessionUtils.hasBioCredentials(context)) {
                    //initiate first biometric authentication
                    startAuthentication(arc_guid, archivId, yyyy, mm);
                }
                if(SessionUtils.hasPinId(context)) {
                  //show just the credentials dialog
                    showPasswordSheet(arc_guid,archivId, yyyy, mm);
                }
            }

        }
    }
    /**
     * Steps one year forward with no upper limit, unlike the picker. The new year is shown and its
     * list loaded.
     */
    private void incrementYear() {
        displayedYear = displayedYear + 1;
        yearSwitcher.setText(""+displayedYear);
        loadYearList();
    }
    /**
     * Steps one year back with no lower limit and reloads the list.
     */
    private void decrementYear() {
        displayedYear = displayedYear - 1;
        yearSwitcher.setText(""+displayedYear);
        loadYearList();
    }

    /**
     * Returns the stored context or, failing that, the current activity; null only when neither is
     * available.
     */
    public Context getSafeContext() {
        Context safeContext = this.context;
        if (safeContext == null) safeContext = null;
        if (safeContext == null && getActivity() != null) safeContext = getActivity();
        return safeContext;
    }

    /**
     * Decodes the Base64 document into a new file in the app cache directory and returns that file
     * for the viewer.
     */
    public File writeBase64ToTempFile(String base64Data) throws IOException {
        // Create a temp file in the app-specific cache dir.
        File tempFile = File.createTempFile("test.pdf", null, context.getCacheDir());
        // Delete it when the app exits:
        tempFile.deleteOnExit();

        // Decode Base64 into a byte array
        byte[] pdfBytes = Base64.decode(base64Data, Base64.DEFAULT);

        // Write the decoded bytes to the temp file
        FileOutputStream fos = new FileOutputStream(tempFile);
        // finally closes the stream even when write or flush throws an IOException, which then
        // reaches the caller.
        try {
            fos.write(pdfBytes);
            fos.flush();
        } finally {
            fos.close();
        }

        return tempFile;
    }

    /**
     * Wires the toolbar controls, the year switcher and the list once the activity's views exist.
     * It then starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle inSaveInstance) {

        super.onActivityCreated(inSaveInstance);

        // These views belong to the activity layout, not the fragment's own, so they are found
        // through getActivity().
        nextYearButton = (ImageView) getActivity().findViewById(R.id.action_item1);
        nextYearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                        incrementYear();

            }
        });

        previousYearButton = (ImageView) getActivity().findViewById(R.id.action_item2);
        previousYearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                        decrementYear();
            }
        });


        infoIcon = getActivity().findViewById(R.id.holiday_toolbar_icon);
        // The help icon opens a two-item dialog: a localized PDF from the assets, or a video
        // opened in a browser.
        infoIcon.setImageResource(AppUtils.getDrawableId("information_1", context));
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_MyTheme_AlertDialogTheme);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctw);
                String title = context.getString(R.string.help);
                builder.setTitle(title);
                final String readDocument = context.getString(R.string.read_document);
                final String howToVideo = context.getString(R.string.how_to_video);
                builder.setItems((new CharSequence[]{readDocument, howToVideo}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                String fileName = SessionUtils.getLocalizedAssetName(context, "texte/dokumentePdf/entgeltabrechnung_info", "pdf");
                                PdfViewerV2DialogFragment.launchPdfFromAssets(fileName, readDocument,true).show(((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager(), "");
                            }
                            break;

                            case 1: {
                                // open the video in the default browser, else let the system choose
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
                                    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/zV0LTAyXMMQ"));
                                    intent.setPackage(packageName);
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/zV0LTAyXMMQ"));
                                    startActivity(intent);
                                }
                            }
                            break;
                        }
                    }
                });
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // setFactory calls makeView at once to build the switcher's two views, and makeView uses
        // context, so context must be set before that call.
        if(this.context==null) this.context = this.getActivity();
        yearSwitcher = getActivity().findViewById(R.id.month_name);
        yearSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(21);
                textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_on_dark));

                return textView;
            }
        });
        // Calendar.MONTH is zero-based, so 0 means January. Then the previous year is shown, since
        // the current year has no entries yet; e.g. in January of year Y the list starts at Y-1.
        int mCurrentMonth = Calendar.getInstance(Locale.GERMAN).get(Calendar.MONTH);
        displayedYear = Calendar.getInstance(Locale.GERMAN).get(Calendar.YEAR);
        if (mCurrentMonth == 0) {
            displayedYear = Calendar.getInstance(Locale.GERMAN).get(Calendar.YEAR) - 1;
        }
        yearSwitcher.setText(""+displayedYear);
        final GestureDetector detector = new GestureDetector(context, new SwipeGestureListener());

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The listener passes on the detector's result, which is true for the down event
                // because onDown returns true.
                if (detector.onTouchEvent(event))
                    return true;

                return false;
            }
        };
        yearSwitcher.setOnTouchListener(onTouchListener);

        adapter = new PayslipAdapter(context);

        // listView was created in onCreateView, which the lifecycle runs before this method, so it
        // is not null here.
        listView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.mr_blue,
                R.color.mr_ergantblue,
                R.color.mr_green);

        // The first load uses the year chosen above.
        loadYearList();

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Stored early because getSafeContext, onActivityCreated and the info dialog read this
        // field rather than calling getActivity().
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.absence_main, container, false);
        // The list lives in the fragment's own layout, so the item listener is attached here
        // rather than in onActivityCreated.
        listView = (ListView) view.findViewById(R.id.holidays_listview);
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    /**
     * Handles the server reply to a document request by response code: 0 opens the PDF, 600 ends
     * the session, -1 reports a network problem, and any other code counts as a failed login.
     */
    public void onDocumentResponse(DefaultResponseObj defaultResponseObj) {
        // Safe-guard against cases where the Fragment isn't attached (e.g. during Activity death).
        if (!isAdded()) {
            return;
        }

        switch (defaultResponseObj.Code) {
            case -1:
                AppUtils.showAlert(context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error), getString(R.string.ok), 0, true);

                break;
            case 0:
                JSONObject obj = defaultResponseObj.Obj;
                // On success both failure counters return to 0. commit() writes synchronously, so
                // RetryClickListener reads the new value on the next submit.
                SharedPreferences mySPrefsBio = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySPrefsBio.edit();
                editor.putInt("falseLoginCount", 0);
                editor.putInt("falseLoginCountEntgelt", 0);
                editor.commit();
                try {
                    // The Base64 "file" field is written to the cache first, and "filename" is
                    // only used as the viewer's display name.
                    String b64 = obj.getString("file");
                    ThisApplication thisApp = (ThisApplication) context.getApplicationContext();
                    File tempFile = writeBase64ToTempFile(b64);
                    this.pdfFileName = obj.getString("filename");
                    // On JSON and IO errors below no viewer opens and an error alert is shown.
                    PdfViewerV2DialogFragment.launchPdfFromUri(tempFile.getAbsolutePath(), "Entgeldnachweis", this.pdfFileName, true).show(getActivity().getSupportFragmentManager(), "");
                } catch (JSONException | IOException e) {
                    AppUtils.showAlert(context, getString(R.string.error), getString(R.string.error), getString(R.string.ok), 0, true);
                }
                break;

            // Code 600 ends the session and also counts as a failed attempt. Both the counter and
            // the time are stored for the back-off and the 20-minute reset.
            case 600:
                String message = defaultResponseObj.ErrorText;
                ThisApplication ap = (ThisApplication) getActivity().getApplication();
                SharedPreferences mySPrefsBio1 = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = mySPrefsBio1.edit();
                // Code 600: the session is cleared and lastTabIndex is set to 0. Confirming the
                // dialog logs out and restarts.
                SessionUtils.clearSessionId(context);
                editor1.remove("ConnectionMode");
                editor1.commit();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(getActivity(), message, getString(R.string.error), getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();

                    }
                });

                // increase the false login count by 1
                Date currentDate = Calendar.getInstance(Locale.GERMAN).getTime();
                // The yyyyMMddHHmm format must match the pattern onResume uses to parse
                // falseLoginTime.
                String dateTimeString = AppUtils.formatDate(currentDate, "yyyyMMddHHmm");
                SharedPreferences mySPrefs = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = mySPrefs.edit();
                int falseLoginCount = mySPrefs.getInt("falseLoginCountEntgelt", 0);
                falseLoginCount = falseLoginCount + 1;
                editor2.putInt("falseLoginCountEntgelt", falseLoginCount);
                editor2.putString("falseLoginTime", dateTimeString);
                editor2.commit();
                break;
            // Any other code is treated as a wrong password. The counter is read before it is
            // incremented.
            default:
                message = defaultResponseObj.ErrorText;
                SharedPreferences prefs = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = prefs.edit();
                int counter = prefs.getInt("falseLoginCountEntgelt", 0);
                // The extra back-off notice appears only when the stored count is exactly 3.
                // Example: a count of 3 shows the error and then the notice and stores 4; a count
                // of 4 shows a plain alert and stores 5.
                if (counter == 3) {
                    AppUtils.showDialog(context , message, getString(R.string.error), getString(R.string.ok), "",0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.showDialog(context , context.getString(R.string.backoffalert), getString(R.string.help), getString(R.string.ok), "",0, false, null, null);
                                }
                    }, null);
                } else {
                    AppUtils.showAlert(context, message, getString(R.string.error), getString(R.string.ok), 0, true);

                }
                // increase the false login count by 1
                Date currentDate1 = Calendar.getInstance(Locale.GERMAN).getTime();
                String dateTimeString1 = AppUtils.formatDate(currentDate1, "yyyyMMddHHmm");
                // This incremented count decides the delay in RetryClickListener on the next
                // submit.
                counter = counter + 1;
                editor3.putInt("falseLoginCountEntgelt", counter);
                editor3.putString("falseLoginTime", dateTimeString1);
                editor3.commit();
                break;
        }
    }


    /**
     * Handles the server reply to a list request. Success replaces the shown entries; 600 ends the
     * session without touching the failure counter; other codes show the server's error text.
     */
    public void onListResponse(DefaultResponseObj defaultResponseObj) {
        // Safe-guard against cases where the Fragment isn't attached (e.g. during Activity death).
        if (!isAdded()) {
            return;
        }

        switch (defaultResponseObj.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error), getString(R.string.ok), 0, true);

                break;
            case 0:

                JSONObject obj = defaultResponseObj.Obj;
                try {
                    // A reply without a "List" array throws, and the swallowed exception leaves
                    // the previous entries and adapter contents in place.
                    this.entries = obj.getJSONArray("List");
                    adapter.setItems(this.entries);
                    // notifyDataSetInvalidated makes the ListView rebuild all rows from the new
                    // array.
                    adapter.notifyDataSetInvalidated();
                }
                catch (Exception e) {
                }


                break;


            case 600:
                String message = defaultResponseObj.ErrorText;
                ThisApplication ap = (ThisApplication) getActivity().getApplication();
                SharedPreferences mySPrefsBio = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySPrefsBio.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(getActivity(), message, getString(R.string.error), getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();

                    }
                });
                break;
            default:
                message = defaultResponseObj.ErrorText;
                AppUtils.showAlert(context, message, getString(R.string.error), getString(R.string.ok), 0, true);
                break;
        }
    }

    @Override // update items on swipe
    public void onRefresh() {
        loadYearList();

    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.context==null) this.context = this.getActivity();

        // Elapsed minutes since the last failed attempt decide whether the failure counters are
        // reset.
        Date currentDate = Calendar.getInstance(Locale.GERMAN).getTime();

        SharedPreferences mySPrefs = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        // The default stamp lies far in the past, so a device with no recorded failure gets a
        // large minute count and a reset.
        String dateStr = mySPrefs.getString("falseLoginTime", "199901010000");
        Date dbTIme = AppUtils.parseDate(dateStr, "yyyyMMddHHmm");
        // Example: a failure 25 minutes ago gives 25 > 20 and both counters become 0; at exactly
        // 20 minutes nothing is reset.
        long mins = (currentDate.getTime() - dbTIme.getTime()) / 1000 / 60;
        if (mins > 20) // last wrong password input was more than 20 minutes ago, so reset the counters
        {
            SharedPreferences.Editor edtior = mySPrefs.edit();
            edtior.putInt("falseLoginCountEntgelt", 0);
            edtior.putInt("falseLoginCount", 0);
            edtior.commit();
        }

        // change title name
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.mytransaction));
        MainActivity.currentTitle = context.getString(R.string.mytransaction);

        // Make some Hide & Show
        ((MainActivity) context).getTitleView().setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.my_white));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.my_colorPrimary));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.button_selector);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Later biometric prompts do not depend on this executor, because
        // authenticateWithBiometrics recreates it when it finds it shut down.
        if (executor != null) {
            executor.shutdown();
        }
    }
    /**
     * Sends a request for one document. The credential is either a session value (sessionID true,
     * tp "2") or a password (tp "1") sent together with the stored session id.
     */
    public void requestDocument(String arc_guid, String archivId,String yyyy,String mm, String credential, Boolean sessionID) {
        // If the login cannot be restored, nothing is sent, and confirming the dialog calls
        // ProcessPhoenix.triggerRebirth, with System.exit as the fallback.
        if(!SessionUtils.restoreLogin(context)){
            AppUtils.showDialog(context , context.getString(R.string.dialogPrivacyAccept36), getString(R.string.error), getString(R.string.ok), "",0, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ProcessPhoenix.triggerRebirth(getActivity());
                    } catch(Exception ex) {
                        System.exit(0);
                    }

                }
            }, null);
            return;
        }
        EntgeltNachweisRequest requestObject = new EntgeltNachweisRequest(context);
        if(sessionID){
            requestObject.tp = "2";
            requestObject.SessionID = credential;
        } else {
            requestObject.tp = "1";
            requestObject.password = credential;
            requestObject.SessionID = SessionUtils.getSessionId(context);
        }
        requestObject.ArcGUID = arc_guid;
        requestObject.ArchivID = archivId;
        requestObject.mm = mm;
        requestObject.yyyy = yyyy;

        // The request fields are serialized and encrypted into one string, which postForm sends to
        // the endpoint below.
        String stringData = SessionUtils.buildEncryptedParams(context, requestObject);

          ReadyCallback callback = new ReadyCallback() {

            @Override
            public void readyCallback(final DefaultResponseObj obj) {
                // On the biometric path no progress dialog exists. The null dismiss then throws,
                // and the empty catch absorbs it.
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {

                }
                // Code -1 is shown here with the server's text, so onDocumentResponse only
                // receives other codes.
                if (obj.Code != -1) {

                    onDocumentResponse(obj);
                } else {

                    AppUtils.showAlert(context, obj.ErrorText, getString(R.string.error), getString(R.string.ok), 0, true);
                }


            }
        };
        SessionUtils.postForm(context,"/Api/Allgemein/getEntgeltAbrechnungByAPPV3?", stringData,callback);
    }
    /**
     * Requests the entry list for displayedYear and shows a progress dialog unless a
     * pull-to-refresh spinner is active.
     */
    public void loadYearList() {

        // Without a restorable login no request is built; confirming the dialog restarts the
        // process, with System.exit as the fallback.
        if(!SessionUtils.restoreLogin(context)){
            AppUtils.showDialog(context , context.getString(R.string.dialogPrivacyAccept36), getString(R.string.error), getString(R.string.ok), "",0, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ProcessPhoenix.triggerRebirth(getActivity());
                    } catch(Exception ex) {
                        System.exit(0);
                    }


                }
            }, null);
            return;
        }
        // The dialog is skipped when swipeRefresh.isRefreshing() returns true. An open dialog means a load is
        // pending, so the call returns without posting.
        if (!swipeRefresh.isRefreshing()) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(context, R.style.progressDialogTheme);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ex) {

            }
        }

        ThisApplication allm = (ThisApplication) ((Activity) context).getApplication();

        EntgeltNachweisListRequest requestObject = new EntgeltNachweisListRequest(context);
        // The list request carries the application's session token, not the stored session id used
        // by requestDocument.
        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.jahr = String.valueOf(displayedYear);
        String stringData = SessionUtils.buildEncryptedParams(context, requestObject);
          ReadyCallback callback = new ReadyCallback() {

            @Override
            public void readyCallback(final DefaultResponseObj obj) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {

                }

                // Stops the pull-to-refresh spinner whichever way the request ended, so it does
                // not keep spinning after an error.
                swipeRefresh.setRefreshing(false);
                if (obj.Code != -1) {
                    onListResponse(obj);
                } else {
                    AppUtils.showAlert(context, obj.ErrorText, getString(R.string.error), getString(R.string.ok), 0, true);
                }

            }
        };
          // Once the fragment is detached, nothing is posted and the callback never runs.
          if(!isAdded()) {
              return;
          }
        Context safeContext = getSafeContext();
        SessionUtils.postForm(safeContext,"/Api/Allgemein/getEntgeltabrechnungenByYearMobileV3?", stringData,callback);
    }
}
