/*
 * Shows a list of Einsatz entries, passed as a JSON array string in the "oData" extra, as
 * swipeable pages with tabs. onCreate parses the array and remembers the index of the entry
 * flagged isCurrent. It then gives the array to EinsatzPagerAdapter and links the TabLayout to the
 * ViewPager. The remembered page is selected after a short delay, and the tab strip is made
 * invisible when there are fewer than two entries.
 */
package dortavel.randstad.com.dortavel.Einsatz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import adapters.EinsatzPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import dortavel.randstad.com.dortavel.R;

public class EinsatzDetailActivity extends KupBaseAppCompatActivity {
    /**
     * Parsed from the "oData" extra and handed to the pager adapter; it stays null if that extra
     * is absent or cannot be parsed.
     */
    public JSONArray entries;
    /**
     * Stays 0, the first page, when no entry has isCurrent equal to 1.
     */
    private int currentPosition = 0;
    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Uses the same custom bar layout with a fixed title resource; the back image finishes the
     * activity.
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_light)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_detail);
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            View customView = actionBar.getCustomView();
            TextView actionDialogTitle = (TextView)customView.findViewById(R.id.action_bar_title);
            actionDialogTitle.setText(this.getString(R.string.title_einsatz_detail));
            ImageView actionButtonBack = (ImageView)actionBar.getCustomView().findViewById(R.id.action_bar_back);
            actionButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    EinsatzDetailActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        this.setRequestedOrientation(1);
        this.setContentView(R.layout.activity_einsatz_detail);
        this.setupActionBar();
        Intent intent = this.getIntent();
        if (intent.hasExtra("oData")) {
            try {
                this.entries = new JSONArray(intent.getStringExtra("oData"));
                int i = 0;

                // Start on the entry flagged as current.
                for(; i < this.entries.length(); ++i) {
                    JSONObject entry = this.entries.getJSONObject(i);
                    // getInt throws when isCurrent is missing or not numeric; the catch then ends
                    // the scan, and the index found so far is kept.
                    if (entry.getInt("isCurrent") == 1) {
                        this.currentPosition = i;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.viewPager = this.findViewById(R.id.detail_pager);
            EinsatzPagerAdapter adapter = new EinsatzPagerAdapter(this);
            // Keeps up to ten pages on each side of the visible one alive instead of rebuilding
            // them on swipe.
            this.viewPager.setOffscreenPageLimit(10);
            this.viewPager.setAdapter(adapter);
            this.tabLayout = this.findViewById(R.id.detail_tabs);
            TabLayout tabs = this.tabLayout;
            ViewPager tabPager = this.viewPager;
            boolean autoRefresh = true;
            // With autoRefresh true, the tabs are rebuilt whenever the adapter changes, so
            // notifyDataSetChanged below also refreshes the tab titles.
            tabs.setupWithViewPager(tabPager, autoRefresh);
            ViewPager pager = this.viewPager;
            Runnable r = new Runnable() {
                @Override
                public final void run() {
                    // Reads currentPosition when it runs, not when it is posted.
                    EinsatzDetailActivity.this.viewPager.setCurrentItem(EinsatzDetailActivity.this.currentPosition);
                }
            };
            long delayMillis = 100L;
            // The runnable is posted before the entries are set but runs 100 ms later, by which
            // time the adapter holds its pages.
            pager.postDelayed(r, delayMillis);
            JSONArray data = this.entries;
            if (data != null) {
                adapter.setEntries(data);
                adapter.notifyDataSetChanged();
            }

            // A single entry needs no tabs.
            if (this.entries.length() < 2) {
                // 4 is View.INVISIBLE, so the tab strip keeps its layout space, unlike GONE.
                this.tabLayout.setVisibility(4);
            }
        }

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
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
