/*
 * Shows the session's landing pages in a swipeable pager and marks the landing page as read on the
 * server about a second after opening. Six tab indicators in different colors are all bound to the
 * same pager, and only the one matching the current page's text color is visible, updated on every
 * page change. The pager adapter also serves as the LandingPageTracker and is told which page is
 * shown.
 */
package dortavel.randstad.com.dortavel;

import app.adapters2.LandingPagerAdapter;
import app.callbacks.LandingPageTracker;
import app.callbacks.ReadyCallback;
import app.util.SessionUtils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cAllgemeinsetLandingPageReadV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.LandingPageItem;

public class LandingPageActivity extends KupBaseAppCompatActivity {
    ViewPager viewPager;
    /**
     * Same list object as sessionData.landingPages, shared with the adapter; entries are read as
     * LandingPageItem.
     */
    public ArrayList pages;
    LandingPageTracker tracker;

    TabLayout tabLight;
    TabLayout tabBlue;
    TabLayout tabDefault;
    TabLayout tabRed;
    TabLayout tabYellow;
    TabLayout tabTeal;

    /**
     * Shows only the indicator whose case matches the page's text color, e.g. a page with "E74536"
     * leaves only tabRed visible; a null list or null entry is caught and falls back to "0F1941",
     * and a color with no case leaves the previous visibility as it was.
     */
    private void updateTabVisibility(int position) {
        String textColor = "0F1941";
        try {
            LandingPageItem lpItem = (LandingPageItem) pages.get(position);
            textColor = lpItem.getTextColor();
        } catch (NullPointerException e) {
            // keep the default color
        }

        switch (textColor) {
            case "F7F5F0": //Licht
                tabLight.setVisibility(View.VISIBLE);
                tabBlue.setVisibility(View.GONE);
                tabRed.setVisibility(View.GONE);
                tabDefault.setVisibility(View.GONE);
                tabYellow.setVisibility(View.GONE);
                tabTeal.setVisibility(View.GONE);
                break;
            case "2175D9": //Blau
                tabLight.setVisibility(View.GONE);
                tabBlue.setVisibility(View.VISIBLE);
                tabRed.setVisibility(View.GONE);
                tabDefault.setVisibility(View.GONE);
                tabYellow.setVisibility(View.GONE);
                tabTeal.setVisibility(View.GONE);
                break;
            case "E74536": //Rot
                tabLight.setVisibility(View.GONE);
                tabBlue.setVisibility(View.GONE);
                tabRed.setVisibility(View.VISIBLE);
                tabDefault.setVisibility(View.GONE);
                tabYellow.setVisibility(View.GONE);
                tabTeal.setVisibility(View.GONE);
                break;
            case "6BA5B4": //Petrol
                tabLight.setVisibility(View.GONE);
                tabBlue.setVisibility(View.GONE);
                tabRed.setVisibility(View.GONE);
                tabDefault.setVisibility(View.GONE);
                tabYellow.setVisibility(View.GONE);
                tabTeal.setVisibility(View.VISIBLE);
                break;
            case "FFB511": //Gelb
                tabLight.setVisibility(View.GONE);
                tabBlue.setVisibility(View.GONE);
                tabRed.setVisibility(View.GONE);
                tabDefault.setVisibility(View.GONE);
                tabYellow.setVisibility(View.VISIBLE);
                tabTeal.setVisibility(View.GONE);
                break;
            case "0F1941": //Dunkelblau
                tabLight.setVisibility(View.GONE);
                tabBlue.setVisibility(View.GONE);
                tabRed.setVisibility(View.GONE);
                tabDefault.setVisibility(View.VISIBLE);
                tabYellow.setVisibility(View.GONE);
                tabTeal.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The reply is ignored, so a failed call is neither retried nor reported.
     */
    public void markLandingPageRead() {
        ThisApplication app = (ThisApplication) getApplication();

        cAllgemeinsetLandingPageReadV2Request rs = new cAllgemeinsetLandingPageReadV2Request(this);
        rs.SessionID = ThisApplication.sessionData.getToken();
        rs.LandingPageID = ThisApplication.sessionData.landingPageId;

        String erg = SessionUtils.buildEncryptedParams(LandingPageActivity.this, rs);

        SessionUtils.postForm(LandingPageActivity.this, "/Api/Allgemein/V1/setLandingPageReadV2",
                erg, new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj obj) {
                    }
                });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_landingpage);

        viewPager = (ViewPager) findViewById(R.id.pager);
        LandingPagerAdapter adapter = new LandingPagerAdapter(this);
        tracker = adapter;

        // Keeps up to ten pages on each side of the current one alive, so their views are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);

        ThisApplication app = (ThisApplication) getApplication();
        // The adapter gets the same list that updateTabVisibility indexes, so pager positions and
        // list indexes match.
        pages = ThisApplication.sessionData.landingPages;
        adapter.setPages(pages);
        adapter.notifyDataSetChanged();


        // Each indicator is attached to the pager, so whichever one becomes visible already tracks
        // the current page.
        tabLight = this.findViewById(R.id.tab_layout_light);
        tabLight.setupWithViewPager(viewPager, true);
        tabBlue = this.findViewById(R.id.tab_layout_blue);
        tabBlue.setupWithViewPager(viewPager, true);
        tabRed = this.findViewById(R.id.tab_layout_red);
        tabRed.setupWithViewPager(viewPager, true);
        tabDefault = this.findViewById(R.id.tab_layout_default);
        tabDefault.setupWithViewPager(viewPager, true);
        tabYellow = this.findViewById(R.id.tab_layout_yellow);
        tabYellow.setupWithViewPager(viewPager, true);
        tabTeal = this.findViewById(R.id.tab_layout_teal);
        tabTeal.setupWithViewPager(viewPager, true);

        // The page listener is only added below, so page 0 needs its indicator set here.
        updateTabVisibility(0);

        Handler handler = new Handler();
        // Runs once on this thread's Handler after 1000 ms; nothing here cancels it if the
        // activity closes sooner.
        handler.postDelayed(new Runnable() {
            public void run() {
                markLandingPageRead();
            }
        }, 1000);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                LandingPageActivity.this.updateTabVisibility(position);
                // Passes the pager's child view at the same index, together with the position, to
                // the tracker.
                tracker.onPageShown(viewPager.getChildAt(position), position);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
