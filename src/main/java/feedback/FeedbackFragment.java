/*
 * Shows a text and one button in the shared info-action layout; the button opens the app's store
 * page and falls back to the web store page when no app takes the market link. onResume sets the
 * host activity's title, title colour, toolbar and action bar background for this screen and hides
 * its help container. These casts need the host to be MainActivity. context is filled from the
 * host activity in onCreateView or onResume, whichever finds it still null.
 */
package feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;

/**
 * Drawer entry 7 and push page "2": asks for feedback on the app and opens its store page, where
 * it can be rated.
 */
public class FeedbackFragment extends Fragment {
    /**
     * Public and only filled when null, so a value set from outside before the fragment is shown
     * is kept and used for the package name and the title.
     */
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        View view = inflater.inflate(R.layout.fragment_info_action, container, false);
        ((TextView) view.findViewById(R.id.info_action_text)).setText(R.string.feedback_text);
        Button button = view.findViewById(R.id.info_action_button);
        button.setText(R.string.feedback_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = context.getPackageName();
                try {
                    // The market: scheme is taken by an installed store app; without one
                    // startActivity throws ActivityNotFoundException, and the same package id is
                    // opened as an https page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) context = getActivity();
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.drawer_feedback));
        // The title goes into MainActivity's static field as well as into the title view.
        MainActivity.currentTitle = context.getString(R.string.drawer_feedback);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.white));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.dark_orange));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);
    }
}
