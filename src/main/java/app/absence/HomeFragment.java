/*
 * Builds the home screen and keeps it current from a homepage request. onActivityCreated looks up
 * the tiles in the host activity's view tree, styles them, and wires listeners that open other
 * fragments through showFragment. loadHomepage posts a throttled, encrypted request.
 * handleHomepageResponse writes the returned counts, badges, promotion, survey, onboarding,
 * landing-page and menu flags into the shared ThisApplication.sessionData and into
 * SharedPreferences, then runs showStartupDialogs, which starts at most one dialog or activity per
 * pass. The password dialogs call back into onChoice and onResult, which resume loading. A
 * broadcast receiver registered in onAttach and removed in onDetach routes "FCM_Message" intents
 * to fragments or to a reload.
 */
package app.absence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.pelnefen.PelneFenChoiceDialog;
import app.callbacks.ReadyCallback;
import app.chat.ChatOverviewFragment;
import app.download.ui.InfoDialog;
import app.einsatz.fragment.EinsatzListFragment;
import app.onboarding.video.VideoOnboardingFragment;
import app.passwordreset.ChoiceDialog;
import app.passwordreset.PasswordChangeDialog;
import app.picker.TransitionType;
import app.pin.LoginMethodDialog;
import app.shifts.ShiftCalendarFragment;
import app.tasks.TaskListFragment;
import app.ui.NewsListFragment;
import app.util.AppUtils;
import app.util.KsaCache;
import app.util.SessionUtils;
import app.util.StyledText;
import app.welcome.WelcomeDialog;
import settings.ProfileListFragment;
import survey.dialog.SurveyDialogFragment;

import dortavel.randstad.com.dortavel.LandingPageActivity;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.Schichtplanung.PlandayFirstActivationActivity;
import dortavel.randstad.com.dortavel.TimesheetOverviewFragment;
import dortavel.randstad.com.dortavel.benachrichtigungen.GeburtstagsgruesseActivity;
import dortavel.randstad.com.dortavel.classes.AppPromotionItem;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cHomeRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.LandingPageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog callbacks because ChoiceDialog and PasswordChangeDialog are shown with
 * this fragment as their target, and their answers arrive in onChoice and onResult.
 */
public class HomeFragment extends Fragment implements ChoiceDialog.ChoiceCallback, PasswordChangeDialog.Callback
{
    private TextView userNameText;
    private RelativeLayout rlTileLayout;

    /**
     * Mirrors the visibility that toggleClickListener last gave expandableLayout. It starts false,
     * so the first tap makes the layout VISIBLE.
     */
    private boolean expanded = false;

    private NestedScrollView scrollView;
    /**
     * Edge flags for the scroll listener in onActivityCreated. Each turns true when its tile comes
     * on screen and false when it leaves, so loadHomepage fires once per appearance instead of on
     * every scroll event.
     */
    private Boolean topVisible = false;
    private Boolean thirdVisible = false;

    private RelativeLayout layoutTop;
    private RelativeLayout layoutSecond;
    private RelativeLayout layoutThird;
    private RelativeLayout layoutFourth;

    private TextView text1;
    private TextView text2;
    private TextView text3;

    private TextView taskCountText;
    private TextView currentCountText;

    private TextView benachrichtigungenBadge;
    private TextView newsBadge;

    /**
     * Holds the last hasUrlT value. Each successful homepage response resets it to 0 before
     * reading the field again.
     */
    private int urlFlag;
    private LinearLayout urlTileLayout;

    /**
     * Set when LandingPageActivity is started and cleared only in onActivityResult for request
     * 666. While it is true, showStartupDialogs does not start the landing page again, even though
     * landingPages stays non-null.
     */
    private Boolean landingPageShown = false;
    private LinearLayout promotionLayout;

    private FrameLayout frameLayout;

    private LinearLayout sectionLayout;
    private FrameLayout toggleFrame;
    private LinearLayout expandableLayout;
    private TextView chatBadge;
    private ConstraintLayout sealLayout;
    private ConstraintLayout servicesLayout;

    private ConstraintLayout tileLayout;
    private WebView webView;
    private ConstraintLayout newVersionLayout;

    private TextView contactText;

    private LinearLayout clickableLayout;

    /**
     * loadHomepage calls getTime() on this, so it must be non-null before the first call;
     * onActivityCreated seeds it with a fixed value from AppUtils.createDateTime. loadHomepage
     * replaces it with the current time whenever a request passes the 30 s throttle.
     */
    private Date lastHomeRequest = null;
    private Date lastSurveyCheck = null;

    /**
     * Set in onAttach, or from getActivity() in onActivityCreated and onResume when still null. It
     * is handed to each child fragment through its context field and is cast to MainActivity and
     * FragmentActivity elsewhere in this class.
     */
    public Context context;

    /**
     * Exists only between onAttach, which registers it, and onDetach, which unregisters it and
     * sets the field to null.
     */
    private IntentReceiver intentReceiver;

    public HomeFragment()
    {

    }

    /**
     * Shows NewsItemDialog full screen. With setCancelable(false), neither the back key nor an
     * outside touch dismisses it, so the dialog has to close itself.
     */
    private void showInfoDialog()
    {
        NewsItemDialog cdd = new NewsItemDialog();
        cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
        cdd.setCancelable(false);
        cdd.show(getActivity().getSupportFragmentManager(), "");
    }

    View.OnClickListener gymPassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();

