/*
 * Shows a server-supplied list in a ListView and reloads it from the server on every resume and
 * every swipe refresh. loadCareCenters shows a blocking spinner and posts an encrypted request.
 * Its callback handles code -1 itself and passes any other result to handleResponse, which
 * dismisses the spinner and fills the adapter from the response's List array. onResume also sets
 * the host MainActivity's title, colours and menu button, so the host must be a MainActivity.
 * progressDialog is shared by the load, both response paths and onActivityResult.
 */
package app.evmerio;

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

import app.adapters.EvmeRioAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetEmployeeEvmeRioV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists care centres; each onResume and onRefresh reloads them from getEmployeeEvmeRioV2.
 */
public class EvmeRioFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach; onResume and onActivityCreated fall back to getActivity when it is still
     * null.
     */
    public Context context;
    /**
     * Holds the current spinner, or null when none is showing. Dismissals wrap it in try, so a
     * null spinner is ignored.
     */
    private ProgressDialog progressDialog=null;
    private Boolean firstLoad=true;

    private EvmeRioAdapter adapter;
    /**
     * Sent as the request's typ on every load.
     */
    int requestType =2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(context==null){ context=getActivity();}

        // Loading here rather than once in onCreateView means that returning to the fragment
        // refreshes the list.
        loadCareCenters();

        ((MainActivity) context).getTitleView().setText(context.getString(R.string.title_evme_rio));
        MainActivity.currentTitle=context.getString(R.string.title_evme_rio);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.brand_blue));

        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_light));

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);



        ThisApplication app = (ThisApplication) getActivity().getApplication();

        // With a pending redirect, both the menu button and its container go back to home and
        // rebind the drawer toggle. Otherwise the button only gets the locked face, and its click
        // listeners are left as they are.
        if(ThisApplication.sessionData.pendingRedirect){
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_button_face);
            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_button_face_locked);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A result from another activity closes any spinner still showing; the empty catch covers
        // the case where none is.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evme_rio, container, false);

        // Created here from the attached context, before onResume starts the first load whose
        // response fills it.
        adapter = new EvmeRioAdapter(context);
        ListView responseList = (ListView) view.findViewById(R.id.responseList);
        responseList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(context == null){ context=getActivity(); }

    }

    public void handleResponse(DefaultResponseObj response) {

        try {
            progressDialog.dismiss();
            progressDialog=null;
        } catch(Exception e) { }

        // The spinner is closed first so it cannot outlive a detached fragment; after that,
        // nothing that needs the activity or its resources runs.
        if(!isAdded()){ return; }

        // Requests from loadCareCenters never reach here with -1, because their callback handles
        // that code. 0 is success, and any other code shows the server's error text.
        switch (response.Code) {
            // -1: the server could not be reached
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.alert_title_notice),getString(R.string.button_ok), 0, true);
                break;
            case 0:

                JSONObject fullObject = response.Obj;

                try {
                    // A missing or non-array List throws JSONException, which is ignored and
                    // leaves the previous items on screen.
                    JSONArray responseHelpItems = fullObject.getJSONArray("List");
                    adapter.setItems(responseHelpItems);
                    adapter.notifyDataSetInvalidated();

                } catch (JSONException e){}

                break;
            default:
                AppUtils.showAlert(getActivity(), response.ErrorText, getString(R.string.alert_title_notice),getString(R.string.button_ok), 0, true);
                break;
        }

    }

    public void loadCareCenters() {
        // Closing the old spinner first keeps a resume and a refresh from stacking two dialogs.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        progressDialog=new ProgressDialog(getActivity(),R.style.KupProgressDialogTheme);
        // The dialog is not cancelable, so the user waits until a callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication app = (ThisApplication) getActivity().getApplication();
        cWCgetEmployeeEvmeRioV2Request webRequest = new cWCgetEmployeeEvmeRioV2Request(context);
        webRequest.SessionID=ThisApplication.sessionData.getToken();
        webRequest.typ=requestType;
        // The request carries the session token and typ and is encrypted into the form body.
        String data = SessionUtils.buildEncryptedParams(context, webRequest);
        SessionUtils.postForm(context, "/Api/WebClient/getEmployeeCareCenterV2", data, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {

                // Here code -1 shows the response's own ErrorText against context, unlike the
                // fixed text in handleResponse.
                if(response.Code==-1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog=null;
                    } catch(Exception e) { }

                    if(!isAdded()){ return; }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.alert_title_notice),getString(R.string.button_ok), 0, true);
                } else {
                    handleResponse(response);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A swipe refresh runs the same load as onResume.
        loadCareCenters();
    }

}
