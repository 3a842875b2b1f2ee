/*
 * Shows the clocking screen for the selected einsatz: four buttons send "k", "g", "kp" or "gp"
 * bookings, and a summary of work and pause time is loaded from the server. loadOverview and
 * sendBooking post encrypted form requests through SessionUtils. Their callbacks hand the replies
 * to handleOverviewResponse and handleBookingResponse. After a successful booking the last action
 * and its time are written to shared preferences, and the next overview reads them back to decide
 * which buttons are visible. The fields progressDialog and requestPending are shared by both
 * request paths, so only one request can run at a time.
 */
package app.absence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import dortavel.randstad.com.dortavel.EinsatzauswahlActivity;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.TimesheetOverviewFragment;
import dortavel.randstad.com.dortavel.classes.BuchenRequest;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.ZeitErfassungUebersichtRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.BuchenListePicker;

import org.json.JSONObject;

/**
 * Also the callback target of BuchenListePicker: when the server asks for a list, a "come" tap
 * opens the picker first, and the booking is sent from onPickResult.
 */
public class ClockingFragment extends Fragment implements BuchenListePicker.BuchenListePickerCallback {
    /**
     * Non-null and showing while a request is in flight. loadOverview and sendBooking both return
     * without doing anything while it shows, so a second request cannot overlap the first.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Parsed from "EnablePausen" in the overview reply. Any value other than 0 shows pause
     * controls, and unparsable text counts as 0.
     */
    private int pauseEnabled = 0;
    private TextView sumWorkTime;
    private TextView sumPauseTime;
    private ImageButton pauseStartButton;
    private ImageButton pauseEndButton;
    private ImageButton comeButton;
    private ImageButton goButton;
    /**
     * True only when the overview's "ShowList" is exactly 1. Then comeListener opens the picker
     * instead of booking directly.
     */
    private boolean showList = false;
    /**
     * Set just before a booking is posted. It is cleared on a -1 reply in the callback, and
     * otherwise at the start of handleBookingResponse. All four button listeners and onPickResult
     * skip sending while it is true.
     */
    private Boolean requestPending = false;
    /**
     * shiftCode and refId are only assigned in onPickResult and are never cleared here. Every
     * later booking of any type therefore carries the last picked pair, or empty strings if
     * nothing was picked.
     */
    private String shiftCode = "";
    private String refId = "";
    private LinearLayout editLayout;
    private ImageButton editButton;

    private TextView dateText;
    private TextView einsatzText;
    private TextView bookingRange;
    private TextView pauseText;

    private TextView startLabel;
    private TextView endLabel;
    private TextView pauseStartLabel;
    private TextView pauseEndLabel;

    /**
     * Filled on attach and refilled from getActivity() wherever it is found null. All view
     * lookups, dialogs and preference access go through it.
     */
    public Context context;

    public ClockingFragment()
    {

    }

