/*
 * Shows the list of news entries in a swipeable ListView and lets the user change their state,
 * either one entry through the adapter's delete action or several at once through
 * ItemSelectDialog. loadList checks the login, shows a spinner unless a pull-to-refresh is
 * running, and posts an encrypted getAktuellesListeV4 request; handleListResponse puts the reply
 * into the adapter and resets the news badge count. onDelete and onSelected both collect
 * aufgabenid values and call setItemsState, with state 2 for a delete and state 1 for a dialog
 * selection, and a successful state change reloads the list. Tapping an entry opens
 * NewsDetailDialog, and the options menu opens the selection dialog. onResume sets up the host
 * activity's title bar and menu button.
 */
package app.ui;

import badge.BadgeUtils;

import app.adapters2.SwipeItemAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetAktuellesListeV4Request;
import dortavel.randstad.com.dortavel.classes.cSetAktuellesStateV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SwipeItemAdapter.TaskSelectListener, SwipeItemAdapter.DeleteListener, ItemSelectDialog.SelectionCallback {

    /**
     * Host context, set in onAttach and refilled from getActivity in onActivityCreated and
     * onResume when null; requests, alerts and resource lookups all go through it.
     */
    public Context context;
    private SwipeItemAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last list returned by the server; it is stored here and handed to the adapter.
     */
    private JSONArray items;
    /**
     * Spinner shared by loadList and setItemsState; it is null before the first load and after a
     * reply clears it, and a showing instance makes loadList return without sending a request.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(context==null) {
            context = getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the menu whose items open the
        // selection dialog.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_aktuelles, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newslist, container, false);

       // The fragment acts as both the select listener and the delete listener of the adapter.
       adapter = new SwipeItemAdapter(context, this, this);

        ListView listView = (ListView) view.findViewById(R.id.newsListView);
        listView.setDivider(null);
        listView.setAdapter(adapter);

        // Prepare Swipe refresh
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.newsswipelayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);

        // The first load starts as soon as the view exists; pulls and successful state changes
        // load again later.
        loadList();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    /*
  Menu
   */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the filter dialog, whatever its id.
        showFilterDialog();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(context==null) {
            context = getActivity();
        }

        // Without a MainActivity the title bar setup is skipped.
        MainActivity activity = getMainActivity();

        if(activity==null){
            return;
        }

        ThisApplication session = (ThisApplication) context.getApplicationContext();
        // Set actionBar title
        activity.getTitleView().setText(context.getString(R.string.mymessages_newsList_title));
        // The title is also stored in a static field of MainActivity.
        MainActivity.currentTitle = context.getString(R.string.mymessages_newsList_title);
        activity.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.white));
        activity.getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.primaryLighter));
        
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        activity.getHelpContainer().setVisibility(View.GONE);

        // With a pending redirect, the menu button shows a home icon, and tapping it or its
        // container returns to the home fragment and rebinds the drawer toggle; otherwise only the
        // menu icon is restored and no listener is set here.
        if (ThisApplication.sessionData.pendingRedirect) {

            activity.getMenuButton().setBackgroundResource(R.drawable.ic_home_white_24dp);
            activity.getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdded()) return;
                    if(getMainActivity()!=null) {
                        getMainActivity().showHomeFragment();
                        AppUtils.bindDrawerToggle(context);
                    }
                }
            });

            activity.getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdded()) return;
                    if(getMainActivity()!=null) {
                        getMainActivity().showHomeFragment();
                        AppUtils.bindDrawerToggle(context);
                    }
                }
            });

        } else {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.pathmenu_ic_menu);
        }
    }


    /**
     * Get Aktuelles list
     */
    public void loadList(){


        // A failed login restore ends the load with a dialog whose button restarts the whole app
        // process through ProcessPhoenix; if the restart throws, the process exits.
        if (SessionUtils.restoreLogin(context) == false) {

            AppUtils.showDialog(context, context.getString(R.string.request_denied), context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), "", 0, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restart the App
                            try {
                                ProcessPhoenix.triggerRebirth(getActivity());
                            } catch (Exception ex) {
                                System.exit(0);
                            }

                        }
                    }, null);
            return;
        }

        // A pull-to-refresh shows its own indicator, so the spinner is only created for other
        // loads; an already showing spinner is taken as a load in progress, and this call returns
        // without sending another.
        if(refreshLayout.isRefreshing()==false){

            if(progressDialog !=null){
                if(progressDialog.isShowing()){
                    return;
                }
            }

            // Not cancelable, so the user waits until a reply dismisses it.
            progressDialog = new ProgressDialog(getActivity(), R.style.SpinnerTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        ThisApplication session = (ThisApplication) context.getApplicationContext();
        cGetAktuellesListeV4Request request = new cGetAktuellesListeV4Request(context);

        // set request parameters
        request.SessionID = ThisApplication.sessionData.getToken();
        // The analytics id is sent along with the session token.
        request.ESID = ThisApplication.sessionData.analyticsId;

        String encryptedParams = SessionUtils.buildEncryptedParams(context, request);
        String apiMethod="/Api/WebClient/getAktuellesListeV4?";

        SessionUtils.postForm(context, apiMethod, encryptedParams, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                // Handle response
                if(obj.Code == -1) {
                    // Code -1 is handled here: the spinner and refresh indicator are cleared and
                    // the server's ErrorText is shown; other codes go to handleListResponse.
                    try {
                        if(progressDialog !=null){
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {}
                    AppUtils.showAlert(context, obj.ErrorText, context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), 0, true);
                }
                else {
                    handleListResponse(obj);
                }
            }

        });
    }



    /**
     * When response from API entpoint , getting the list of Aktuelles
     */
    public void handleListResponse(DefaultResponseObj obj) {

        // The spinner is dismissed before the isAdded check so it is not left on screen once the
        // fragment has gone; a null spinner, as after a pull-to-refresh, throws and is ignored.
        try {
            progressDialog.dismiss();
            progressDialog =null;
        }catch (Exception e){
        }

        if (!isAdded()) return;

        refreshLayout.setRefreshing(false);

        // Code 0 carries the list under List in obj.Obj; any other code shows an alert.
        switch (obj.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), 0, true);
                break;

            case 0:

                // get aktuelles list from response
                JSONObject jObj = obj.Obj;

                try {
                    items =jObj.getJSONArray("List");

                    // The adapter receives the same array object, and notifyDataSetInvalidated
                    // makes the ListView rebuild its rows.
                    adapter.setItems(items);
                    adapter.notifyDataSetInvalidated();

                    // Reset the notifications count
                    updateBadgeCount();

                } catch (JSONException ex) {
                    /* Error */
                }

                // A review request is made after every code 0 reply, even when List was missing
                // and the adapter kept its old rows.
                SessionUtils.requestAppReview(context ,getActivity());

                break;
            default:
                AppUtils.showAlert(getActivity(), obj.ErrorText, context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), 0, true);
                break;
        }
    }

    /**
     * Clears the unseen news count and subtracts it from the stored total, then saves both and
     * shows the new total on the app badge. For example, NewNewsCount 3 and NewBadgeCountTotal 5
     * become 0 and 2; keys missing from the preferences count as 0, so a missing total with 3 news
     * gives -3.
     */
    private void updateBadgeCount(){
        SharedPreferences sharedPrs = getActivity().getSharedPreferences("randstad.dortavel", 0);
        int newNewsCount = sharedPrs.getInt("NewNewsCount", 0);

        // read the current total count
        int badgeCountTotal = sharedPrs.getInt("NewBadgeCountTotal", 0);

        // reduce the total by the news count
        badgeCountTotal = badgeCountTotal - newNewsCount;

        // write new badge counts
        SharedPreferences.Editor editor = sharedPrs.edit();
        editor.putInt("NewNewsCount", 0);
        editor.putInt("NewBadgeCountTotal", badgeCountTotal);
        // commit writes synchronously, so the values are stored before the badge is updated.
        editor.commit();

        // update the badge with the total count
        BadgeUtils.setBadgeCount(context, badgeCountTotal);
    }


    /*
     Swipe list reload callback
     */
    @Override
    public void onRefresh() {
        loadList();
    }


    /*
    Task from task listview selected
     */
    @Override
    public void onTaskSelected(String id, String title) {

        // Full-screen and not cancelable, so the detail dialog closes through its own menu button
        // rather than through back or outside taps.
        NewsDetailDialog newsDialog = NewsDetailDialog.newInstance(id, title);
        newsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogSlideHorizontal);
        newsDialog.setCancelable(false);
        newsDialog.setTargetFragment( this, 0);
        newsDialog.show(getFragmentManager(), "");
    }



    /**
     * Not cancelable, so the dialog ends through its confirm or menu button, each of which calls
     * onSelected on the callback.
     */
    private void showFilterDialog() {
        ItemSelectDialog filterDialog = new ItemSelectDialog();
        filterDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogSlideHorizontal);
        filterDialog.setCancelable(false);

        // We want to return the selected items to us
        filterDialog.setTargetFragment( this, 0);
        filterDialog.show(getParentFragmentManager(), "");
    }

    /**
     * Sends state 2 for the entry's aufgabenid; a position with no item, or an item without that
     * id, does nothing. Open swipe rows are closed before the request.
     */
    @Override
    public void onDelete(int position) {

        JSONObject jItem = adapter.getItemAt(position);
        if (jItem != null) {
            String id= AppUtils.optString(jItem,"aufgabenid","");
            if(!id.equals("")) {
                adapter.closeAllItems();

                ArrayList<String> listAktuelles = new ArrayList<String>();
                listAktuelles.add(id);
                setItemsState(listAktuelles,"2");
            }
        }
    }

    /**
     * Called by ItemSelectDialog: null, from its menu button, only reloads the list; otherwise
     * each checked object's aufgabenid is sent with state 1.
     */
    @Override
    public void onSelected(JSONArray checkedItems) {

        if (checkedItems == null) {
            loadList();
            return;
        }

        // collect the ids of the selected items
        ArrayList<String> listAktuelles = new ArrayList<String>();
        // Entries that cannot be read or have an empty aufgabenid are left out, so the request
        // list can be shorter than the selection.
        for (int i=0; i< checkedItems.length(); i++)
        {
            try {
                JSONObject jItem = checkedItems.getJSONObject(i);
                       String id= AppUtils.optString(jItem,"aufgabenid","");
                       if(!id.equals(""))
                            listAktuelles.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setItemsState(listAktuelles, "1");
    }


    /**
     * Posts the ids and state to setAktuellesStateV1; a successful reply reloads the list and
     * resets the badge count. Any spinner left from an earlier call is dismissed before a new one
     * may be created.
     */
    private void setItemsState(ArrayList<String> listAktuelles, String state){

        if(progressDialog !=null){
            progressDialog.dismiss();
        }

        if(refreshLayout.isRefreshing()==false){

            if(progressDialog !=null){
                if(progressDialog.isShowing()){
                    return;
                }
            }

            progressDialog = new ProgressDialog(getActivity(), R.style.SpinnerTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        ThisApplication session = (ThisApplication) getActivity().getApplication();
        cSetAktuellesStateV1Request request = new cSetAktuellesStateV1Request(context);

        // set request parameters
        request.SessionID = ThisApplication.sessionData.getToken();
        request.ListAktuelles = listAktuelles;
        request.State = state;

        String encryptedParams = SessionUtils.buildEncryptedParams(context, request);
        String apiMethod = "/Api/WebClient/setAktuellesStateV1";

        SessionUtils.postForm(context, apiMethod, encryptedParams, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                // Handle response
                if(obj.Code == -1) {
                    // Code -1 is handled here with the server's ErrorText; other codes go to
                    // handleStateResponse.
                    if(progressDialog !=null){
                        progressDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    AppUtils.showAlert(context, obj.ErrorText, context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), 0, true);
                }
                else {
                    handleStateResponse(obj);
                }
            }

        });

    }


    /**
     * When response from API endpont
     */
    public void handleStateResponse(DefaultResponseObj obj) {

        // The spinner and refresh indicator are cleared even when the fragment is no longer added;
        // the exception from a null spinner is ignored.
        try {
            progressDialog.dismiss();
            progressDialog =null;
        }catch (Exception e){
        }

        refreshLayout.setRefreshing(false);

        if (!isAdded()) return;

        switch (obj.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), 0, true);
                break;

            // On success the list is requested again and the badge count reset; updateBadgeCount
            // runs right away, before the reload reply arrives.
            case 0:

                // reload the list
                loadList();

                // Reset the notifications count
                updateBadgeCount();

                break;
            default:
                AppUtils.showAlert(getActivity(), obj.ErrorText, context.getString(R.string.dialog_default_title), context.getString(R.string.default_ok_message), 0, true);
                break;
        }
    }

    /**
     * Finds the host activity in three steps: the stored context if it is a MainActivity, then the
     * instance kept in the session data, then getActivity if it is a MainActivity. Returns null
     * when none of them applies.
     */
    public MainActivity getMainActivity() {

        MainActivity activity = null;
        if(context!=null) {
            if (context instanceof MainActivity) {
                activity = (MainActivity) context;
            }
        }

        if(activity==null) {
            if ((ThisApplication) getActivity().getApplication() != null) {
                if (ThisApplication.sessionData != null) {
                    if (ThisApplication.sessionData.mainActivity != null) {
                        activity = ThisApplication.sessionData.mainActivity;
                    }
                }
            }
        }

        if(activity==null) {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    activity = (MainActivity) getActivity();
                }
            }
        }

        return activity;
    }
}
