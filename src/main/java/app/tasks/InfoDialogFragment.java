/*
 * Loads the hidden tasks from the server, shows them in a pull-to-refresh list, and lets the user
 * tick entries before handing them to the callback. loadItems posts the encoded request with the
 * session token through SessionUtils. On Code 0 it puts the reply's List into items and a new
 * TaskListAdapter. onItemClick flips cChecked inside those same JSON objects, and the confirm
 * button collects the ticked ones. The callback comes from getCallback and must implement
 * MarkReadCallback.
 */
package app.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters2.TaskListAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetAufgabenAusgeblendetListeV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the hidden tasks; the ticked ones go back to the target through markTasksRead, which
 * shows them again. Closing with the menu button hands back null, which only reloads the list.
 */
public class InfoDialogFragment extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, TaskListAdapter.ItemClickListener {

    /**
     * Receives the ticked task objects from the confirm button, or null when the user leaves
     * through the menu button.
     */
    public interface MarkReadCallback {
        void markTasksRead(JSONArray taskList);
    }

    private TaskListAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the List array from the last successful load. The ticks live inside its objects, so a
     * refresh replaces them with the server's values.
     */
    private JSONArray items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_itemselect, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.newsswipelayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);

        listView = view.findViewById(R.id.itemList);
        UIRSPTButton confirmButton = view.findViewById(R.id.confirmBt);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray checked = getCheckedItems();
                // With nothing ticked, the dialog stays open and only an alert appears.
                if (checked.length() == 0) {
                    AppUtils.showAlert(mContext, mContext.getString(R.string.aktuelles_dialog_no_selection_message), mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                } else {
                    // The cast throws ClassCastException if the callback is not a
                    // MarkReadCallback. A null callback just skips the hand-off.
                    MarkReadCallback callback = (MarkReadCallback) getCallback();
                    if (callback != null) {
                        callback.markTasksRead(checked);
                    }
                    dismiss();
                }
            }
        });

        ImageButton menuBt = (ImageButton) view.findViewById(R.id.news_dialog_btnMenu);
        menuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkReadCallback callback = (MarkReadCallback) getCallback();
                if (callback != null) {
                    callback.markTasksRead(null);
                }
                dismiss();
            }
        });

        loadItems();
        return view;
    }

    @Override
    public void onRefresh() {
        loadItems();
    }

    /**
     * Before the first load items is null, so the result is empty. Entries without cChecked count
     * as 0 and are left out.
     */
    private JSONArray getCheckedItems() {
        JSONArray checked = new JSONArray();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null && AppUtils.optInt(item, "cChecked", 0) == 1) {
                    checked.put(item);
                }
            }
        }
        return checked;
    }

    /**
     * Get the hidden tasks
     */
    private void loadItems() {
        // A swipe already shows the layout's own spinner, so the progress dialog appears only for
        // the load started from onCreateView.
        if (!refreshLayout.isRefreshing()) {
            showProgressDialog();
        }

        cGetAufgabenAusgeblendetListeV1Request request = new cGetAufgabenAusgeblendetListeV1Request(mContext);
        request.SessionID = ThisApplication.sessionData.getToken();

        String encryptedParams = SessionUtils.buildEncryptedParams(mContext, request);
        SessionUtils.postForm(mContext, "/Api/WebClient/getAufgabenAusgeblendetListeV1?", encryptedParams, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                dismissProgressDialog();
                // The progress dialog is closed first so it goes away even if the fragment was
                // detached meanwhile. After that point, no view is touched.
                if (!isAdded()) return;
                refreshLayout.setRefreshing(false);
                if (obj.Code == 0) {
                    try {
                        // getJSONArray throws when List is missing, and the exception is
                        // swallowed, so the previous list stays on screen.
                        items = obj.Obj.getJSONArray("List");
                        adapter = new TaskListAdapter(mContext, items, InfoDialogFragment.this);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                    }
                } else {
                    AppUtils.showAlert(mContext, obj.ErrorText, mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, JSONObject item) {
        // Flips the flag: 0 or missing becomes 1, and 1 becomes 0. Any other value, such as 2,
        // also becomes 0.
        int cChecked = AppUtils.optInt(item, "cChecked", 0) == 0 ? 1 : 0;
        try {
            item.put("cChecked", cChecked);
            items.put(position, item);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }
}