    // Shows the given fragment in the addon frame unless it is already shown there
    public void showFragment(Fragment fragment){
        // Get current
        androidx.fragment.app.Fragment current = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        // Fragments added here are tagged with their class string, so comparing tags tells whether
        // the same fragment class is already in R.id.container. An empty name means the container
        // is empty, and then any fragment is shown.
        String className = "";

        if(current != null) {
            className = current.getTag();
        }

        if(!fragment.getClass().toString().equals(className)){
            // Added to the back stack so that Back returns to this screen. The same slide
            // animations are used for entering and for popping.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).addToBackStack(null).replace(R.id.container, fragment, fragment.getClass().toString()).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_clocking, container, false);
    }

    /**
     * Both onAttach overloads store the context, which covers callers that use the older
     * Activity-based lifecycle call as well as the Context one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clocking, menu);

        // The first item of R.menu.clocking gets its icon from the drawable named "change".
        menu.getItem(0).setIcon(AppUtils.getDrawableByName("change", this.context));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity rather than the fragment's own view. This works
        // here because by onActivityCreated the inflated layout is part of the activity's
        // hierarchy.
        ThisApplication globalVariables = (ThisApplication) ((Activity) this.context).getApplication();

        if(context == null) {
            this.context = getActivity();
        }

        editLayout = ((Activity)this.context).findViewById(R.id.layoutEdit);
        editLayout.setOnClickListener(editListener);

        dateText = ((Activity)this.context).findViewById(R.id.textDate);

        einsatzText = ((Activity)this.context).findViewById(R.id.textEinsatz);
        einsatzText.setOnClickListener(selectListener);

        editButton = ((Activity)this.context).findViewById(R.id.imageButtonEdit);
        editButton.setOnClickListener(editListener);
        Drawable d2 = AppUtils.getDrawableByName("pencil_write", this.context);
        editButton.setBackground(d2);

        sumWorkTime = ((Activity)this.context).findViewById(R.id.zeitSumme);
        sumPauseTime = ((Activity)this.context).findViewById(R.id.pauseSumme);

        bookingRange = ((Activity)this.context).findViewById(R.id.buchungVonBis);
        pauseText = ((Activity)this.context).findViewById(R.id.pause);

        startLabel = ((Activity)this.context).findViewById(R.id.labelStart);
        endLabel = ((Activity)this.context).findViewById(R.id.labelEnd);
        pauseStartLabel = ((Activity)this.context).findViewById(R.id.pauseLabelStart);
        // Both pause labels and both pause buttons start invisible. Only handleOverviewResponse or
        // onOptionsItemSelected make them visible, once pauseEnabled is known.
        pauseStartLabel.setVisibility(View.INVISIBLE);
        pauseEndLabel = ((Activity)this.context).findViewById(R.id.pauseLabelEnd);
        pauseEndLabel.setVisibility(View.INVISIBLE);

        pauseStartButton = ((Activity)this.context).findViewById(R.id.buttonPauseStart);
        pauseStartButton.setOnClickListener(pauseStartListener);
        pauseStartButton.setVisibility(View.INVISIBLE);
        pauseEndButton = ((Activity)this.context).findViewById(R.id.buttonPauseEnd);
        pauseEndButton.setOnClickListener(pauseEndListener);
        pauseEndButton.setVisibility(View.INVISIBLE);
        comeButton = ((Activity)this.context).findViewById(R.id.buttonCome);
        comeButton.setOnClickListener(comeListener);
        goButton = ((Activity)this.context).findViewById(R.id.buttonGo);
        goButton.setOnClickListener(goListener);

        // Placeholder sums of 00:00 are shown until an overview reply replaces them.
        sumWorkTime.setText(getString(R.string.zeitSumme) + " 00:00 "+getString(R.string.stunden));
        sumPauseTime.setText(getString(R.string.pauseSumme) + " 00:00 "+getString(R.string.stunden));

        dateText.setText(AppUtils.getTodayFormatted());
        bookingRange.setText("");
        pauseText.setText("");

        einsatzText.setText("");
        // The einsatz name comes from the shared session data. An empty name is replaced by the
        // "keineAuswahl" text below.
        einsatzText.setText(globalVariables.sessionData.einsatzName);

        if(globalVariables.sessionData.einsatzName.length() == 0) {
            einsatzText.setText(getString(R.string.keineAuswahl));
        }

        // Without an assignment, no overview is requested.
        if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
        {
            return;
        }

        // Fetches sums, booking range and button state for the selected einsatz.
        loadOverview();
    }


    /**
     * "Go" button. The checks run in this order: an errorCount of exactly 1 shows a login alert,
     * then an empty einsatzId shows an alert, and only then is a "g" booking sent, unless one is
     * already pending.
     */
    View.OnClickListener goListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

            // Only errorCount == 1 blocks. Any other count lets the booking go through.
            if(globalVariables.sessionData.errorCount == 1)
            {
                AppUtils.showAlert(getActivity(), context.getString(R.string.wrongLogin), getString(R.string.serverIssues), getString(R.string.btnSchliessen), 0, true);
                return;
            }

            if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
            {
                AppUtils.showAlert(context, getString(R.string.noMonId), getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                return;
            }
            else
            {

                if(requestPending == false)
                {
                    sendBooking("g");
                }
            }

        }
    };

