/*
 * Shows a portrait contact screen whose single button opens a dialog listing two phone entries.
 * Picking an entry builds an ACTION_CALL intent, and the call starts at once if CALL_PHONE is
 * granted; otherwise the permission is requested first. The intent is kept in callIntent, so
 * onRequestPermissionsResult can start that same call once the grant arrives. requestCode links
 * the request to its result. The action bar is replaced by a one-line custom layout whose back
 * image closes the activity.
 */
package dortavel.randstad.com.dortavel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

public class ArbeitsschutzKontaktActivity extends KupBaseAppCompatActivity
{
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so both sides must
     * see the same value for a granted request to lead to a call.
     */
    public int requestCode = 120;
    /**
     * Holds the intent built for the last picked entry. It is the only link between the pick and
     * the deferred call after the permission prompt, so it is set before requestPermissions runs.
     */
    Intent callIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_arbeitsschutzkontakt);
        setupActionBar();


        LinearLayout btnCall = (LinearLayout)findViewById(R.id.btnCall);
        btnCall.setOnClickListener(contactClickListener);
    }


    /**
     * The dialog is built fresh on every tap, and its item order fixes the 'which' index that the
     * selection listener checks.
     */
    View.OnClickListener contactClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            final AlertDialog.Builder builder = new AlertDialog.Builder(ArbeitsschutzKontaktActivity.this);
            builder.setIcon(R.drawable.alert);
            builder.setTitle( getString(R.string.arbeitsschutz_kontakt_dialog_title) );


            // Item 0 is the nummer2 string and item 1 the nummer string. Each branch below dials
            // its own fixed tel URI rather than reading the displayed text, so reordering these
            // adds changes what the user sees without changing which number is dialed.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ArbeitsschutzKontaktActivity.this, android.R.layout.select_dialog_singlechoice);
            adapter.add( getString(R.string.arbeitsschutz_nummer2) );
            adapter.add( getString(R.string.arbeitsschutz_nummer) );

            builder.setNegativeButton( getString(R.string.abbrechen) , new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(adapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String strName = adapter.getItem(which);

                    // Indexes 0 and 1 run identical steps with different URIs, and any other index
                    // does nothing.
                    if (which == 0)
                    {
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:08000000002"));

                        // Checked on every pick, since the permission can be revoked between
                        // calls.
                        boolean persmission = (androidx.core.content.ContextCompat.checkSelfPermission(ArbeitsschutzKontaktActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
                        if (!persmission)
                        {
                            // No call is placed here. The call continues in
                            // onRequestPermissionsResult, which reuses the callIntent just stored.
                            androidx.core.app.ActivityCompat.requestPermissions(ArbeitsschutzKontaktActivity.this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                        }
                        else
                        {
                            startActivity(callIntent);
                        }
                    }
                    else if (which == 1)
                    {
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:08000000001"));

                        boolean persmission = (androidx.core.content.ContextCompat.checkSelfPermission(ArbeitsschutzKontaktActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
                        if (!persmission)
                        {
                            androidx.core.app.ActivityCompat.requestPermissions(ArbeitsschutzKontaktActivity.this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                        }
                        else
                        {
                            startActivity(callIntent);
                        }
                    }
                }
            });

            builder.show();

        }
    };

    /**
     * Starts the pending call only for this activity's requestCode with exactly one granted
     * result. A denial, or an empty result array from a cancelled prompt, leaves callIntent
     * unused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == this.requestCode && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            startActivity(callIntent);
        }
    }


    /**
     * If the activity has no support action bar, all of this setup is skipped and the default bar
     * stays.
     */
    private void setupActionBar()
    {
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab!=null)
        {
            ab.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.actionbar_background)));
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            ab.setCustomView(R.layout.actionbar_1line);
            // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so it
            // takes precedence over the individual setters above.
            ab.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);

            // ActionBar: das Layout der ActionBar holen
            View av = ab.getCustomView();
            TextView tvTitle = (TextView) av.findViewById(R.id.action_bar_title);
            tvTitle.setText( getString(R.string.arbeitsschutz_kontakt_title) );


            ImageView ivBack = (ImageView) av.findViewById(R.id.imgBackButton);
            ivBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ArbeitsschutzKontaktActivity.this.finish();
                }
            });

        }
    }

}
