/*
 * Shows a bundled video that pauses behind an image overlay when tapped, plus two tabs that each
 * fetch a different list type from the server into a ListView. onCreateView builds the views, tabs
 * and adapter, and onActivityCreated restores the last tab from ThisApplication.sessionData.
 * onResume and each tab change call loadVelveLor, which posts the request behind a blocking
 * spinner and passes the reply to handleResponse. requestType carries the tab's choice into the
 * request, and savedPosition carries the playback point between the prepare listener, the tap
 * handlers and onPause.
 */
package app.velvelor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.VelveLorAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EmptyTabFactory;
import dortavel.randstad.com.dortavel.classes.cWCgetVelveLorListeV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelveLorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    ThisApplication app;
    public Context   context;

    TabHost          tabHost;

    private VideoView videoView;
    /**
     * At most one spinner is held here. Each load replaces it, and the response handlers dismiss
     * it and set this back to null.
     */
    private ProgressDialog progressDialog = null;
    private MediaPlayer mediaPlayer;
    /**
     * Playback offset in milliseconds, as returned by MediaPlayer.getCurrentPosition. It is
     * written whenever playback pauses and read by seekTo when playback is prepared or resumed.
     */
    int savedPosition = 0;
    /**
     * Sent as the request's typ. The default 2 matches tab "1", the tab shown first.
     */
    int requestType = 2;
    private TextView captionView;
    private ImageView imageView;
    private View overlayView;
    private VelveLorAdapter adapter;

    /**
     * Dismisses any earlier spinner first, so calls that overlap (a tab change followed by
     * onResume) do not stack dialogs. The request is built from the session token and the current
     * requestType, encoded by SessionUtils and posted; the reply arrives in the callback below.
     */
    public void loadVelveLor() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.KupProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();
        if (app != null) {
            app = (ThisApplication) getActivity().getApplication();
        }
        cWCgetVelveLorListeV2Request postData = new cWCgetVelveLorListeV2Request(context);
        postData.SessionID = ThisApplication.sessionData.getToken();
        postData.typ = requestType;

        String messgeToSend = SessionUtils.buildEncryptedParams(context, postData);

        SessionUtils.postForm(context, "/Api/WebClient/getSocialAffairsListeV2", messgeToSend, new ReadyCallback() {

            @Override
            public void readyCallback(DefaultResponseObj result) {

                // Code -1 dismisses the spinner, shows result.ErrorText and returns without
                // reaching handleResponse. Every other code, including 0, goes on to
                // handleResponse.
                if(result.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                    }
                    AppUtils.showAlert(context, result.ErrorText,
                            context.getString(R.string.alert_title_notice),
                            context.getString(R.string.button_ok), 0, true);
                        return;
                }

                handleResponse(result);
            }
        });
    }

    /**
     * The spinner is dismissed before the isAdded check, so it never outlives the fragment's
     * detachment. Code 0 replaces the adapter's items with the "List" array; -1 shows a fixed
     * message; any other code shows the server's ErrorText.
     */
    public void handleResponse(DefaultResponseObj result){

        // The catch also covers a dialog that was already cleared to null by an earlier handler.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        }catch(Exception e){}

        if(!isAdded()) return;

        switch (result.Code){
            case 0:
                JSONObject o = result.Obj;
                try {
                    // If "List" is missing or is not an array, the JSONException is swallowed and
                    // the adapter keeps its previous items.
                    JSONArray list = o.getJSONArray("List");
                    adapter.setItems(list);
                    adapter.notifyDataSetInvalidated();

                } catch (JSONException e) {

                }
            break;
            case -1:
                AppUtils.showAlert(getActivity(),
                        "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        context.getString(R.string.alert_title_notice),
                        context.getString(R.string.button_ok), 0, true);
                break;
            default:
                AppUtils.showAlert(getActivity(), result.ErrorText, 
                        context.getString(R.string.alert_title_notice),
                        context.getString(R.string.button_ok), 0, true);
                break;
        }
    }

    /**
     * Runs after onCreateView, so tabHost already exists. sessionData.velveLorTab 1 selects tab 0
     * with type 2, and 2 selects tab 1 with type 1; any other value keeps the defaults. Switching
     * to tab 1 also fires the change listener, which loads that list.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (context == null) context = getActivity();
        if (app != null) {
            app = (ThisApplication) getActivity().getApplication();
        }

        switch(ThisApplication.sessionData.velveLorTab){
            case 1:
                requestType = 2;
                tabHost.setCurrentTab(0);
            break;
            case 2:
                requestType = 1;
                tabHost.setCurrentTab(1);
            break;
        }
    }

    /**
     * Only closes a spinner that is still open; the result codes and data are not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {

        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for the whole lifetime of the fragment. onCreateView uses it for the resource URI
        // and the inflaters, and onResume casts it to MainActivity.
        context = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup contanier,
                             Bundle savedIntanceState) {

        View rootView = inflater.inflate(R.layout.fragment_velve_lor, contanier, false);

        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        overlayView = (View)  rootView.findViewById(R.id.ov);
        captionView = (TextView) rootView.findViewById(R.id.caption);

        String uriPath = "android.resource://" + context.getPackageName() + "/" + R.raw.velvelor_video;
        Uri uri = Uri.parse(uriPath);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // mediaPlayer stays null until preparation finishes, which is why both tap
                // handlers check it. The seek restores the last saved offset, which is 0 the first
                // time.
                mediaPlayer = arg0;
                mediaPlayer.seekTo(savedPosition);
            }
        });

        // A tap toggles playback. While playing, it saves the offset, pauses and shows the image,
        // overlay and caption; otherwise it resumes from savedPosition and hides all three.
        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mediaPlayer == null) return;
                if (videoView.isPlaying()) {
                    savedPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    imageView.setVisibility(View.VISIBLE);
                    overlayView.setVisibility(View.VISIBLE);
                    captionView.setVisibility(View.VISIBLE);
                } else {
                    mediaPlayer.seekTo(savedPosition);
                    mediaPlayer.start();
                    imageView.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                    captionView.setVisibility(View.GONE);
                }
            }
        });

        // A tap on the image only resumes playback, and only once the player is ready and paused.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mediaPlayer != null && !videoView.isPlaying()) {
                    mediaPlayer.seekTo(savedPosition);
                    mediaPlayer.start();
                    imageView.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                    captionView.setVisibility(View.GONE);
                }
            }
        });

        tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
        tabHost.setup();

        View tabView0 = LayoutInflater.from(context).inflate(R.layout.tab_indicator_velvelor, tabHost.getTabWidget(), false);
        ((TextView)tabView0.findViewById(R.id.title)).setText(context.getString(R.string.tab_my_info));
        ((ImageView)tabView0.findViewById(R.id.icon)).setImageResource(
                AppUtils.getDrawableId("person_information", context));

        View tabView1 = LayoutInflater.from(context).inflate(R.layout.tab_indicator_velvelor, tabHost.getTabWidget(), false);
        ((TextView)tabView1.findViewById(R.id.title)).setText(context.getString(R.string.tab_discover));
        ((ImageView)tabView1.findViewById(R.id.icon)).setImageResource(
                AppUtils.getDrawableId("binoculars", context));

        // Both tab indicators get the same colour state list for text and icon tint, chosen by
        // package type.
        if(AppUtils.getPackageType(context).equals("operational")) {
            ((TextView) tabView0.findViewById(R.id.title)).setTextColor(
                    ContextCompat.getColorStateList(context, R.color.tab_text_operational));
            ImageViewCompat.setImageTintList((ImageView) tabView0.findViewById(R.id.icon),
                    ContextCompat.getColorStateList(context, R.color.tab_text_operational));
        
            ((TextView) tabView1.findViewById(R.id.title)).setTextColor(
                    ContextCompat.getColorStateList(context, R.color.tab_text_operational));
            ImageViewCompat.setImageTintList((ImageView) tabView1.findViewById(R.id.icon),
                    ContextCompat.getColorStateList(context, R.color.tab_text_operational));
        }else{

            ((TextView) tabView0.findViewById(R.id.title)).setTextColor(
                    ContextCompat.getColorStateList(context, R.color.tab_text_professional));
            ImageViewCompat.setImageTintList((ImageView) tabView0.findViewById(R.id.icon),
                    ContextCompat.getColorStateList(context, R.color.tab_text_professional));

            ((TextView) tabView1.findViewById(R.id.title)).setTextColor(
                    ContextCompat.getColorStateList(context, R.color.tab_text_professional));
            ImageViewCompat.setImageTintList((ImageView) tabView1.findViewById(R.id.icon),
                    ContextCompat.getColorStateList(context, R.color.tab_text_professional));
        }
        // setup(); must be called on TabHost
        tabHost.addTab(tabHost.newTabSpec("1").setContent(
                new EmptyTabFactory(context)).setIndicator(tabView0));
        tabHost.addTab(tabHost.newTabSpec("2").setContent(
                new EmptyTabFactory(context)).setIndicator(tabView1));

        if(app == null) {
            app = (ThisApplication) getActivity().getApplication();
        }

        // Stores the chosen tab in sessionData so onActivityCreated can restore it.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab "1" loads list type 2, tab "2" loads list type 1
                switch(tabId){
                    case "1":
                        requestType = 2;
                        // requestType must be set before loadVelveLor, because the request reads
                        // it when it is built.
                        loadVelveLor();
                        ThisApplication.sessionData.velveLorTab = 1;
                    break;
                    case "2":
                        requestType = 1;
                        loadVelveLor();
                        ThisApplication.sessionData.velveLorTab = 2;
                    break;

                }
            }
        });

        // The adapter is created last but before any response can arrive. handleResponse
        // dereferences it, so loads depend on onCreateView having run.
        adapter = new VelveLorAdapter(context);
        ListView lv = (ListView)rootView.findViewById(R.id.listView);
        lv.setAdapter(adapter);

        return rootView;
    }

    /**
     * Stores the offset and shows the paused overlay, so the video comes back paused at the same
     * point and resumes from there on a tap.
     */
    public void onPause(){
        super.onPause();
        
        if(mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
    
            imageView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            captionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume(){
        // Reloads the list on every resume and restyles the host's title, toolbar and action bar.
        // The casts require the fragment to be hosted by MainActivity.
        super.onResume();

        if (context == null) context = getActivity();

        loadVelveLor();

        ((MainActivity) context).getTitleView()
                .setText(context.getString(R.string.title_velve_lor));
        MainActivity.currentTitle = context.getString(R.string.title_velve_lor);
        ((MainActivity)context).getTitleView().setTextColor( ContextCompat.getColor(context, R.color.brand_blue) );
        ((MainActivity)context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_light));

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);
        ThisApplication application = ( ThisApplication) getActivity().getApplication();

        // With a pending redirect, both the menu button and its container open the home fragment
        // and rebind the drawer toggle. Otherwise only the locked button face is set, and no click
        // listeners are attached here.
        if (ThisApplication.sessionData.pendingRedirect) {

            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_button_face);
                ((MainActivity) context).getMenuButton()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) context).showHomeFragment();
                                AppUtils.bindDrawerToggle(context);
                            }

                        });

                    ((MainActivity)context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) context).showHomeFragment();
                            AppUtils.bindDrawerToggle(context);
                        }
                    });

          
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_button_face_locked);
        }
    }

    /**
     * Reloads the list for whichever type the current tab selected.
     */
    @Override
    public void onRefresh() {
        loadVelveLor();
    }
}
