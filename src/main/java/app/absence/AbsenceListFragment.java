/*
 * Shows the user's absences as a paged list with pull-to-refresh, and lets them open a dialog to
 * request an absence or cancel an existing one. onActivityCreated wires the list, adapter, scroll
 * listener and refresh layout, then calls loadList. loadList posts an encrypted request whose
 * reply goes to handleListResponse. A cancel tap runs cancelAbsence, whose reply goes to
 * handleStornoResponse; that reloads the list on success and, on code 600, clears the session and
 * offers a restart. The fields progressDialog, page, endFlag, loadingMore and savedScrollPosition
 * carry state between these calls and their asynchronous replies.
 */
package app.absence;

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
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.adapters2.AbsenceListAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetAbwesenheitsListReloadRequest;
import dortavel.randstad.com.dortavel.classes.cWCsetStornoAbwesenheitV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's listener for item and cancel taps, the swipe-refresh listener, and the
 * callback target AbsenceDialog reports to after saving.
 */
public class AbsenceListFragment extends Fragment implements AbsenceListAdapter.AbsenceListener, SwipeRefreshLayout.OnRefreshListener, AbsenceDialog.AbsenceCallback {
    private ListView listView;
    private AbsenceListAdapter adapter;
    public Context context;
    /**
     * Non-null while a spinner is up; cancelAbsence and loadList treat a showing dialog as busy
     * and return without sending a second request.
     */
    private ProgressDialog progressDialog = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One-based page number sent as the request's Count; onCreateView resets it to 1, and both the
     * bottom-of-list scroll and onAbsenceSaved add one.
     */
    private int page = 1;
    /**
     * Copy of the server's isEnd value; 1 stops the scroll listener from asking for further pages.
     */
    private int endFlag = 0;
    /**
     * Set by the scroll listener just before a page fetch, then read and cleared by
     * handleListResponse to decide whether to scroll back to savedScrollPosition.
     */
    private boolean loadingMore = false;
    private int savedScrollPosition = 0;

    /**
     * Tries three sources in turn: the attached context, the MainActivity held in session data,
     * then the hosting activity. Returns null when none of them is a MainActivity.
     */
    public MainActivity getMainActivity(){
        MainActivity activity = null;

        if(this.context != null){
            if(this.context instanceof MainActivity){
                activity = (MainActivity) this.context;
            }
        }
        if(activity == null){
            ThisApplication app = (ThisApplication) getActivity().getApplication();

            if(app != null){
                if(ThisApplication.sessionData != null){
                    if(ThisApplication.sessionData.mainActivity != null){
                        activity = ThisApplication.sessionData.mainActivity;
                    }
                }
            }
        }
        if(activity == null){
            if(getActivity() != null){
                if(getActivity() instanceof MainActivity){
                    activity = (MainActivity) getActivity();
                }
            }
        }
        return activity;
    }