            // Does nothing until a homepage response has stored a non-empty GymPasSURL in
            // gympassUrl.
            if (!ThisApplication.sessionData.gympassUrl.equals(""))
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ThisApplication.sessionData.gympassUrl));
                context.startActivity(i);
            }
        }
    };

    /**
     * Each tile listener follows the same steps: set pendingRedirect, hand the new fragment this
     * fragment's context, then go through showFragment, which skips the change when that fragment
     * class is already in the container. This one is attached to layoutTop.
     */
    View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            TaskListFragment frag = new TaskListFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Acts only on ACTION_UP and returns false, so the touch is not consumed and the view's own
     * click handling still receives the event.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
                ThisApplication.sessionData.pendingRedirect = true;

                TaskListFragment frag = new TaskListFragment();
                frag.context = context;
                showFragment(frag);
            }
            return false;
        }
    };

    /**
     * Attached to layoutSecond and opens TimeAccountFragment. handleHomepageResponse gives
     * urlTileLayout a listener that opens the same fragment.
     */
    View.OnClickListener secondClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            TimeAccountFragment frag = new TimeAccountFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    View.OnClickListener firstClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            TimesheetOverviewFragment frag = new TimesheetOverviewFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Attached to layoutThird, the same tile whose visibility the scroll listener watches to
     * trigger loadHomepage.
     */
    View.OnClickListener thirdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            NewsListFragment frag = new NewsListFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Attached to layoutFourth.
     */
    View.OnClickListener fourthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            AbsenceListFragment frag = new AbsenceListFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Attached to rlTileLayout.
     */
    View.OnClickListener clockingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            ClockingFragment frag = new ClockingFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Attached to clickableLayout.
     */
    View.OnClickListener linearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
            ThisApplication.sessionData.pendingRedirect = true;

            EinsatzListFragment frag = new EinsatzListFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Attached to newVersionLayout, which is visible only while sessionData.requestCount is 1.
     */
    View.OnClickListener versionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInfoDialog();
        }
    };

    /**
     * Flips expandableLayout between VISIBLE and GONE. GONE removes it from layout, so the content
     * below moves up.
     */
    View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!expanded)
            {
                expandableLayout.setVisibility(View.VISIBLE);
                expanded = true;
            }
            else
            {
                expandableLayout.setVisibility(View.GONE);
                expanded = false;
            }
        }
    };

    /**
     * Attached to expandableLayout itself, so a tap on the expanded area opens
     * ChatOverviewFragment. Unlike the tile listeners, it does not set pendingRedirect.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatOverviewFragment frag = new ChatOverviewFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Attached to servicesLayout, which onActivityCreated shows only when
     * AppUtils.isFeatureEnabled returns true.
     */
    View.OnClickListener servicesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileListFragment frag = new ProfileListFragment();
            frag.context = context;
            showFragment(frag);
        }
    };

    /**
     * Any exception from startActivity is caught and dropped, so when no app can handle the link,
     * the tap does nothing.
     */
    View.OnClickListener sealClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.staffing.example/hr-portal/personalmanagement/qualitaetssiegel-best-recruiters")));
            }
            catch (Exception ex)
            {

            }
        }
    };

    /**
     * Reads the counts that handleHomepageResponse stored in the shared preferences file. A count
     * of 3 shows "3"; a count of 0 or a missing key gives INVISIBLE, which keeps the badge's space
     * in the layout. The chat badge is set directly in handleHomepageResponse, not here.
     */
    private void updateBadges()
    {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("randstad.dortavel", 0);
        int newNews = sharedPrefs.getInt("NewNewsCount", 0);
        int newContacts = sharedPrefs.getInt("NewBenachrichtigungenCount", 0);

        if (newNews > 0)
        {
            newsBadge.setText(String.valueOf(newNews));
            newsBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            newsBadge.setVisibility(View.INVISIBLE);
        }

        if (newContacts > 0)
        {
            benachrichtigungenBadge.setText(String.valueOf(newContacts));
            benachrichtigungenBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            benachrichtigungenBadge.setVisibility(View.INVISIBLE);
        }
    }

    public void showFragment(Fragment frag)
    {
        // Starts as an empty string, so when the container holds no fragment, the comparison below
        // fails and the new fragment is always added.
        String fragmentName = "";
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null)
            fragmentName = currentFragment.getTag();

        // The new fragment is skipped when the fragment currently reported for container has a
        // tag equal to its class-name string. The same string is passed along with the fragment
        // below, so keep both in the same form or repeated taps will stack duplicates.
        if (!frag.getClass().toString().equals(fragmentName)) {
            // The four animation arguments apply to enter, exit, pop-enter and pop-exit.
            // addToBackStack(null) lets the back key return to the replaced fragment.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(2130771999, 2130771998, 2130771999, 2130771998).addToBackStack(null).replace(R.id.container, frag, frag.getClass().toString()).commit();
        }
    }

    /**
     * Copies the icon's current layout params, forces a 156 dp square and a 36 dp top margin, and
     * clears every parent-alignment rule on both axes. Clearing both START/LEFT and END/RIGHT
     * matters because an icon moved from one side would otherwise keep the old rule and stretch or
     * conflict. For example, start=true with margin 24 aligns the icon to the parent start with
     * marginStart = dpToPx(24) and marginEnd 0.
     */
    private void setIconMargins(Context context, ImageView view, boolean start, int margin)
    {
        RelativeLayout.LayoutParams cLayout = new RelativeLayout.LayoutParams(view.getLayoutParams());
        cLayout.height = AppUtils.dpToPx(156, context);
        cLayout.width = AppUtils.dpToPx(156, context);
        cLayout.removeRule(RelativeLayout.ALIGN_PARENT_START);
        cLayout.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cLayout.removeRule(RelativeLayout.ALIGN_PARENT_END);
        cLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        cLayout.topMargin = AppUtils.dpToPx(36, context);

        if (start)
        {
            cLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            cLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cLayout.setMarginStart(AppUtils.dpToPx(margin, context));
            cLayout.setMarginEnd(0);
        }
        else
        {
            cLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            cLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cLayout.setMarginStart(0);
            cLayout.setMarginEnd(AppUtils.dpToPx(margin, context));
        }

        view.setLayoutParams(cLayout);
    }

    /**
     * Loads the "kachel_content" HTML from configJson into webView, with an empty base URL and an
     * empty history URL. The tile is shown whenever configJson exists, even when the key is
     * missing and the content is an empty string. Links inside it are handled by
     * LinkWebViewClient.
     */
    public void loadTileContent()
    {
        ThisApplication thisApplication = (ThisApplication) context.getApplicationContext();

        if (ThisApplication.sessionData.configJson != null)
        {
            String sContent = AppUtils.optString(ThisApplication.sessionData.configJson, "kachel_content", "");

            webView.loadDataWithBaseURL("", sContent, "text/html; charset=UTF-8", null, "");
            tileLayout.setVisibility(View.VISIBLE);
        } else {
            tileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The header is deviceId followed by the user_header_suffix string. The banner rule matches
     * onActivityCreated and handleHomepageResponse: it is visible only when requestCount is
     * exactly 1.
     */
    public void updateUserHeader()
    {
        ThisApplication thisApplication = (ThisApplication) getActivity().getApplicationContext();

        userNameText.setText(ThisApplication.sessionData.deviceId + context.getString(R.string.user_header_suffix));

        if (ThisApplication.sessionData.requestCount == 1)
        {
            newVersionLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            newVersionLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();

        // Keeps a context set by onAttach; it falls back to the activity only when none was set.
        if (context == null)
            context = getActivity();

        // Seeds the throttle timestamp that loadHomepage compares against on each call.
        lastHomeRequest = AppUtils.createDateTime(100,1,1,1,1,1);

        // Both badges start hidden; updateBadges shows them once onResume or a homepage response
        // has supplied counts.
        benachrichtigungenBadge = (TextView) getActivity().findViewById(R.id.benachrichtigungenBadge);
        benachrichtigungenBadge.setVisibility(View.INVISIBLE);

        newsBadge = (TextView) getActivity().findViewById(R.id.newsBadge);
        newsBadge.setVisibility(View.INVISIBLE);

        layoutTop = (RelativeLayout) getActivity().findViewById(R.id.layoutTop);
        layoutSecond = (RelativeLayout) getActivity().findViewById(R.id.layoutSecond);
        layoutThird = (RelativeLayout) getActivity().findViewById(R.id.layoutThird);
        layoutFourth = (RelativeLayout) getActivity().findViewById(R.id.layoutFourth);
        rlTileLayout = (RelativeLayout) getActivity().findViewById(R.id.rlTileLayout);
        urlTileLayout = (LinearLayout) getActivity().findViewById(R.id.urlTileLayout);
        promotionLayout = (LinearLayout) getActivity().findViewById(R.id.promotionLayout);
        taskCountText = (TextView) getActivity().findViewById(R.id.taskCount);
        currentCountText = (TextView) getActivity().findViewById(R.id.currentCount);
        userNameText = (TextView) getActivity().findViewById(R.id.username_title);

        clickableLayout = (LinearLayout) getActivity().findViewById(R.id.clickableLayout);
        clickableLayout.setOnClickListener(linearClickListener);

        newVersionLayout = (ConstraintLayout) getActivity().findViewById(R.id.newVersionLayout);
        newVersionLayout.setOnClickListener(versionClickListener);

        tileLayout = (ConstraintLayout) getActivity().findViewById(R.id.tileLayout);

        webView = (WebView)getActivity().findViewById(R.id.webView);
        // With JavaScript enabled, the tile HTML can run scripts. LinkWebViewClient intercepts
        // every navigation, so links open outside the WebView or open WelcomeDialog.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        webView.setWebViewClient(new LinkWebViewClient());

        contactText = (TextView)getActivity().findViewById(R.id.contactText);
        // Rebuilds the layout's contact text as styled spans: a bold link for the form phrase and
        // three phrases that each open showInfoDialog. Setting LinkMovementMethod afterwards is
        // what makes the clickable spans react to taps.
        StyledText faq = new StyledText(context, contactText.getText().toString());

        faq.add(StyledText.span("Kontaktformular", -2).setUrl("https://docs.google.com/forms/d/FORM_ID/viewform").setLinkColor(context.getResources().getColor(R.color.brand_blue)).setBold(true).setTextSize(20));
        faq.add(StyledText.span("Wir sind stolz, Sie bei dem wichtigen Impfprojekt zur Bekämpfung von Covid-19 an Bord zu haben.", -2).setTextColor(context.getResources().getColor(R.color.brand_dark_blue)).setOnClickAction(new StyledText.InfoMessageAction() {
            @Override
            public void onAction() {
                showInfoDialog();
            }
        }));
        faq.add(StyledText.span("Haben Sie Fragen bieten wir Ihnen die Möglichkeit Ihre Anliegen schnell und unkompliziert über unser", -2).setTextColor(context.getResources().getColor(R.color.brand_dark_blue)).setOnClickAction(new StyledText.InfoMessageAction() {
            @Override
            public void onAction() {
                showInfoDialog();
            }
        }));
        faq.add(StyledText.span("zu platzieren. Wir stehen Ihnen gerne zu den üblichen Geschäftszeiten mit Rat und Tat zur Seite!", -2).setTextColor(context.getResources().getColor(R.color.brand_dark_blue)).setOnClickAction(new StyledText.InfoMessageAction() {
            @Override
            public void onAction() {
                showInfoDialog();
            }
        }));

        contactText.setText(faq.build(), TextView.BufferType.SPANNABLE);
        contactText.setMovementMethod(LinkMovementMethod.getInstance());

        sectionLayout = (LinearLayout) getActivity().findViewById(R.id.sectionLayout);

        // The section is hidden only when pushToken equals this fixed value, compared without
        // regard to case. A null token leaves the section as the layout defines it.
        String sCurrentId = ThisApplication.sessionData.pushToken;
        if (sCurrentId != null) {
            if (sCurrentId.equalsIgnoreCase("APPL0000at")) {
                sectionLayout.setVisibility(View.GONE);
            }
        }

        toggleFrame = (FrameLayout) getActivity().findViewById(R.id.toggleFrame);
        toggleFrame.setOnClickListener(toggleClickListener);
        expandableLayout = (LinearLayout) getActivity().findViewById(R.id.expandableLayout);
        expandableLayout.setOnClickListener(expandClickListener);
        chatBadge = (TextView) getActivity().findViewById(R.id.chatBadge);

        sealLayout = (ConstraintLayout) getActivity().findViewById(R.id.brancheLayout);
        sealLayout.setOnClickListener(sealClickListener);

        servicesLayout = (ConstraintLayout) getActivity().findViewById(R.id.servicesLayout);
        servicesLayout.setOnClickListener(servicesClickListener);
        // The services tile is shown only when AppUtils.isFeatureEnabled returns true for this
        // context.
        if (AppUtils.isFeatureEnabled(context)) {
            servicesLayout.setVisibility(View.VISIBLE);
        } else{
            servicesLayout.setVisibility(View.GONE);
        }

        frameLayout = (FrameLayout) getActivity().findViewById(R.id.frameLayout);
        // frameLayout is forced visible here on every activity creation.
        frameLayout.setVisibility(View.VISIBLE);

        ImageView iv = getActivity().findViewById(R.id.imageLogo);
        // The logo and the seven tree images are resolved by drawable name through
        // AppUtils.getDrawableId, not by a compile-time R.drawable id.
        iv.setImageResource(AppUtils.getDrawableId("elch", context));

        iv = getActivity().findViewById(R.id.tree1);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        iv = getActivity().findViewById(R.id.tree2);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        iv = getActivity().findViewById(R.id.tree3);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        iv = getActivity().findViewById(R.id.tree4);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        iv = getActivity().findViewById(R.id.tree5);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        iv = getActivity().findViewById(R.id.tree6);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        iv = getActivity().findViewById(R.id.tree7);
        iv.setImageResource(AppUtils.getDrawableId("tree", context));

        text1 = (TextView) getActivity().findViewById(R.id.text1);
        text2 = (TextView) getActivity().findViewById(R.id.text2);
        text3 = (TextView) getActivity().findViewById(R.id.text3);

        scrollView = (NestedScrollView) getActivity().findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Rect scrollBounds = new Rect();

                // getLocalVisibleRect returns true while any part of the tile is on screen, and it
                // writes that tile's visible area into scrollBounds.
                scrollView.getHitRect(scrollBounds);

                // If the third tile is scrolled out and back in, a second loadHomepage call is
                // made, but loadHomepage drops it when fewer than 30 s have passed since the last
                // accepted request.
                if (layoutThird.getLocalVisibleRect(scrollBounds)) {
                    if (!thirdVisible)
                    {
                        loadHomepage();
                        thirdVisible = true;
                    }
                } else {
                    thirdVisible = false;
                }

                if (layoutTop.getLocalVisibleRect(scrollBounds)) {
                    if (!topVisible)
                    {
                        loadHomepage();
                        topVisible = true;
                    }
                } else {
                    topVisible = false;
                }

                ViewGroup.LayoutParams lp = sealLayout.getLayoutParams();
                // scrollY is in pixels. Within 15 px of the top the seal tile wraps its content;
                // any further down its height becomes 0, which collapses it while keeping it in
                // the layout.
                if (scrollY <= 15) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.height = 0;
                }
                sealLayout.setLayoutParams(lp);
            }
        });

        layoutTop.setOnClickListener(topClickListener);
        layoutSecond.setOnClickListener(secondClickListener);
        layoutThird.setOnClickListener(thirdClickListener);
        layoutFourth.setOnClickListener(fourthClickListener);
        rlTileLayout.setOnClickListener(clockingClickListener);

        // A promotion from an earlier response is bound at once, before any new response arrives.
        if (ThisApplication.sessionData.promotion != null) {
            bindPromotion(thisApplication, ThisApplication.sessionData.promotion);
        }
        else {
            promotionLayout.setVisibility(View.GONE);
        }

        if (ThisApplication.sessionData.requestCount == 1)
        {
            newVersionLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            newVersionLayout.setVisibility(View.GONE);
        }

        // Only the "operational" and "professional" package types swap the tile icons to the green
        // or purple set. Any other value keeps the drawables defined in the layout.
        if (AppUtils.getPackageType(context).equals("operational"))
        {
            ImageView icon = (ImageView) getActivity().findViewById(R.id.timesheetIcon);
            icon.setImageResource(R.drawable.tile_timesheet_green);

            icon = (ImageView) getActivity().findViewById(R.id.accountsIcon);
            icon.setImageResource(R.drawable.tile_accounts_green);

            icon = (ImageView) getActivity().findViewById(R.id.typesIcon);
            icon.setImageResource(R.drawable.tile_types_green);

            icon = (ImageView) getActivity().findViewById(R.id.einsatzIcon);
            icon.setImageResource(R.drawable.tile_einsatz_green);

            icon = (ImageView) getActivity().findViewById(R.id.clockIcon);
            icon.setImageResource(R.drawable.tile_clock_green);
        }
        else if (AppUtils.getPackageType(context).equals("professional"))
        {
            ImageView icon = (ImageView) getActivity().findViewById(R.id.timesheetIcon);
            icon.setImageResource(R.drawable.tile_timesheet_purple);

            icon = (ImageView) getActivity().findViewById(R.id.accountsIcon);
            icon.setImageResource(R.drawable.tile_accounts_purple);

            icon = (ImageView) getActivity().findViewById(R.id.typesIcon);
            icon.setImageResource(R.drawable.tile_types_purple);

            icon = (ImageView) getActivity().findViewById(R.id.einsatzIcon);
            icon.setImageResource(R.drawable.tile_einsatz_purple);

            icon = (ImageView) getActivity().findViewById(R.id.clockIcon);
            icon.setImageResource(R.drawable.tile_clock_purple);
        }

        ImageView icon = (ImageView) getActivity().findViewById(R.id.wechatIcon);
        icon.setImageResource(AppUtils.getDrawableId("wechat", context));

        // The wechat icon gets a fixed 56 dp square, separate from the 156 dp tiles set below.
        ViewGroup.LayoutParams lp = ((ImageView)getActivity().findViewById(R.id.wechatIcon)).getLayoutParams();
        lp.height = AppUtils.dpToPx(56, context);
        lp.width = AppUtils.dpToPx(56, context);
        ((ImageView)getActivity().findViewById(R.id.wechatIcon)).setLayoutParams(lp);

        // The icons alternate start, end, start, end, start down the tiles, each 24 dp in from its
        // edge.
        setIconMargins(context, (ImageView)getActivity().findViewById(R.id.timesheetIcon), true, 24);
        setIconMargins(context, (ImageView)getActivity().findViewById(R.id.accountsIcon), false, 24);
        setIconMargins(context, (ImageView)getActivity().findViewById(R.id.typesIcon), true, 24);
        setIconMargins(context, (ImageView)getActivity().findViewById(R.id.einsatzIcon), false, 24);
        setIconMargins(context, (ImageView)getActivity().findViewById(R.id.clockIcon), true, 24);

        ((TextView)getActivity().findViewById(R.id.textView10)).setTextColor(context.getColor(R.color.brand_blue));
        taskCountText.setTextColor(context.getColor(R.color.brand_blue));
        ((TextView)getActivity().findViewById(R.id.textView13)).setTextColor(context.getColor(R.color.brand_blue));
        currentCountText.setTextColor(context.getColor(R.color.brand_blue));

        text1.setTextColor(context.getColor(R.color.brand_blue));
        text2.setTextColor(context.getColor(R.color.brand_blue));
        text3.setTextColor(context.getColor(R.color.brand_blue));

        ((TextView)getActivity().findViewById(R.id.nextTaskHead)).setTextColor(context.getColor(R.color.home_tile_light));
        ((TextView)getActivity().findViewById(R.id.nextTaskText)).setTextColor(context.getColor(R.color.home_tile_light));
        ((TextView)getActivity().findViewById(R.id.nextTaskTitle)).setTextColor(context.getColor(R.color.brand_blue));

        layoutTop.setBackgroundColor(context.getColor(R.color.brand_dark_blue));
        layoutThird.setBackgroundColor(context.getColor(R.color.home_tile_light));
        layoutSecond.setBackgroundColor(context.getColor(R.color.text_on_dark));
        layoutFourth.setBackgroundColor(context.getColor(R.color.brand_blue));
        rlTileLayout.setBackgroundColor(context.getColor(R.color.brand_dark_blue));

        // The four title separators become INVISIBLE, so they keep their space in the layout.
        getActivity().findViewById(R.id.titleSeparator1).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.titleSeparator2).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.titleSeparator3).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.titleSeparator4).setVisibility(View.INVISIBLE);
    }

    /**
     * Applies colors, titles and an optional bitmap to promotionLayout. A null image hides the
     * ImageView. Jump type 1 opens menuNavItem as a URI. Jump type 2 passes menuNavItem to the
     * main activity's drawer selection, so it must be a decimal integer string, which
     * Integer.valueOf parses at tap time. Other types add no listener. The layout is made visible
     * in every case.
     */
    private void bindPromotion(ThisApplication thisApplication, final AppPromotionItem pi)
    {
        TextView title1 = (TextView)promotionLayout.findViewById(R.id.pTitle1);
        TextView title2 = (TextView)promotionLayout.findViewById(R.id.pTitle2);
        ImageView image = (ImageView)promotionLayout.findViewById(R.id.pImage);

        title1.setText(pi.getsTitle1());
        title1.setTextColor(pi.getTxt1Color());
        title2.setText(pi.getsTitle2());
        title2.setTextColor(pi.getTxt2Color());

        promotionLayout.setBackgroundColor(pi.getBgColor());
        if (pi.getbImage() == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(pi.getbImage());
        }

        final String menuNavItem = pi.getMenuNavItem();
        switch (pi.getiJumpType()) {
            case 1:
                promotionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.setData(Uri.parse(pi.getMenuNavItem()));
                        startActivity(i);
                    }
                });
                break;
            case 2:
                promotionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThisApplication.sessionData.mainActivity.onDrawerItemSelected(0,0,Integer.valueOf(menuNavItem));
                    }
                });
                break;
            default:
                break;
        }
        promotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the drawer rows while keeping the open groups open. It records the expanded group
     * indices, collapses them, replaces the rows, notifies the adapter, then expands the same
     * indices again. For example, with groups 0 and 3 open, both are collapsed and then reopened
     * by index, so if the rebuild reorders groups, different groups end up open.
     */
    private void reloadMenuGroups()
    {
        ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
        List<Integer> groups= new ArrayList<>();
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) ThisApplication.sessionData.mainActivity.getDrawerList().getExpandableListAdapter();

        for(int i = 0; i < adapter.getGroupCount(); i++)
        {
            if (ThisApplication.sessionData.mainActivity.getDrawerList().isGroupExpanded(i))
            {
                groups.add(i);
                ThisApplication.sessionData.mainActivity.getDrawerList().collapseGroup(i);
            }
        }

        ThisApplication.sessionData.mainActivity.drawerAdapter.setRows(ThisApplication.sessionData.mainActivity.buildDrawerRows());
        ThisApplication.sessionData.mainActivity.drawerAdapter.notifyDataSetChanged();

        for (int i = 0; i < groups.size(); i++)
        {
            ThisApplication.sessionData.mainActivity.getDrawerList().expandGroup(groups.get(i));
        }
    }

    /**
     * Shows the onboarding video whenever its URL is non-empty, outside the 120 s gate. Next,
     * passwordChangeState 1 or 2 shows a password dialog. Otherwise it tries the survey, birthday,
     * first-launch choice, activation, landing page and learning course in that order. Each one
     * clears loadMenu, so at most one of them runs per call.
     */
    private void showStartupDialogs()
    {
        ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("randstad.dortavel", 0);

        if (ThisApplication.sessionData.onboardingVideoUrl.length() > 0)
        {
            VideoOnboardingFragment cdd = new VideoOnboardingFragment();

            Bundle bundle = new Bundle();
            bundle.putString("sUrl", ThisApplication.sessionData.onboardingVideoUrl);
            bundle.putString("sTitle", ThisApplication.sessionData.onboardingVideoName);
            bundle.putString("sID", ThisApplication.sessionData.onboardingVideoId);

            cdd.setArguments(bundle);
            cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
            cdd.setCancelable(false);
            cdd.setTargetFragment(this, 0);
            cdd.show(getParentFragmentManager(), "");
        }
        else {
            switch (ThisApplication.sessionData.passwordChangeState) {
                case 1: {
                    ChoiceDialog dialog = new ChoiceDialog();
                    dialog.setTargetFragment(this, 0);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                    dialog.setCancelable(false);
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");

                    break;
                }

                case 2: {
                    PasswordChangeDialog cdd = new PasswordChangeDialog();
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("bisManualChange", false);
                    cdd.setArguments(bundle);
                    cdd.setTargetFragment(this, 0);
                    cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                    cdd.setCancelable(false);
                    cdd.show(((FragmentActivity) context).getSupportFragmentManager(), "");

                    break;
                }

                default:
                    boolean loadMenu = true;

                    //============================================================================================================================================================
                    // Do not load a dialog if one of the dialogs was shown less then 120 seconds before

                    Date lastTime = null;
                    // Every branch below except the birthday screen stores the current time under
                    // this key, so each shown item blocks the rest for 120 s.
                    if (sharedPrefs.contains("skls")) {
                        lastTime = new Date(sharedPrefs.getLong("skls", 0));
                    }

                    if (lastTime != null) {
                        long diff = new Date().getTime() - lastTime.getTime();
                        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

                        // Example: if the key was written 100 s ago, diffSeconds is 100 and the
                        // method returns with nothing shown. At 121 s the checks below run.
                        if (diffSeconds <= 120)
                            return;
                    }

                    //============================================================================================================================================================
                    // Survey

                    if (ThisApplication.sessionData.surveyId.length() > 0) {
                        // surveyId is not cleared here. Whether the survey appears again depends
                        // on the next response's SurveyID and on the 120 s gate.
                        lastTime = new Date();
                        sharedPrefs.edit().putLong("skls", lastTime.getTime()).apply();

                        SurveyDialogFragment cdd = new SurveyDialogFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("sSurveyID", ThisApplication.sessionData.surveyId);
                        cdd.setArguments(bundle);
                        cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                        cdd.setCancelable(false);
                        cdd.show(getFragmentManager(), "");
                        loadMenu = false;
                    }

                    //============================================================================================================================================================
                    // Happy Birthday

                    if (loadMenu && ThisApplication.sessionData.timeoutSeconds == 1) {
                        // Moving timeoutSeconds from 1 to 2 keeps the birthday screen from
                        // starting again until something sets the value back to 1.
                        ThisApplication.sessionData.timeoutSeconds = 2;
                        Intent intent = new Intent(context, GeburtstagsgruesseActivity.class);
                        intent.putExtra("bShowNavbar", false);
                        getActivity().startActivity(intent);

                        loadMenu = false;
                    }

                    //============================================================================================================================================================

                    if (loadMenu && ThisApplication.sessionData.launchCount == 1) {
                        // launchCount moves from 1 to 2 in the same way, so the choice dialog is
                        // offered once per value of 1.
                        ThisApplication.sessionData.launchCount = 2;

                        lastTime = new Date();
                        sharedPrefs.edit().putLong("skls", lastTime.getTime()).apply();
                        PelneFenChoiceDialog cdd = new PelneFenChoiceDialog();

                        cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                        cdd.setCancelable(false);
                        cdd.show(getFragmentManager(), "");

                        loadMenu = false;
                    }

                    //============================================================================================================================================================
                    // Planday Popup

                    if (loadMenu && ThisApplication.sessionData.scrollOffset == 1) {
                        lastTime = new Date();
                        sharedPrefs.edit().putLong("skls", lastTime.getTime()).apply();
                        // The activation screen is started through the activity with request code
                        // 6000, and scrollOffset is reset to 0 so it runs once.
                        ThisApplication.sessionData.scrollOffset = 0;

                        Intent intent = new Intent(context, PlandayFirstActivationActivity.class);
                        getActivity().startActivityForResult(intent, 6000);

                        loadMenu = false;
                    }

                    //============================================================================================================================================================
                    // Landing page

                    if (loadMenu && ThisApplication.sessionData.landingPages != null && !landingPageShown) {
                        lastTime = new Date();
                        // landingPageShown keeps this block from starting the landing page again
                        // while landingPages stays set.
                        sharedPrefs.edit().putLong("skls", lastTime.getTime()).apply();
                        landingPageShown = true;

                        Intent i = new Intent(context, LandingPageActivity.class);
                        getActivity().startActivityForResult(i, 666);

                        loadMenu = false;
                    }

                    //============================================================================================================================================================

                    if (loadMenu && ThisApplication.sessionData.loginInProgress) {
                    }

                    //============================================================================================================================================================
                    // Learning course

                    if (loadMenu) {
                        // See if we should offer a new course
                        if (ThisApplication.sessionData.learningCourseOffer == 1) {
                            // See if the last course check was within the last 12 hours
                            if (sharedPrefs.contains("LernKursLast")) {
                                // Example: a course offered at 10:00 and a response with
                                // LernAppKursAvail 1 at 21:00 give 11 hours, which clears the
                                // offer.
                                lastTime = new Date(sharedPrefs.getLong("LernKursLast", 0));

                                long diff = new Date().getTime() - lastTime.getTime();
                                // The value is in whole hours. A check made 12 h 59 min ago
                                // truncates to 12 and still suppresses the course offer.
                                long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

                                // Clearing learningCourseOffer here also stops the block below. It stays
                                // cleared until a later response sends LernAppKursAvail again.
                                if (diffHours <= 12)
                                    ThisApplication.sessionData.learningCourseOffer = 0;
                            }

                            // Now see if we still want to load them
                            if (ThisApplication.sessionData.learningCourseOffer == 1) {

                                // Save the last time we checked
                                lastTime = new Date();
                                // The same timestamp goes to both keys, so offering a course also
                                // starts the 120 s gate for every other startup item.
                                sharedPrefs.edit().putLong("skls", lastTime.getTime()).apply();
                                ThisApplication.sessionData.learningCourseOffer = 0;

                                // Save the last time we checked for courses
                                sharedPrefs.edit().putLong("LernKursLast", lastTime.getTime()).apply();

                                // Show the info dialog
                                InfoDialog infoDialog = new InfoDialog();
                                infoDialog.setArguments(new Bundle());
                                infoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                                infoDialog.setCancelable(false);
                                infoDialog.show(getFragmentManager(), "");

                                loadMenu = false;
                            }
                        }
                    }

                    // dirty is cleared only when this pass showed nothing.
                    if (loadMenu) {
                        if (ThisApplication.sessionData.dirty) {
                            ThisApplication.sessionData.dirty = false;
                        }
                    }
            }
        }
    }

    /**
     * Only code 666 is handled. Clearing the flag lets a later showStartupDialogs pass start the
     * landing page again, because landingPages is not cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){

            case 666:
                landingPageShown = false;
                break;
        }
    }

    /**
     * Resetting passwordChangeState and remainingAttempts first keeps showStartupDialogs from
     * reopening a password dialog. When the user stays logged in, loadHomepage still applies its
     * 30 s throttle, so an answer given soon after the last request reloads nothing.
     */
    @Override
    public void onResult(boolean abmelden) {
        ThisApplication thisApplication = (ThisApplication) context.getApplicationContext();
        ThisApplication.sessionData.passwordChangeState = 0;
        ThisApplication.sessionData.remainingAttempts = 0;

        if (abmelden) {
            MainActivity activity = (MainActivity) getActivity();
            activity.LogoutUser();
        } else {
            loadHomepage();
            updateUserHeader();
            showChatbotIntro();
        }
    }

    /**
     * Choosing to change the password opens the same non-manual PasswordChangeDialog as state 2,
     * and its outcome comes back through onResult. Declining resumes loading just as onResult
     * does.
     */
    @Override
    public void onChoice(boolean passwordAendern) {
        if (passwordAendern)
        {
            PasswordChangeDialog cdd = new PasswordChangeDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("bisManualChange", false);

            cdd.setArguments(bundle);
            cdd.setTargetFragment(this, 0);
            cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
            cdd.setCancelable(false);
            cdd.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } else {
            loadHomepage();
            updateUserHeader();
            showChatbotIntro();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored before registration so that onDetach unregisters through the context the fragment
        // was attached to, unless onActivityCreated or onResume replaced it.
        this.context = context;
        try {
            IntentFilter intentFilter = new IntentFilter("FCM_Message");
            intentReceiver = new IntentReceiver();
            // The receiver listens for the "FCM_Message" action on the attached context. Any
            // failure during registration is caught and ignored, leaving the field set.
            context.registerReceiver(intentReceiver, intentFilter);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDetach() {
        try {
            // Exceptions from unregistering are ignored. Nulling the field afterwards makes a
            // repeated detach skip the call.
            if (intentReceiver != null)
                context.unregisterReceiver(intentReceiver);
        } catch (Exception ex) {

        }
        intentReceiver = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        setHasOptionsMenu(false);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Tries the store's market: scheme first and falls back to the web page for the same package
     * when no app handles market: links.
     */
    DialogInterface.OnClickListener storeDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String appPackageName = context.getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (context == null)
            context = getActivity();

        ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
        // The toolbar is restyled for the home title only when the activity already has its drawer
        // list.
        if (((MainActivity)context).getDrawerList() != null) {
            ((MainActivity) context).getTitleView().setText(context.getString(R.string.title_home));
            ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.text_on_dark));
            ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.brand_dark_blue));
            MainActivity.actionBar.setBackgroundDrawable(MainActivity.activeBarDrawable);
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menu_button_face_locked);
            MainActivity.currentTitle = context.getString(R.string.title_home);
        }

        // When readSslEnabled returns true, onResume stops here, and neither the badges nor the
        // homepage are refreshed.
        if (ThisApplication.sessionData.readSslEnabled())
            return;

        try {
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        updateBadges();
        // The counts and tiles come from the homepage call (throttled to one per 30 s).
        loadHomepage();
    }

    /**
     * Both overloads behave the same. A URL containing "openwelcome" in any case opens
     * WelcomeDialog, and any other URL is handed to an external app. Both return true, so the
     * WebView never navigates itself. The String overload serves platforms below API 24; the
     * WebResourceRequest overload serves newer ones.
     */
    public class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The match is a substring test on the lowercased URL, so "…?OpenWelcome=1" also opens
            // the dialog.
            if (url.toLowerCase().contains("openwelcome")) {
                WelcomeDialog cdd = new WelcomeDialog();
                cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                cdd.setCancelable(false);
                cdd.show(getActivity().getSupportFragmentManager(), "");
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app available to handle this link
                }
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();

            if (url.toLowerCase().contains("openwelcome")) {
                WelcomeDialog cdd = new WelcomeDialog();
                cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                cdd.setCancelable(false);
                cdd.show(getActivity().getSupportFragmentManager(), "");
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app available to handle this link
                }
            }

            return true;
        }
    }

    /**
     * Skips the request when there is no token or no base URL, or when the last accepted request
     * was under 30 s ago. The token must parse as a UUID. If it does not, the stored session id is
     * tried and, when valid, saved as the token. If neither parses, the user is logged out.
     */
    public void loadHomepage() {
        ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
        // Newlines are stripped before the empty check and the UUID parse, so a token that is only
        // "\n" counts as empty.
        String sCurrentToken = ThisApplication.sessionData.getToken().replace("\n", "");

        if (sCurrentToken.equalsIgnoreCase(""))
        {
            // Do not load home page if no user is logged in
            return;
        }

        if (ThisApplication.sessionData.getBaseUrl().equalsIgnoreCase(""))
        {
            // Do not load home page if no base url is available
            return;
        }

        AppUtils.createDateTime(100, 1, 1, 1, 1, 1);

        long diff = new Date().getTime() - lastHomeRequest.getTime();
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        // Example: a request accepted at 12:00:00 blocks calls until 12:00:29, since diffSeconds
        // is 29. At 12:00:30 the call goes ahead.
        if (diffSeconds < 30)
            return;

        // The timestamp is updated before the request is sent, so calls in the next 30 s are
        // dropped even if this request fails.
        lastHomeRequest = new Date();

        boolean bValidGuid = true;

        try {
            UUID.fromString(sCurrentToken);
        } catch (Exception e) {
            bValidGuid = false;

            try {
                sCurrentToken = SessionUtils.getSessionId(context);
                UUID.fromString(sCurrentToken);
                ThisApplication.sessionData.setToken(sCurrentToken);

                bValidGuid = true;
            } catch (Exception ex) {

            }
        }

        if (bValidGuid) {
            cHomeRequest cRequest = new cHomeRequest(context);
            cRequest.SessionID = sCurrentToken;
            cRequest.ESID = ThisApplication.sessionData.analyticsId;
            cRequest.CurrentVersion = "4.5.6";

            // The request object is encrypted into form content and posted to the V5 homepage
            // endpoint; the reply comes back through handleHomepageResponse.
            String sContent = SessionUtils.buildEncryptedParams(context, cRequest);
            SessionUtils.postForm(context, "/Api/WebClient/getHomepageInfoV5?", sContent, new ReadyCallback() {
                @Override
                public void readyCallback(DefaultResponseObj obj) {
                    handleHomepageResponse(obj);
                }
            });
        } else {
            MainActivity activity = (MainActivity) getActivity();
            activity.LogoutUser();
        }
    }

    /**
     * Returns early when the fragment is no longer added, because the reply can arrive after
     * detach and the code below needs getActivity() and the views. Code 0 applies the data, code
     * 600 clears the session and leads to login, and other codes change nothing.
     */
    public void handleHomepageResponse(DefaultResponseObj obj) {
        if (!isAdded())
            return;

        switch (obj.Code) {
            case 0: {
                ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
                JSONObject homepageObj = (JSONObject)obj.Obj;
                // dirty ends up true only when NewVersionAvail is 1 in this response.
                ThisApplication.sessionData.dirty = false;

                if (AppUtils.optInt(homepageObj, "NewVersionAvail", 0) == 1)
                {
                    ThisApplication.sessionData.dirty = true;
                }
                // The new-version banner reads requestCount.
                ThisApplication.sessionData.requestCount = AppUtils.optInt(homepageObj, "NewVersionAvail", 0);
                newVersionLayout.setVisibility(ThisApplication.sessionData.requestCount == 1 ? View.VISIBLE : View.GONE);

                final int aufgabenUebersichtAnzahl = AppUtils.optInt(homepageObj, "AnzahlAufgaben", 0);
                final int aktuellerTagAnzahl = AppUtils.optInt(homepageObj, "AnzahlAktuelles", 0);

                final String dashLine1 = AppUtils.optString(homepageObj, "AktuellesText1", "");
                final String dashLine2 = AppUtils.optString(homepageObj, "AktuellesText2", "");
                final String dashLine3 = AppUtils.optString(homepageObj, "AktuellesText3", "");

                int iChatBadge = AppUtils.optInt(homepageObj, "ChatBadge", 0);
                // The count text is set even when the badge is hidden, so it reads "0" while
                // INVISIBLE.
                if (iChatBadge > 0)
                {
                    chatBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    chatBadge.setVisibility(View.INVISIBLE);
                }
                chatBadge.setText(Integer.toString(iChatBadge));

                // LernAppKursAvail feeds both learningCourseOffer, which drives the course offer in
                // showStartupDialogs, and learningCoursesAvailable.
                if (homepageObj.has("LernAppKursAvail")) {
                    ThisApplication.sessionData.learningCourseOffer = AppUtils.optInt(homepageObj, "LernAppKursAvail", 0);
                    ThisApplication.sessionData.learningCoursesAvailable = AppUtils.optInt(homepageObj, "LernAppKursAvail", 0);
                }

                // A missing count shows as "0", because optInt defaults to 0.
                taskCountText.setText("" + aufgabenUebersichtAnzahl);
                currentCountText.setText("" + aktuellerTagAnzahl);
                text1.setText(dashLine1);
                text2.setText(dashLine2);
                text3.setText(dashLine3);

                int newNewsCount = AppUtils.optInt(homepageObj, "NewNewsCount", 0);
                // The "NewAufgabenCount" value is what gets stored under
                // NewBenachrichtigungenCount, and updateBadges shows it on
                // benachrichtigungenBadge.
                int newContactsCount = AppUtils.optInt(homepageObj, "NewAufgabenCount", 0);
                int newBadgeCount = AppUtils.optInt(homepageObj, "NewBadgeCountTotal", 0);

                SharedPreferences sharedPrefs = getActivity().getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor ed = sharedPrefs.edit();
                ed.putInt("NewNewsCount", newNewsCount);
                ed.putInt("NewBenachrichtigungenCount", newContactsCount);
                ed.putInt("NewBadgeCountTotal", newBadgeCount);
                // commit writes synchronously, and updateBadges then reads the new values back
                // from the same file.
                ed.commit();

                updateBadges();
                // Missing strings become "", which leaves gymPassClickListener inert and clears
                // worksCouncilVersion.
                ThisApplication.sessionData.gympassUrl = AppUtils.optString(homepageObj, "GymPasSURL", "");
                ThisApplication.sessionData.worksCouncilVersion = AppUtils.optString(homepageObj, "BetratVersion", "");
                ThisApplication.sessionData.passwordChangeState = AppUtils.optInt(homepageObj, "PassWChangeState", 0);
                ThisApplication.sessionData.remainingAttempts = AppUtils.optInt(homepageObj, "PwDays", 0);

                try {
                    // A missing or non-object "ap" hides the promotion. sessionData.promotion then
                    // keeps its earlier item, which onActivityCreated binds again on the next
                    // creation.
                    JSONObject promotion = homepageObj.getJSONObject("ap");
                    ThisApplication.sessionData.promotion = new AppPromotionItem(promotion);
                    bindPromotion(thisApplication, ThisApplication.sessionData.promotion);
                } catch (JSONException e) {
                    promotionLayout.setVisibility(View.GONE);
                }

                try {
                    homepageObj.getJSONObject("srv");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These are overwritten on every successful response. A missing field becomes "",
                // which turns off the matching branch in showStartupDialogs.
                ThisApplication.sessionData.surveyId = AppUtils.optString(homepageObj, "SurveyID", "");
                ThisApplication.sessionData.onboardingVideoId = AppUtils.optString(homepageObj, "OnBoardingVideoID", "");
                ThisApplication.sessionData.onboardingVideoUrl = AppUtils.optString(homepageObj, "OnBoardingVideoURL", "");
                ThisApplication.sessionData.onboardingVideoName = AppUtils.optString(homepageObj, "OnBoardingVideoName", "");

                try {
                    if (homepageObj.has("AdventsKalenderYear")) {
                        int iCodeYear = AppUtils.optInt(homepageObj, "AdventsKalenderYear", 0);
                        // The menu is rebuilt only when the year changes. Any exception, including
                        // one from the rebuild, is caught and dropped.
                        if (iCodeYear != ThisApplication.sessionData.adventCalendarYear) {
                            ThisApplication.sessionData.adventCalendarYear = iCodeYear;
                            reloadMenuGroups();
                        }
                    }
                } catch (Exception ex) {

                }

                try {
                    if (homepageObj.has("ShowAdventsKalender")) {
                        String sCode = AppUtils.optString(homepageObj, "ShowAdventsKalender", "0");
                        if (!sCode.equalsIgnoreCase(ThisApplication.sessionData.showAdventCalendar)) {
                            ThisApplication.sessionData.showAdventCalendar = sCode;
                            reloadMenuGroups();
                        }
                    }
                } catch (Exception ex) {

                }

                try {
                    // The salary flag is compared and the drawer rebuilt only while
                    // selectedTabIndex is 0. The rebuild repeats reloadMenuGroups step for step:
                    // collapse the open groups, replace the rows, reopen by index.
                    if (ThisApplication.sessionData.selectedTabIndex == 0) {
                        int iHasAbschlag = AppUtils.optInt(homepageObj, "hasAbschlag", 0);
                        if (ThisApplication.sessionData.showSalaryActive != iHasAbschlag) {
                            ThisApplication.sessionData.showSalaryActive = iHasAbschlag;

                            List<Integer> groups= new ArrayList<>();
                            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) ThisApplication.sessionData.mainActivity.getDrawerList().getExpandableListAdapter();

                            for(int i = 0; i < adapter.getGroupCount(); i++)
                            {
                                if (ThisApplication.sessionData.mainActivity.getDrawerList().isGroupExpanded(i))
                                {
                                    groups.add(i);
                                    ThisApplication.sessionData.mainActivity.getDrawerList().collapseGroup(i);
                                }
                            }
                            ThisApplication.sessionData.mainActivity.drawerAdapter.setRows(ThisApplication.sessionData.mainActivity.buildDrawerRows());
                            ThisApplication.sessionData.mainActivity.drawerAdapter.notifyDataSetChanged();

                            for (int i = 0; i < groups.size(); i++)
                            {
                                ThisApplication.sessionData.mainActivity.getDrawerList().expandGroup(groups.get(i));
                            }
                        }
                    }
                } catch (Exception ex) {

                }

                if (homepageObj.has("hasChatbot")) {
                    int iHasChatbot = AppUtils.optInt(homepageObj, "hasChatbot", 0);
                    // showChatbot keeps its old value when the field is absent.
                    if (ThisApplication.sessionData.showChatbot != iHasChatbot) {
                        ThisApplication.sessionData.showChatbot = iHasChatbot;
                    }
                }

                try {
                    // A missing hasUrlT, a value of 0 or less, or any exception hides the URL
                    // tile. A positive value shows it, refreshes the header text and points the
                    // tile at TimeAccountFragment.
                    urlFlag = 0;

                    if (homepageObj.has("hasUrlT")) {
                        urlFlag = AppUtils.optInt(homepageObj, "hasUrlT", 0);
                        if (urlFlag > 0) {
                            urlTileLayout.setVisibility(View.VISIBLE);
                            userNameText.setText(ThisApplication.sessionData.deviceId + context.getString(R.string.user_header_suffix));
                            urlTileLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThisApplication.sessionData.pendingRedirect = true;

                                    TimeAccountFragment frag = new TimeAccountFragment();
                                    frag.context = context;
                                    showFragment(frag);
                                }
                            });
                        } else {
                            urlTileLayout.setVisibility(View.GONE);
                        }
                    } else {
                        urlTileLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    urlTileLayout.setVisibility(View.GONE);
                }

                try {
                    // A null "lp" is treated like a missing one. Any missing field in any item
                    // throws and abandons the whole list, and landingPages keeps its previous value.
                    if (homepageObj.has("lp")) {
                        JSONObject jsonObject = null;
                        if (!homepageObj.isNull("lp"))
                            jsonObject = homepageObj.getJSONObject("lp");

                        if (jsonObject != null) {
                            JSONArray lpArray = null;
                            ArrayList<LandingPageItem> sliderItems = new ArrayList<>();

                            lpArray = jsonObject.getJSONArray("List");
                            for (int i = 0; i < lpArray.length(); i++) {
                                JSONObject jObj;
                                int number;
                                String caption;
                                String text;
                                String backgroundColor;
                                String captionColor;
                                String image;
                                TransitionType transformation;

                                jObj = lpArray.getJSONObject(i);
                                // Only the first item's landingpage_id is kept, and only while
                                // landingPageId is still empty.
                                if (ThisApplication.sessionData.landingPageId.equals("")) {
                                    // getString throws when this key is absent, which abandons the
                                    // whole list as described above.
                                    ThisApplication.sessionData.landingPageId = jObj.getString("landingpage_id");
                                }

                                number = jObj.getInt("number");
                                caption = jObj.getString("Title");
                                text = jObj.getString("Text");
                                backgroundColor = jObj.getString("BGColor");
                                captionColor = jObj.getString("TXTColor");
                                image = jObj.getString("Illustration");

                                // Unknown or differently cased AnimTyp values map to
                                // TransitionType.NULL and do not throw.
                                switch (jObj.getString("AnimTyp")) {
                                    case "FromRight":
                                        transformation = TransitionType.FromRight;
                                        break;
                                    case "FromLeft":
                                        transformation = TransitionType.FromLeft;
                                        break;
                                    case "FromTop":
                                        transformation = TransitionType.FromTop;
                                        break;
                                    case "FromBottom":
                                        transformation = TransitionType.FromBottom;
                                        break;
                                    case "FadeIn":
                                        transformation = TransitionType.FadeIn;
                                        break;
                                    default:
                                        transformation = TransitionType.NULL;
                                        break;
                                }

                                sliderItems.add(new LandingPageItem(number, caption, text, backgroundColor, captionColor, image, transformation));
                            }

                            // An empty list never replaces landingPages, so a landing page set by an
                            // earlier response stays eligible.
                            if (sliderItems.size() > 0) {
                                ThisApplication.sessionData.landingPages = sliderItems;
                            }
                        }
                    }
                } catch (JSONException e) {

                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStartupDialogs();
                    }
                });
                break;
            }
            case 600: {
                // The session id is cleared and "ConnectionMode" is removed before the notice
                // appears. The login screen starts only when the user confirms the dialog.
                SharedPreferences sharedPrefs = getActivity().getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor edit = sharedPrefs.edit();
                SessionUtils.clearSessionId(context);
                edit.remove("ConnectionMode");
                edit.commit();

                ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(getActivity(), obj.ErrorText, getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.StartLogin();

                        arg0.cancel();
                    }
                });
                break;
            }
        }
    }

    /**
     * Reads the "iTyp" extra, which defaults to -1. Types 1, 2, 3 and 50 open a fragment, 14
     * reloads the homepage, and every other value is ignored. The context given to each fragment
     * is onReceive's parameter, which shadows the fragment's field. These paths do not set
     * pendingRedirect.
     */
    class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int typeId = intent.getIntExtra("iTyp", -1);
            switch (typeId) {
                case 1:
                    TaskListFragment frag = new TaskListFragment();
                    frag.context = context;
                    showFragment(frag);
                    break;
                case 2:
                    NewsListFragment frag1 = new NewsListFragment();
                    frag1.context = context;
                    showFragment(frag1);
                    break;
                case 3:
                    PayslipFragment frag2 = new PayslipFragment();
                    frag2.context = context;
                    showFragment(frag2);
                    break;
                case 14:
                    loadHomepage();
                    break;
                case 50:
                    ShiftCalendarFragment frag3 = new ShiftCalendarFragment();
                    frag3.context = context;
                    showFragment(frag3);
                    break;

            }
        }
    }

    /**
     * Runs only when readSslEnabled is true, a login method can be used and the user is not logged
     * in. The stored counter is read and incremented before the dialog is shown, so a stored 2
     * becomes 3 and shows the dialog, while a stored 3 shows nothing.
     */
    public void showChatbotIntro()
    {
        ThisApplication thisApplication = (ThisApplication) getActivity().getApplication();

        if (ThisApplication.sessionData.readSslEnabled() && SessionUtils.canUseLoginMethod(context) && (!SessionUtils.isLoggedIn(context)))
        {
            int iValue = KsaCache.getKsa(context);
            if (iValue <= 2) {
                iValue++;
                KsaCache.setKsa(context, iValue);

                // new Handler() binds to the calling thread's looper. The dialog appears 100 ms
                // later, and any exception while showing it is caught and dropped.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogFragment cdd = new LoginMethodDialog();
                            cdd.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                            cdd.setCancelable(false);
                            cdd.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                        } catch(Exception ex) {

                        }
                    }
                }, 100);
            }
        }
    }

    public void clearState() {
    }
}
