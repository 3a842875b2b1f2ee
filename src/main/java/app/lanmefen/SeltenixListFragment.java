/*
 * Fetches a server list of one of two numeric types and shows it under a two-tab header. Changing
 * tab, resuming or refreshing calls loadList, which posts an encrypted session request. The reply
 * goes to onListResponse, which passes the "List" JSON array to the adapter. One progress dialog
 * field is shared by every load and reply path: each load dismisses any earlier dialog before
 * showing its own, and each reply path clears it. The chosen tab is written to the application's
 * session data so onActivityCreated can select it again, and onResume also restyles the host
 * activity's toolbar and menu button.
 */
package app.lanmefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;
import app.util.SessionUtils;
import app.callbacks.ReadyCallback;
import app.seltenix.adapter.SeltenixAdapter;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EmptyTabFactory;
import dortavel.randstad.com.dortavel.classes.cWCgetSeltenixListeV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeltenixListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in onAttach and, if still null, from getActivity in onActivityCreated and onResume;
     * every string, color and MainActivity cast in this class goes through it.
     */
    public Context context;

    ThisApplication app;

    private SeltenixAdapter adapter;

    /**
     * Sent as request.typ, and not a tab index: tab "1" sets it to 2 and tab "2" sets it to 1,
     * both in the tab listener and when the saved tab is restored.
     */
    int listType;

    /**
     * Non-null only while a request is outstanding; loadList creates it, and the reply handlers
     * and onActivityResult dismiss it and set it back to null.
     */
    private ProgressDialog progressDialog = null;
    TabHost tabHost;

    /**
     * Reads listType when called, so callers must set the list type first, as the tab listener
     * does.
     */
    public void loadList() {
        // Dismissing first keeps a second load from leaving an earlier spinner on screen with no
        // reference to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.Loading_Style);
        // Non-cancelable, so the user cannot dismiss the spinner while the request is still
        // running.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication app = (ThisApplication)getActivity().getApplication();

        cWCgetSeltenixListeV2Request request = new cWCgetSeltenixListeV2Request(context);
        request.SessionID = app.sessionData.getToken();
        request.typ = listType;

        // The request object, carrying the session token and list type, is encrypted into form
        // parameters before posting.
        String params = SessionUtils.buildEncryptedParams(context, request);

        SessionUtils.postForm(context, "/Api/WebClient/getBetriebsratListeV2", params, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                // A reply with Code -1 is handled here with the server's ErrorText; every other
                // code, including 0, is passed on to onListResponse.
                if (defaultResponseObj.Code == -1) {
                    try {
                        // The catch absorbs the case where the dialog field is already null.
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {

                    }

                    AppUtils.showAlert(context, defaultResponseObj.ErrorText, context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);
                }
                else {
                    onListResponse(defaultResponseObj);
                }
            }
        });
    }

    /**
     * The dialog is closed before the isAdded check, so the spinner does not stay on screen when
     * the fragment has been detached meanwhile.
     */
    public void onListResponse(DefaultResponseObj defaultResponseObj) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {

        }

        // Once detached, getActivity can return null, so no alert or adapter update is attempted.
        if (!this.isAdded()) {
            return;
        }

        switch (defaultResponseObj.Code) {
            case 0:
                JSONObject obj = defaultResponseObj.Obj;

                try {
                    // getJSONArray throws JSONException when "List" is missing or not an array;
                    // the catch then leaves the adapter showing its previous rows.
                    JSONArray brlist = obj.getJSONArray("List");
                    adapter.setData(brlist);
                    // Invalidation makes the ListView rebuild every row from the new array instead
                    // of reusing the old ones.
                    adapter.notifyDataSetInvalidated();
                }
                catch (JSONException e) {

                }

                break;
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es" + " später erneut.", context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);

                break;
            default:
                AppUtils.showAlert(getActivity(), defaultResponseObj.ErrorText, context.getString(R.string.label_attention), context.getString(R.string.label_ok),0, true);

                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to the activity if onAttach has not supplied a context.
        if (context == null) {
            context = getActivity();
        }

        if (app == null) {
            app = (ThisApplication)getActivity().getApplication();
        }

        // Restore the tab last chosen in this session
        switch (app.sessionData.seltenixTab){
            // Saved tab 1 restores list type 2 on the first tab; saved tab 2 restores list type 1
            // on the second tab. Any other saved value leaves listType and the current tab
            // unchanged.
            case 1:
                listType = 2;
                tabHost.setCurrentTab(0);

                break;
            case 2:
                listType = 1;
                tabHost.setCurrentTab(1);

                break;
            default:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only dismisses any open progress dialog; the request code, result code and data are not
        // read.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seltenix_list, container, false);

        tabHost = rootView.findViewById(R.id.tabhost);
        // setup must run before addTab when the TabHost comes from an inflated layout rather than
        // a tab activity.
        tabHost.setup();

        // Inflated against the tab widget for its layout parameters, but not attached; addTab
        // attaches it as the indicator.
        View tabview1 = LayoutInflater.from(context).inflate(R.layout.gesetzestexte_tab, tabHost.getTabWidget(), false);
        TextView tab1Title = (TextView) tabview1.findViewById(R.id.title);
        tab1Title.setText(context.getString(R.string.label_contact_person));

        ImageView tab1Icon = (ImageView)tabview1.findViewById(R.id.icon);
        tab1Icon.setImageResource(AppUtils.getDrawableId("person_information", context));

        View tabview2 = LayoutInflater.from(context).inflate(R.layout.gesetzestexte_tab, tabHost.getTabWidget(), false);
        TextView tab2Title = (TextView) tabview2.findViewById(R.id.title);
        tab2Title.setText(context.getString(R.string.label_council_overview));

        ImageView tab2Icon = (ImageView)tabview2.findViewById(R.id.icon);
        tab2Icon.setImageResource(AppUtils.getDrawableId("binoculars", context));

        // Picks the color set for both tab titles and both icon tints: "operational" uses the
        // first set, any other package type the second.
        String packageType = AppUtils.getPackageType(context);
        if (packageType.equals("operational")) {
            tab1Title.setTextColor(ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower1));
            ImageViewCompat.setImageTintList((ImageView)tabview1.findViewById(R.id.icon), ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower1));

            tab2Title.setTextColor(ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower1));
            ImageViewCompat.setImageTintList((ImageView)tabview2.findViewById(R.id.icon), ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower1));
        }
        else {
            tab1Title.setTextColor(ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower2));
            ImageViewCompat.setImageTintList((ImageView)tabview1.findViewById(R.id.icon), ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower2));

            tab2Title.setTextColor(ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower2));
            ImageViewCompat.setImageTintList((ImageView)tabview2.findViewById(R.id.icon), ContextCompat.getColorStateList(context, R.color.tabbar_btn_text_color_propower2));
        }

        // The tab IDs "1" and "2" are the strings the tab-change listener matches; the tabs
        // themselves show empty content.
        tabHost.addTab(tabHost.newTabSpec("1")
        .setContent(new EmptyTabFactory(context))
        .setIndicator(tabview1));

        tabHost.addTab(tabHost.newTabSpec("2")
                .setContent(new EmptyTabFactory(context))
                .setIndicator(tabview2));

        // Resolved here because the tab listener below dereferences app, and this view may be
        // created before onActivityCreated runs.
        if (app == null) {
            app = (ThisApplication)getActivity().getApplication();
        }

        // Tab "1" requests list type 2, tab "2" list type 1; the chosen tab is kept in the session
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // listType is set before loadList so the request carries the new type; the tab is
                // stored in the session for later restoring. Unknown IDs do nothing.
                switch (tabId) {
                    case "1":
                        listType = 2;
                        loadList();
                        app.sessionData.seltenixTab = 1;

                        break;
                    case "2":
                        listType = 1;
                        loadList();
                        app.sessionData.seltenixTab = 2;

                        break;
                }
            }
        });

        // Created before any request completes, since onListResponse writes straight into it.
        adapter = new SeltenixAdapter(context);

        ListView listView = rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null) {
            context = getActivity();
        }

        // Reloads on every resume with the current listType.
        loadList();

        ((MainActivity)context).getTitleView().setText(context.getString(R.string.label_operating_council));
        MainActivity.currentTitle = context.getString(R.string.label_operating_council);
        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.black2));
        ((MainActivity)context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The action bar and its drawable are static fields of MainActivity, shared with other
        // screens that set them.
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);

        ThisApplication app = (ThisApplication)getActivity().getApplication();

        // With a pending redirect, the menu button shows a logo and both the button and its
        // container take the user to the home fragment; otherwise only the icon is reset and the
        // click listeners are left as they were.
        if (app.sessionData.pendingRedirect) {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.logo_link);
            ((MainActivity)context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    // The drawer toggle is bound again after the home fragment is shown.
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity)context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        }
        else {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.menu_icon);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the same list type as the current tab.
        loadList();
    }
}
