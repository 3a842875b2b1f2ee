/*
 * Runs a chatbot conversation in a dialog: it opens a session when the session data enables it,
 * posts typed questions and tapped answers to the web client API, and shows replies as list items.
 * Each request is encrypted by SessionUtils.buildEncryptedParams and sent with postForm. Its
 * ReadyCallback closes the shared progress dialog, alerts on code -1 and otherwise hands the
 * response to a handler. Handlers store the returned ChatID and ChatInternalID, which later
 * questions and answers send back. All messages sit in one list that is pushed to the adapter and
 * scrolled to the end after each change.
 */
package app.chatbot;

import app.adapters2.ListItemAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.canswerClickRequest;
import dortavel.randstad.com.dortavel.classes.ccreateChatbotSessionRequest;
import dortavel.randstad.com.dortavel.classes.cgetChatbotResponseRequest;
import dortavel.randstad.com.dortavel.classes.csetChatbotHelpStateRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own adapter listener, so taps on suggested answers and on item buttons arrive in
 * onItemClicked and onButtonClicked.
 */
public class ChatbotDialogFragment extends KupDialogFragment implements ListItemAdapter.ItemActionListener {

    private ListView messageList;

    private ImageButton sendButton;
    private EditText inputField;
    private ListItemAdapter adapter;

    /**
     * Raw list of ListItemAdapter.ListItem objects, created lazily by addMessage; it stays null
     * until the first message is added.
     */
    private ArrayList messages;
    /**
     * One progress dialog shared by startSession, sendQuestion and setHelpState; while it is
     * showing, each of them returns without sending anything, and each callback dismisses it and
     * sets it back to null.
     */
    private ProgressDialog progressDialog = null;

    private TextView hintView;
    /**
     * Distance from the last item used by the next scroll; -1 means scroll to the very last item,
     * and any other value is used once and then reset to -1.
     */
    int scrollOffset = -1;

