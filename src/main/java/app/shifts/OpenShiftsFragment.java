/*
 * Shows the open shifts offered to the signed-in user in a pull-to-refresh list and lets the user
 * apply for a shift or withdraw. loadOpenShifts posts an encrypted request through SessionUtils
 * and passes the reply to onOpenShiftsLoaded, which fills the ApplyAdapter, sets the heading and
 * count, and adjusts the stored badge counters. List taps arrive through onActionClick. Position 0
 * asks for confirmation and then flips the entry's applied flag through setShiftStatus; the reply
 * goes to onShiftStatusSet, which reloads the list. Position 1 opens a detail screen, and a
 * RESULT_OK from it also reloads. A progress dialog, shown unless the refresh spinner is active,
 * stops a new request from starting while it is still showing, and a reply with code 600 resets
 * the session and ends in logout.
 */
package app.shifts;

import app.shifts2.ApplyAdapter;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import badge.BadgeUtils;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.Schichtplanung.MeineSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.Schichtplanung.MultiSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetOpenShiftsV4Request;
import dortavel.randstad.com.dortavel.classes.cWCsetOffeneSchichtStatusV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenShiftsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ApplyAdapter.ApplyActionListener, ApplyAdapter.ApplyCommentListener {
    /**
     * Both dates are set from AppUtils.getStartOfMonth and getEndOfMonth of the current date each
     * time the fragment's activity is created. They are static, so every instance shares them and
     * they outlive the fragment.
     */
    public static Date shiftEndDate;
    public static Date shiftStartDate;
    /**
     * Taken in onAttach or, if still null, from getActivity. onResume casts it to MainActivity, so
     * the fragment must be hosted by that activity.
     */
    public Context context;
    /**
     * Starts empty so length() works before the first reply. A reply whose List can't be read
     * leaves the previous array in place.
     */
    JSONArray openShifts = new JSONArray();
    private TextView countText;
    private ApplyAdapter adapter;
    private ListView listView;
    private TextView statusText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null when no spinner dialog exists. The load and status methods create it, and both reply
     * handlers dismiss it and reset it to null.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = getActivity().findViewById(R.id.swipe_refresh_layout_icon);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.appThemeColor, R.color.appThemeColorA, R.color.appThemeColorB);
        countText = getActivity().findViewById(R.id.vacation_summary_hint);
        statusText = getActivity().findViewById(R.id.vacation_list_title);
        // onAttach normally sets context already, so this fallback only covers a null field.
        if (context == null) {
            context = getActivity();
        }
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        shiftStartDate = AppUtils.getStartOfMonth(calendar.getTime());
        shiftEndDate = AppUtils.getEndOfMonth(calendar.getTime());
        // The fragment serves as both the action listener and the comment listener, so taps come
        // back to onActionClick and onCommentClick. listView comes from onCreateView, which runs
        // before this method, so it is non-null here.
        adapter = new ApplyAdapter(context, this, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The first load runs with the refresh spinner off, so a progress dialog is shown.
        loadOpenShifts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3542 is the request code used when this fragment opens MultiSchichtenDetailActivity, and
        // the list reloads only if that screen returns RESULT_OK. Code 3 reloads whatever the
        // result.
        switch (requestCode) {
            // OffeneSchicht bewerben/zurückziehen
            case 3542:
                if (resultCode == Activity.RESULT_OK) {
                    loadOpenShifts();
                }
                break;
            case 3:
                loadOpenShifts();
                break;

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here so the field is set before onActivityCreated and onResume use it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_shifts_open, viewGroup, false);
        // Kept for onActivityCreated, which attaches the adapter to it.
        listView = view.findViewById(R.id.vacation_list_2);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }
        ThisApplication app = (ThisApplication) getActivity().getApplication();

        ((MainActivity) context).getTitleView().setText(context.getString(R.string.action_offered_shifts_mobile));
        MainActivity.currentTitle = context.getString(R.string.action_offered_shifts_mobile);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.grau_dunkel));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.firmengruen_default));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);

        // With the menu enabled, both the button and its container return to the home fragment and
        // rebind the drawer toggle. Otherwise only the icon changes, and no click listener is set
        // here.
        if (ThisApplication.sessionData.menuEnabled)
        {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menuchevron);
            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        }
        else
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_chevron_menu);

    }

    @Override
    public void onActionClick(JSONObject oData, final int iPosition) {
        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();

        // In simulation mode no request is sent; only a hint is shown.
        if (ThisApplication.sessionData.simulationMode == 1)
        {
            AppUtils.showAlert(getActivity(), this.context.getString(R.string.simulation_mode_headline),
                    getString(R.string.shift_dialog_hint), getString(R.string.button_ok), 0, true);
            return;
        }

        // Position 0 needs confirmation before the applied flag is flipped, and the cancel button
        // only closes the dialog. Any other position goes to openShiftApplication, which acts only
        // on position 1.
        if (iPosition == 0)
        {
            AppUtils.showDialog(getActivity(), this.context.getString(R.string.offers_confirm_new_application_text),
                    getString(R.string.shift_dialog_hint), getString(R.string.button_ok), "Abbruch", 0, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            toggleShiftApplication(oData, iPosition);
                            dialog.cancel();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        else
            openShiftApplication(oData, iPosition);

    }

    /**
     * Unlike toggleShiftApplication, position 0 here sends the entry's applied value unchanged.
     */
    public void openShiftApplication(final JSONObject oData, final int iPosition) {
        String sID = "";
        String sIsApplied;
        try {
            sID = oData.getString("id");
            sIsApplied = oData.getString("applied");
        } catch (JSONException ignored) {
            sIsApplied = "";
        }

        // Position 0 posts the status directly when an id was read. Position 1 opens the
        // multi-shift detail screen, whose result returns through onActivityResult with code 3542.
        // Other positions do nothing.
        if (iPosition == 0) {
            if (!sID.equals("")) {
                setShiftStatus(sID, sIsApplied);
            }
        } else if (iPosition == 1) {
            Intent i = new Intent(this.getActivity(), MultiSchichtenDetailActivity.class);
            // The whole entry is passed as JSON text, together with the applied value read above.
            i.putExtra("oData", oData.toString());
            i.putExtra("iIsOpen", 1);
            i.putExtra("isApplied", sIsApplied);
            startActivityForResult(i, 3542);
        }

    }

    @Override
    public void onCommentClick(JSONObject oData) {
        // Comment taps open the detail screen without a request code, so coming back from it does
        // not reload the list.
        Intent i = new Intent(context, MeineSchichtenDetailActivity.class);
        i.putExtra("oData", oData.toString());
        startActivity(i);
    }

    /**
     * Subtracts the stored count bc_pd_2 from NewBadgeCountTotal, saves the difference as the new
     * total and sets bc_pd_2 to zero. Example: a total of 5 and bc_pd_2 of 2 store a total of 3
     * and bc_pd_2 of 0. A second call then subtracts 0 and keeps 3.
     */
    private void updateBadgeCount()
    {
        int iLastBadgeCount = 0;
        int iCurrentBadgeCount = 0;
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getActivity().getSharedPreferences("randstad.dortavel", 0);
        iLastBadgeCount = settings.getInt("bc_pd_2", 0);
        iCurrentBadgeCount = settings.getInt("NewBadgeCountTotal", 0) - iLastBadgeCount;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("bc_pd_2", 0); // Storing integer
        editor.putInt("NewBadgeCountTotal", iCurrentBadgeCount); // Storing integer
        // commit writes synchronously, so the new counts are stored before the launcher badge is
        // set.
        editor.commit();


        // Any exception from the drawer refresh is swallowed, so the badge update below still
        // runs.
        try {
            ThisApplication.sessionData.mainActivity.drawerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
        BadgeUtils.setBadgeCount(context, iCurrentBadgeCount);
    }

    public void onOpenShiftsLoaded(DefaultResponseObj response) {
        // The dialog is null when the load ran under the refresh spinner. The exception from
        // dismiss on null is swallowed.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {
        }
        refreshLayout.setRefreshing(false);
        // The indicators are cleared before this check, so they stop even if the fragment was
        // detached while waiting. Nothing else is done in that case.
        if (!isAdded())
            return;

        switch (response.Code) {
            case -1:
                // A -1 here shows a fixed connection message. The callback in loadOpenShifts
                // handles -1 itself and does not forward it.
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
                break;
            case 0:
                JSONObject o = response.Obj;
                try {
                    // If List is missing, openShifts keeps its previous content, and that content
                    // is shown again.
                    openShifts = o.getJSONArray("List");
                } catch (JSONException e) {

                }
                // Exactly one entry selects the singular heading; zero or several select the
                // plural text.
                if (openShifts.length()==1)
                    statusText.setText(context.getString(R.string.shift_offer_single));
                else
                    statusText.setText(context.getString(R.string.shift_offer_multiple));
                // The count is zero-padded to two digits: 0 gives "00", 7 gives "07", and 12 stays
                // "12".
                countText.setText(String.format(Locale.GERMAN, "%02d", openShifts.length()));

                adapter.setItems(openShifts);
                adapter.notifyDataSetChanged();
                // Badge counters change only after a successful load.
                updateBadgeCount();

                break;
            case 600: {

                // Code 600 clears the session. resetSession runs before and after ConnectionMode
                // is removed from the preferences, and the tab index returns to 0. Confirming the
                // dialog logs out and restarts through the main activity.
                ThisApplication app = (ThisApplication) getActivity().getApplication();
                SharedPreferences settings = getActivity().getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor editor = settings.edit();

                SessionUtils.resetSession(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.resetSession(context);
                ThisApplication.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(getActivity(), response.ErrorText,
                        getString(R.string.title_activity_main), getString(R.string.button_ok), 0, false, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, int id) {

                                ThisApplication.sessionData.mainActivity.logoutAndRestart();
                                dialog.cancel();
                            }
                        });

            }
            break;
            // Any other code shows the server's own ErrorText.
            default:
                AppUtils.showAlert(getActivity(), response.ErrorText,
                        getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
                break;
        }

    }

    @Override
    public void onRefresh() {
        loadOpenShifts();
    }

    /**
     * Shows a blocking spinner dialog unless a pull-to-refresh is already spinning. If a dialog
     * from an earlier request is still showing, it returns without sending a second request.
     */
    public void loadOpenShifts() {

        ThisApplication app = (ThisApplication) getActivity().getApplication();
        if (!refreshLayout.isRefreshing()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_ProgressDialog);
                progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } else {
                return;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);

        // The request carries the session token from the shared session data, and SessionUtils
        // builds the encrypted form body from these fields.
        cWCgetOpenShiftsV4Request request = new cWCgetOpenShiftsV4Request(context);
        request.SessionID = ThisApplication.sessionData.getToken();
        request.von = "";
        request.bis = "";

        String sPostBody = SessionUtils.buildEncryptedParams(context, request);

        // A code of -1 is handled here with the reply's own ErrorText. Every other code, including
        // 0 and 600, goes to onOpenShiftsLoaded, which also clears the indicators.
        SessionUtils.postForm(context, "/Api/WebClient/getOpenShiftsV4", sPostBody, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj ro) {
                if (ro.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    refreshLayout.setRefreshing(false);
                    // The indicators are cleared first. The alert is skipped when the fragment is
                    // detached, because getString throws when the fragment is not attached.
                    if (!isAdded())
                        return;
                    AppUtils.showAlert(context, ro.ErrorText, getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
                } else {
                    onOpenShiftsLoaded(ro);
                }
            }
        });


    }

    /**
     * Refuses with an alert when the session has no employee id. sV must be numeric text because
     * Integer.parseInt throws NumberFormatException on anything else, including an empty string.
     */
    public void setShiftStatus(String sID, String sV) {
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        if (ThisApplication.sessionData.employeeId.equalsIgnoreCase("")) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.shift_text), getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
            return;
        }

        // Same guard as in loadOpenShifts: a dialog that is still showing means a request is
        // running, so this call returns without posting.
        if (!refreshLayout.isRefreshing()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_ProgressDialog);
                progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } else {
                return;
            }
        }

        cWCsetOffeneSchichtStatusV2Request request = new cWCsetOffeneSchichtStatusV2Request(context);
        request.SessionID = ThisApplication.sessionData.getToken();
        request.sID = sID;
        request.iV = Integer.parseInt(sV);

        String sPostBody = SessionUtils.buildEncryptedParams(context, request);

        // -1 is handled inline; any other reply goes to onShiftStatusSet.
        SessionUtils.postForm(context, "/Api/WebClient/setOffeneSchichtStatusV2", sPostBody, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj ro) {
                if (ro.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    refreshLayout.setRefreshing(false);
                    if (!isAdded())
                        return;
                    AppUtils.showAlert(context, ro.ErrorText, getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
                } else {
                    onShiftStatusSet(ro);
                }
            }
        });

    }

    /**
     * Flips the applied flag before use: "0" becomes "1", while "1", any other text or a missing
     * value becomes "0". The positions then behave as in openShiftApplication, but with the
     * flipped value.
     */
    public void toggleShiftApplication(final JSONObject oData, final int iPosition)
    {
        String sID = "";
        String sV;
        try {
            sID = oData.getString("id");
            sV = oData.getString("applied");
        } catch (JSONException ignored) {
            sV = "";
        }

        if (sV.equals("0"))
            sV = "1";
        else
            sV = "0";


        if (iPosition == 0) {
            if (!sID.equals("")) {
                setShiftStatus(sID, sV);
            }
        } else if (iPosition == 1) {
            Intent i = new Intent(this.getActivity(), MultiSchichtenDetailActivity.class);
            i.putExtra("oData", oData.toString());
            i.putExtra("iIsOpen", 1);
            i.putExtra("isApplied", sV);
            startActivityForResult(i, 3542);
        }

    }

    public void onShiftStatusSet(DefaultResponseObj response) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ignored) {
        }
        refreshLayout.setRefreshing(false);
        if (!isAdded())
            return;

        switch (response.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
                break;
            case 0:
                // On success the list reloads only after the user taps OK. The adapter is
                // invalidated first, and then loadOpenShifts fetches the new applied state.
                AppUtils.showConfirmDialog(getActivity(), context.getString(R.string.shift_applied), "", getString(R.string.button_ok), 0, true,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                adapter.notifyDataSetInvalidated();
                                loadOpenShifts();
                            }
                        });
                break;

            // Same session reset and logout path as in onOpenShiftsLoaded.
            case 600: {

                ThisApplication app = (ThisApplication) getActivity().getApplication();
                SharedPreferences settings = getActivity().getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor editor = settings.edit();

                SessionUtils.resetSession(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.resetSession(context);
                ThisApplication.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(getActivity(), response.ErrorText, getString(R.string.title_activity_main), getString(R.string.button_ok), 0, false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int id) {

                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
            }
            break;
            // Unknown codes show the server's ErrorText and leave the list as it is.
            default:
                AppUtils.showAlert(getActivity(), response.ErrorText, getString(R.string.title_activity_main), getString(R.string.button_ok), 0, true);
                break;
        }

    }

}
