/*
 * Fetches a contact list from the server and shows it with a heading in a ListView. onCreate sets
 * up the action bar and the adapter, blanks the heading, and calls loadContacts. loadContacts
 * shows a spinner that cannot be cancelled and posts an encrypted request. Its callback alerts on
 * code -1 and otherwise passes the reply to handleContactResponse, which dismisses the spinner and
 * fills the heading and the list.
 */
package dortavel.randstad.com.dortavel;

import app.adapters2.ContactFieldAdapter;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCKontaktListeRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KontaktActivity extends KupBaseAppCompatActivity {

    private ListView listView;
    /**
     * Receives the "List" array from each successful reply; an empty array leaves the list blank.
     */
    private ContactFieldAdapter adapter;
    private ProgressDialog progressDialog = null;
    /**
     * Empty until a successful reply supplies the "Ueberschrift" text.
     */
    private TextView headingView;

    private void setupActionBar() {
        ActionBar supportActionbar = getSupportActionBar();
        if (supportActionbar != null) {
            supportActionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_blue)));
            supportActionbar.setDisplayShowTitleEnabled(false);
            supportActionbar.setDisplayShowCustomEnabled(true);
            supportActionbar.setDisplayUseLogoEnabled(false);
            supportActionbar.setDisplayShowHomeEnabled(false);
            supportActionbar.setCustomView(R.layout.custom_actionbar);
            supportActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView titleView = (TextView)supportActionbar.getCustomView().findViewById(R.id.actionbar_layout_titleview);
            titleView.setText(getString(R.string.lang_ml_kontakt));

            ImageView imageView = (ImageView) supportActionbar.getCustomView().findViewById(R.id.actionbar_back);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.kontakt_layout);
        setupActionBar();
        listView = (ListView) findViewById(R.id.contact_list);
        adapter = new ContactFieldAdapter(this);
        listView.setDivider(null);
        // Height is set after setDivider because setting the divider resets the height. The result
        // is a 25-pixel gap between rows with no line drawn in it.
        listView.setDividerHeight(25);
        listView.setAdapter(adapter);
        headingView = (TextView)findViewById(R.id.heading_content);
        // Blank until the first successful response, so no placeholder text from the layout shows
        // while loading.
        headingView.setText("");
        loadContacts();
    }

    public void loadContacts() {
        // A visible spinner means a request is already running, so a second call returns without
        // posting again.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(this, R.style.ProgressBarTransparent);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        ThisApplication thisApplication = (ThisApplication) getApplication();
        cWCKontaktListeRequest theRequest = new cWCKontaktListeRequest(this);
        theRequest.SessionID = thisApplication.sessionData.getToken();
        SessionUtils.postForm(this, "/Api/WebClient/V1/getKontaktListeV2", SessionUtils.buildEncryptedParams(this, theRequest), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj Obj) {
                // Code -1 shows the server's ErrorText here, and handleContactResponse is not
                // called in this branch.
                if (Obj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {}
                    AppUtils.showAlert(KontaktActivity.this, Obj.ErrorText, getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
                } else {
                    handleContactResponse(Obj);
                }
            }
        });
    }

    public void handleContactResponse(DefaultResponseObj Obj) {
        try {
            // The empty catch covers a null or already dismissed dialog, so the reply is still
            // processed.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {}
        switch (Obj.Code) {
            case -1:
                // For code -1 this branch shows a fixed message rather than the server's
                // ErrorText.
                AppUtils.showAlert(KontaktActivity.this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
                break;
            case 0:
                JSONObject theRXObj = Obj.Obj;
                try {
                    // A missing "Ueberschrift" key gives an empty heading instead of throwing.
                    String txt = AppUtils.optString(theRXObj, "Ueberschrift", "");
                    headingView.setText(txt);

                    // If "List" is missing, the JSONException skips the adapter update. The
                    // heading set just above stays, and the old rows remain.
                    JSONArray JSONList = theRXObj.getJSONArray("List");
                    adapter.setItems(JSONList);
                    adapter.notifyDataSetInvalidated();
                } catch (JSONException e) {}
                break;
            default:
                // Any other non-zero code shows the server's ErrorText.
                AppUtils.showAlert(this, Obj.ErrorText, getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
                break;
        }
    }
}