    /**
     * Chat identifiers start empty and are overwritten by every successful session, chatbot
     * response or help-state reply; questions and answers send the current values back to the
     * server.
     */
    private String chatInternalId = "";
    private String chatId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the adapter, resource lookups and requests; the casts below assume this context
        // is an Activity whose application is ThisApplication.
        mContext = context;
    }

    @Override
    public void onItemClicked(ListItemAdapter.ListItem item) {
        // The tapped item is shown first, then its note is sent through sendAnswer, whose reply is
        // not processed.
        addMessage(item);
        sendAnswer(item.getNote());
    }

    @Override
    public void onButtonClicked(int id) {
        // Button id 1 asks the server to change the help state and removes the item only after
        // success; any other id removes the first item with view type 1 locally, with no request.
        if (id == 1) {

            setHelpState(id);
        } else {
            int remove = -1;

            // Only the first matching item is removed, because the loop stops at it.
            for (int idx = 0; idx < messages.size(); idx++)
                if (((ListItemAdapter.ListItem)messages.get(idx)).getViewType() == 1) {
                    remove = idx;
                    break;
                }

            if (remove != -1) {

                messages.remove(remove);

                adapter.setItems(messages);
                adapter.notifyDataSetInvalidated();

                scrollToBottom();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatbot_view, container, false);

        messageList = (ListView) view.findViewById(R.id.botList);
        messageList.setDivider(null);
        messageList.setDividerHeight(0);

        adapter = new ListItemAdapter(mContext, this);
        messageList.setAdapter(adapter);

        sendButton = (ImageButton) view.findViewById(R.id.botSend);
        inputField = (EditText) view.findViewById(R.id.botQuestion);

        hintView = (TextView) view.findViewById(R.id.botMessage);
        sendButton.setImageDrawable(AppUtils.getDrawableByName("play", mContext));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input sends nothing; non-blank text is sent untrimmed.
                if (inputField.getText().toString().trim().length() != 0) {
                    String question = inputField.getText().toString();
                    sendQuestion(question);
                }
            }
        });

        view.findViewById(R.id.clearOfferButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan stops at the first item of kind 1 with alignment 1, or with extra 1,
                // but both branches end in dismiss, so the dialog closes either way.
                if (messages != null) {
                    Iterator iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        ListItemAdapter.ListItem item = (ListItemAdapter.ListItem) iterator.next();
                        if ((item.getKind() == 1 && item.getAlignment() == 1) || item.getExtra() == 1)
                            break;
                    }
                    dismiss();
                } else
                    dismiss();
            }
        });

        ThisApplication app = ((ThisApplication) mContext.getApplicationContext());

        // A session is requested only when showChatbot is 1. Otherwise only the hint is visible
        // and the chat controls are hidden.
        if (ThisApplication.sessionData.showChatbot == 1)
            startSession();
        else {
            hintView.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
            inputField.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }

        return view;
    }

    private void addMessage(ListItemAdapter.ListItem message) {
        if (messages == null)
            messages = new ArrayList();

        messages.add(message);

        // The whole list is passed to the adapter again after each addition and the view
        // invalidated, then the list scrolls to the new end.
        adapter.setItems(messages);
        adapter.notifyDataSetInvalidated();

        scrollToBottom();
    }

    private void scrollToBottom() {
        // Posting defers the selection until the list view runs its queued work, after the adapter
        // change; the adapter count is read at that time.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                if (scrollOffset == -1)
                    messageList.setSelection(adapter.getCount() - 1);
                else {
                    try {
                        // For example, with 10 items and scrollOffset 3 the selection is index 6;
                        // any exception from the selection is swallowed and the offset still
                        // resets.
                        messageList.setSelection((adapter.getCount() - 1) - scrollOffset);
                    } catch (Exception e) {

                    }

                    scrollOffset = -1;
                }
            }
        });
    }

    /**
     * Reports a tapped answer by its ID together with the current chat identifiers; the callback
     * ignores the response, so no dialog or message follows.
     */
    private void sendAnswer(String id) {
        final ThisApplication app = (ThisApplication) ((Activity)mContext).getApplication();
        canswerClickRequest requestObject = new canswerClickRequest(mContext);

        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.QuestionID = id;
        requestObject.ChatInternalID = chatInternalId;
        requestObject.ChatID = chatId;

        // Parameters are built from the filled request object, so all fields must be set before
        // this call.
        String requestString = SessionUtils.buildEncryptedParams(mContext, requestObject);

        SessionUtils.postForm(mContext, "/Api/WebClient/answerClick?",
                requestString, new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj responseObject) {

                    }
                });
    }

    private void startSession() {
        try {
            // A visible dialog means a request is still pending, so a second session request is
            // dropped; if creating or showing the dialog throws, the request is still sent.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new ProgressDialog(mContext,  R.style.ProgressDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Exception e) {

        }

        final ThisApplication app = (ThisApplication) ((Activity)mContext).getApplication();
        ccreateChatbotSessionRequest requestObject = new ccreateChatbotSessionRequest(mContext);

        requestObject.SessionID = ThisApplication.sessionData.getToken();

        String requestString = SessionUtils.buildEncryptedParams(mContext, requestObject);

        SessionUtils.postForm(mContext, "/Api/WebClient/createChatbotSession?",
                requestString, new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj responseObject) {
                        try {
                            // Dismissal runs before any handling; if the field is already null the
                            // exception is caught and ignored.
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {

                        }

                        // Code -1 is alerted here without the isAdded check; every other code goes
                        // to the handler, which alerts on any nonzero code and processes 0.
                        if(responseObject.Code == -1)
                            AppUtils.showAlert(mContext, responseObject.ErrorText,  mContext.getString(R.string.titWarning),  mContext.getString(R.string.butClose), 0, true);
                        else
                            handleSessionCreated(responseObject);
                    }
                });
    }

    private void handleChatbotResponse(DefaultResponseObj responseObject) {
        // Returns silently when the fragment is no longer attached, so no view or resource is
        // touched after it has left its activity.
        if(!isAdded())
            return;
        else if(responseObject.Code != 0)
            AppUtils.showAlert(mContext, responseObject.ErrorText,  mContext.getString(R.string.titWarning),  mContext.getString(R.string.butClose), 0, true);
        else {
            // The input is cleared only after a successful reply, so the text of a failed question
            // stays in the field.
            inputField.setText("");

            JSONObject responseList = responseObject.Obj;

            try {
                chatId = AppUtils.optString(responseList, "ChatID", "");
                chatInternalId = AppUtils.optString(responseList, "ChatInternalID", "");

                // A missing List array throws and is swallowed by the catch below, leaving the
                // identifiers updated but adding no message.
                JSONArray commandList = responseList.getJSONArray("List");
                if (commandList.length() == 0) {
                    // An empty list adds one item with the no-results text.
                    addMessage(new ListItemAdapter.ListItem(1, 0, mContext.getString(R.string.lblNoResults), 1));

                    scrollToBottom();
                } else {

                    //
                    // Specal case: return only one result = message
                    //

                    if (commandList.length() == 1 && AppUtils.optString(commandList.getJSONObject(0), "Kategorie", "").toLowerCase().trim().equals("spaß")) {
                        // When exactly one entry has category spaß (case and surrounding spaces
                        // ignored), its Antwort text is shown directly instead of as a choice.
                        String meldung = AppUtils.optString(commandList.getJSONObject(0), "Antwort", "");
                        addMessage(new ListItemAdapter.ListItem(1, 0, meldung));

                        scrollToBottom();
                    } else {
                        // Otherwise an intro line is followed by one item per entry, each carrying
                        // its Frage text and a nested item with the Antwort text and ID.
                        String reply = mContext.getString(R.string.lblInsteadOfReply);
                        addMessage(new ListItemAdapter.ListItem(1, 0, reply));

                        for (int idx = 0; idx < commandList.length(); idx++) {
                            JSONObject command = commandList.getJSONObject(idx);

                            String question = AppUtils.optString(command, "Frage", "");
                            String answerText = AppUtils.optString(command, "Antwort", "");
                            String id = AppUtils.optString(command, "ID", "");

                            // Missing Frage, Antwort or ID fields become empty strings rather than
                            // failing.
                            addMessage(new ListItemAdapter.ListItem(question, new ListItemAdapter.ListItem(1, 0, answerText, id)));
                        }

                        scrollToBottom();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void handleSessionCreated(DefaultResponseObj responseObject) {
        if(!isAdded())
            return;
        else if(responseObject.Code != 0)
            AppUtils.showAlert(mContext, responseObject.ErrorText,  mContext.getString(R.string.titWarning),  mContext.getString(R.string.butClose), 0, true);
        else {
            chatId = AppUtils.optString(responseObject.Obj, "ChatID", "");
            chatInternalId = AppUtils.optString(responseObject.Obj, "ChatInternalID", "");

            addMessage(new ListItemAdapter.ListItem(1, 0, mContext.getString(R.string.lblFindNothing)));

            // When the server returns neither identifier, one extra item built from the
            // single-argument constructor is added.
            if (chatId.equals("") && chatInternalId.equals("")) {
                addMessage(new ListItemAdapter.ListItem(1));
            }
        }
    }

    private void handleHelpStateSet(DefaultResponseObj responseObject) {
        if(!isAdded())
            return;
        else if(responseObject.Code != 0)
            AppUtils.showAlert(mContext, responseObject.ErrorText,  mContext.getString(R.string.titWarning),  mContext.getString(R.string.butClose), 0, true);
        else {
            // The help-state reply also refreshes the chat identifiers before the item is removed.
            chatId = AppUtils.optString(responseObject.Obj, "ChatID", "");
            chatInternalId = AppUtils.optString(responseObject.Obj, "ChatInternalID", "");

            // Same removal as in onButtonClicked: the first item of view type 1, if any, is
            // dropped and the list rescrolled.
            int remove = -1;

            for(int idx = 0; idx < messages.size(); idx++)
                if(((ListItemAdapter.ListItem)messages.get(idx)).getViewType() == 1) {
                    remove = idx;
                    break;
                }

            if (remove != -1) {
                messages.remove(remove);

                adapter.setItems(messages);
                adapter.notifyDataSetInvalidated();

                scrollToBottom();
            }
        }
    }

    private void sendQuestion(String question) {
        // The question is shown before any check, so it appears even if the request is dropped
        // below; the blank check reads the input field, not the argument.
        addMessage(new ListItemAdapter.ListItem(0, 0, question));

        if (inputField.getText().toString().trim().length() == 0)
            return;

        try {
            // A pending request blocks this one after the question has already been added to the
            // list.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new ProgressDialog(mContext,  R.style.ProgressDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Exception e) {

        }

        //call getChatBotResponse
        final ThisApplication app = (ThisApplication) ((Activity)mContext).getApplication();
        cgetChatbotResponseRequest requestObject = new cgetChatbotResponseRequest(mContext);

        // The question travels with the current chat identifiers, which are empty until a session
        // or an earlier reply sets them.
        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.Question = question;
        requestObject.ChatInternalID = chatInternalId;
        requestObject.ChatID = chatId;

        String requestString = SessionUtils.buildEncryptedParams(mContext, requestObject);

        SessionUtils.postForm(mContext, "/Api/WebClient/getChatbotResponseV1?",
                requestString, new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj responseObject) {
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {

                        }

                        if(responseObject.Code == -1)
                            AppUtils.showAlert(mContext, responseObject.ErrorText,  mContext.getString(R.string.titWarning),  mContext.getString(R.string.butClose), 0, true);
                        else
                           handleChatbotResponse(responseObject);
                    }
                });
    }

    /**
     * Sends the requested help state; in this class onButtonClicked only calls it with 1.
     */
    private void setHelpState(int state) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new ProgressDialog(mContext,  R.style.ProgressDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Exception e) {

        }

        final ThisApplication app = (ThisApplication) ((Activity)mContext).getApplication();
        csetChatbotHelpStateRequest requestObject = new csetChatbotHelpStateRequest(mContext);

        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.State = state;

        String requestString = SessionUtils.buildEncryptedParams(mContext, requestObject);

        SessionUtils.postForm(mContext, "/Api/WebClient/setChatbotHelpState?",
                requestString, new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj responseObject) {
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {

                        }

                        // On success handleHelpStateSet updates the identifiers and removes the
                        // first item of view type 1.
                        if(responseObject.Code == -1)
                            AppUtils.showAlert(mContext, responseObject.ErrorText,  mContext.getString(R.string.titWarning),  mContext.getString(R.string.butClose), 0, true);
                        else
                            handleHelpStateSet(responseObject);
                    }
                });
    }
}
