/*
 * A portrait-only birthday screen. onCreate first builds the custom action bar, then fills the
 * greeting, then wires the close button. The greeting uses the first name from the shared
 * ThisApplication.sessionData when one is present. Otherwise it falls back to a generic text. Both
 * the close button and the optional back arrow simply finish the activity.
 */
package dortavel.randstad.com.dortavel.benachrichtigungen;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

/**
 * Shows the birthday greetings. With the extra "bShowNavbar" the action bar has a back arrow
 * (opened from the tasks list); without it (opened by the home page on the birthday) the screen
 * closes through its button only.
 */
public class GeburtstagsgruesseActivity extends KupBaseAppCompatActivity {

    private void setupActionBar(boolean showNavbar) {
        ActionBar supportActionbar = getSupportActionBar();
        // Without a support action bar, the whole custom bar is skipped, including the back arrow.
        // The button is then the only way out.
        if (supportActionbar == null) {
            return;
        }
        supportActionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_blue)));
        supportActionbar.setDisplayShowTitleEnabled(false);
        supportActionbar.setDisplayShowCustomEnabled(true);
        supportActionbar.setDisplayUseLogoEnabled(false);
        supportActionbar.setDisplayShowHomeEnabled(false);
        supportActionbar.setCustomView(R.layout.custom_actionbar);
        // Replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so only the custom view is
        // shown.
        supportActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView titleView = (TextView) supportActionbar.getCustomView().findViewById(R.id.actionbar_layout_titleview);
        titleView.setText(getString(R.string.birthday_title));

        ImageView imageView = (ImageView) supportActionbar.getCustomView().findViewById(R.id.actionbar_back);
        // The listener below is attached in both cases, but a GONE arrow cannot be tapped.
        imageView.setVisibility(showNavbar ? View.VISIBLE : View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_geburtstagsgruesse);
        // A missing extra counts as false, so the back arrow stays hidden.
        setupActionBar(getIntent().getBooleanExtra("bShowNavbar", false));

        TextView greeting = (TextView) findViewById(R.id.birthday_greeting);
        // Missing session data, a null first name and an empty first name all lead to the generic
        // greeting.
        String name = ThisApplication.sessionData != null ? ThisApplication.sessionData.firstName : null;
        if (name != null && name.length() > 0) {
            greeting.setText(getString(R.string.birthday_greeting_name, name));
        } else {
            greeting.setText(getString(R.string.birthday_greeting));
        }

        UIRSPTButton closeButton = (UIRSPTButton) findViewById(R.id.birthday_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
