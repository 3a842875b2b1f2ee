/*
 * Lets the user pick a single chat contact from a list loaded from the server and returns it to
 * the host through ContactSelectionListener. onCreateView wires the buttons and calls
 * loadContacts; its response reaches onContactsLoaded, which stores the "List" array in contacts
 * and binds it to an AwayStatusAdapter. The adapter reports taps to onItemChecked, which first
 * clears every entry's cChecked flag and then sets the tapped entry's flag, so at most one entry
 * carries cChecked = 1. Confirm collects the flagged entries and passes the first; cancel passes
 * null.
 */
package app.chat;

import app.adapters2.AwayStatusAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGeneralSessionRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPickerDialog extends KupDialogFragment implements AwayStatusAdapter.CheckChangeListener {

    /************************************************************************
     * Callback interface
     *************************************************************************/

    public interface ContactSelectionListener {
        /**
         * oContact is null when the user cancelled; otherwise it is the contact object with
         * cChecked set to 1.
         */
        void onContactSelected(JSONObject oContact);
    }


    /************************************************************************
     * Fields
     *************************************************************************/

    private UIRSPTButton cancelButton;
    private UIRSPTButton confirmButton;
    private ListView contactList;
    AwayStatusAdapter contactAdapter;

    /**
     * Shared by the adapter and the selection logic; entries gain a "cChecked" flag as the user
     * taps them.
     */
    JSONArray contacts;


    /************************************************************************
     * Service calls
     *************************************************************************/

    private void onContactsLoaded(DefaultResponseObj oRes) {
        if (!isAdded()) {
            // The fragment may already be detached when the response arrives
            return;
        }

        if (oRes.Code != 0) {
            AppUtils.showAlert(mContext, oRes.ErrorText, getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
        } else {
            JSONObject oFile = oRes.Obj;

            try {
                // A response without "List" throws JSONException; the catch returns and no adapter
                // is set.
                contacts = oFile.getJSONArray("List");

                // For an empty list, a placeholder with typ -2 and the no-contacts text is
                // inserted at index 0, so the list shows a message instead of staying blank.
                if (contacts.length()==0){
                    JSONObject oNewCategory = new JSONObject();
                    oNewCategory.put("typ", -2);
                    oNewCategory.put("Text1", mContext.getString(R.string.chat__nocontacts) );

                    contacts.put(0,oNewCategory);
                }

                // This dialog is passed as the CheckChangeListener so that taps come back to
                // onItemChecked.
                contactAdapter = new AwayStatusAdapter(mContext, contacts, this);
                contactList.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                return;
            }
        }
    }

    private void loadContacts()
    {
        showProgressDialog();

        ThisApplication app = (ThisApplication) ((Activity) mContext).getApplication();

        cGeneralSessionRequest oRequest = new cGeneralSessionRequest(mContext);

        oRequest.SessionID = ThisApplication.sessionData.getToken();

        String sData = SessionUtils.buildEncryptedParams(mContext, oRequest);

        String sUrl = "/Api/WebClient/getListOfContactsForChatV2?";
        SessionUtils.postForm(mContext, sUrl, sData, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj oRes) {
                try {
                    dismissProgressDialog();
                } catch (Exception ignored) {
                }
                // The attached check comes before the code check here, so a detached fragment
                // neither shows alerts nor binds the list.
                if (!isAdded()) {
                    // The fragment may already be detached when the response arrives
                    return;
                }
                if (oRes.Code == -1) {
                    AppUtils.showAlert(mContext, oRes.ErrorText, getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
                } else {
                    onContactsLoaded(oRes);
                }
            }
        });
    }


    /************************************************************************
     * Control actions
     *************************************************************************/

    private JSONArray getCheckedContacts()
    {
        // Returns entries whose cChecked is 1 in list order; before loading finishes it returns an
        // empty array, which the confirm button reports as nothing selected.
        JSONArray ret = new JSONArray();

        if (contacts == null)
            return ret;

        for (int i=0; i<contacts.length(); i++) {
            JSONObject oEntry = null;
            // Entries that are not JSON objects are skipped.
            try { oEntry = contacts.getJSONObject(i); } catch (JSONException ignored) { }
            if (oEntry!=null) {
                if (AppUtils.optInt(oEntry, "cChecked", 0) == 1)
                    ret.put(oEntry);
            }
        }
        return ret;
    }


    @Override
    public void onItemChecked(int pos, JSONObject selection)
    {
        // We only allow single selection, therefore the last selection makes all others obsolete.

        for (int i=0; i<contacts.length(); i++) {
            JSONObject oEntry = null;
            try { oEntry = contacts.getJSONObject(i); } catch (JSONException e) { e.printStackTrace(); }
            if (oEntry!=null) {
                // Every entry is reset to 0, so only the entry updated below can remain checked.
                try { oEntry.put("cChecked", 0); contacts.put(i, oEntry); } catch (JSONException e) { e.printStackTrace(); }
            }
        }


        // The new flag is computed from selection's own cChecked as it reads after the clearing
        // loop: 0 or missing gives 1, and 1 gives 0.
        int checked = 0;
        if (AppUtils.optInt(selection, "cChecked", 0) == 0)
            checked = 1;
        try {
            selection.put("cChecked", checked);
            contacts.put(pos, selection);

            // The whole array is handed back to the adapter and redrawn so that every row shows
            // the changed flags.
            contactAdapter.setItems(contacts);
            contactAdapter.notifyDataSetChanged();
        } catch (JSONException e) { e.printStackTrace(); }
    }



    /************************************************************************
     * Lifecycle
     *************************************************************************/

    @Override
    public void onActivityCreated(Bundle oSavedInstanceState) {
        super.onActivityCreated(oSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
        View oView = oInflater.inflate(R.layout.dlg_chat_contactpicker, oContainer, false);

        cancelButton  = (UIRSPTButton) oView.findViewById(R.id.cancelbutton);
        confirmButton  = (UIRSPTButton) oView.findViewById(R.id.confirmbutton);
        contactList  = (ListView) oView.findViewById(R.id.contactsList);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports null to the host so it can tell an abort from a choice.
                ContactSelectionListener oCallback = (ContactSelectionListener) getCallback();
                if (oCallback != null) {
                    oCallback.onContactSelected(null); // User hat abgebrochen
                }
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {

                // Gecheckte Kontakte sammeln
                JSONArray checkedContacts = getCheckedContacts();

                // With nothing checked an alert is shown and the dialog stays open.
                if (checkedContacts.length()==0) {
                    AppUtils.showAlert(mContext, mContext.getString(R.string.error__chat__nocontactselected), getString(R.string.general__dialogfehlertitel), getString(R.string.general__ok), 0, true);
                } else {

                    JSONObject selectedContact = null;
                    try {
                        selectedContact = checkedContacts.getJSONObject(0); // immer maximal 1 Eintrag
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (selectedContact != null) {

                        ContactSelectionListener oCallback = (ContactSelectionListener) getCallback();
                        if (oCallback != null) {
                            oCallback.onContactSelected(selectedContact);
                        }
                    }
                    dismiss();
                }
            }
        });
        // The list is requested each time the view is created; the selection flags live only in
        // the loaded array.
        loadContacts();
        return oView;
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
