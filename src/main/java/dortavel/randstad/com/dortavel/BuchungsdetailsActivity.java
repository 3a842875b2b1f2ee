/*
 * Shows the bookings of one day for the current assignment. onCreate builds the views and takes
 * the date from the "initialDate" extra (yyyyMMdd), or uses today. Each onResume or swipe refresh
 * calls loadBookingDetails, which posts an encrypted form request and routes the reply into
 * showResponse. showResponse fills the WorkTimeAdapter rows, the three colour markers, the work
 * and break totals, and the customerHasBreaks flag, which decides how a new booking starts. The
 * menu and row taps both open BuchungDialogFragment with the same four Bundle keys: new-booking
 * flag, booking id, break-booking flag and whether the customer records breaks.
 */
package dortavel.randstad.com.dortavel;

import app.adapters2.WorkTimeAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import app.callbacks.ItemClickListener;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetBuchungsdetailsV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuchungsdetailsActivity extends KupBaseAppCompatActivity implements ItemClickListener, SwipeRefreshLayout.OnRefreshListener, BuchungDialogFragment.BuchungDialogCallback
{
    /**
     * Static, so it points at the title view of the most recently created instance until that
     * instance is destroyed.
     */
    public static TextView titleView;

    /**
     * Created with no rows and given a new JSONArray on each successful response. This activity is
     * its ItemClickListener, so row taps arrive in onItemClick2.
     */
    private WorkTimeAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    private TextView dateView;
    private ListView listView;

    private ImageView colorView1, colorView2, colorView3;
    private TextView workTimeView, breakView;

    /**
     * Fixed for the life of the activity. It is shown in dateView and sent as Zieldatum in
     * yyyyMMdd form on every load.
     */
    private Date date;
    /**
     * False until the first successful response, so until then the menu opens the booking dialog
     * directly, without the choice list.
     */
    private boolean customerHasBreaks;

    /**
     * Non-null only while a non-swipe load is pending. showResponse and the -1 branch of the load
     * callback dismiss it and reset it to null.
     */
    private ProgressDialog progressDialog = null;


    /**
     * Stores the custom bar's title view in the static titleView, so it can be reached from
     * outside this instance. The whole setup is skipped when there is no support action bar.
     */
    private void setupActionBar()
    {
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab!=null)
        {
            ab.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.actionbar_background)));
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            ab.setCustomView(R.layout.actionbar_1line);
            ab.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);

            View av = ab.getCustomView();
            titleView = (TextView) av.findViewById(R.id.action_bar_title);
            titleView.setText( getString(R.string.buchungsdetails_title) );

            ImageView ivBack = (ImageView) av.findViewById(R.id.imgBackButton);
            ivBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BuchungsdetailsActivity.this.finish();
                }
            });

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_buchungsdetails);
        setupActionBar();

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        swipeRefresh.setOnRefreshListener(BuchungsdetailsActivity.this);
        swipeRefresh.setColorSchemeResources(R.color.swipe_color_scheme_1, R.color.swipe_color_scheme_2, R.color.swipe_color_scheme_3);

        dateView = (TextView)findViewById(R.id.tvDate);
        colorView1 = (ImageView)findViewById(R.id.colorView1);
        colorView2 = (ImageView)findViewById(R.id.colorView2);
        colorView3 = (ImageView)findViewById(R.id.colorView3);
        listView = (ListView)findViewById(R.id.lstBuchungen);
        workTimeView = (TextView)findViewById(R.id.tvWorkTimeDuration);
        breakView = (TextView)findViewById(R.id.tvWorkTimeBreak);

        // The second argument is the click listener, which is why this activity implements
        // ItemClickListener.
        adapter = new WorkTimeAdapter(this, this, null);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // The extra is expected in the same yyyyMMdd pattern that loadBookingDetails uses for
        // Zieldatum.
        if ( intent.hasExtra("initialDate") )
        {
            String strDate = intent.getStringExtra("initialDate");
            date = AppUtils.parseDate(strDate, "yyyyMMdd");
        }
        else
        {
            date = new Date();
        }

        // Placeholders until the first successful response replaces them with the server's totals.
        workTimeView.setText("0:00");
        breakView.setText("0:00");
        dateView.setText( AppUtils.formatDate( date, "EEEE, dd.MM.yyyy"));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_buchungs_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // No menu item id is checked, so any item lands here. When the customer records breaks,
        // the user first chooses between a stamped-time booking (index 0) and a break booking
        // (index 1) through bookingChoiceListener. Otherwise the booking dialog opens straight
        // away as a normal time booking.
        if ( customerHasBreaks )
        {
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(BuchungsdetailsActivity.this, android.R.layout.select_dialog_singlechoice);
            adapter.add( getString(R.string.buchung_typ_gestempelte_zeit) );
            adapter.add( getString(R.string.buchung_typ_gestochene_pause) );

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BuchungsdetailsActivity.this, R.style.BuchungAlertStyle);
            builder.setIcon(R.drawable.alert);
            builder.setTitle("");
            builder.setAdapter(adapter, bookingChoiceListener);

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            // Popup für neue Buchung
            BuchungDialogFragment newFragment = new BuchungDialogFragment();

            Bundle bdl = new Bundle();
            bdl.putBoolean("bistNeueBuchung", true );
            bdl.putString("BuchungsID", "" );
            bdl.putBoolean("bIsGestochenePause", false );
            // customerHasBreaks is always false in this branch, so this puts false.
            bdl.putBoolean("bKundeHatGestochenePausen", customerHasBreaks );
            newFragment.setArguments(bdl);

            newFragment.setStyle(0, R.style.BuchungDialog);
            // Not cancelable by back press or outside touch, so the dialog closes only through its
            // own controls. The empty tag means it is not looked up later by tag.
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "");
        }

        return true;
    }


    /**
     * Both branches send the same new-booking Bundle with the customer-breaks flag true. They
     * differ only in bIsGestochenePause, which is false for index 0 (stamped time) and true for
     * index 1 (break). Other indexes open nothing.
     */
    DialogInterface.OnClickListener bookingChoiceListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The 'which' argument contains the index position of the selected item
            if ( which == 0 )
            {
                // Popup für neue Buchung
                BuchungDialogFragment newFragment = new BuchungDialogFragment();

                Bundle bdl = new Bundle();
                bdl.putBoolean("bistNeueBuchung", true );
                bdl.putString("BuchungsID", "" );
                bdl.putBoolean("bIsGestochenePause", false );
                bdl.putBoolean("bKundeHatGestochenePausen", true );
                newFragment.setArguments(bdl);

                newFragment.setStyle(0, R.style.BuchungDialog);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "");

            }
            else if ( which == 1 )
            {
                // Popup für neue Buchung
                BuchungDialogFragment newFragment = new BuchungDialogFragment();

                Bundle bdl = new Bundle();
                bdl.putBoolean("bistNeueBuchung", true );
                bdl.putString("BuchungsID", "" );
                bdl.putBoolean("bIsGestochenePause", true );
                bdl.putBoolean("bKundeHatGestochenePausen", true );
                newFragment.setArguments(bdl);

                newFragment.setStyle(0, R.style.BuchungDialog);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "");

            }
        }
    };

    /**
     * Opens the dialog for an existing booking. The row's "buchid" becomes BuchungsID, or an empty
     * string if the row has none. The break-booking flag is false on this path, and the customer
     * flag comes from the last response.
     */
    @Override
    public void onItemClick2(JSONObject data, int position, View view)
    {
        String bookingId = AppUtils.optString(data, "buchid", "");

        // Popup für neue Buchung
        BuchungDialogFragment newFragment = new BuchungDialogFragment();

        Bundle bdl = new Bundle();
        bdl.putBoolean("bistNeueBuchung", false );
        bdl.putString("BuchungsID", bookingId );
        bdl.putBoolean("bIsGestochenePause", false );
        bdl.putBoolean("bKundeHatGestochenePausen", customerHasBreaks );
        newFragment.setArguments(bdl);

        newFragment.setStyle(0, R.style.BuchungDialog);
        newFragment.setCancelable(false);
        newFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Each Context the activity works with is wrapped by LocaleContextWrapper first, so getString
     * and other resource lookups go through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext( LocaleContextWrapper.wrap(newBase) );
    }

    /**
     * Ends whichever loading indicator is active, then branches on response.Code. Code -1 shows a
     * fixed connectivity message, 0 applies the data, and any other code shows the server's
     * ErrorText.
     */
    public void showResponse(DefaultResponseObj response)
    {
        // After a swipe-triggered load progressDialog is null, so dismiss throws and the catch
        // absorbs it. Clearing the field lets the next non-swipe load create a fresh dialog.
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception ex) {
        }
        swipeRefresh.setRefreshing(false);

        switch (response.Code)
        {
            case -1:
            {
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.app_title), getString(R.string.ok), 0, true );
            }
            break;


            case 0:
            {
                try
                {
                    JSONObject jResultObj = response.Obj;
                    // A missing "List" array throws JSONException, which skips every update below.
                    // The previous rows, colours, totals and customerHasBreaks then stay as they
                    // were.
                    JSONArray jsonArray = jResultObj.getJSONArray("List");

                    // notifyDataSetInvalidated makes the ListView rebuild from the new rows
                    // instead of keeping views for the old ones.
                    adapter.setRows(jsonArray);
                    adapter.notifyDataSetInvalidated();

                    // Missing or empty colours fall back to F7F7F7. The server sends hex digits
                    // without '#', so for example "FF0000" becomes "#FF0000", which
                    // Color.parseColor reads as six-digit RRGGBB.
                    String colorHex1 = AppUtils.optNonEmptyString(jResultObj, "Farbe1", "F7F7F7");
                    String colorHex2 = AppUtils.optNonEmptyString(jResultObj, "Farbe2", "F7F7F7");
                    String colorHex3 = AppUtils.optNonEmptyString(jResultObj, "Farbe3", "F7F7F7");

                    colorView1.setBackgroundColor(Color.parseColor("#"+colorHex1));
                    colorView2.setBackgroundColor(Color.parseColor("#"+colorHex2));
                    colorView3.setBackgroundColor(Color.parseColor("#"+colorHex3));

                    ( (GradientDrawable)colorView1.getDrawable() ).setColor(Color.parseColor("#"+colorHex1));
                    ( (GradientDrawable)colorView2.getDrawable() ).setColor(Color.parseColor("#"+colorHex2));
                    ( (GradientDrawable)colorView3.getDrawable() ).setColor(Color.parseColor("#"+colorHex3));

                    // Shown exactly as sent, so a missing field replaces the 0:00 placeholder with
                    // empty text.
                    String workTime = AppUtils.optString(jResultObj, "Arbeitszeit", "");
                    String pause = AppUtils.optString(jResultObj, "Pause", "");

                    workTimeView.setText(workTime);
                    breakView.setText(pause);

                    // Any non-zero integer turns the break choice on. For example, "0" or a
                    // missing value gives false, while "1" or "2" gives true. A non-numeric value
                    // makes Integer.valueOf throw NumberFormatException.
                    String strBreaks = AppUtils.optNonEmptyString(jResultObj, "KundeHatGestochenePausen", "0");
                    int kundeHatGestochenePausen = Integer.valueOf( strBreaks ).intValue();
                    if ( kundeHatGestochenePausen == 0 )
                    {
                        customerHasBreaks = false;
                    }
                    else
                    {
                        customerHasBreaks = true;
                    }
                }
                catch (JSONException ex)
                {
                }
            }
            break;


            default:
            {
                AppUtils.showAlert(this, response.ErrorText, getString(R.string.app_title), getString(R.string.ok), 0, true );
            }
        }
    }


    /**
     * A swipe refresh already shows its own spinner, so no dialog is created. Otherwise a
     * non-cancelable spinner dialog is shown, and a second call while it is visible returns
     * without sending a request. Swipe-triggered calls skip that guard and always send one.
     */
    public void loadBookingDetails()
    {
        if ( !swipeRefresh.isRefreshing() )
        {
            if ( progressDialog != null && progressDialog.isShowing() )
            {
                return;
            }
            else
            {
                progressDialog = new ProgressDialog(BuchungsdetailsActivity.this, R.style.Loading);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }


        ThisApplication myApp = (ThisApplication) getApplication();
        cWCgetBuchungsdetailsV2Request callObj = new cWCgetBuchungsdetailsV2Request(BuchungsdetailsActivity.this);
        // Token and assignment id are read from the static ThisApplication.sessionData, so session
        // data must be set before this screen loads.
        callObj.SessionID = ThisApplication.sessionData.getToken();
        callObj.EinsatzID = ThisApplication.sessionData.einsatzId;
        callObj.Zieldatum = AppUtils.formatDate(date, "yyyyMMdd");

        // SessionUtils encrypts the request object into form parameters, posts them to this path
        // and hands the reply to the callback as a DefaultResponseObj.
        String actionURl = "/Api/WebClient/V1/getBuchungsdetailsV2";
        SessionUtils.postForm(this, actionURl, SessionUtils.buildEncryptedParams(this, callObj), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj result)
            {
                // For code -1 this shows the response's own ErrorText instead of the fixed
                // connectivity text in showResponse. Every other code goes through showResponse.
                if ( result.Code == -1 )
                {
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception ex) {
                    }
                    swipeRefresh.setRefreshing(false);

                    AppUtils.showAlert(BuchungsdetailsActivity.this, result.ErrorText, getString(R.string.app_title), getString(R.string.ok), 0, true);
                }
                else
                {
                    showResponse(result);
                }
            }
        });
    }



    @Override
    public void onBackPressed()
    {
        finish();
    }


    /**
     * Called by SwipeRefreshLayout while its spinner is already active, so loadBookingDetails
     * skips the progress dialog.
     */
    @Override
    public void onRefresh()
    {
        loadBookingDetails();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Closing the booking dialog triggers nothing here, so the list changes only on the next
     * resume or refresh.
     */
    @Override
    public void onDismissed()
    {
    }

    /**
     * Clears the static titleView only if it still points at this instance's title view. An older
     * instance destroyed after a newer one was created therefore leaves the newer reference
     * intact.
     */
    @Override
    protected void onDestroy()
    {
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if ( ab != null && ab.getCustomView() != null && titleView == ab.getCustomView().findViewById(R.id.action_bar_title) )
        {
            titleView = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the first start right after onCreate and on each return to the foreground, so every
     * resume reloads the day's bookings.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        loadBookingDetails();
    }


}
