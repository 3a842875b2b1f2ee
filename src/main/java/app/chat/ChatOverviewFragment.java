/*
 * Shows the user's chat conversations fetched from the server, filters them by a search query and
 * opens a full-screen chat dialog for a tapped entry or for a contact picked in
 * ContactPickerDialog. onAttach stores the context, onCreateView inflates the list and search
 * field, and onActivityCreated wires the activity's swipe-to-refresh, the adapter and the search
 * view, then loads once and starts a 30-second polling loop. loadChatList posts an encrypted
 * session request, and its callback clears the progress UI and hands the response to
 * handleChatList, which replaces the list and clears the chat badge count. Polling stops whenever
 * a chat or the contact picker opens and restarts through onChatClosed, onContactSelected(null) or
 * onResume. The handler field doubles as the "polling is active" flag.
 */
package app.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters2.ConversationAdapter;
import badge.BadgeUtils;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGeneralSessionRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets refresh gestures from the activity's SwipeRefreshLayout, picks from ContactPickerDialog and
 * close events from ChatFragment, each of which leads back to loadChatList or the polling loop.
 */
public class ChatOverviewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ContactPickerDialog.ContactSelectionListener, ChatFragment.ChatCloseListener {
    /**
     * Non-null only while a polling chain is pending; cancelScheduledRefresh sets it back to null,
     * and onResume and onChatClosed test for null before restarting.
     */
    Handler handler;
    /**
     * Set in onAttach, with getActivity() as a fallback in onActivityCreated and onResume; several
     * methods cast it to Activity or MainActivity.
     */
    public Context context;
    private ListView listView;
    private ConversationAdapter adapter;
    /**
     * Non-null while a loadChatList spinner is up, which lets a second non-swipe load see it and
     * return early.
     */
    private ProgressDialog progressDialog = null;
    private SearchView searchView;

