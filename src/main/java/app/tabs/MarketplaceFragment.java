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

public class MarketplaceFragment  extends Fragment {

    /**
     * Assigned in onAttach, refilled from getActivity when null in onActivityCreated and onResume;
     * it is cast to Activity and MainActivity, so this fragment assumes a MainActivity host.
     */
    public Context context;
    /**
     * Shared by both tabs; the tab listener overwrites its HTML on each switch.
     */
    WebView webView;

    TabHost tabHost;

    /**
     * One dialog for both request methods: a visible dialog makes loadGulpItem and openGulpLink
     * return early, and each response callback dismisses it and nulls the field.
     */
    private ProgressDialog progressDialog = null;

    /**
     * No-argument public constructor, needed by the framework to re-create the fragment.
     */
    public MarketplaceFragment(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        this.context=context;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        if (context == null) context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.marketplace_fragment, container, false);

        this.tabHost = v.findViewById(R.id.market_tabhost);
        // This TabHost is taken from the layout, so setup has to run before tabs are added.
        this.tabHost.setup();

        // Inflated against the tab widget only for layout parameters (attach false); addTab
        // attaches the indicator later.
        View tab1 = LayoutInflater.from(this.context).inflate(R.layout.wage_tabs,this.tabHost.getTabWidget(),false);
        ((TextView)tab1.findViewById(R.id.text)).setText(this.context.getString(R.string.m3_tab_market_marketplace_title));
        ((ImageView)tab1.findViewById(R.id.image)).setImageResource(AppUtils.getDrawableId("binoculars", this.context));

        View tab2 = LayoutInflater.from(this.context).inflate(R.layout.wage_tabs,this.tabHost.getTabWidget(),false);
        ((TextView)tab2.findViewById(R.id.text)).setText(this.context.getString(R.string.m3_tab_market_support_title));
        ((ImageView)tab2.findViewById(R.id.image)).setImageResource(AppUtils.getDrawableId("person_information", this.context));

        // One colour for labels and icon tints: orange when the package type is "operational",
        // green otherwise.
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

        // "1" and "2" are the tags handleTabsResponse switches on; EmptyTabFactory provides the
        // tab content, while the HTML appears in webPanel.
        this.tabHost.addTab(this.tabHost.newTabSpec("1").setContent(new EmptyTabFactory(this.context)).setIndicator(tab1));
        this.tabHost.addTab(this.tabHost.newTabSpec("2").setContent(new EmptyTabFactory(this.context)).setIndicator(tab2));

