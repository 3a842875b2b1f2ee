/*
 * Drives a profile list screen hosted in MainActivity. onAttach and onCreateView capture the
 * context and the ListView. onActivityCreated then calls setupViews, which fills header views
 * found in the activity, creates the adapter and starts the first loadProfiles. Each load shows a
 * blocking spinner, posts an encrypted request carrying the session token, and routes the answer
 * through a callback into handleProfileResponse. The progressDialog field is shared by these steps
 * and also stops overlapping loads.
 */
package settings;

import app.adapters2.InputRowAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.SessionUtils;

import app.pelnefen.PelneFenDialog;
import app.callbacks.ReadyCallback;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetProfileListeRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists profiles from the server and reloads them when a PelneFenDialog calls onFinished.
 */
public class ProfileListFragment extends Fragment implements  InputRowAdapter.InputClickListener, PelneFenDialog.ResultCallback {

    private InputRowAdapter adapter;
    private ListView listView;
    /**
     * Set in onAttach and, if still null, from the activity in onActivityCreated and onResume; the
     * adapter, request, alerts and title updates all use it.
     */
    public Context context;
    private UIRSPTButton actionButton;
    private ProgressDialog progressDialog = null;
    private TextView versionText;
	
    private void setupViews() {
        ThisApplication global = (ThisApplication) getActivity().getApplication();

        // These views are looked up in the hosting activity, not in this fragment's layout, so the
        // activity layout must contain them.
        TextView nameLabel = (TextView) getActivity().findViewById(R.id.vorname);

        nameLabel.setText("   " + ThisApplication.sessionData.firstName);

        actionButton = (UIRSPTButton) getActivity().findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSettingsDialog();
            }
        });

        versionText = (TextView) getActivity().findViewById(R.id.version_info);
        versionText.setText("Version: 2734");

        ImageView bandLogo = (ImageView) getActivity().findViewById(R.id.bandLogo);
        // Only the two named package types tint the logo; any other type leaves it untouched.
        if (AppUtils.getPackageType(context).equals("operational")) {
            bandLogo.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.logo_band)));
        } else if (AppUtils.getPackageType(context).equals("professional")) {
            bandLogo.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.logo_band_professional)));
        }


        adapter = new InputRowAdapter(context,  this);
        // ListView.setDivider resets the divider height from the drawable, which is 0 for null, so
        // the 25 pixel gap must be set after it.
        listView.setDivider(null);
        listView.setDividerHeight(25);
        listView.setAdapter(adapter);

        loadProfiles();
     }



    @Override
    public void onFinished() {
        loadProfiles();

    }

    @Override
    public void onInputClicked() {
        // The target is this fragment, which implements PelneFenDialog.ResultCallback.
        PelneFenDialog dialog = new PelneFenDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bShowInfo", true);
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "");
    }

    public void handleProfileResponse(DefaultResponseObj res) {
        try {
            // A null progressDialog throws here and the exception is swallowed, so a response that
            // arrives after the dialog was cleared is still processed.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {}

        // getString and getActivity below need an attached fragment, so a response that arrives
        // after detaching is dropped.
        if (!isAdded()) return;		// not attached to an activity
        int statusCode = res.Code;

        // 0: success, -1: server not reachable
        switch (statusCode) {
            case 0:
            {
                JSONObject root = res.Obj;
                try
                {
                    // A missing or non-array "List" raises JSONException, which is ignored and
                    // leaves the previous rows in place.
                    JSONArray list = root.getJSONArray("List");
                    adapter.setRows(list);
                    adapter.notifyDataSetInvalidated();

                }
                catch(JSONException e) {}
                break;
            }
            case -1:
            {
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.message_title_error), getString(R.string.button_text_ok) , 0, true);
                break;
            }
            // Any other code shows the server's ErrorText as given.
            default:
            {
                String errorMessage = res.ErrorText;
                AppUtils.showAlert(getActivity(), errorMessage, getString(R.string.message_title_error), getString(R.string.button_text_ok) , 0, true);
                break;
            }
        }

    }
    public void loadProfiles() {

        // While a previous spinner is still showing, the call returns without sending a request,
        // so an onFinished during a load starts nothing new.
        if (progressDialog != null) if(progressDialog.isShowing()) return;

        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        // The spinner cannot be cancelled, so it stays until the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication global = (ThisApplication) getActivity().getApplication();

        cWCgetProfileListeRequest requestObj = new cWCgetProfileListeRequest(context);
        requestObj.SessionID = ThisApplication.sessionData.getToken();

        // The request object goes through SessionUtils.buildEncryptedParams, and only its result
        // is sent.
        String encryptedObj = SessionUtils.buildEncryptedParams(context, requestObj);

        ReadyCallback readyCallback = new ReadyCallback() {

            @Override
            public void readyCallback(DefaultResponseObj response) {
            // Code -1 is handled here using the response's own ErrorText; every other code,
            // success included, goes to handleProfileResponse.
            if ( response.Code == -1) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                }

                if (!isAdded()) return;		// not attached to an activity
                String errorMessage = response.ErrorText;
                AppUtils.showAlert(context, errorMessage, getString(R.string.message_title_error), getString(R.string.button_text_ok), 0, true);
            } else {
                handleProfileResponse(response);
            }
            }
        };
        SessionUtils.postForm(context, "/Api/WebClient/getProfileListeV3", encryptedObj, readyCallback);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the activity when onAttach has not set context yet, because setupViews
        // needs a non-null value.
        if (context == null) { context = getActivity(); }
        setupViews();

        SessionUtils.resetReviewFlags(context);
      }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        listView = (ListView) view.findViewById(R.id.data_table);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The casts below require the host to be MainActivity, and the title is also written to
        // the static MainActivity.currentTitle.
        if (context == null) { context = getActivity(); }
        ((MainActivity)context).getTitleView().setText(context.getString(R.string.menu_settings));
        MainActivity.currentTitle = context.getString(R.string.menu_settings);
        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.app_white_color));
        ((MainActivity)context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context,R.color.band_primary));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.aw_menubar_icon);
        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);
    }


    void openSettingsDialog() {
        SettingsDialogFragment dialogFragment = new SettingsDialogFragment();

        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        dialogFragment.setCancelable(false);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getParentFragmentManager(), "");
    }


}
