/*
 * Lists the modules of one course and opens a question dialog for the module the user picks.
 * onCreateView reads the course id and title from the arguments or from saved state, wires the
 * list adapter and swipe-refresh, and starts loadModules. loadModules posts an encrypted request,
 * and its callback routes the reply to onModulesLoaded, which fills the adapter. A swipe refresh
 * and reloadModules, which QuestionDialog calls back, repeat the same load. Tapping an enabled
 * module opens a QuestionDialog that targets this fragment, while a disabled one shows a hint with
 * its start date or a contact message.
 */
package app.download.ui;

import app.adapters2.ModuleResultAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.getModulesForKursV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleListDialog extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, ModuleResultAdapter.ModuleClickListener, QuestionDialog.QuestionCallback {
    /**
     * courseId and title come from the argument keys sID and sTitle, or from the same keys in
     * saved state after recreation. courseId is sent as the request ID and passed on to
     * QuestionDialog as sKursID.
     */
    String courseId = "";
    String title = "";

    private ImageButton closeButton;
    private TextView titleView;
    private ListView moduleList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the last list received from the server, replaced as a whole on each successful load.
     */
    private JSONArray modules;
    private ModuleResultAdapter adapter;

    /**
     * Handles every reply except code -1. It returns early when the fragment is no longer
     * attached, because getString and the adapter need it.
     */
    private void onModulesLoaded(DefaultResponseObj response) {
        if(!this.isAdded())
            return;

        switch(response.Code) {
            // Code 0 falls through into the break of case 10, so a successful load never reaches
            // the alert. Code 10 is ignored silently, and any other code shows ErrorText.
            case 0:
                JSONObject oObj = response.Obj;
                try {
                    modules = oObj.getJSONArray("ListModules");
                    // An empty list gets one placeholder object with typ -2 at index 0, so the
                    // adapter receives one row rather than none.
                    if (modules.length() == 0) {
                        JSONObject model = new JSONObject();
                        model.put("typ", -2);
                        modules.put(0, model);
                    }
                    adapter.setItems(modules);
                    // Invalidating makes the ListView rebuild its rows from the new array.
                    adapter.notifyDataSetInvalidated();
                }
                catch(Exception e) {
                }
            case 10:
                break;
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.error), getString(R.string.ok_cap), 0, true);
                break;
        }
    }

    /**
     * Starts an asynchronous fetch, so the result arrives in the ReadyCallback, not as a return
     * value.
     */
    private void loadModules() {
        // During a swipe refresh the spinner already shows progress, so the blocking progress
        // dialog appears only for loads started at creation or through reloadModules.
        if(!refreshLayout.isRefreshing())
            this.showProgressDialog();

        ThisApplication oApp = (ThisApplication) ((Activity) mContext).getApplication();
        final getModulesForKursV1Request oReq = new getModulesForKursV1Request(mContext);
        oReq.SessionID = ThisApplication.sessionData.getToken();
        oReq.ID = courseId;
        // SessionID and ID must be set before this point, because the encoded form parameters are
        // built from the request fields here.
        String sURI = SessionUtils.buildEncryptedParams(mContext, oReq);
        SessionUtils.postForm(mContext, "/Api/WebClient/getModulesForKursV1?", sURI, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // The progress dialog and refresh indicator are cleared before the code is
                // checked, and code -1 alerts here; once the dialog has left, onModulesLoaded
                // drops it.
                ModuleListDialog.this.dismissProgressDialog();
                ModuleListDialog.this.refreshLayout.setRefreshing(false);
                if (response.Code == -1 && ModuleListDialog.this.isAdded()) {
                    AppUtils.showAlert(ModuleListDialog.this.mContext, response.ErrorText, ModuleListDialog.this.getString(R.string.error), getString(R.string.ok_cap), 0, true);
                }
                else {
                    onModulesLoaded(response);
                }
            }
        });
    }

    /**
     * Binds the header: the close button dismisses this dialog, and titlespan shows the course
     * title.
     */
    private void setActionbar(View view, String title) {
        closeButton = (ImageButton)view.findViewById(R.id.close_ui);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = (TextView) view.findViewById(R.id.titlespan);
        titleView.setText(title);
    }

    /**
     * QuestionDialog calls this through QuestionCallback before it dismisses itself, so the module
     * list is fetched again.
     */
    @Override
    public void reloadModules() {
        loadModules();
    }

    @Override
    public void onModuleClick(JSONObject model) {
        // Missing keys fall back to defaults, so a module with no isenabled counts as 0 and is
        // treated as disabled.
        String moduleId = AppUtils.optString(model, "id", "");
        String moduleName = AppUtils.optString(model, "modulename", "");
        int enabled = AppUtils.optInt(model, "isenabled", 0);
        String startDate = AppUtils.optString(model, "startdate", "");

        if(enabled == 0) {
            String sMsg;
            // A startdate of "-1" shows no date; the message adds the contact-coach text instead.
            if (startDate.equals("-1")) {
                sMsg = getString(R.string.module_deactivated) + " " + getString(R.string.contact_coach);
                AppUtils.showAlert(mContext, sMsg, getString(R.string.hint), getString(R.string.ok_cap), 0, true);
            }
            else {
                // Any other startdate is parsed as yyyyMMddHHmm and shown as dd.MM.yyyy HH:mm
                // after the deactivated text.
                Date date = AppUtils.parseDate(startDate, "yyyyMMddHHmm");
                String formatted = AppUtils.formatDate(date, "dd.MM.yyyy HH:mm");
                sMsg = getString(R.string.module_deactivated) + " " + formatted;
                AppUtils.showAlert(mContext, sMsg, getString(R.string.hint), getString(R.string.ok_cap), 0, true);
            }
        }
        else {
            QuestionDialog dialog  = new QuestionDialog();
            Bundle extras = new Bundle();
            // The keys sKursID, sModulID and sTitle are the ones QuestionDialog reads in
            // onCreateView.
            extras.putString("sKursID", courseId);

            extras.putString("sModulID", moduleId);
            extras.putString("sTitle", moduleName);
            dialog.setArguments(extras);
            dialog.setStyle( KupDialogFragment.STYLE_NORMAL, R.style.FullScreenAppDialog);
            // Because the dialog is not cancelable, the back key does not close it; it leaves only
            // through its own close or finish buttons.
            dialog.setCancelable(false);
            // Setting this fragment as the target gives the question dialog access to this
            // instance, which implements QuestionCallback.
            dialog.setTargetFragment(this, 0);

            // Checked just before show, since getFragmentManager needs the fragment to be
            // attached.
            if (!this.isAdded())
                return;
            dialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreateView reads from the arguments, so a recreated dialog
        // restores its course and title.
        outState.putString("sID", courseId);
        outState.putString("sTitle", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_module_list, container, false);

        moduleList = (ListView)view.findViewById(R.id.moduleList);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.modulesRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light);

        // A fresh creation needs arguments and throws without them. A recreated instance reads
        // saved state instead.
        if(savedInstanceState == null) {
            Bundle oArgs = getArguments();
            if (oArgs != null) {
                try {
                    courseId = oArgs.getString("sID", "");
                    title = oArgs.getString("sTitle", "");
                }
                catch(Exception e) {
                }
            }
            else
                throw new IllegalArgumentException("Bundle args required");
        }
        else {
            try {
                courseId = savedInstanceState.getString("sID", "");
                title = savedInstanceState.getString("sTitle", "");
            }
            catch(Exception e) {
            }
        }

        adapter = new ModuleResultAdapter(mContext, this);
        moduleList.setAdapter(adapter);
        moduleList.setDivider(mContext.getDrawable(R.drawable.list_divider));
        // The divider is 1 dp, converted to pixels for the device density.
        int height = AppUtils.dpToPx(1, mContext);
        moduleList.setDividerHeight(height);

        setActionbar(view, title);
        // The first load starts only after the adapter and refresh layout exist, because
        // loadModules and its callback use both.
        loadModules();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // mContext is refilled from the hosting activity when it is null, before super.onResume
        // runs.
        if(mContext == null)
            mContext = getActivity();

        super.onResume();
    }

    @Override
    public void onRefresh() {
        // A swipe repeats the load, and the request callback turns the spinner off again.
        loadModules();
    }
}
