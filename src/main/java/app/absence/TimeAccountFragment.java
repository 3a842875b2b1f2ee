/*
 * Shows leave figures and a time-account balance fetched from a remote service. On every resume
 * the fragment styles the host activity's title, toolbar and menu button, then calls
 * loadTimeAccount. That method checks the stored login, shows a blocking spinner and posts an
 * encrypted request. Its callback sends the result to handleResponse, which fills twelve text
 * views, logs out, hides the leave tables or shows an alert, depending on the response code.
 * onAttach sets context and onActivityCreated looks up the views, so both must run before onResume
 * loads data; progressDialog is shared by the load, both response paths and onDestroyView.
 */
package app.absence;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetZeitundUrlaubskontoV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONObject;

public class TimeAccountFragment extends Fragment {

    /**
     * Set in onAttach and refilled from getActivity() whenever it is null; onResume and the
     * code-600 dialog cast it to MainActivity, and getMainActivity checks it first.
     */
    public Context context;

    /**
     * These views are null until onActivityCreated looks them up; handleResponse writes the
     * service values into them as plain text.
     */
    private TextView tarifRestPrevYear, tarifEntitlementCurrentYear, tarifReceivedCurrentYear, tarifRemainingTotal;
    private TextView behindRestPrevYear, behindEntitlementCurrentYear, behindReceivedCurrentYear, behindRemainingTotal;
    private TextView timeAccountBalanceOld, timeAccountAdded, timeAccountDeducted, timeAccountBalanceNew;
    /**
     * On response code 610 the two section headers and tables are hidden, and errorText shows the
     * server message instead.
     */
    private TextView tarifSectionHeader, behindSectionHeader, errorText;
    private TableLayout tarifSectionTable, behindSectionTable;