    View.OnClickListener comeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

            if(globalVariables.sessionData.errorCount == 1)
            {
                AppUtils.showAlert(getActivity(), context.getString(R.string.wrongLogin), getString(R.string.serverIssues), getString(R.string.btnSchliessen), 0, true);
                return;
            }

            if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
            {
                AppUtils.showAlert(context, getString(R.string.noMonId), getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                return;
            }
            else
            {
                // With showList set, the tap only opens the picker. The "k" booking is sent later
                // from onPickResult with the chosen refId and shiftCode.
                if(showList == true)
                {
                    showPicker();
                }
                else
                {
                    if(requestPending == false)
                    {
                        // Without a list, the booking is sent with whatever refId and shiftCode
                        // are already stored, which are empty until a pick has happened.
                        sendBooking("k");
                    }
                }
            }
        }
    };

    /**
     * "Pause start" button, sends "kp". Pause booking results map to the stored action
     * "pauseStart" in handleBookingResponse.
     */
    View.OnClickListener pauseStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

            if(globalVariables.sessionData.errorCount == 1)
            {
                AppUtils.showAlert(getActivity(), context.getString(R.string.wrongLogin), getString(R.string.serverIssues), getString(R.string.btnSchliessen), 0, true);
                return;
            }

            // The pause listeners skip the einsatzId check; sendBooking does that check itself.
            if(requestPending == false)
            {
                sendBooking("kp");
            }
        }
    };

    /**
     * "Pause end" button, sends "gp", which is stored as "pauseEnde" once the server accepts it.
     */
    View.OnClickListener pauseEndListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

            if(globalVariables.sessionData.errorCount == 1)
            {
                AppUtils.showAlert(getActivity(), context.getString(R.string.wrongLogin), getString(R.string.serverIssues), getString(R.string.btnSchliessen), 0, true);
                return;
            }

            if(requestPending == false)
            {
                sendBooking("gp");
            }
        }
    };

    /**
     * Opens the einsatz selection screen. Request code 1 is what onActivityResult checks to update
     * the name and reload.
     */
    View.OnClickListener selectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(context, EinsatzauswahlActivity.class);
            startActivityForResult(myIntent, 1); // 1 -> Einsatzliste
        }
    };

    /**
     * Opens TimesheetOverviewFragment with both pendingDate and selectedDate set to now.
     * showFragment skips this if that class is already in the container.
     */
    View.OnClickListener editListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

            if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
            {
                AppUtils.showAlert(context, getString(R.string.noMonId), getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                return;
            }

            TimesheetOverviewFragment pauseFragment = new TimesheetOverviewFragment();
            pauseFragment.context = context;
            pauseFragment.pendingDate = Calendar.getInstance(Locale.GERMAN).getTime();
            pauseFragment.selectedDate = Calendar.getInstance(Locale.GERMAN).getTime();
            showFragment(pauseFragment);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK){
                // A missing "changed" extra defaults to true, so the screen reloads unless the
                // result explicitly says nothing changed.
                final boolean result=data.getBooleanExtra("changed", true);
                if(result == false) {
                    return;
                }

                ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();
                // The selection screen is expected to have written the new einsatz into the
                // session data, so the name is read from there, not from the intent.
                String result2 = globalVariables.sessionData.einsatzName;

                einsatzText.setText(result2);
                loadOverview();
            }
        }
        else if(requestCode == 6000)
        {
            loadOverview();
        }
    }

    /**
     * Every item is handled the same way without checking its id. The stored last action is
     * deleted and the buttons are reset to the same layout as after "gehen" or the 9-hour expiry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

        // Without an einsatzId the item is not handled, and the stored state is kept.
        if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
        {
            return false;
        }

        SharedPreferences settings = context.getSharedPreferences("randstad.dortavel", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove("dLastClockingAction");
        editor.remove("sLastClockingAction");
        // commit() writes synchronously, so the next overview reply already sees no stored action
        // and falls back to the "gehen" layout.
        editor.commit();

        startLabel.setVisibility(View.VISIBLE);
        endLabel.setVisibility(View.VISIBLE);
        comeButton.setVisibility(View.VISIBLE);
        goButton.setVisibility(View.VISIBLE);

        if(pauseEnabled == 0)
        {
            pauseStartButton.setVisibility(View.INVISIBLE);
            pauseEndButton.setVisibility(View.INVISIBLE);
            pauseEndLabel.setVisibility(View.INVISIBLE);
            pauseStartLabel.setVisibility(View.INVISIBLE);
        }
        else
        {
            pauseStartButton.setVisibility(View.VISIBLE);
            pauseEndButton.setVisibility(View.VISIBLE);
            pauseEndLabel.setVisibility(View.VISIBLE);
            pauseStartLabel.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each time the screen resumes, it retitles and recolours the shared MainActivity toolbar and
     * hides the help container. The context is cast to MainActivity here, so this fragment expects
     * to live in that activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(this.context == null) {
            this.context = getActivity();
        }

        ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

        ((MainActivity)context).getTitleView().setText(getString(R.string.buchen));

        MainActivity.currentTitle = getString(R.string.buchen);

        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.cAppMain));
        ((MainActivity)context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.cDividerUltraLight));

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);

        // While a redirect is pending, the menu button and its container both become home buttons
        // with identical listeners. Otherwise only the button's icon is changed, and any listener
        // set earlier stays in place.
        if(globalVariables.sessionData.pendingRedirect == true) {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.ic_home_24px_light_red);
            ((MainActivity)context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can arrive after this fragment has been removed. In that case
                    // nothing happens.
                    if(isAdded() == false) {
                        return;
                    }

                    if(context == null) {
                        context = getActivity();
                    }

                    // Falls back to the MainActivity kept in session data when the context is not
                    // a MainActivity. If neither is available, only the drawer toggle is rebound.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).showHomeFragment();
                    } else {
                        if (globalVariables.sessionData.mainActivity != null) {
                            globalVariables.sessionData.mainActivity.showHomeFragment();
                        }
                    }

                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity)context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAdded() == false) {
                        return;
                    }

                    if(context == null) {
                        context = getActivity();
                    }

                    if (context instanceof MainActivity) {
                        ((MainActivity) context).showHomeFragment();
                    } else {
                        if (globalVariables.sessionData.mainActivity != null) {
                            globalVariables.sessionData.mainActivity.showHomeFragment();
                        }
                    }

                    AppUtils.bindDrawerToggle(context);
                }
            });
        }
        else {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.ic_near_me_24px);
        }
    }

    /**
     * The steps run in order: einsatz check, login restore, the busy check on progressDialog, then
     * building, encrypting and posting the request. A -1 reply is shown in the callback, and every
     * other code goes to handleOverviewResponse.
     */
    public void loadOverview() {
        ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

        if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
        {
            AppUtils.showAlert(context, getString(R.string.noMonId), getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
            return;
        }

        // If the login cannot be restored, a non-cancelable dialog is shown. Its button restarts
        // the whole app process, and if that throws, the process is ended with System.exit.
        if(SessionUtils.restoreLogin(context) == false) {
            AppUtils.showDialog(context, context.getString(R.string.desc_rerequestPermissions), getString(R.string.connectionError), getString(R.string.btnSchliessen), "", 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{

                        ProcessPhoenix.triggerRebirth(getActivity());
                    }
                    catch(Exception e) {
                        System.exit(0);
                    }
                }
            }, null);
            return;
        }

        // Returns silently while any load or booking dialog is showing. A tap during a request is
        // dropped, not queued.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ZeitErfassungUebersichtRequest myRequest = new ZeitErfassungUebersichtRequest(context);
        myRequest.SessionID = globalVariables.sessionData.getToken();
        myRequest.EinsatzID = globalVariables.sessionData.einsatzId;

        // The request fields, session token and einsatz id, are turned into an encrypted parameter
        // string before posting.
        String params = SessionUtils.buildEncryptedParams(context, myRequest);

        final ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj Result) {
                // Dismissal sits in a try block because the dialog's window may already be gone
                // when the reply arrives. The field is reset to null either way so the busy check
                // passes again.
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                }

                if (Result.Code == -1) {
                    // No alert is shown once the fragment has been detached, because getString
                    // would need an attached fragment.
                    if (isAdded() == false) {
                        return;
                    }
                    AppUtils.showAlert(context, Result.ErrorText, getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                    return;
                }

                handleOverviewResponse(Result);
            }
        };

        SessionUtils.postForm(context, "/Api/WebClient/getZeitErfassungUebersichtV3?", params, callback);
    }

    /**
     * Updates the screen from an overview reply. Code 0 fills sums and button visibility, 600
     * drops the session and offers a logout, and any other code shows the server's error text.
     * Nothing happens if the fragment is no longer added.
     */
    public void handleOverviewResponse(DefaultResponseObj result)
    {
        if (isAdded() == false) {
            return;
        }

        String pauseValue = "";

        switch (result.Code) {
            case -1:
                AppUtils.showAlert(context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                break;
            case 0: {
                JSONObject ResultArray = result.Obj;

                // Missing keys become empty strings, so the sums then read as just the label and
                // the unit.
                String zeitSumme = AppUtils.optString(ResultArray, "ArbeitszeitSumme", "");
                String pauseSumme = AppUtils.optString(ResultArray, "PauseSumme", "");
                String buchungVonBis = AppUtils.optString(ResultArray, "BuchungVonBis", "");
                pauseValue = AppUtils.optString(ResultArray, "Pause", "");

                sumWorkTime.setText(getString(R.string.zeitSumme) + " " + zeitSumme + " "+getString(R.string.stunden));
                sumPauseTime.setText(getString(R.string.pauseSumme) + " " + pauseSumme + " " + getString(R.string.stunden));
                bookingRange.setText(buchungVonBis);
                pauseText.setText(pauseValue);

                String enablePauses = AppUtils.optString(ResultArray, "EnablePausen", "0");

                try {
                    // For example, "1" enables pauses, "0" disables them, and "yes" throws and
                    // falls back to 0.
                    pauseEnabled = Integer.valueOf(enablePauses);
                } catch (NumberFormatException nfe) {
                    pauseEnabled = 0;
                }

                String list = AppUtils.optString(ResultArray, "ShowList", "0");
                int listValue = 0;

                try {
                    listValue = Integer.valueOf(list);
                } catch (NumberFormatException nfe) {
                    listValue = 0;
                }

                // Only the exact value 1 turns the picker on. "2" or unparsable text turn it off.
                if (listValue == 1) {
                    showList = true;
                } else {
                    showList = false;
                }

                SharedPreferences settings = context.getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor editor = settings.edit();

                Date newDate = Calendar.getInstance(Locale.GERMAN).getTime();
                // With no stored action, the default timestamp lies far in the past, so the hour
                // difference is large and the reset branch below runs.
                Date oldDate = AppUtils.parseDate(settings.getString("dLastClockingAction", "199901011000"), "yyyyMMddHHmm");

                String lastAction = settings.getString("sLastClockingAction", "gehen");

                // Integer division truncates. A gap of 8 h 59 min gives 8 and keeps the stored
                // state, while 9 h 00 min gives 9 and resets it.
                int diffHours = (int) ((newDate.getTime() - oldDate.getTime()) / 1000 / 3600);

                // The stored clocking state expires after 9 hours
                if (diffHours >= 9) {
                    editor.remove("dLastClockingAction");
                    editor.remove("sLastClockingAction");
                    editor.commit();

                    startLabel.setVisibility(View.VISIBLE);
                    endLabel.setVisibility(View.VISIBLE);
                    comeButton.setVisibility(View.VISIBLE);
                    goButton.setVisibility(View.VISIBLE);

                    if (pauseEnabled == 0) {
                        pauseStartButton.setVisibility(View.INVISIBLE);
                        pauseEndButton.setVisibility(View.INVISIBLE);
                        pauseEndLabel.setVisibility(View.INVISIBLE);
                        pauseStartLabel.setVisibility(View.INVISIBLE);
                    } else {
                        pauseStartButton.setVisibility(View.VISIBLE);
                        pauseEndButton.setVisibility(View.VISIBLE);
                        pauseEndLabel.setVisibility(View.VISIBLE);
                        pauseStartLabel.setVisibility(View.VISIBLE);
                    }

                    // This break leaves case 0 of the outer switch, so an expired state never
                    // reaches the lastAction layouts below.
                    break;
                }

                // Picks the button layout from the last accepted booking. A stored value not
                // listed here leaves visibility as it was.
                switch (lastAction) {
                    // After "kommen", the come button and its label are hidden. "Go" stays
                    // visible, and with pauses enabled only the pause start button and
                    // pauseEndLabel are shown.
                    case "kommen": {
                        startLabel.setVisibility(View.INVISIBLE);
                        endLabel.setVisibility(View.VISIBLE);
                        comeButton.setVisibility(View.INVISIBLE);
                        goButton.setVisibility(View.VISIBLE);

                        if (pauseEnabled == 0) {
                            pauseStartButton.setVisibility(View.INVISIBLE);
                            pauseEndButton.setVisibility(View.INVISIBLE);
                            pauseEndLabel.setVisibility(View.INVISIBLE);
                            pauseStartLabel.setVisibility(View.INVISIBLE);
                        } else {
                            pauseStartButton.setVisibility(View.VISIBLE);
                            pauseEndButton.setVisibility(View.INVISIBLE);
                            pauseEndLabel.setVisibility(View.VISIBLE);
                            pauseStartLabel.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                    // After "gehen", which is also the default when nothing is stored, come and go
                    // are both offered, plus all pause controls when pauses are enabled.
                    case "gehen": {
                        startLabel.setVisibility(View.VISIBLE);
                        endLabel.setVisibility(View.VISIBLE);
                        comeButton.setVisibility(View.VISIBLE);
                        goButton.setVisibility(View.VISIBLE);

                        if (pauseEnabled == 0) {
                            pauseStartButton.setVisibility(View.INVISIBLE);
                            pauseEndButton.setVisibility(View.INVISIBLE);
                            pauseEndLabel.setVisibility(View.INVISIBLE);
                            pauseStartLabel.setVisibility(View.INVISIBLE);
                        } else {
                            pauseStartButton.setVisibility(View.VISIBLE);
                            pauseEndButton.setVisibility(View.VISIBLE);
                            pauseEndLabel.setVisibility(View.VISIBLE);
                            pauseStartLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    // After a pause ends, the layout is the same as after "kommen", so another
                    // pause can be started.
                    case "pauseEnde": {
                        startLabel.setVisibility(View.INVISIBLE);
                        endLabel.setVisibility(View.VISIBLE);
                        comeButton.setVisibility(View.INVISIBLE);
                        goButton.setVisibility(View.VISIBLE);

                        if (pauseEnabled == 0) {
                            pauseStartButton.setVisibility(View.INVISIBLE);
                            pauseEndButton.setVisibility(View.INVISIBLE);
                            pauseEndLabel.setVisibility(View.INVISIBLE);
                            pauseStartLabel.setVisibility(View.INVISIBLE);
                        } else {
                            pauseStartButton.setVisibility(View.VISIBLE);
                            pauseEndButton.setVisibility(View.INVISIBLE);
                            pauseEndLabel.setVisibility(View.VISIBLE);
                            pauseStartLabel.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                    // During a pause, come and go are hidden, so the pause must be ended before
                    // any other booking. With pauses disabled, no button is visible at all.
                    case "pauseStart": {
                        startLabel.setVisibility(View.INVISIBLE);
                        endLabel.setVisibility(View.INVISIBLE);
                        comeButton.setVisibility(View.INVISIBLE);
                        goButton.setVisibility(View.INVISIBLE);

                        if (pauseEnabled == 0) {
                            pauseStartButton.setVisibility(View.INVISIBLE);
                            pauseEndButton.setVisibility(View.INVISIBLE);
                            pauseEndLabel.setVisibility(View.INVISIBLE);
                            pauseStartLabel.setVisibility(View.INVISIBLE);
                        } else {
                            pauseStartButton.setVisibility(View.INVISIBLE);
                            pauseEndButton.setVisibility(View.VISIBLE);
                            pauseEndLabel.setVisibility(View.INVISIBLE);
                            pauseStartLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
            break;
            // Session rejected. The session id and "ConnectionMode" are removed, and the tab index
            // is reset. The dialog's button then asks MainActivity from session data to log out
            // and restart.
            case 600:
                ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();
                SharedPreferences settings = context.getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor editor = settings.edit();

                SessionUtils.clearSessionId(this.context);

                editor.remove("ConnectionMode");
                editor.commit();

                SessionUtils.clearSessionId(this.context);
                globalVariables.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(context, result.ErrorText, getString(R.string.connectionError), getString(R.string.btnSchliessen),0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        globalVariables.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;
            default:
                AppUtils.showAlert(context, result.ErrorText, getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                break;
        }
    }

    /**
     * Guarded like loadOverview: einsatz check, login restore, then the busy check. requestPending
     * is set only after all three pass, and the reply goes to handleBookingResponse together with
     * the type.
     */
    public void sendBooking(String type) {
        ThisApplication globalVariables = (ThisApplication) ((Activity)context).getApplication();

        if(globalVariables.sessionData.einsatzId.equalsIgnoreCase(""))
        {
            AppUtils.showAlert(context, getString(R.string.noMonId), getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
            return;
        }

        if(SessionUtils.restoreLogin(context) == false) {
            AppUtils.showDialog(context, context.getString(R.string.desc_rerequestPermissions), getString(R.string.connectionError), getString(R.string.btnSchliessen), "", 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{

                        ProcessPhoenix.triggerRebirth(getActivity());
                    }
                    catch(Exception e) {
                        System.exit(0);
                    }
                }
            }, null);
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // A fresh random id is made for every attempt, so a retry after an error is sent with a
        // new BuchID.
        String buchId = UUID.randomUUID().toString();
        // Device local time at second precision, 14 digits in total, yyyyMMddHHmmss.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);

        BuchenRequest myRequest = new BuchenRequest(context);
        myRequest.SessionID = globalVariables.sessionData.getToken();
        myRequest.EinsatzID = globalVariables.sessionData.einsatzId;
        myRequest.BuchID = buchId;
        myRequest.flag = type;
        myRequest.datumuhrzeit = sdf.format(new Date());
        myRequest.refid = this.refId;
        myRequest.schichtcode = this.shiftCode;

        String params = SessionUtils.buildEncryptedParams(context, myRequest);

        // Set only once the booking is really sent: an early return above leaves the buttons live.
        requestPending = true;

        final ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj Result) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                }

                // Only -1 clears the flag here. Every other code clears it at the start of
                // handleBookingResponse.
                if (Result.Code == -1) {
                    requestPending = false;
                    if (isAdded() == false) {
                        return;
                    }
                    AppUtils.showAlert(context, Result.ErrorText, getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                    return;
                }

                handleBookingResponse(Result, type);
            }
        };

        SessionUtils.postForm(context, "/Api/WebClient/buchenV2?", params, callback);
    }

    public void handleBookingResponse(DefaultResponseObj result, String type)
    {
        // Cleared before the isAdded check, so a reply that arrives after the fragment is removed
        // does not leave bookings blocked.
        requestPending = false;

        if(isAdded() == false) {
            return;
        }

        switch (result.Code) {
            case -1:
                AppUtils.showAlert(context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                break;
            case 0:

                SharedPreferences settings = context.getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor editor = settings.edit();
                Calendar calFrom = Calendar.getInstance(Locale.GERMAN);

                // Maps the sent type to the stored action: "k" to kommen, "g" to gehen, "kp" to
                // pauseStart and "gp" to pauseEnde. The time is stored at minute precision for the
                // 9-hour expiry check in handleOverviewResponse. Any other type stores nothing.
                switch (type) {
                    case "k":
                        editor.putString("sLastClockingAction", "kommen");
                        editor.putString("dLastClockingAction", AppUtils.formatDate(calFrom.getTime(), "yyyyMMddHHmm"));
                        editor.commit();
                        break;
                    case "g":
                        editor.putString("sLastClockingAction", "gehen");
                        editor.putString("dLastClockingAction", AppUtils.formatDate(calFrom.getTime(), "yyyyMMddHHmm"));
                        editor.commit();
                        break;
                    case "kp":
                        editor.putString("sLastClockingAction", "pauseStart");
                        editor.putString("dLastClockingAction", AppUtils.formatDate(calFrom.getTime(), "yyyyMMddHHmm"));
                        editor.commit();
                        break;
                    case "gp":
                        editor.putString("sLastClockingAction", "pauseEnde");
                        editor.putString("dLastClockingAction", AppUtils.formatDate(calFrom.getTime(), "yyyyMMddHHmm"));
                        editor.commit();
                        break;
                }

                // "kp" and "gp" contain "p" and get the pause confirmation. "k" and "g" get the
                // normal booking confirmation.
                if (type.contains("p")) {
                    AppUtils.showAlert(context, getString(R.string.pauseBuchungOk), getString(R.string.txtHinweis), getString(R.string.btnSchliessen), 0, true);
                } else {
                    AppUtils.showAlert(context, getString(R.string.bookingOk), getString(R.string.txtHinweis), getString(R.string.btnSchliessen), 0, true);
                }
                // Reloading applies the newly stored action to the buttons and refreshes the sums.
                // It runs after the progress dialog was dismissed in the callback, so the busy
                // check lets it through.
                loadOverview();
                break;
            default:
                AppUtils.showAlert(context, result.ErrorText, getString(R.string.connectionError), getString(R.string.btnSchliessen), 0, true);
                break;
        }
    }

    /**
     * The picker is shown with empty arguments and cannot be dismissed by tapping outside. Its
     * choice comes back through onPickResult on this fragment.
     */
    public void showPicker() {
        final Bundle stateSave = new Bundle();

        BuchenListePicker pick = new BuchenListePicker();
        pick.setArguments(stateSave);
        pick.setCallbackObject(this);
        pick.setStyle(0, R.style.AppTheme);
        pick.setCancelable(false);
        pick.show(((FragmentActivity)this.context).getSupportFragmentManager(), "");
    }

    /**
     * Stores the chosen pair for this and all later bookings, then sends "k" directly. It does not
     * go through comeListener, so the picker is not opened again.
     */
    @Override
    public void onPickResult(String refId, String shiftCode)
    {
        this.shiftCode = shiftCode;
        this.refId = refId;

        if(requestPending == false)
        {
            sendBooking("k");
        }
    }
}
