/*
 * Shows a list of Einsatz reports fetched from the server and lets the user open details, PDF
 * documents and picked documents from it. onAttach stores the context, onCreateView finds the list
 * and header, and onActivityCreated wires the swipe layout, builds the adapter and calls
 * loadEinsatzList. Each server call builds an encrypted request, posts it and handles the answer
 * in a callback that first clears the spinner or refresh indicator. loadEinsatzList and
 * onDocumentOpen share progressDialog, so while one request's spinner is showing, the other method
 * returns without sending. onResume assumes the host activity is MainActivity and restyles its
 * toolbar.
 */
package app.einsatz.fragment;

import app.callbacks.ReadyCallback;
import app.jobs.ui.DocumentListAdapter;
import app.onboarding.video.VideoOnboardingFragment;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dortavel.randstad.com.dortavel.Einsatz.EinsatzDetailActivity;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cEinsatzMeldungsListV2Request;
import dortavel.randstad.com.dortavel.classes.cRISEinsDokV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.PdfViewerV2DialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EinsatzListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DocumentListAdapter.DetailsClickListener, DocumentListAdapter.DocumentOpenListener, DocumentListAdapter.DocumentPickListener {

    /**
     * Holds the last list received with code 0; if a response lacks "List", the previous array
     * stays and is handed to the adapter again.
     */
    JSONArray items = new JSONArray();
    private ListView listView;
    private DocumentListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set in onAttach, with getActivity() as fallback; onResume casts it to MainActivity, so
     * hosting this fragment elsewhere throws ClassCastException.
     */
    public Context context;
    /**
     * A non-null, showing dialog marks a request in flight; it stays null for requests started by
     * swipe refresh.
     */
    private ProgressDialog progressDialog = null;
    TextView headerText;

    /**
     * Static, so every instance shares them; each onActivityCreated resets both to the current
     * month, and they are not read in this file.
     */
    public static Date startDate;
    public static Date endDate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 3 reloads the list; a result with code 0, as set by the dialog in
        // onDocumentPicked, falls to default and is ignored.
        switch (requestCode){
            case 3:
                loadEinsatzList();
                break;
            default:
                break;
        }
    }

    /**
     * Ladet am Start ALLE Meldungen und zeigt diese an
     */
    public void loadEinsatzList() {
        Context ctx = context;

        // Without a restorable login an alert is shown, and confirming restarts the process; if
        // the restart throws, the process exits instead.
        if (!SessionUtils.restoreLogin(context)) {
            AppUtils.showDialog(ctx, ctx.getString(R.string.credentials_invalid), getString(R.string.common_label_alert), getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dc, int id) {
                    try {
                        ProcessPhoenix.triggerRebirth(getActivity());
                    } catch (Exception e) {
                        System.exit(0);
                    }
                }
            }, null);
        } else {
            ThisApplication app = (ThisApplication) getActivity().getApplication();
            // During a swipe refresh the layout's own indicator shows progress, so the modal
            // spinner is only created for other triggers such as the initial load.
            if (!refreshLayout.isRefreshing()) {
                // a request is already running
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(getActivity(), R.style.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            // The request carries the session token and is turned into an encrypted form string
            // before posting.
            cEinsatzMeldungsListV2Request request = new cEinsatzMeldungsListV2Request(context);
            request.SessionID = ThisApplication.sessionData.getToken();

            String sRequest = SessionUtils.buildEncryptedParams(context, request);

            ReadyCallback cb = new ReadyCallback() {
                @Override
                public void readyCallback(DefaultResponseObj result) {
                    // The try also covers the swipe-refresh path, where progressDialog is null and
                    // dismiss() throws a NullPointerException that is swallowed.
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                    }
                    refreshLayout.setRefreshing(false);
                    // The indicators are cleared first so they stop even if the fragment has been
                    // detached; later steps call getString, which needs an attached fragment.
                    if (!isAdded()) {
                        return;
                    }
                    // Code -1 shows the server's ErrorText here; every other code is passed to
                    // handleEinsatzListResponse.
                    if (result.Code == -1) {
                        AppUtils.showAlert(context, result.ErrorText, getString(R.string.common_label_alert), getString(R.string.ok), 0, true);
                    } else {
                        handleEinsatzListResponse(result);
                    }
                }
            };

            if (isAdded()) {
                // Sent with getRequestContext(), which prefers the stored context over the
                // activity.
                SessionUtils.postForm(getRequestContext(), "/Api/WebClient/getEinsatzMeldungsListV3?", sRequest, cb);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_einsatzlist,
                container, false);
        listView = (ListView) rootView.findViewById(R.id.EinsatzList);
        headerText = (TextView) rootView.findViewById(R.id.textview_einsatzlist_header);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe layout is looked up in the activity's views, not in rootView, so it must exist
        // in the host layout.
        this.refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.einsatzList_swipeLayout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.refresh_scheme_blue, R.color.refresh_scheme_green, R.color.refresh_scheme_orange);
        if (context == null) {
            context = getActivity();
        }
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        headerText.setText(ThisApplication.sessionData.headerTitle);

        // The month bounds are derived from the current time by AppUtils.
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        startDate = AppUtils.getStartOfMonth(cal.getTime());
        endDate = AppUtils.getEndOfMonth(cal.getTime());

        listView.setDivider(null);
        // This fragment serves as the details, open and pick listener at once.
        adapter = new DocumentListAdapter(context,this,this,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Each time the activity is created the list is fetched again.
        loadEinsatzList();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.title_einsatzmeldungsliste));
        MainActivity.currentTitle = context.getString(R.string.title_einsatzmeldungsliste);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.core_copy_white));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.interaction_focus));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

        // info button deaktivieren
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);

        // burger menu icon wenn drawer offen ist
        if (ThisApplication.sessionData.menuOpen) {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.button_menu_icon_selector_hover);
            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.button_menu_icon_selector);
        }

    }

    @Override
    public void showDetails(JSONArray list) {
        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();
        Intent i = new Intent(context, EinsatzDetailActivity.class);
        // The clicked entries travel as a JSON string under "oData", which the detail activity has
        // to parse back.
        i.putExtra("oData", list.toString());

        startActivity(i);
    }

    @Override
    public void onDocumentPicked(String documentURL, String fileType, String documentTitle) {
        // Shows a full-screen, non-cancelable dialog fragment with this fragment as target and
        // request code 0.
        VideoOnboardingFragment fragment = new VideoOnboardingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sUrl", documentURL);
        bundle.putString("sTitle", fileType);
        bundle.putString("sID", documentTitle);
        fragment.setArguments(bundle);
        fragment.setStyle(            DialogFragment.STYLE_NORMAL,            R.style.Theme_AppCompat_Light_NoActionBar        );
        fragment.setCancelable(false);
        fragment.setTargetFragment(this, 0);
        fragment.show(this.getParentFragmentManager(), "");
    }

    /**
     * CallBack beim Anzeigen des PDFs
     * @param documentID
     */
    @Override
    public void onDocumentOpen(String documentID) {
        ThisApplication app = (ThisApplication) getActivity().getApplication();

        // Same gating as in loadEinsatzList: a showing spinner blocks a second request, and a
        // swipe refresh suppresses the spinner.
        if (!refreshLayout.isRefreshing()) {
            // a request is already running
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(getActivity(), R.style.progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        cRISEinsDokV1Request request = new cRISEinsDokV1Request(context);
        request.SessionID = ThisApplication.sessionData.getToken();
        // The document ID comes from the adapter's open callback.
        request.EinsDokIDRIS = documentID;

        String sRequest = SessionUtils.buildEncryptedParams(context, request);
        ReadyCallback cb = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj result) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) { }
                refreshLayout.setRefreshing(false);
                if (!isAdded()) {
                    return;
                }
                // Code -1 is shown directly; other codes, including errors, go to
                // handleDocumentResponse.
                if (result.Code == -1) {
                    AppUtils.showAlert(context, result.ErrorText, getString(R.string.common_label_alert), getString(R.string.ok), 0, true);
                } else {
                    handleDocumentResponse(result);
                }
            }
        };
        if (isAdded()) {
            SessionUtils.postForm(getRequestContext(), "/Api/WebClient/getRISEinsDokV1?", sRequest, cb);
        }
    }

    private void handleDocumentResponse(DefaultResponseObj result) {
        if (!isAdded()) {
            return;
        }
        // Any code other than 0 shows the server's ErrorText; no code gets special handling here.
        if (result.Code != 0) {
            AppUtils.showAlert(getActivity(), result.ErrorText, getString(R.string.common_label_alert), getString(R.string.ok), 0, true);
        } else {
            JSONObject jResult = result.Obj;
            String sFile = "";
            String sFileName = "";
            // If "file" is missing, sFile stays "" and nothing is shown; if only "filename" is
            // missing, the PDF still opens with an empty name.
            try {
                sFile = jResult.getString("file");
                sFileName = jResult.getString("filename");
            } catch (JSONException e) {
            }

            // An empty file string or an IOException while writing leaves the user without a
            // viewer or message.
            if (sFile.length() > 0) {
                try {
                    File file = writeBase64ToTempPdf(sFile);
                    String path = Uri.fromFile(file).getPath();
                    // The decoded temp file's path is opened in the PDF dialog, with the file name
                    // passed for both text arguments.
                    PdfViewerV2DialogFragment fragment = PdfViewerV2DialogFragment.launchPdfFromUri(path, sFileName, sFileName, true);
                    fragment.show(getActivity().getSupportFragmentManager(), "");
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads; because the layout is refreshing, no modal spinner is
        // created.
        loadEinsatzList();
    }

    public void handleEinsatzListResponse(DefaultResponseObj result) {
        if (!isAdded()) {
            return;
        }
        switch (result.Code) {
            case -1:
                // Fixed German network-error text, used only when this method receives code -1.
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.common_label_alert), getString(R.string.ok), 0, true);
                break;
            case 0:
                // Ergebnis OK
                JSONObject jResult = result.Obj;
                try {
                    // Replaces items only if "List" parses; the adapter then shows items either
                    // way.
                    items = jResult.getJSONArray("List");
                } catch (JSONException e) {
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                break;
            // The session is reset: the connection mode and session id are cleared and lastTabIndex
            // is set to 0. The drawer's session reset runs only after the user confirms.
            case 600:
                ThisApplication app = (ThisApplication) getActivity().getApplication();
                // The preference change is written with commit(), so ConnectionMode is gone before
                // the confirmation dialog appears.
                SharedPreferences prefs = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);

                ThisApplication.sessionData.lastTabIndex = 0;

                // Logout and restart happen only when the user presses OK in this dialog.
                AppUtils.showConfirmDialog(getActivity(), result.ErrorText, getString(R.string.common_label_alert), getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dc, int id) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dc.cancel();
                    }
                });
                break;
            default:
                // Any code not handled above shows the server's ErrorText.
                AppUtils.showAlert(getActivity(), result.ErrorText, getString(R.string.common_label_alert), getString(R.string.ok), 0, true);
                break;
        }
    }

    /**
     * Returns the stored context, else the activity, or null when the fragment has neither.
     */
    public Context getRequestContext() {
        Context ctx = null;
        if (context != null) {
            ctx = context;
        }

        if (ctx == null) {
            if (getActivity() != null) {
                ctx = getActivity();
            }
        }
        return ctx;
    }

    /**
     * Generates a temporary file used for showing a PDF inside Einsatzliste activity.
     *
     * @param base64EncodedPdf Base64 representation of the PDF file.
     * @return Generated file.
     */
    public File writeBase64ToTempPdf(String base64EncodedPdf) throws IOException {
        // With a null suffix Java names the file from the prefix plus random digits and ".tmp"
        // inside the app's cache directory.
        File tempFile = File.createTempFile("test.pdf", null, context.getCacheDir());
        tempFile.deleteOnExit();
        // Flag 0 is Base64.DEFAULT; the decoded bytes are written unchanged as the PDF.
        byte[] pdfAsBytes = Base64.decode(base64EncodedPdf, 0);
        FileOutputStream fos = new FileOutputStream(tempFile);
        fos.write(pdfAsBytes);
        fos.flush();
        fos.close();
        return tempFile;
    }

}