    /**
     * Null when no request is pending. loadTimeAccount starts a request only when this is null or
     * not showing, so a second onResume during a running request posts nothing; each response path
     * dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Only inflates the layout; the views are looked up later through the activity in
     * onActivityCreated, not through the view returned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_time_account, container, false);

        return v;
    }

    /**
     * Receives the response from the loadTimeAccount callback, which handles code -1 itself, so in
     * that flow this method sees the other codes.
     */
    public void handleResponse(DefaultResponseObj dr) {
        // The dismissal sits in a try block because onDestroyView may already have set
        // progressDialog to null; the resulting exception is swallowed so the response is still
        // processed.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }
        // If the fragment was detached while the request ran, it stops here, because getString and
        // getActivity below need an attached fragment.
        if (isAdded() == false) {
            return;
        }

        switch (dr.Code){
            case -1: {
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.alert_error_title), getString(R.string.alert_button_ok), 0, true);
                break;
            }
            // Each of the twelve fields falls back to "0,0" when it is missing, and the value is
            // shown unchanged; a response without Zeitkonto_SaldoNeu, for example, shows "0,0" in
            // the new-balance view. The local names shadow the fields, so the views are reached
            // through this.
            case 0: {
                JSONObject json = dr.Obj;
                String tarifRestPrevYear = AppUtils.optString(json, "TarifUrlaub_RestVorjahr", "0,0");
                String tarifEntitlementCurrentYear = AppUtils.optString(json, "TarifUrlaub_AnspruchLfdJahr", "0,0");
                String tarifReceivedCurrentYear = AppUtils.optString(json, "TarifUrlaub_ErhaltenLFDJahr", "0,0");
                String tarifRemainingTotal = AppUtils.optString(json, "TarifUrlaub_ResturlaubGes", "0,0");
                String behindRestPrevYear = AppUtils.optString(json, "BehindUrlaub_RestVorjahr", "0,0");
                String behindEntitlementCurrentYear = AppUtils.optString(json, "BehindUrlaub_AnspruchLfdJahr", "0,0");
                String behindReceivedCurrentYear = AppUtils.optString(json, "BehindUrlaub_ErhaltenLFDJahr", "0,0");
                String behindRemainingTotal = AppUtils.optString(json, "BehindUrlaub_ResturlaubGes", "0,0");
                String timeAccountBalanceOld = AppUtils.optString(json, "Zeitkonto_SaldoAlt", "0,0");
                String timeAccountAdded = AppUtils.optString(json, "Zeitkonto_ZuglfdM", "0,0");
                String timeAccountDeducted = AppUtils.optString(json, "Zeitkonto_AbglfdM", "0,0");
                String timeAccountBalanceNew = AppUtils.optString(json, "Zeitkonto_SaldoNeu", "0,0");

                this.tarifRestPrevYear.setText(tarifRestPrevYear);
                this.tarifEntitlementCurrentYear.setText(tarifEntitlementCurrentYear);
                this.tarifReceivedCurrentYear.setText(tarifReceivedCurrentYear);
                this.tarifRemainingTotal.setText(tarifRemainingTotal);
                this.behindRestPrevYear.setText(behindRestPrevYear);
                this.behindEntitlementCurrentYear.setText(behindEntitlementCurrentYear);
                this.behindReceivedCurrentYear.setText(behindReceivedCurrentYear);
                this.behindRemainingTotal.setText(behindRemainingTotal);
                this.timeAccountBalanceOld.setText(timeAccountBalanceOld);
                this.timeAccountAdded.setText(timeAccountAdded);
                this.timeAccountDeducted.setText(timeAccountDeducted);
                this.timeAccountBalanceNew.setText(timeAccountBalanceNew);

                break;
            }
            // Clears the stored session and ConnectionMode and resets the last tab to 0 before the
            // dialog appears; the logout and restart happen only when the user taps the dialog
            // button.
            case 600: {
                // clear session ID, logout and restart activity
                ThisApplication ta = (ThisApplication) getActivity().getApplication();
                // ConnectionMode is removed from the "randstad.dortavel" preferences. commit()
                // writes synchronously, so the change is stored before the dialog appears.
                SharedPreferences sp = getActivity().getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor spe = sp.edit();
                SessionUtils.clearSessionId(context);
                spe.remove("ConnectionMode");
                spe.commit();
                SessionUtils.clearSessionId(context);
                ta.sessionData.lastTabIndex = 0; // reset last tab

                AppUtils.showConfirmDialog(
                        getActivity(),
                        dr.ErrorText,
                        getString(R.string.alert_error_title),
                        getString(R.string.alert_button_ok),
                        0,
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // context can be null here, so it falls back to the activity. If
                                // that is not a MainActivity, the one kept in sessionData is used;
                                // if that is null too, the dialog just closes without a restart.
                                if (context == null){
                                    context = getActivity();
                                }

                                if (context instanceof MainActivity){
                                    ((MainActivity) context).logoutAndRestart();
                                }else {
                                    MainActivity ma = ThisApplication.sessionData.mainActivity;
                                    if (ma != null){
                                        ma.logoutAndRestart();
                                    }
                                }

                                dialog.cancel();
                                return;
                            }
                        });

                break;
            }
            // Only the two leave sections are hidden here; the other views keep their current
            // text.
            case 610: {
                // hide table sections, display error message from Code 610 response
                tarifSectionHeader.setVisibility(View.GONE);
                tarifSectionTable.setVisibility(View.GONE);
                behindSectionHeader.setVisibility(View.GONE);
                behindSectionTable.setVisibility(View.GONE);
                errorText.setText(dr.ErrorText);
                break;
            }
            // Any other code shows the server's own ErrorText in an alert.
            default: {
                AppUtils.showAlert(getActivity(), dr.ErrorText, getString(R.string.alert_error_title), getString(R.string.alert_button_ok), 0, true);
                break;
            }
        }

    } // handleResponse

    /**
     * With no restorable login, a dialog offers only a restart of the app process; otherwise it
     * posts the request and leaves the response to the callback.
     */
    public void loadTimeAccount(){
        // check for valid session
        if (!SessionUtils.restoreLogin(context)){
            AppUtils.showDialog(context, context.getString(R.string.alert_session_expired), getString(R.string.alert_error_title), getString(R.string.alert_button_ok), "", 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Restarts the whole process through ProcessPhoenix; if that throws,
                        // System.exit(0) ends the process instead, so the fragment never continues
                        // with an invalid session.
                        ProcessPhoenix.triggerRebirth(getActivity());
                    } catch (Exception e) {
                        System.exit(0);
                    }
                    return;
                }
            }, null);

            return;
        }

        // continue with valid session
        if (null == progressDialog || progressDialog.isShowing() == false) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // A relative path; postForm receives it together with the context.
            String path = "/Api/WebClient/V1/getZeitundUrlaubskontoV2";

            ThisApplication ta = (ThisApplication) getActivity().getApplication();

            // create request and call remote service
            cWCgetZeitundUrlaubskontoV2Request request = new cWCgetZeitundUrlaubskontoV2Request(context);
            // The request carries the session token; buildEncryptedParams turns it into the form
            // body that postForm sends.
            request.SessionID = ThisApplication.sessionData.getToken();

            String params = SessionUtils.buildEncryptedParams(context, request);
            SessionUtils.postForm(context, path, params, new ReadyCallback() {
                @Override
                public void readyCallback(DefaultResponseObj dr) {
                    // For code -1 this shows dr.ErrorText, whereas handleResponse would show its
                    // fixed unreachable-server message. It repeats the dismissal and the isAdded
                    // check for the same reasons as there.
                    if (dr.Code == -1) {
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                        }
                        if (isAdded() == false) {
                            return;
                        }
                        AppUtils.showAlert(context, dr.ErrorText, getString(R.string.alert_error_title), getString(R.string.alert_button_ok), 0, true);
                    } else {
                        handleResponse(dr);
                    }
                }
            });
        }
    }

    /**
     * The lookups go through getActivity().findViewById, so they search the whole activity
     * hierarchy, which includes this fragment's inflated layout by this point.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // find all views
        this.tarifRestPrevYear = (TextView) getActivity().findViewById(R.id.tarif_rest_prev_year);
        this.tarifEntitlementCurrentYear = (TextView) getActivity().findViewById(R.id.tarif_entitlement_current_year);
        this.tarifReceivedCurrentYear = (TextView) getActivity().findViewById(R.id.tarif_received_current_year);
        this.tarifRemainingTotal = (TextView) getActivity().findViewById(R.id.tarif_remaining_total);
        this.behindRestPrevYear = (TextView) getActivity().findViewById(R.id.behind_rest_prev_year);
        this.behindEntitlementCurrentYear = (TextView) getActivity().findViewById(R.id.behind_entitlement_current_year);
        this.behindReceivedCurrentYear = (TextView) getActivity().findViewById(R.id.behind_received_current_year);
        this.behindRemainingTotal = (TextView) getActivity().findViewById(R.id.behind_remaining_total);
        this.timeAccountBalanceOld = (TextView) getActivity().findViewById(R.id.time_account_balance_old);
        this.timeAccountAdded = (TextView) getActivity().findViewById(R.id.time_account_added);
        this.timeAccountDeducted = (TextView) getActivity().findViewById(R.id.time_account_deducted);
        this.timeAccountBalanceNew = (TextView) getActivity().findViewById(R.id.time_account_balance_new);
        this.tarifSectionHeader = (TextView) getActivity().findViewById(R.id.tarif_section_header);
        this.tarifSectionTable = (TableLayout) getActivity().findViewById(R.id.tarif_section_table);
        this.behindSectionHeader = (TextView) getActivity().findViewById(R.id.behind_section_header);
        this.behindSectionTable = (TableLayout) getActivity().findViewById(R.id.behind_section_table);
        this.errorText = (TextView) getActivity().findViewById(R.id.error_text);

        // Covers the case where context was never set, so that onResume and loadTimeAccount have a
        // non-null context.
        if (context == null){
            context = getActivity();
        }

    }

    /**
     * Keeps the attaching context. onResume later casts it to MainActivity, so the fragment must
     * be hosted by a MainActivity.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the spinner so it does not outlive the view. Setting it to null lets the next
        // loadTimeAccount create a new one; a response that arrives later then hits the guarded
        // dismissal in the response handlers.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Casts context to MainActivity without a check, so any other host would throw a
     * ClassCastException here. It sets the visible title and MainActivity.currentTitle to the same
     * string.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (context == null){
            context = getActivity();
        }

        ThisApplication ta = (ThisApplication) getActivity().getApplication();
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.fragment_title_time_account));
        MainActivity.currentTitle = context.getString(R.string.fragment_title_time_account);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.txt_black));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);

        // While pendingRedirect is set, the menu button becomes a back button. The button and its
        // container both get the same listener, which shows the home fragment and binds the drawer
        // toggle again.
        if (ThisApplication.sessionData.pendingRedirect) {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.header_btn_back);
            ((MainActivity) context).getMenuButton().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener can fire after the fragment has lost its activity, so
                            // it does nothing when no MainActivity can be found.
                            if(getMainActivity() == null) {
                                return;
                            }
                            getMainActivity().showHomeFragment();
                            AppUtils.bindDrawerToggle(context);
                        }
                    }
            );
            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(getMainActivity() == null) {
                                return;
                            }
                            getMainActivity().showHomeFragment();
                            AppUtils.bindDrawerToggle(context);
                        }
                    }
            );
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.headerburger);
        }

        // fetch time account information
        loadTimeAccount();
    }

    /**
     * Tries three sources in order: context when it is a MainActivity, then
     * sessionData.mainActivity, then getActivity(). It returns null if none of them gives a
     * MainActivity.
     */
    public MainActivity getMainActivity() {
        MainActivity mainActivity = null;
        if(context != null && context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        if(mainActivity == null) {
            // getActivity() is dereferenced here without a null check, so this fallback needs an
            // attached fragment.
            ThisApplication ta = (ThisApplication) getActivity().getApplication();
            if(ta != null && ThisApplication.sessionData != null && ThisApplication.sessionData.mainActivity != null) {
                mainActivity = ThisApplication.sessionData.mainActivity;
            }
        }
        if(mainActivity == null) {
            if(getActivity() != null && getActivity() instanceof MainActivity) {
                mainActivity = (MainActivity)getActivity();
            }
        }
        return mainActivity;
    }
}
