package app.tabs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EmptyTabFactory;
import dortavel.randstad.com.dortavel.classes.cGetGULPLinkRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public class DocumentFragment extends Fragment {

    /**
     * Set in onAttach and, if still null, filled from getActivity in onActivityCreated and
     * onResume; later code casts it to Activity and MainActivity, so the host has to be a
     * MainActivity.
     */
    public Context context;
    /**
     * The one WebView serves both tabs; the listener installed in handleTabsResponse replaces its
     * content on every tab switch.
     */
    WebView webView;
    TabHost tabHost;

    /**
     * Shared by loadGulpItem and openGulpLink: while it is showing, either method returns without
     * sending anything, and each response callback dismisses it and sets it back to null so the
     * next request can pass the guard.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Public no-argument constructor, which the framework needs when it re-creates the fragment.
     */
    public DocumentFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null)
            context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.document_fragment, container, false);

        this.tabHost = v.findViewById(R.id.document_tabhost);
        // setup is required before addTab because this TabHost comes from the layout through
        // findViewById.
        this.tabHost.setup();

        // Both indicators reuse the wage_tabs layout, inflated with the tab widget as parent for
        // layout parameters but not attached (false), since addTab attaches them.
        View tab1 = LayoutInflater.from(this.context).inflate(R.layout.wage_tabs,this.tabHost.getTabWidget(),false);
        ((TextView)tab1.findViewById(R.id.text)).setText(this.context.getString(R.string.m3_tab_document_docs_title));
        ((ImageView)tab1.findViewById(R.id.image)).setImageResource(AppUtils.getDrawableId("binoculars", this.context));

        View tab2 = LayoutInflater.from(this.context).inflate(R.layout.wage_tabs,this.tabHost.getTabWidget(),false);
        ((TextView)tab2.findViewById(R.id.text)).setText(this.context.getString(R.string.m3_tab_document_rights_title));
        ((ImageView)tab2.findViewById(R.id.image)).setImageResource(AppUtils.getDrawableId("person_information", this.context));

        // The package type picks one colour for both labels and icon tints: orange for
        // "operational", green for any other value.
        if (AppUtils.getPackageType(this.context).equals("operational"))
        {
            ((TextView)tab1.findViewById(R.id.text)).setTextColor(ContextCompat.getColorStateList(this.context,R.color.orange_text));
            ImageViewCompat.setImageTintList(((ImageView)tab1.findViewById(R.id.image)), ContextCompat.getColorStateList(this.context,R.color.orange_text));
            ((TextView)tab2.findViewById(R.id.text)).setTextColor(ContextCompat.getColorStateList(this.context,R.color.orange_text));
            ImageViewCompat.setImageTintList(((ImageView)tab2.findViewById(R.id.image)), ContextCompat.getColorStateList(this.context,R.color.orange_text));
        }
        else
        {
            ((TextView)tab1.findViewById(R.id.text)).setTextColor(ContextCompat.getColorStateList(this.context,R.color.green_text));
            ImageViewCompat.setImageTintList(((ImageView)tab1.findViewById(R.id.image)), ContextCompat.getColorStateList(this.context,R.color.green_text));
            ((TextView)tab2.findViewById(R.id.text)).setTextColor(ContextCompat.getColorStateList(this.context,R.color.green_text));
            ImageViewCompat.setImageTintList(((ImageView)tab2.findViewById(R.id.image)), ContextCompat.getColorStateList(this.context,R.color.green_text));
        }

        // The tags "1" and "2" are the IDs the listener in handleTabsResponse switches on; the tab
        // content comes from EmptyTabFactory, while the HTML is shown in webPanel.
        this.tabHost.addTab(this.tabHost.newTabSpec("1").setContent(new EmptyTabFactory(this.context)).setIndicator(tab1));
        this.tabHost.addTab(this.tabHost.newTabSpec("2").setContent(new EmptyTabFactory(this.context)).setIndicator(tab2));

        webView = v.findViewById(R.id.webPanel);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        // LinkClient answers true for every navigation, so pages loaded here never move the
        // WebView to another URL.
        webView.setWebViewClient(new LinkClient());

        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onCreateView runs on the UI thread, where runOnUiThread executes the Runnable at
                // once, so the request starts before the view is returned; tabHost and webView are
                // assigned above, which handleTabsResponse needs.
                loadGulpItem();
            }
        });

        return v;
    }

    public class LinkClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (url.contains("gulp://"))
            {
                openGulpLink(url);
                return true;
            }
            else
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // If no installed app can handle the URL, the ActivityNotFoundException is
                    // swallowed and the tap does nothing.
                    startActivity(i);
                } catch (ActivityNotFoundException e) { }
                return true;
            }
        }

        /**
         * This overload is called from API 24 on; the deprecated String overload covers older
         * versions, and both apply the same rule.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            String url = request.getUrl().toString();
            if (url.contains("gulp://"))
            {
                openGulpLink(url);
                return true;
            }
            else
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) { }
                return true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyles the shared MainActivity toolbar each time this fragment resumes (title,
        // colours, menu button, hidden help container), replacing whatever another screen set
        // there.
        if (context == null) context = getActivity();
        ((MainActivity)context).getTitleView().setText(context.getString(R.string.m3_tab_document_title));
        // currentTitle is static on MainActivity, so it keeps this title until another screen
        // writes it.
        MainActivity.currentTitle = context.getString(R.string.m3_tab_document_title);
        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.text_toolbar));
        (((MainActivity)context).getToolbarLayout()).setBackgroundColor(ContextCompat.getColor(context, R.color.action_bar_background));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.menu_button);
        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);
    }

    /**
     * Fetches the HTML for both tabs in one encrypted form post to getGulpItem with LinkTyp
     * "MeinDokument"; the result comes back through the ReadyCallback below.
     */
    private void loadGulpItem()
    {
        //dialog already showing or not, return without showing a new dialog
        if(progressDialog!=null && progressDialog.isShowing()){
            return;
        }
        ThisApplication appState = ((ThisApplication)((Activity)context).getApplication());
        progressDialog = new ProgressDialog(getActivity(),R.style.ProgressBar);
        // Not cancelable, so the spinner stays up until the response callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cGetGULPLinkRequest request = new cGetGULPLinkRequest(context);
        // The token is read from the static sessionData at call time and is part of what
        // buildEncryptedParams encrypts.
        request.SessionID = ThisApplication.sessionData.getToken();
        request.LinkTyp = "MeinDokument";

        String urlParameters = SessionUtils.buildEncryptedParams(context, request);
        ReadyCallback response = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj readyObj) {

                // Dismissal comes first so the spinner closes whatever the code is; clearing the
                // field lets the next loadGulpItem or openGulpLink call pass the guard.
                if (progressDialog!=null){
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }catch(Exception e){
                    }
                }
                // Code -1 is alerted here with the stored context, only while the fragment is
                // added. Every other code, 0 included, goes to handleTabsResponse.
                if(readyObj.Code == -1){
                    if (isAdded()==false) return;
                    AppUtils.showAlert(context, readyObj.ErrorText, context.getString(R.string.alert_button_ok), context.getString(R.string.alert_title_info),0,true);
                }
                else
                {
                    handleTabsResponse(readyObj);
                }

            }
        };

        SessionUtils.postForm(context, "/Api/WebClient/getGulpItem?",urlParameters,response);
    }

    /**
     * Called for every code except -1; any other nonzero code is alerted through getActivity, and
     * code 0 installs the tab listener and forces it to fire once.
     */
    private void handleTabsResponse(DefaultResponseObj result)
    {
        //check if fragment is currently added, if not, return
        if (isAdded()==false) return;

        // Example: Code 2 shows ErrorText here, while Code -1 never arrives because the callback
        // alerts it first.
        if (result.Code!=0){
            AppUtils.showAlert(getActivity(), result.ErrorText, context.getString(R.string.alert_button_ok)
                    , context.getString(R.string.alert_title_info),0,true);
        } else {
            // Both strings are captured by the listener below, so later tab switches reuse them
            // without another request; each successful response replaces the listener.
            String links = AppUtils.optString(result.Obj, "HTMLText_links","");
            String rights = AppUtils.optString(result.Obj, "HTMLText_rechts","");

            //setup tab listener
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabID) {

                    // Tags match those given in onCreateView; any other tag leaves the WebView
                    // unchanged.
                    switch(tabID)
                    {
                        case "1" : {
                            // UTF-8 is declared in the MIME type, so the separate encoding
                            // argument is null.
                            webView.loadDataWithBaseURL("", links, "text/html; charset=UTF-8",null,"");
                        } break;

                        case "2" : {
                            webView.loadDataWithBaseURL("", rights, "text/html; charset=UTF-8",null,"");
                        } break;
                    }
                }
            });

            //switch tabs so the listener also fires for the first tab
            tabHost.setCurrentTab(1);
            // TabHost ignores setCurrentTab for the index already current, and index 0 is current
            // after addTab; stepping to 1 then 0 fires the listener twice, loading rights (tag
            // "2") and then links (tag "1"), so links are what stays visible.
            tabHost.setCurrentTab(0);
        }
    }

    private void openGulpLink(String link)
    {
        //dialog already showing or not, return without showing a new dialog
        if (progressDialog!=null && progressDialog.isShowing())
        {
            return;
        }
        ThisApplication appState = ((ThisApplication)((Activity)context).getApplication());
        progressDialog = new ProgressDialog(getActivity(),R.style.ProgressBar);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cGetGULPLinkRequest request = new cGetGULPLinkRequest(context);
        request.SessionID = ThisApplication.sessionData.getToken();
        request.LinkTyp = "MeinDokument";
        // Only this request sets Link; loadGulpItem leaves it unset.
        request.Link = link;

        String urlParameters = SessionUtils.buildEncryptedParams(context, request);
        ReadyCallback response = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj readyObj) {

                if (progressDialog!=null){
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }catch(Exception e){
                    }
                }
                // Same split as in loadGulpItem: -1 is alerted here, every other code goes to
                // handleLinkResponse.
                if(readyObj.Code == -1){
                    if (isAdded()==false) return;
                    AppUtils.showAlert(context, readyObj.ErrorText, context.getString(R.string.alert_button_ok), context.getString(R.string.alert_title_info),0,true);
                }
                else
                {
                    handleLinkResponse(readyObj);
                }
            }
        };

        SessionUtils.postForm(context, "/Api/WebClient/getGULPLink?",urlParameters,response);
    }

    /**
     * On code 0 it opens the server's Link outside the app, on any other code it alerts ErrorText;
     * nothing happens if the fragment was removed while the request ran.
     */
    private void handleLinkResponse(DefaultResponseObj result)
    {
        //check if fragment is currently added, if not, return
        if (isAdded()==false) return;

        if (result.Code!=0){
            AppUtils.showAlert(getActivity(), result.ErrorText, context.getString(R.string.alert_button_ok)
                                , context.getString(R.string.alert_title_info),0,true);
        } else {
            String link = AppUtils.optString(result.Obj, "Link","");

            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
            try {
                // As in LinkClient, a link no installed app can handle is ignored.
                startActivity(i);
            } catch (ActivityNotFoundException e) { }
        }
    }
}
