/*
 * Shows the signed-in user's shifts that are still waiting for acknowledgement as a
 * swipe-to-refresh list, and lets the user toggle a shift's applied state or open its details.
 * loadShifts posts an encrypted request and hands the response to onShiftsLoaded, which fills the
 * adapter, updates the counter views and clears this screen's share of the badge count. Row clicks
 * come back from AcknowledgeAdapter through onActionClick and onCommentClick. A toggle goes
 * through setShiftRecognized and onShiftRecognized and ends in a fresh loadShifts. The
 * progressDialog field is shared by both request paths and also stops a second request from
 * starting while its spinner is showing.
 */
package app.shifts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import badge.BadgeUtils;
import app.callbacks.ReadyCallback;
import app.shifts2.AcknowledgeAdapter;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.Schichtplanung.MeineSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.Schichtplanung.MultiSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetUnRecognizedShiftsV4Request;
import dortavel.randstad.com.dortavel.classes.cWCsetSchichtRecognizedV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the refresh listener and as both adapter listeners, so list rows and the
 * swipe gesture all call back into this instance.
 */
public class ShiftListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AcknowledgeAdapter.AcknowledgeActionListener, AcknowledgeAdapter.AcknowledgeCommentListener {
    /**
     * Set in onAttach and, as a fallback, from getActivity() in onActivityCreated and onResume;
     * onResume casts it to MainActivity.
     */
    public Context context;

    private SwipeRefreshLayout refreshLayout;
    private android.widget.TextView countView, countLabel;
    private AcknowledgeAdapter adapter;
    private ListView listView;

    private android.app.ProgressDialog progressDialog = null;

    /**
     * Replaced on each successful load; if the response has no "List" array, the previous contents
     * stay in place.
     */
    JSONArray shiftArray = new JSONArray();

    /**
     * Static, so every instance of this fragment and other classes share the same range;
     * onActivityCreated sets it to the current calendar month.
     */
    public static Date rangeStart;
    public static Date rangeEnd;

    /**
     * Moves this screen's pending count out of the stored total and writes the zero back. Example:
     * "bc_pd_1" = 3 and "NewBadgeCountTotal" = 10 leave 0 and 7, and 7 goes to the launcher badge.
     */
    private void updateBadgeCounts() {
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        SharedPreferences appPreferences = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);


        // reset badge count
        int iBadgeCount = 0;
        iBadgeCount = appPreferences.getInt("bc_pd_1", 0);
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putInt("bc_pd_1", 0);
        iBadgeCount = appPreferences.getInt("NewBadgeCountTotal", 0) - iBadgeCount;
        editor.putInt("NewBadgeCountTotal", iBadgeCount);
        editor.commit();

        // Any exception while refreshing the drawer is ignored, so the launcher badge below is
        // still updated.
        try {
            ThisApplication.sessionData.mainActivity.drawerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        BadgeUtils.setBadgeCount(context, iBadgeCount);
    }

    @Override
    public void onCommentClick(JSONObject shiftObject) {
        // Passes the whole shift as a JSON string under "oData"; nothing here waits for a result.
        Intent newIntent = new Intent(context, MeineSchichtenDetailActivity.class);
        newIntent.putExtra("oData", shiftObject.toString());
        startActivity(newIntent);
    }

