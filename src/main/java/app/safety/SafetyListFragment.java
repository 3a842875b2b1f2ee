/*
 * Shows a tabbed safety screen in which two tabs share one list filled from a server request and a
 * third shows a hotline box that opens a dialog for placing a phone call. Switching tabs sets
 * listType (2 for the first tab, 1 for the second) and calls loadList. loadList shows a blocking
 * spinner, posts an encrypted form request carrying the session token and that type, and passes
 * the reply to handleResponse, which fills the adapter. The selected tab is kept in shared session
 * data as 1, 2 or 3; onActivityCreated restores it, and onResume uses it to skip loading while the
 * hotline tab is shown. The context field must be a MainActivity, because onResume casts it to
 * update the toolbar and menu button.
 */
package app.safety;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.SafetyListAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EmptyTabFactory;
import dortavel.randstad.com.dortavel.classes.cWCgetArbeitsSicherheitsListeV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the swipe-refresh listener, so a pull gesture reloads the list for whichever
 * type is currently selected.
 */
public class SafetyListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in onCreateView and shared by every load; each successful response replaces all
     * of its items.
     */
    private SafetyListAdapter adapter;
    /**
     * Tracks the one spinner on screen. loadList dismisses any previous spinner before creating a
     * new one, and every dismissal afterwards sets this back to null inside a try block, so a
     * second dismissal is harmless.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Request type sent by loadList: 2 for tab "1" and 1 for tab "2". The default of 2 matches the
     * first tab, which is shown before any tab change.
     */
    int listType = 2;



    public Context context;

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so a permission
     * result is matched back to a hotline call.
     */
    public int permissionRequestCode = 120;
    /**
     * Holds the call chosen in the hotline dialog, so it can still be started after the CALL_PHONE
     * permission is granted later.
     */
    Intent callIntent;
    TabHost tabHost;

    private ThisApplication application;

    /**
     * The stored context is used when views are built in onCreateView, before getActivity is
     * consulted anywhere.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onRefresh() {
        loadList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_safety_list, container, false);

        // setup must run before addTab when the TabHost comes from a layout rather than a
        // TabActivity.
        tabHost = rootView.findViewById(R.id.tabHost1);
        tabHost.setup();
        // Name your tabs
        View tabview = LayoutInflater.from(context).inflate(R.layout.tab_layout, tabHost.getTabWidget(), false);
        TextView tv = tabview.findViewById(R.id.tabsText);
        tv.setText(context.getString(R.string.safety_work_personal_label));
        ImageView tabsIcon = tabview.findViewById(R.id.tabsIcon);
        tabsIcon.setImageResource(AppUtils.getDrawableId("person_information", context));

        View tabview2 = LayoutInflater.from(context).inflate(R.layout.tab_layout, tabHost.getTabWidget(), false);
        TextView tv2 = tabview2.findViewById(R.id.tabsText);
        tv2.setText(context.getString(R.string.safety_work_observation_label));
        ImageView tabsIcon2 = tabview2.findViewById(R.id.tabsIcon);
        tabsIcon2.setImageResource(AppUtils.getDrawableId("binoculars", context));

        View tabview3 = LayoutInflater.from(context).inflate(R.layout.tab_layout, tabHost.getTabWidget(), false);
        TextView tv3 = tabview3.findViewById(R.id.tabsText);
        tv3.setText(context.getString(R.string.safety_work_hotline_label));
        ImageView tabsIcon3 = tabview3.findViewById(R.id.tabsIcon);
        tabsIcon3.setImageResource(R.drawable.contact_call);
        // get package type

        String type = AppUtils.getPackageType(context);
        // Only the exact value "operational" selects the operational colour; any other package
        // type tints all three tab labels and icons with the brand colour.
        if(type.equals("operational")) {

            tv.setTextColor(ContextCompat.getColorStateList(context, R.color.operational_colour));
            ImageViewCompat.setImageTintList(tabsIcon, ContextCompat.getColorStateList(context, R.color.operational_colour));
            tv2.setTextColor(ContextCompat.getColorStateList(context, R.color.operational_colour));
            ImageViewCompat.setImageTintList(tabsIcon2, ContextCompat.getColorStateList(context, R.color.operational_colour));
            tv3.setTextColor(ContextCompat.getColorStateList(context, R.color.operational_colour));
            ImageViewCompat.setImageTintList(tabsIcon3, ContextCompat.getColorStateList(context, R.color.operational_colour));
        } else {
            tv.setTextColor(ContextCompat.getColorStateList(context, R.color.brand_colour));
            ImageViewCompat.setImageTintList(tabsIcon, ContextCompat.getColorStateList(context, R.color.brand_colour));
            tv2.setTextColor(ContextCompat.getColorStateList(context, R.color.brand_colour));
            ImageViewCompat.setImageTintList(tabsIcon2, ContextCompat.getColorStateList(context, R.color.brand_colour));
            tv3.setTextColor(ContextCompat.getColorStateList(context, R.color.brand_colour));
            ImageViewCompat.setImageTintList(tabsIcon3, ContextCompat.getColorStateList(context, R.color.brand_colour));
        }

        // Create tabs
        tabHost.addTab(tabHost.newTabSpec("1").setContent(new EmptyTabFactory(context)).setIndicator(tabview));
        tabHost.addTab(tabHost.newTabSpec("2").setContent(new EmptyTabFactory(context)).setIndicator(tabview2));
        tabHost.addTab(tabHost.newTabSpec("3").setContent(R.id.safety_work_hotline).setIndicator(tabview3));

        // Stores the chosen tab number in session data so onResume and onActivityCreated can act
        // on it. The hotline tab only records itself and loads nothing.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "1" :
                        listType = 2;
                        loadList();
                        listType = 2;
                        loadList();
                        ThisApplication.sessionData.safetyTab = 1;
                        break;
                    case "2" :
                        listType = 1;
                        loadList();
                        ThisApplication.sessionData.safetyTab = 2;
                        break;
                    case "3" :
                        ThisApplication.sessionData.safetyTab = 3;
                        break;

                }
            }
        });

        adapter = new SafetyListAdapter(context);
        // The single list that holds the data for both list tabs; only the listType sent with the
        // request differs between them.
        ListView lView = (ListView) rootView.findViewById(R.id.listView);
        lView.setAdapter(adapter);

        FrameLayout hotlineFrame = rootView.findViewById(R.id.safety_work_hotline);
        LinearLayout hotlineInnerFrame = hotlineFrame.findViewById(R.id.safety_call_box);
        // Only the inner call box reacts to taps, not the whole hotline frame.
        hotlineInnerFrame.setOnClickListener(hotlineClickListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the activity when onAttach has not set the context.
        if(context == null)
            context = getActivity();

        // The hotline tab has no list, so reloading is skipped while tab 3 is the stored
        // selection.
        if(ThisApplication.sessionData.safetyTab != 3)
            loadList();

        // Update ActionBar
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.nav_safety_work));
        // Also kept statically on MainActivity, beside the title view text, so the same title is
        // available outside this fragment.
        MainActivity.currentTitle = context.getString(R.string.nav_safety_work);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.white_color));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_color));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);


        // Modify Menu
        if(application == null)
            application = (ThisApplication)getActivity().getApplication();
        // During a pending redirect, the menu button and its container both lead back to the home
        // fragment and rebind the drawer toggle. Otherwise only the icon is reset to the plain
        // menu image.
        if(ThisApplication.sessionData.pendingRedirect) {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_newactive);
            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(context == null) {
            context = getActivity();
        }
        if(application == null)
            application = (ThisApplication)getActivity().getApplication();
        // Restore the last selected tab
        switch (ThisApplication.sessionData.safetyTab) {
            case 1:
                tabHost.setCurrentTab(0);
                break;
            case 2:
                tabHost.setCurrentTab(1);
                break;
            case 3:
                tabHost.setCurrentTab(2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears any spinner still open when a started activity returns; when none exists, the
        // exception is swallowed.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (final Exception ex) {

        }
    }


    /**
     * Listeners
     */
    View.OnClickListener hotlineClickListener = new View.OnClickListener() {
        public void onClick (View vm) {
            // Let the user pick a hotline number and call it

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(context.getString(R.string.safety_work_call_the_label));

            // The order in which the choices are added fixes the dialog index: the first string is
            // index 0 and the second is index 1.
            final ArrayAdapter<String> choices = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
            choices.add(context.getString(R.string.safety_work_8th_letter));
            choices.add(context.getString(R.string.safety_work_7th_letter));

            builder.setNegativeButton(context.getString(R.string.str_Cancel),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }

            });

            builder.setAdapter(choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which)
                {
                    String paramsStr = choices.getItem(which);
                    // Each index dials its own fixed number. Without CALL_PHONE the call is only
                    // stored and permission is requested, and onRequestPermissionsResult starts it
                    // once granted.
                    if (which == 0)
                    {
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:08005550100"));
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionRequestCode);
                        } else {
                            startActivity(callIntent);
                        }
                    } else if (which == 1) {
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:08005550101"));
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionRequestCode);
                        } else {
                            startActivity(callIntent);
                        }
                    }
                }

            });

            builder.show();

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The call starts only for this request code, with exactly one result, and when that
        // result is granted; a denial does nothing.
        if (requestCode == permissionRequestCode && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
            }
        }
    }

    public void handleResponse(DefaultResponseObj response) {
        // The spinner is closed first, so it never stays open, even when the fragment is no longer
        // attached.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (final Exception ex) {

        }

        // Stops here once detached, since the alerts below need the activity and the context.
        if(!isAdded())
            return;

        // Code -1 shows a fixed connection-error text, 0 means success with a payload, and any
        // other code shows the server's ErrorText.
        switch (response.Code) {
            case -1:
                // Error Connecting to Server
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.str_Alert), context.getString(R.string.str_OK), 0, true);
                break;
            case 0:
                // Success
                JSONObject PayloadObj = response.Obj;

                try {
                    JSONArray arr = PayloadObj.getJSONArray("List");

                    // notifyDataSetInvalidated makes the list rebuild all of its rows from the new
                    // array.
                    adapter.setItems(arr);
                    adapter.notifyDataSetInvalidated();

                } catch (JSONException e) {
                    // This should not happen. JSON DATA INVALID
                }

                break;
            default:
                AppUtils.showAlert(getActivity(), response.ErrorText, context.getString(R.string.str_Alert), context.getString(R.string.str_OK), 0, true);
                break;
        }
    }
    public void loadList() {
        // Dismissing before creating keeps overlapping loads, such as a tab switch during a
        // refresh, from leaving an orphaned spinner.
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog (getActivity(), R.style.ProgressBarStyle);
        // Not cancelable, so the user waits until the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        final ThisApplication application = (ThisApplication)getActivity().getApplication();

        // Creating Request
        cWCgetArbeitsSicherheitsListeV2Request request = new cWCgetArbeitsSicherheitsListeV2Request(context);
        // The request carries the current session token and the type picked by the active tab.
        request.SessionID = ThisApplication.sessionData.getToken();
        request.typ = this.listType;
        // Serializing Request


        String params = SessionUtils.buildEncryptedParams(context, request);


        // Requesting

        SessionUtils.postForm(this.context, "/Api/WebClient/getArbeitsSicherheitsListeV2", params, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // A connection failure is handled here with the server's ErrorText and the stored
                // context; every other code goes to handleResponse.
                if(response.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (final Exception ex) {

                    }
                    AppUtils.showAlert(context, response.ErrorText, context.getString(R.string.str_Alert), context.getString(R.string.str_OK), 0, true);
                }
                else
                    handleResponse(response);
            }
        });
    }
}
