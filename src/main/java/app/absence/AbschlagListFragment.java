/*
 * Shows the user's Abschlag entries in a list fetched from the server when the host activity is
 * created and again on every swipe-to-refresh. loadList posts an encrypted list request, and its
 * callback passes the response to handleListResult. That method fills ClaimListAdapter or, when
 * the list is empty, shows a hint row instead. The options menu opens AbschlagAmountDialog as a
 * non-cancelable full-screen dialog unless the session's pinState is 1. onResume also restyles the
 * MainActivity toolbar, so this fragment must be hosted by MainActivity.
 */
package app.absence;

import app.adapters2.HintRowAdapter;
import app.adapters2.ClaimListAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.AbschlagListRequestRequest;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbschlagListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ClaimListAdapter.ClaimListener, AbschlagAmountDialog.Callback {
    /**
     * Set in onAttach, with fallbacks in onActivityCreated and onResume. It is cast to Activity,
     * FragmentActivity and MainActivity, so any other kind of context would throw
     * ClassCastException.
     */
    public Context context;
    /**
     * Created by loadList only when no pull-to-refresh is running, and set back to null when the
     * response arrives.
     */
    private ProgressDialog progressDialog = null;
    private ListView listView;
    private ClaimListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onDialogClosed() {

    }

    /**
     * Stops both loading indicators before anything else, so they end even if the fragment has
     * left its activity; in that case the method returns without showing anything.
     */
    public void handleListResult(DefaultResponseObj result) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception ex) {}

        refreshLayout.setRefreshing(false);
        if (!isAdded()) return;

        switch (result.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.attention), context.getString(R.string.button_ok), 0, true);
                break;
            case 0:
                JSONArray rows;
                JSONObject object = result.Obj;
                // If the payload has no List array, the JSONException is swallowed and the list
                // keeps whatever adapter it already had.
                try {
                    rows = object.getJSONArray("List");
                    // An empty array swaps in a HintRowAdapter. A non-empty one first puts the
                    // ClaimListAdapter back, since an earlier empty result may have replaced it,
                    // and then loads the rows.
                    if (rows.length() == 0)
                        listView.setAdapter(new HintRowAdapter(context, true));
                    else {
                        listView.setAdapter(adapter);
                        adapter.setData(rows);
                        adapter.notifyDataSetInvalidated();
                    }
                }
                catch (JSONException e) {}

                // Runs after every code-0 response, including an empty list or a payload that
                // failed to parse.
                SessionUtils.requestAppReview(context, getActivity());
                break;
            default:
                AppUtils.showAlert(getActivity(), result.ErrorText, context.getString(R.string.attention), context.getString(R.string.button_ok), 0, true);
                break;
        }
    }

    /**
     * During a pull refresh the SwipeRefreshLayout spinner is already showing, so no progress
     * dialog is created and the duplicate guard is skipped. Otherwise, a progress dialog that is
     * already showing means a load is in flight, and the call returns.
     */
    public void loadList() {
        if (!refreshLayout.isRefreshing()) {
            if (progressDialog != null && progressDialog.isShowing())
                return;
            progressDialog = new ProgressDialog(context, R.style.KupProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        AbschlagListRequestRequest request = new AbschlagListRequestRequest(context);
        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();
        request.SessionID = ThisApplication.sessionData.getToken();
        // Count is always sent as 0.
        request.Count = 0;
        String params = SessionUtils.buildEncryptedParams(context, request);
        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                catch (Exception ex) {}
                refreshLayout.setRefreshing(false);

                // Code -1 gets an alert with the response's ErrorText here, and every other code
                // goes to handleListResult. That method dismisses the indicators again; the
                // exception from the now null progress dialog is swallowed there.
                if (response.Code == -1)
                    AppUtils.showAlert(context, response.ErrorText, context.getString(R.string.attention), context.getString(R.string.button_ok), 0, true);
                else
                    handleListResult(response);
            }
        };

        SessionUtils.postForm(context, "/Api/WebClient/getAbschlagList?", params, callback);
    }

    /**
     * The list and refresh views are looked up through the activity rather than through a stored
     * root view. refreshLayout must be assigned before loadList runs, because loadList reads its
     * refreshing state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null)
            context = getActivity();

        listView = (ListView) getActivity().findViewById(R.id.listView);
        adapter = new ClaimListAdapter(context, this);
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.kupblue, R.color.kupgreen, R.color.kuporange);
        loadList();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.abschlag_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.f_absence_list, container, false);

        return rootView;
    }

    /**
     * No item id is checked, so choosing any item in this fragment's menu goes through the pin
     * check and opens the amount dialog. With pinState 1, the pin-required alert is shown and
     * false is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ThisApplication app = (ThisApplication) getActivity().getApplication();
        if (ThisApplication.sessionData.pinState == 1) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.pin_required_msg), context.getString(R.string.pin_required_caption), context.getString(R.string.button_ok), 0, true);
            return false;
        }
        AbschlagAmountDialog dialog = new AbschlagAmountDialog();
        // The target fragment is this list, which implements AbschlagAmountDialog.Callback.
        dialog.setTargetFragment(this, 0);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        dialog.setCancelable(false);
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
        return true;
    }

    /**
     * On every resume this sets the toolbar title, stores it in MainActivity.currentTitle, applies
     * the title and toolbar colours and hides the help container.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.context == null)
            this.context = this.getActivity();
        ((MainActivity) this.context).getTitleView().setText(this.context.getString(R.string.absence_toolbar_caption));
        MainActivity.currentTitle = this.context.getString(R.string.absence_toolbar_caption);

        ((MainActivity) this.context).getTitleView().setTextColor(ContextCompat.getColor(this.context, R.color.titlebarFont));

        ((MainActivity) this.context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(this.context, R.color.themeOrange));

        ((MainActivity) this.context).getHelpContainer().setVisibility(View.GONE);

        ThisApplication app = (ThisApplication) this.getActivity().getApplication();
        // Each tap on the menu button or its area toggles the drawer. With the menu disabled, only
        // the back icon is set here and no listener is attached.
        if (ThisApplication.sessionData.menuEnabled) {
            ((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.icon_bars);
            ((MainActivity) this.context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity) this.context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.icon_back);
        }
    }

    /**
     * Called by the SwipeRefreshLayout while its spinner is already showing, so loadList skips the
     * progress dialog.
     */
    @Override
    public void onRefresh() {
        loadList();
    }
}