    @Override
    public void onActionClick(JSONObject shiftObject, int action) {
        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();
        // A legitimation status of 1 blocks both actions with an alert before the shift is read.
        if (ThisApplication.sessionData.legitimationStatus == 1) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.KeineLegistimation), getString(R.string.KeineLegistimation_Text), getString(R.string.Ok), 0, true);
            return;
        }

        String sShiftID = "";
        String sApplied = "";
        // If either key is missing, the JSONException is dropped and the defaults stay, so an
        // empty id makes action 0 do nothing.
        try {
            sShiftID = shiftObject.getString("id");
            sApplied = shiftObject.getString("applied");
        } catch (JSONException e) {
        }

        // Flips the applied flag: "0" becomes "1", and any other value, including the empty
        // default, becomes "0".
        String sAppliedTo = "0";
        if (sApplied.equals("0")) {
            sAppliedTo = "1";
        }

        // Action 0 sends the toggle straight to the server; action 1 opens the detail screen and
        // passes along the target state as "isApplied".
        if (action == 0) {
            if (!sShiftID.equals("")) {
                setShiftRecognized(sShiftID, sAppliedTo);
            }
        } else if (action == 1) {
            Intent newIntent = new Intent(getActivity(), MultiSchichtenDetailActivity.class);
            newIntent.putExtra("oData", shiftObject.toString());
            newIntent.putExtra("iIsOpen", 0);
            newIntent.putExtra("isApplied", sAppliedTo);
            // Request code 3542 is matched in onActivityResult, which reloads only when the detail
            // screen returns RESULT_OK.
            startActivityForResult(newIntent, 3542);
        }

    }

    /**
     * Handles the shift-list response for every code except -1 from loadShifts, which that
     * callback handles itself.
     */
    public void onShiftsLoaded(DefaultResponseObj oResult) {
        // The dialog is null when a swipe refresh started the load; the resulting exception is
        // caught so the spinner reset still runs.
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception e)
        {
        }

        refreshLayout.setRefreshing(false);

        // The response can arrive after the fragment has been detached, and the alerts and
        // getString calls below need an attached fragment.
        if (!isAdded()) {
            return;
        }
        switch (oResult.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
                break;
            case 0:
                JSONObject oObj = oResult.Obj;
                try {
                    shiftArray = oObj.getJSONArray("List");
                } catch (JSONException e) {
                }

                // Two-digit padding: 7 shifts show "07", 12 show "12".
                String sc = String.format(Locale.GERMAN, "%02d", shiftArray.length());
                countView.setText(sc);

                // Exactly one shift picks one label; zero or several pick the other.
                if (shiftArray.length() == 1)
                    countLabel.setText(context.getString(R.string.Status_Maessig));
                else
                    countLabel.setText(context.getString(R.string.Status_Schlecht));

                adapter.setItems(shiftArray);
                adapter.notifyDataSetChanged();
                updateBadgeCounts();
                break;
            // Code 600 clears the stored session and connection mode and resets the tab index
            // before the user confirms; the dialog's OK button then logs out and restarts.
            case 600:
                ThisApplication app = (ThisApplication) getActivity().getApplication();

                SharedPreferences appPreferences = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appPreferences.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(getActivity(), oResult.ErrorText, getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;
            default:
                AppUtils.showAlert(getActivity(), oResult.ErrorText, getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
                break;
        }
    }

    /**
     * Response handler for the acknowledge toggle; on success it reloads the whole list instead of
     * editing one row.
     */
    public void onShiftRecognized(DefaultResponseObj oResult) {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception e)
        {
        }

        refreshLayout.setRefreshing(false);

        if (!isAdded()) {
            return;
        }
        switch (oResult.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
                break;
            // loadShifts opens its own spinner, since the one from the toggle was dismissed above.
            case 0:
                loadShifts();
                break;
            case 600:
                ThisApplication app = (ThisApplication) getActivity().getApplication();

                SharedPreferences appPreferences = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appPreferences.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(getActivity(), oResult.ErrorText, getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;
            default:
                AppUtils.showAlert(getActivity(), oResult.ErrorText, getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
                break;
        }
    }

    /**
     * The views are looked up on the activity rather than the fragment's root view, so they must
     * exist in the activity's layout by now.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.rand2, R.color.rand3, R.color.rand4);

        countView = (android.widget.TextView) getActivity().findViewById(R.id.countView);
        countLabel = (android.widget.TextView) getActivity().findViewById(R.id.countLabel);

        if (context == null)
            context = getActivity();

        ThisApplication app = (ThisApplication) getActivity().getApplication();

        Calendar mCal = Calendar.getInstance(Locale.GERMAN);

        rangeStart = AppUtils.getStartOfMonth(mCal.getTime());
        rangeEnd = AppUtils.getEndOfMonth(mCal.getTime());

        adapter = new AcknowledgeAdapter(context, this, this);
        // listView is set in onCreateView, which the fragment lifecycle runs before this method.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Runs the first load as soon as the adapter is attached.
        loadShifts();
    }

    /**
     * Code 3 reloads for any result code, while code 3542 reloads only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                loadShifts();
                break;
            case 3542:
                if (resultCode == Activity.RESULT_OK)
                    loadShifts();
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shiftlist, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null)
            context = getActivity();

        ThisApplication app = (ThisApplication) getActivity().getApplication();

        // set title bar
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.Tab_Freigabe));
        // Kept static so other screens can read the title that is showing.
        MainActivity.currentTitle = context.getString(R.string.Tab_Freigabe);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.black));

        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.icons_titlebar_light));

        // title bar background
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);

        // With showHomeButton, the menu button and its area both return home.
        // Otherwise the burger icon is shown, and the click handling is not changed here.
        if (ThisApplication.sessionData.showHomeButton) {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.house_icon);

            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                // Going home also rebinds the drawer toggle, because this branch replaced the menu
                // button's click handler.
                @Override
                public void onClick(View view) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.burger_icon);
        }
    }

    /**
     * Entry point for every load: first appearance, pull-to-refresh, returning from the detail
     * screen and after a successful toggle.
     */
    public void loadShifts() {
        // If the stored login cannot be restored, no request is sent; the dialog's button restarts
        // the process, falling back to System.exit(0) if the restart throws.
        if (!SessionUtils.restoreLogin(context)) {
            AppUtils.showDialog(context, context.getString(R.string.Verbindungsfehler), getString(R.string.Netzwerkfehler), getString(R.string.Ok), "", 0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                ProcessPhoenix.triggerRebirth(getActivity());
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        }
                    }
                    , null);
            return;
        }

        ThisApplication app = (ThisApplication) getActivity().getApplication();

        // only show Spinner when not SwipeToRefresh running
        if (!refreshLayout.isRefreshing()) {
            // A visible spinner means a request is already running, so this call returns without
            // sending a second one.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            // Not cancelable, so the user cannot leave it open while the request is still running.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        cWCgetUnRecognizedShiftsV4Request oRequestObj = new cWCgetUnRecognizedShiftsV4Request(context);
        oRequestObj.SessionID = ThisApplication.sessionData.getToken();
        // Both range fields are sent empty, so rangeStart and rangeEnd are not passed to the
        // server here.
        oRequestObj.von = "";
        oRequestObj.bis = "";

        String sJsonRequestData = SessionUtils.buildEncryptedParams(context, oRequestObj);
        // Code -1 is handled here with the server's ErrorText; every other code is passed to
        // onShiftsLoaded.
        SessionUtils.postForm(context, "/Api/WebClient/getUnRecognizedShiftsV4", sJsonRequestData, new ReadyCallback() {
            public void readyCallback(DefaultResponseObj oResult) {
                // Server Error
                if (oResult.Code == -1) {
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                    }

                    refreshLayout.setRefreshing(false);
                    // Checked because the callback can fire after the fragment has left its
                    // activity.
                    if (isAdded())
                        AppUtils.showAlert(context, oResult.ErrorText, getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
                } else
                    onShiftsLoaded(oResult);
            }
        });
    }

    /**
     * The swipe gesture has already set refreshing, so loadShifts skips the progress dialog on
     * this path.
     */
    @Override
    public void onRefresh() {
        loadShifts();
    }

    /**
     * Takes the target applied state as a string; onActionClick only passes "0" or "1", and a
     * non-numeric value would throw from Integer.parseInt.
     */
    public void setShiftRecognized(String sId, String sV) {
        ThisApplication app = (ThisApplication) getActivity().getApplication();

        // An empty main employer id stops the toggle with an alert before any spinner or request
        // starts.
        if (ThisApplication.sessionData.mainEmployerId.equalsIgnoreCase("")) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.Keine_Firma_als_Hauptarb), getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
            return;
        }

        // only show Spinner when not SwipeToRefresh running
        if (!refreshLayout.isRefreshing()) {
            // Same guard as in loadShifts: while a spinner is showing, a second toggle is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        cWCsetSchichtRecognizedV2Request oRequestObj = new cWCsetSchichtRecognizedV2Request(context);
        oRequestObj.SessionID = ThisApplication.sessionData.getToken();
        oRequestObj.sId = sId;
        oRequestObj.iV = Integer.parseInt(sV);

        String sJsonRequestData = SessionUtils.buildEncryptedParams(context, oRequestObj);
        // As with the load, -1 is handled in the callback and all other codes go to
        // onShiftRecognized.
        SessionUtils.postForm(context, "/Api/WebClient/setSchichtRecognizedV2", sJsonRequestData, new ReadyCallback() {
            public void readyCallback(DefaultResponseObj oResult) {
                // Server Error
                if (oResult.Code == -1) {
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                    }

                    refreshLayout.setRefreshing(false);
                    // Shown only while attached, because the callback can outlive the fragment.
                    if (isAdded())
                        AppUtils.showAlert(context, oResult.ErrorText, getString(R.string.Netzwerkfehler), getString(R.string.Ok), 0, true);
                } else
                    onShiftRecognized(oResult);
            }
        });
    }
}
