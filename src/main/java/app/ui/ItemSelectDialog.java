/*
 * Shows a full-screen pick list fetched from the getAktuellesAusgeblendetListeV1 endpoint and lets
 * the user tick entries before handing them back. onCreateView wires the swipe refresh, the
 * confirm button and the menu button, then calls loadItems. loadItems posts an encrypted form
 * request and passes any reply other than code -1 to showItems. showItems keeps the returned JSON
 * array in items and gives that same array to a new TaskListAdapter, so onItemClick toggles the
 * cChecked flag directly in the shared objects. Confirm collects the objects whose cChecked is 1
 * and sends them to the SelectionCallback returned by getCallback; the menu button sends null
 * instead.
 */
package app.ui;

import android.app.Activity;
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
import dortavel.randstad.com.dortavel.classes.cGetAktuellesAusgeblendetListeV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSelectDialog extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, TaskListAdapter.ItemClickListener {

    /**
     * Receives the result of the dialog: the checked JSON objects on confirm, or null when the
     * menu button closes it without a selection.
     */
    public interface SelectionCallback {
        void onSelected(JSONArray checkedItems);
    }
    private TaskListAdapter adapter;
    ListView listView;
    UIRSPTButton confirmButton;
    private SwipeRefreshLayout refreshLayout;
    /**
     * List last returned by the server, held by the adapter as the same array; it stays null until
     * the first successful load, and getCheckedItems then treats it as no selection.
     */
    private JSONArray items;

    public ItemSelectDialog() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_itemselect, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.newsswipelayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);

        listView = view.findViewById(R.id.itemList);
        confirmButton = view.findViewById(R.id.confirmBt);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                JSONArray jsonArray = getCheckedItems();
                // An empty selection keeps the dialog open and only shows an alert, so the
                // callback is not invoked with an empty array from here.
                if (jsonArray.length() == 0) {
                    AppUtils.showAlert(mContext, mContext.getString(R.string.aktuelles_dialog_no_selection_message), mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                } else {
                    // The callback comes from getCallback in the base dialog class and is cast
                    // without a type check, so whatever it returns must implement
                    // SelectionCallback.
                    SelectionCallback callback = (SelectionCallback) getCallback();
                    if (callback != null) {
                        callback.onSelected(jsonArray);
                    }
                    dismiss();
                }
            }
        });


        setActionbar(view);

        loadItems();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        loadItems();
    }


    /**
     * Builds a new array of the items whose cChecked value is 1; entries that are not JSON objects
     * are skipped, and a missing flag counts as 0. For example, flags 1, 0, 1 yield an array
     * holding the first and third objects.
     */
    private JSONArray getCheckedItems(){

        JSONArray checkedItems = new JSONArray();
        if(items !=null) {

            for (int i=0; i<items.length(); i++)
            {
                JSONObject jItem = null;
                try {
                    jItem = (JSONObject)items.getJSONObject(i);
                } catch (JSONException e) {
                }
                if(jItem !=null){
                    int cChecked = AppUtils.optInt(jItem, "cChecked", 0);
                    if(cChecked==1){
                        checkedItems.put(jItem);
                    }
                }
            }
        }
        return checkedItems;
    }

    /**
     * Get Aktuelles list
     */
    private void loadItems() {

        try{
          // A swipe gesture already shows its own spinner, so the progress dialog only appears for
          // loads not started by pulling; any exception from this check is swallowed.
          if(refreshLayout.isRefreshing()==false){
             showProgressDialog();
          }
        }catch (Exception e){
        }

        ThisApplication session = (ThisApplication) ((Activity) mContext).getApplication();
        cGetAktuellesAusgeblendetListeV1Request request = new cGetAktuellesAusgeblendetListeV1Request(mContext);

        // set request parameters
        request.SessionID = ThisApplication.sessionData.getToken();

        String encryptedParams = SessionUtils.buildEncryptedParams(mContext, request);
        String apiMethod="/Api/WebClient/getAktuellesAusgeblendetListeV1?";

        SessionUtils.postForm(mContext, apiMethod, encryptedParams, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                // Handle response
                try {
                    dismissProgressDialog();
                }
                catch(Exception e) {
                }

                // Code -1 is handled here with the server's ErrorText; every other code goes to
                // showItems, which also alerts on codes other than 0.
                if(obj.Code == -1) {
                    refreshLayout.setRefreshing(false);
                    AppUtils.showAlert(mContext, obj.ErrorText, mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                }
                else {
                    showItems(obj);
                }
            }
        });
    }


    private void showItems(DefaultResponseObj obj) {
        // The reply can arrive after the dialog is gone, so nothing is touched once the fragment
        // is no longer added.
        if (!isAdded()) return;
        refreshLayout.setRefreshing(false);
        switch (obj.Code) {
            case 0:

                // get task list from response
                JSONObject jObj = obj.Obj;
                try {
                    items =jObj.getJSONArray("List");

                    // A fresh adapter is built on every successful load, so ticks made before a
                    // refresh are replaced by whatever cChecked values the server sends.
                    adapter =new TaskListAdapter(mContext, items, ItemSelectDialog.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                    /* Error */
                }

                break;
            default:
                AppUtils.showAlert(mContext, obj.ErrorText, mContext.getString(R.string.dialog_default_title), mContext.getString(R.string.default_ok_message), 0, true);
                break;
        }
    }



    private void setActionbar(View view){

        // set onClick for the menu button
        ImageButton menuBt = (ImageButton) view.findViewById(R.id.news_dialog_btnMenu);
        menuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu button reports null rather than an array, letting the receiver tell a
                // closed dialog apart from a confirmed one.
                SelectionCallback callback = (SelectionCallback) getCallback();
                if (callback != null) {
                    callback.onSelected(null);
                }
                dismiss();
            }
        });
    }


    @Override
    public void onItemClick(int position, JSONObject item) {

        // Toggles the flag: a missing or 0 value becomes 1, and any other value, such as 1 or 2,
        // becomes 0.
        int cChecked = AppUtils.optInt(item, "cChecked", 0);
        if(cChecked== 0){
            cChecked=1;
        }
        else{
            cChecked=0;
        }
        try {
            item.put("cChecked", cChecked);
            // The object was already changed in place; writing it back at position relies on the
            // adapter's position matching its index in items.
            items.put(position, item);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            String selection = Integer.toString(items.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