    /**
     * Returns at once if a spinner is already showing, so a repeated tap during a request sends
     * nothing. It sends the session token and the absence id as encrypted parameters. A code of -1
     * is handled inline with the server's error text; every other code goes to
     * handleStornoResponse.
     */
    public void cancelAbsence(String sID, final int position) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialogProgressBar);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication ma = (ThisApplication) getActivity().getApplication();
        cWCsetStornoAbwesenheitV2Request oObject = new cWCsetStornoAbwesenheitV2Request(context);
        oObject.SessionID = (ThisApplication.sessionData.getToken());
        oObject.AbwesenheitID = sID;
        String requestDataJSON = SessionUtils.buildEncryptedParams(this.context,oObject);

        SessionUtils.postForm(context,"/Api/WebClient/V1/setStornoAbwesenheitV2", requestDataJSON, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj result) {
                if(result.Code == -1){
                    try{
                        // Dismissal sits in a try block, so any exception here, including from a
                        // null dialog, is swallowed and the alert still shows.
                        progressDialog.dismiss();
                        progressDialog = null;
                    }catch(Exception ex){

                    }
                    AppUtils.showAlert(context, result.ErrorText, context.getString(R.string.catalog_error), context.getString(R.string.catalog_ok), 0,true);
                    return;
                }else{
                    handleStornoResponse(result,position);
                }
            }
        });
    }

    @Override
    public void onStornoClick(int position) {
        // The id comes from the item's "id" field; an item without one sends an empty id.
        cancelAbsence(AppUtils.optString(adapter.getItemAt(position), "id", ""), position);
    }

    @Override
    public void onRefresh() {
        // While the swipe gesture is active, loadList sees isRefreshing() as true and skips its
        // own spinner.
        reload();
    }

    @Override
    public void onItemClick(int position) {
        final JSONObject jItem = adapter.getItemAt(position);
        final String sGrund = AppUtils.optString(jItem, "aText", "");
        // Items with status -1 do not open the dialog; an item without a Status opens it, as the
        // list draws it as an absence.
        String sStatus = AppUtils.optString(jItem, "Status", "");
        if (!sStatus.isEmpty() && Integer.valueOf(sStatus) == -1) {
            return;
        } else {
            ThisApplication ma = (ThisApplication) getActivity().getApplication();

            // Only an errorCount of exactly 1 blocks the dialog; any other value lets it open.
            if (ThisApplication.sessionData.errorCount == 1) {
                AppUtils.showAlert(getActivity(), context.getString(R.string.app_broken_message_absence), context.getString(R.string.catalog_absences_request_title),
                        context.getString(R.string.catalog_ok), 0, true);
                return;
            }
            AbsenceDialog dialog = new AbsenceDialog();
            Bundle arguments = new Bundle();

            // The item's "aText" pre-fills the dialog; the options-menu path passes an empty
            // string instead.
            arguments.putString("sGrund", sGrund);
            dialog.setArguments(arguments);

            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
            dialog.setCancelable(false);

            // The dialog reports back through this fragment as its target, which implements
            // AbsenceCallback.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "");
        }
    }

    public void handleListResponse(DefaultResponseObj result) {
        // loadingMore is captured before it is cleared, so a page fetch can still trigger the
        // scroll-back further down.
        boolean listWasReloaded = loadingMore;
        loadingMore = false;
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {

        }
        // The spinner and refresh indicator are stopped before the isAdded check, so they stop
        // even when the fragment has been detached.
        refreshLayout.setRefreshing(false);
        if(!this.isAdded()){
            return;
        }
        switch (result.Code) {
        case -1:
            AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", context.getString(R.string.catalog_error),
                    context.getString(R.string.catalog_ok), 0, true);
            break;
        case 0:

            JSONObject oObj = result.Obj;
            try {
                // A missing or empty isEnd counts as "0", so paging continues. For example, isEnd
                // "1" sets endFlag to 1 and the next scroll to the bottom fetches nothing.
                endFlag = Integer.valueOf(AppUtils.optNonEmptyString(oObj, "isEnd", "0"));
                // A reply without a "List" array throws JSONException, which is swallowed, leaving
                // the adapter and scroll position as they were.
                JSONArray aList = oObj.getJSONArray("List");
                adapter.setData(aList);
                adapter.notifyDataSetInvalidated();

                if (listWasReloaded == true) {
                    listView.smoothScrollToPosition(savedScrollPosition);
                }
            } catch (JSONException e) {
            }
            break;
        default:

            AppUtils.showAlert(getActivity(), result.ErrorText, context.getString(R.string.catalog_error), context.getString(R.string.catalog_ok), 0,
                    true);
        }
    }

    /**
     * Code 0 shows the server's text under the cancel title and reloads the list at the current
     * page. Code -1 shows a fixed connection message. Code 600 ends the session. Any other code
     * shows the server's error text.
     */
    public void handleStornoResponse(DefaultResponseObj result, int position) {

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {

        }

        if(!this.isAdded()){
            return;
        }
        switch (result.Code) {
        case 0:
            AppUtils.showAlert(getActivity(), result.ErrorText, this.context.getString(R.string.catalog_absences_cancel_title),
                    this.context.getString(R.string.catalog_ok), 0, true);
            loadList();
            break;
        case -1:
            AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", this.context.getString(R.string.catalog_error),
                    this.context.getString(R.string.catalog_ok), 0, true);
            break;
        case 600:
            ThisApplication app = (ThisApplication) getActivity().getApplication();
            // Code 600 clears the stored session id, removes ConnectionMode from preferences and
            // resets lastTabIndex before showing the dialog.
            SharedPreferences oPreferences = getActivity().getSharedPreferences("randstad.dortavel", MainActivity.MODE_PRIVATE);
            SharedPreferences.Editor edit = oPreferences.edit();

            SessionUtils.clearSessionId(context);
            edit.remove("ConnectionMode");
            // commit() writes synchronously, so the removal is on disk before the dialog can
            // trigger logoutAndRestart.
            edit.commit();

            SessionUtils.clearSessionId(context);
            ThisApplication.sessionData.lastTabIndex = 0;
            // The dialog is not cancelable, so OK is the only way out; it calls logoutAndRestart
            // on the MainActivity held in session data.
            AppUtils.showConfirmDialog(getActivity(),  result.ErrorText, this.context.getString(R.string.catalog_error),
                    this.context.getString(R.string.catalog_ok),0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThisApplication.sessionData.mainActivity.logoutAndRestart();
                    dialog.cancel();
                }
            });
            break;
        default:
            AppUtils.showAlert(getActivity(), result.ErrorText, this.context.getString(R.string.catalog_error), this.context.getString(R.string.catalog_ok),
                    0, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the host activity when onAttach has not set a context.
        if (context == null) {
            context = getActivity();
        }
        // Views are looked up through the activity, which relies on the view inflated in
        // onCreateView already being in the activity's hierarchy.
        listView = (ListView) getActivity().findViewById(R.id.absence_list);

        adapter = new AbsenceListAdapter(context, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastItemVisible = listView.getLastVisiblePosition();
                    // This fires once scrolling stops with the last row on screen. For example,
                    // with 20 rows and the last visible index at 19, page goes up by one and the
                    // next page is requested. An empty list gives count - 1 = -1, so any idle
                    // scroll qualifies.
                    if (lastItemVisible >= count - 1) {
                        // Don't load more pages than there are.
                        if (endFlag == 1)
                            return;
                        // Initiate the next page fetch.
                        loadingMore = true;
                        page++;
                        loadList();
                        // handleListResponse scrolls back to this index once the page reply
                        // arrives.
                        savedScrollPosition = lastItemVisible;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.absence_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refreshColorPrimary, R.color.refreshColorSecondary, R.color.refreshColorTertiary);
        // Initial fetch, using the page value that onCreateView reset to 1.
        loadList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used throughout for string lookups, request objects and alerts.
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.add_absence, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Paging is reset whenever the view is recreated, so returning to this screen starts again
        // at page 1 with paging allowed.
        page = 1;
        endFlag = 0;
        return inflater.inflate(R.layout.fragment_absence_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ThisApplication ma = (ThisApplication) getActivity().getApplication();
        if (ThisApplication.sessionData.errorCount == 1) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.app_broken_message_absence), context.getString(R.string.catalog_absences_request_title),
                    context.getString(R.string.catalog_ok), 0, true);
            return false;
        }

        AbsenceDialog dialog = new AbsenceDialog();
        Bundle arguments = new Bundle();

        arguments.putString("sGrund", "");
        dialog.setArguments(arguments);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        dialog.setCancelable(false);

        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "");

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }

        // The casts below assume the context is a MainActivity. The title, title colour, toolbar
        // colour and action bar background are set on each resume, and the help container is
        // hidden.
        ThisApplication app = (ThisApplication) getActivity().getApplication();

        ((MainActivity) context).getTitleView().setText(context.getString(R.string.catalog_absences_title));
        MainActivity.currentTitle = context.getString(R.string.catalog_absences_title);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.appWhiteRandstad));

        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context,R.color.appTurquoiseRandstad));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);


        // With pendingRedirect set, the menu button shows a back icon. Both the button and its
        // container then go to the home fragment and rebind the drawer toggle. Otherwise only the
        // burger background is restored.
        if(ThisApplication.sessionData.pendingRedirect) {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.back_icon);
            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

        }else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_burger_background);
        }


    }

    public void loadList() {

        // When the login cannot be restored, a non-cancelable dialog restarts the process through
        // ProcessPhoenix, exiting outright if that throws. No request is sent.
        if(SessionUtils.restoreLogin(context) == false) {
            AppUtils.showDialog(context, context.getString(R.string.login_error_expired_message), context.getString(R.string.catalog_error),
                    context.getString(R.string.catalog_ok), "", 0,false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ProcessPhoenix.triggerRebirth(getActivity());
                            }catch(Exception ex1){
                                System.exit(0);
                            }
                        }
                    }, null);
            return;
        }


        // A fresh adapter is attached on each call, so the list shows empty until the reply
        // arrives.
        adapter = new AbsenceListAdapter(context, this);
        listView.setAdapter(adapter);
        // A swipe refresh already shows its own indicator, so the spinner is created only when no
        // swipe refresh is in progress.
        if(!refreshLayout.isRefreshing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialogProgressBar);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        ThisApplication ma = (ThisApplication) getActivity().getApplication();
        cWCgetAbwesenheitsListReloadRequest oObject = new cWCgetAbwesenheitsListReloadRequest(context);
        oObject.SessionID = ThisApplication.sessionData.getToken();
        // The page number goes into the request's Count field.
        oObject.Count = page;

        String requestDataJSON = SessionUtils.buildEncryptedParams(this.context,oObject);


        SessionUtils.postForm(context,"/Api/WebClient/V1/getAbwesenheitsListReload", requestDataJSON, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj result) {
                // A -1 reply is handled here: the spinner and refresh indicator are stopped and
                // the server's text is shown, without calling handleListResponse.
                if(result.Code == -1){
                    try{
                        progressDialog.dismiss();
                        progressDialog = null;
                    }catch(Exception ex){
                    }
                    refreshLayout.setRefreshing(false);
                    AppUtils.showAlert(context, result.ErrorText, context.getString(R.string.catalog_error), context.getString(R.string.catalog_ok), 0,true);
                    return;
                }else{
                    handleListResponse(result);
                }
            }
        });
    }

    /**
     * Entry point for swipe refresh; it loads the current page again.
     */
    public void reload() {
        loadList();
    }

    @Override
    public void onAbsenceSaved() {
        page++;
        loadList();

    }
}