    /**
     * Full server list, or a single placeholder entry when the server returned none.
     */
    private JSONArray allItems = new JSONArray();
    /**
     * Either the same array as allItems or a filtered copy; it is what the adapter displays, so
     * click positions index into it.
     */
    private JSONArray shownItems;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Both submitting and every keystroke re-filter, so the list follows the text as it is typed.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            filterChats(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            filterChats(s);
            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject chatRecord = null;

            try {
                // Position is valid here because the adapter was given exactly this array.
                chatRecord = shownItems.getJSONObject(position);

                String sRcpt = AppUtils.optString(chatRecord, "rcpt", "");
                String sName = AppUtils.optString(chatRecord, "Name", "");

                int typ = AppUtils.optInt(chatRecord, "typ", 0);

                // typ -2 marks the placeholder that handleChatList inserts for an empty list, so
                // tapping it opens nothing.
                if (typ == -2) return;

                // Passing this fragment as close listener lets onChatClosed restart polling once
                // the dialog goes away.
                ChatFragment cFrag = new ChatFragment( ChatOverviewFragment.this );
                Bundle b = new Bundle();
                b.putString("sRcpt", sRcpt);
                b.putString("sName", sName);
                cFrag.setArguments(b);
                cFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
                cFrag.setCancelable(false);
                cFrag.setTargetFragment(ChatOverviewFragment.this,0);
                cFrag.show(getFragmentManager(), "");

                // Polling stays off while the chat dialog is open.
                cancelScheduledRefresh();
            } catch(JSONException ex) {

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ThisApplication app = (ThisApplication) context.getApplicationContext();

        // The options menu exists only for tab index 0; picking any of its items opens the contact
        // picker.
        if ( ThisApplication.sessionData.selectedTabIndex == 0 ) {
            setHasOptionsMenu(true);
        }

        View view = inflater.inflate(R.layout.chat_overview_layout, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        // Its listener and styling are applied later in setupSearchView, from onActivityCreated.
        searchView = view.findViewById(R.id.searchView);

        return view;
    }

    /**
     * Subtracts the stored chat badge count from the stored total, zeroes the chat count and
     * pushes the new total to BadgeUtils. Example: total 7 and chat 3 give total 4, chat 0 and a
     * badge of 4.
     */
    private void markBadgesRead() {
        SharedPreferences preferences = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);

        int bc_chat = preferences.getInt("bc_chat_1", 0);
        int NewBadgeCountTotal = preferences.getInt("NewBadgeCountTotal", 0);

        NewBadgeCountTotal = NewBadgeCountTotal - bc_chat;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bc_chat_1", 0);
        editor.putInt("NewBadgeCountTotal", NewBadgeCountTotal);

        // commit writes synchronously, so the stored values already match the count passed to
        // BadgeUtils below.
        editor.commit();

        BadgeUtils.setBadgeCount(context, NewBadgeCountTotal);
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(context.getString(R.string.search_hint));

        // Reaches the SearchView's inner text field by id to recolor it and give it a rounded
        // background.
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(ContextCompat.getColor(context, R.color.editTextColor));
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.editTextHintColor));
        editText.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_edittext));


        // The magnifier icon is hidden and given zero size so it takes up no room in the bar.
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        searchIcon.setImageDrawable(null);
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0,0));
    }

    /**
     * Posts one runnable to run 30000 ms later. If the fragment is still added and visible and the
     * app is active, it reloads and posts the next one, so polling is a chain of one-shot posts.
     * Otherwise it cancels, which nulls handler so a later onResume or onChatClosed can start a
     * new chain. Every caller first cancels or checks handler for null, so only one chain is
     * pending at a time.
     */
    private void scheduleRefresh() {
        if ( handler == null ) {
            // A Handler built with no arguments binds to the calling thread's looper; all callers
            // run on the main thread.
            handler = new Handler();
        }

        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                try {
                    SessionUtils.runOnMainThread(context, new Runnable() {

                        @Override
                        public void run() {

                            // A fragment that is hidden, detached or in a backgrounded app ends
                            // the chain instead of polling.
                            if ( isAdded() && isVisible() && ThisApplication.isActive() ) {
                                loadChatList();
                                scheduleRefresh();
                            } else {
                                cancelScheduledRefresh();
                            }
                        }
                    });

                } catch(Exception ex) {

                }
            }
        }, 30000 );
    }

    /**
     * Passing null removes every pending post on this handler, and nulling the field marks polling
     * as stopped.
     */
    private void cancelScheduledRefresh() {
        if ( handler != null ) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
    }

    /**
     * An empty query shows allItems itself. Otherwise items whose Name or Text1 contains the
     * query, ignoring case, are copied into a new array. Example: "Ann" matches Name "Joanna"
     * because "joanna" contains "ann". The placeholder entry has neither field, so any non-empty
     * query hides it.
     */
    private void filterChats(String query) {
        if ( query.length() == 0 ) {
            shownItems = allItems;
        } else {
            shownItems = new JSONArray();

            for ( int i = 0; i < allItems.length(); i++ ) {
                JSONObject item = null;
                try {
                    item = allItems.getJSONObject(i);
                } catch(JSONException ex) {

                }

                // Entries that cannot be read as objects are skipped.
                if ( item == null ) continue;

                String itemName = AppUtils.optString(item, "Name", "").toLowerCase();
                String itemText1 = AppUtils.optString(item, "Text1", "").toLowerCase();

                query = query.toLowerCase();

                if ( itemName.contains(query) || itemText1.contains(query) ) {
                    shownItems.put(item);
                }
            }
        }

        // The adapter also receives the SearchView's current query text along with the items.
        adapter.setItems(shownItems, searchView.getQuery().toString());
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores responses that arrive after the fragment is detached. A nonzero code shows an alert
     * and keeps the previous list. On success the list is replaced and shown unfiltered, even if
     * the search field still holds text; only the query string goes to the adapter.
     */
    private void handleChatList(DefaultResponseObj defaultResponseObj) {
        if ( !isAdded() ) return;

        if (defaultResponseObj.Code != 0) {
            AppUtils.showAlert(context, defaultResponseObj.ErrorText, getString(R.string.chat_action_limit), getString(R.string.ok), 0, true);
            return;
        }

        try {
            JSONObject objList = defaultResponseObj.Obj;

            allItems = objList.getJSONArray("List");

            // an empty list gets a single placeholder entry
            if ( allItems.length() == 0 ) {
                JSONObject emptyItem = new JSONObject();
                // The click listener checks this typ value to ignore taps on the placeholder.
                emptyItem.put("typ", -2);

                allItems.put(0, emptyItem);
            }

            shownItems = allItems;

            adapter.setItems(shownItems, searchView.getQuery().toString());
            adapter.notifyDataSetInvalidated();

            // Badges are cleared only after a list has loaded successfully.
            markBadgesRead();

        } catch(Exception ex) {

        }
    }

    /**
     * A spinner dialog is shown unless the swipe indicator is already running. Without a swipe, a
     * dialog still showing from an earlier load makes the method return before any request is
     * sent, so overlapping loads are not started that way.
     */
    private void loadChatList() {
        if ( !swipeRefresh.isRefreshing() ) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) return;

                progressDialog = new ProgressDialog(context,R.style.ProgressDialogStyle);

                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ex) {

            }
        }

        ThisApplication ta = (ThisApplication) ((Activity) context).getApplication();

        // The request carries only the current session token, which
        // SessionUtils.buildEncryptedParams turns into the form body.
        cGeneralSessionRequest generalSessionReq = new cGeneralSessionRequest(context);
        generalSessionReq.SessionID = ThisApplication.sessionData.getToken();

        final String encryptedParams = SessionUtils.buildEncryptedParams(context, generalSessionReq);

        SessionUtils.postForm(getSafeContext(),"/Api/WebClient/getChatUebersichtListeV2?", encryptedParams,
                new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj response) {
                        try {
                            // On the swipe path progressDialog can be null, and the try block
                            // absorbs that case.
                            progressDialog.dismiss();
                            progressDialog = null;

                        } catch (Exception ex) {

                        }

                        // Stops the swipe indicator whichever way the load was started.
                        swipeRefresh.setRefreshing(false);

                        // Code -1 is alerted here. Other nonzero codes are alerted in
                        // handleChatList, which also drops -1 once the fragment has left.
                        if ( response.Code == -1 && isAdded() ) {
                            AppUtils.showAlert(context,response.ErrorText, getString(R.string.chat_action_limit), getString(R.string.ok), 0, true);
                            return;
                        }

                        handleChatList(response);

                    }
                }
        );
    }

    /**
     * Restarts polling only if no chain is pending.
     */
    @Override
    public void onChatClosed() {
        if ( handler == null ) {
            scheduleRefresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu,menu);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers cases where onAttach did not leave a context.
        if ( context == null ) context = getActivity();

        // swipeRefresh comes from the activity's layout, not from this fragment's view.
        swipeRefresh = this.getActivity().findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorBlue, R.color.colorRed, R.color.LightGrey);

        adapter = new ConversationAdapter(context);

        listView.setAdapter(adapter);

        setupSearchView();

        // Cancelling first keeps a single polling chain when the activity is recreated.
        cancelScheduledRefresh();
        loadChatList();

        scheduleRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending posts so no refresh runs after the fragment is destroyed.
        cancelScheduledRefresh();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Every menu item, whatever its id, stops polling and opens ContactPickerDialog; the result
     * comes back through onContactSelected.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        cancelScheduledRefresh();

        ContactPickerDialog contactPickerDialog = new ContactPickerDialog();
        contactPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        contactPickerDialog.setCancelable(false);
        contactPickerDialog.setTargetFragment(ChatOverviewFragment.this, 0);
        contactPickerDialog.show(getParentFragmentManager(), "");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( context == null ) context = getActivity();

        // Polling resumes here after a pause or after it ended itself while the fragment was
        // hidden.
        if ( handler == null ) {
            scheduleRefresh();
        }

        ThisApplication app = (ThisApplication) getActivity().getApplication();

        ((MainActivity)context).getTitleView().setText(context.getString(R.string.chat));
        // Static field, shared with other screens that read the current title.
        MainActivity.currentTitle = context.getString(R.string.chat);
        ((MainActivity)context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.titleFontColor));

        ((MainActivity)context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbarBg) );

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.button_menu_states);
        ((MainActivity)context).getHelpContainer().setVisibility(View.GONE);

        // With a pending redirect, the menu button shows a back icon, and both the button and its
        // container go to the home fragment and restore the drawer toggle.
        if (ThisApplication.sessionData.pendingRedirect) {

            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.back);

            ((MainActivity)context).getMenuButton().setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

            ((MainActivity)context).getMenuButtonContainer().setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

        } else {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.button_menu_states);

            // default navigation
        }
    }

    @Override
    public void onRefresh() {
        // The swipe indicator is already running, so loadChatList skips its dialog.
        loadChatList();
    }

    @Override
    public void onContactSelected(JSONObject selectedObject) {
        // A null selection means the picker closed without a pick; the list is reloaded at once
        // and polling restarts.
        if ( selectedObject == null ) {
            cancelScheduledRefresh();
            loadChatList();
            scheduleRefresh();

            return;
        }


        String sRcpt = AppUtils.optString(selectedObject, "rcpt", "");
        // Picker records carry the display name under AnzeigeName, while list records use Name.
        String sName = AppUtils.optString(selectedObject, "AnzeigeName", "");

        // With this fragment as close listener, polling restarts when the chat closes.
        ChatFragment cFrag = new ChatFragment(this);
        Bundle b = new Bundle();
        b.putString("sRcpt", sRcpt);
        b.putString("sName", sName);

        cFrag.setArguments(b);

        cFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        cFrag.setCancelable(false);
        cFrag.setTargetFragment(this,0);
        cFrag.show(getParentFragmentManager(), "");
    }

    /**
     * Prefers the context stored in onAttach, falls back to the activity, and returns null if
     * neither is available.
     */
    public Context getSafeContext() {
        Context localHandle = null;

        if ( this.context != null ) localHandle = this.context;

        if ( localHandle == null && getActivity() != null ) {
            localHandle = getActivity();
        }

        return localHandle;
    }

    /**
     * Tries, in order, the stored context if it is a MainActivity, then sessionData.mainActivity,
     * then getActivity() if it is a MainActivity, and returns null if none applies.
     */
    public MainActivity getMainActivity() {
        MainActivity localHandle = null;

        if ( this.context != null  && this.context instanceof MainActivity) {
            localHandle = (MainActivity) this.context;
        }

        if ( localHandle == null && ((ThisApplication) getActivity().getApplication()) != null ) {
            if ( ThisApplication.sessionData != null && ThisApplication.sessionData.mainActivity != null ) {
                localHandle = ThisApplication.sessionData.mainActivity;
            }
        }

        if ( localHandle == null && getActivity() != null && getActivity() instanceof MainActivity ) {
            localHandle = (MainActivity) getActivity();
        }

        return localHandle;
    }

}
