/*
 * Fragment that loads the job list from the server on every resume and shows it through a
 * JobListAdapter. loadArbeitenInEuropa shows a blocking progress dialog and posts a request
 * carrying the session token and requestType. It then routes the reply to handleResponse, which
 * hands the "List" array to the adapter or shows an alert. onAttach sets context before
 * onCreateView builds the adapter, so the adapter exists before any reply arrives. onResume also
 * restyles MainActivity's toolbar and sets up the menu button according to pendingRedirect.
 */
package app.jobs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.JobListAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetArbeitenInEuropaListeV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    public Context context;
    /**
     * Sent as the request's typ field on every load.
     */
    int requestType = 2;
    private ProgressDialog progressDialog = null;
    private Boolean loaded = true;
    private JobListAdapter adapter;

    /**
     * The dialog may already be null after onActivityResult dismissed it, so the catch absorbs the
     * failed dismiss. A detached fragment stops here, before any alert or adapter update needs the
     * activity.
     */
    public void handleResponse(DefaultResponseObj response)
    {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception localException)
        {
        }
        if (!isAdded()) {
            return;
        }
        // Code 0 feeds the adapter and -1 shows a fixed unreachable-server message. Any other code
        // shows the server's ErrorText.
        switch (response.Code)
        {
            default:
                AppUtils.showAlert(getActivity(), response.ErrorText, this.context.getString(R.string.app_name), this.context.getString(R.string.alert_ok), 0, true);
                return;
            case 0:
                JSONObject response_json = response.Obj;
                try
                {
                    // A reply without a "List" array is ignored and the current rows stay.
                    JSONArray jobs_json = response_json.getJSONArray("List");
                    this.adapter.setJobs(jobs_json);
                    // Invalidating makes the ListView rebuild all rows from the new array.
                    this.adapter.notifyDataSetInvalidated();
                }
                catch (JSONException localJSONException2)
                {
                }
                return;
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", this.context.getString(R.string.app_name), this.context.getString(R.string.alert_ok), 0, true);
                break;
        }
    }

    public void loadArbeitenInEuropa()
    {
        // Closes the dialog of an earlier, still-running load so that repeated refreshes do not
        // stack dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.KupProgressDialogTheme);
        // The dialog is not cancelable, so the user waits until a reply dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        ThisApplication global = (ThisApplication)getActivity().getApplication();
        cWCgetArbeitenInEuropaListeV2Request request_object = new cWCgetArbeitenInEuropaListeV2Request(context);
        request_object.SessionID = ThisApplication.sessionData.getToken();
        request_object.typ = requestType;
        String request = SessionUtils.buildEncryptedParams(context, request_object);
        SessionUtils.postForm(context, "/Api/WebClient/getArbeitenInEuropaListeV2", request, new ReadyCallback()
        {
            public void readyCallback(DefaultResponseObj response)
            {
                // Code -1 is reported here with the reply's ErrorText and does not reach
                // handleResponse. Every other code goes through handleResponse.
                if (response.Code == -1)
                {
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception localException) {}
                    AppUtils.showAlert(context, response.ErrorText, context.getString(R.string.app_name), context.getString(R.string.alert_ok), 0, true);
                    return;
                }
                handleResponse(response);
            }
        });
    }

    /**
     * Fallback in case onAttach did not set the context.
     */
    public void onActivityCreated(Bundle paramBundle)
    {
        super.onActivityCreated(paramBundle);
        if (this.context == null)
        {
            this.context = getActivity();
        }
    }

    /**
     * Coming back from another activity closes any open dialog; the catch covers the case where
     * none is open.
     */
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Sets context before onCreateView, which passes it to the adapter.
     */
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        this.context = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_joblist, container, false);

        adapter = new JobListAdapter(context);
        ListView listViews = (ListView)view.findViewById(R.id.listViews);
        listViews.setAdapter(adapter);
        return view;
    }

    /**
     * Pull-to-refresh runs the same full load, including the blocking dialog.
     */
    public void onRefresh()
    {
        loadArbeitenInEuropa();
    }

    /**
     * Reloads the list on every resume. The context must be a MainActivity, or the casts below
     * fail.
     */
    public void onResume()
    {
        super.onResume();
        if (this.context == null)
        {
            this.context = getActivity();
        }
        this.loadArbeitenInEuropa();
        ((MainActivity)this.context).getTitleView().setText(this.context.getString(R.string.menu_jobseekers));
        MainActivity.currentTitle = this.context.getString(R.string.menu_jobseekers);
        ((MainActivity)this.context).getTitleView().setTextColor(ContextCompat.getColor(this.context, R.color.nav_black));
        ((MainActivity)this.context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorAccent));
        MainActivity.actionBar.setHomeAsUpIndicator(MainActivity.menuBarDrawable);
        ((MainActivity)this.context).getHelpContainer().setVisibility(View.GONE);
        ThisApplication global = (ThisApplication)getActivity().getApplication();
        // With pendingRedirect set, both the menu button and its container go back and rebind the
        // drawer toggle. Otherwise only the icon changes, and any earlier click listeners stay in
        // place.
        if (ThisApplication.sessionData.pendingRedirect == true)
        {
            ((MainActivity)this.context).getMenuButton().setBackgroundResource(R.drawable.menu_back_icon_selector);
            ((MainActivity)this.context).getMenuButton().setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramView)
                {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity)this.context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramView)
                {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            // Returns early so the back icon set above is not replaced by the plain menu icon.
            return;
        }
        ((MainActivity)this.context).getMenuButton().setBackgroundResource(R.drawable.menu_icon_selector);
    }
}