        webView = v.findViewById(R.id.webPanel);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        // Every navigation is intercepted by LinkClient, which always returns true, so the WebView
        // stays on the HTML loaded into it.
        webView.setWebViewClient(new LinkClient());

        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from onCreateView on the UI thread, so runOnUiThread runs this at once
                // and the request is sent before the view is returned; tabHost and webView are
                // already set for the later response.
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
                    // A URL that no installed app can open raises ActivityNotFoundException, which
                    // is caught, so the tap has no effect.
                    startActivity(i);
                } catch (ActivityNotFoundException e) { }
                return true;
            }
        }

        /**
         * Used on API 24 and later; on older versions the deprecated String overload runs with the
         * same logic.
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
        // On every resume the MainActivity toolbar is set to this screen's title and colours, the
        // menu button background is reset and the help container hidden, overwriting another
        // screen's settings.
        if (context == null) context = getActivity();
        ((MainActivity)context).getTitleView().setText(context.getString(R.string.m3_tab_market_title));
        // Static field on MainActivity, so the title persists there until another screen sets it.
        MainActivity.currentTitle = context.getString(R.string.m3_tab_market_title);
        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.text_toolbar));
        (((MainActivity)context).getToolbarLayout()).setBackgroundColor(ContextCompat.getColor(context, R.color.action_bar_background));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.menu_button);
        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);
    }

    /**
     * Requests the HTML for both tabs with one encrypted form post to getGulpItem; a call made
     * while any spinner is showing is ignored.
     */
    private void loadGulpItem()
    {
        //dialog already showing or not, return without showing a new dialog
        if(progressDialog!=null && progressDialog.isShowing()){
            return;
        }
        ThisApplication appState = ((ThisApplication)((Activity)context).getApplication());
        progressDialog = new ProgressDialog(getActivity(),R.style.ProgressBar);
        // The spinner cannot be cancelled by the user; only the response callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cGetGULPLinkRequest request = new cGetGULPLinkRequest(context);
        // The session token is read from the static sessionData at call time and encrypted with
        // the rest of the request.
        request.SessionID = ThisApplication.sessionData.getToken();
        request.LinkTyp = "MeinMarktplatz";
        String urlParameters = SessionUtils.buildEncryptedParams(context, request);
        ReadyCallback response = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj readyObj) {

                // Closing the dialog before checking the code means it goes away for every result,
                // and nulling the field reopens the guard for the next request.
                if (progressDialog!=null){
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }catch(Exception e){
                    }
                }
                // Code -1 is alerted here, only while the fragment is added. Every other code, 0
                // included, is passed to handleTabsResponse.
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
     * Reached for every code other than -1: a nonzero code shows ErrorText through getActivity,
     * and code 0 stores the two HTML strings in a new tab listener and triggers it.
     */
    private void handleTabsResponse(DefaultResponseObj result)
    {
        //check if fragment is currently added, if not, return
        if (isAdded()==false) return;

        // Example: Code 3 alerts ErrorText here; Code -1 was already alerted in the callback and
        // never gets this far.
        if (result.Code!=0){
            AppUtils.showAlert(getActivity(), result.ErrorText, context.getString(R.string.alert_button_ok)
                    , context.getString(R.string.alert_title_info),0,true);
        } else {
            // The listener below captures these strings, so switching tabs reuses them without a
            // new request; each successful load replaces the earlier listener.
            String links = AppUtils.optString(result.Obj, "HTMLText_links","");
            String rights = AppUtils.optString(result.Obj, "HTMLText_rechts","");

            //setup tab listener
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabID) {

                    // Only the tags set in onCreateView are handled; an unknown tag leaves the
                    // page as it is.
                    switch(tabID)
                    {
                        case "1" : {
                            // The charset sits in the MIME type, which is why the encoding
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
            // The first tab is already current after addTab and TabHost skips setCurrentTab for
            // the current index, so going to index 1 and back to 0 fires the listener twice:
            // rights load first, then links, which remain on screen.
            tabHost.setCurrentTab(0);
        }
    }

    private void openGulpLink(String link)
    {
        //dialog already showing or not, return without showing a new dialog
        if(progressDialog!=null && progressDialog.isShowing()){
            return;
        }
        ThisApplication appState = ((ThisApplication)((Activity)context).getApplication());
        progressDialog = new ProgressDialog(getActivity(),R.style.ProgressBar);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        cGetGULPLinkRequest request = new cGetGULPLinkRequest(context);
        request.SessionID = ThisApplication.sessionData.getToken();
        request.LinkTyp = "MeinMarktplatz";
        // Link is set only here; loadGulpItem sends the request without it.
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
                // As in loadGulpItem, -1 is alerted in place and every other code continues to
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
     * Returns at once if the fragment was removed during the request, so no alert or intent is
     * started from a detached fragment.
     */
    private void handleLinkResponse(DefaultResponseObj result)
    {
        //check if fragment is currently added, if not, return
        if (isAdded()==false) return;

        //handle error
        if (result.Code!=0){
            AppUtils.showAlert(getActivity(), result.ErrorText, context.getString(R.string.alert_button_ok)
                    , context.getString(R.string.alert_title_info),0,true);
        //no error
        } else {
            //get link from response and start activity
            String link = AppUtils.optString(result.Obj, "Link","");
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
            try {
                // A link no installed app can handle is ignored, matching LinkClient.
                startActivity(i);
            } catch (ActivityNotFoundException e) { }
        }
    }
}
