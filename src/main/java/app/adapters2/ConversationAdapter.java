package app.adapters2;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.StyledText;

/**
 * Lists conversation threads with optional search highlighting. Each call inflates a fresh row.
 */
public class ConversationAdapter extends BaseAdapter {

    JSONArray items = null;
    Context context = null;
    String highlightText = "";

    public ConversationAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Does not notify observers, so callers refresh the list themselves. searchText must be
     * non-null; an empty string turns highlighting off.
     */
    public void setItems(JSONArray items, String searchText)
    {
        this.items = items;
        this.highlightText = searchText;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (this.items != null)
        {
            count = this.items.length();
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View itemView = inflater.inflate(R.layout.lyt_msg_thread_item, null);
        TextView lblItemSender = (TextView)itemView.findViewById(R.id.txt_item_sender);
        TextView lblItemName = (TextView)itemView.findViewById(R.id.txt_item_msg_pers);
        TextView lblItemDate = (TextView)itemView.findViewById(R.id.txt_item_date);
        TextView lblItemMsg = (TextView)itemView.findViewById(R.id.txt_item_msg_preview);
        TextView lblItemBadge = (TextView)itemView.findViewById(R.id.txt_item_badge);

        JSONObject conversationItem = null;

        try
        {
            conversationItem = this.items.getJSONObject(i);
        }
        catch (JSONException je)
        {
            conversationItem = null;
        }

        if (conversationItem != null)
        {

            int viewType = AppUtils.optInt(conversationItem, "typ", 0);

            // A typ of -2 swaps in a divider. The labels looked up above belong to the discarded
            // row and stay untouched.
            if (viewType == -2)
            {
                itemView = inflater.inflate(R.layout.lyt_view_divider, null);
            }
            else
            {
                String senderName = AppUtils.optString(conversationItem, "Name", "N");
                String senderDate = AppUtils.optString(conversationItem, "Datum", "");
                String messageText = AppUtils.optString(conversationItem, "Text1", "");
                int messageBadge = AppUtils.optInt(conversationItem, "badge", 0);
                int messageType = AppUtils.optInt(conversationItem, "msgtyp", 0);
                int isDeleted = AppUtils.optInt(conversationItem, "isDeleted", 0);

                // IgnoreCase lets the search term match in both name and preview regardless of
                // letter case.
                StyledText senderNameText = new StyledText(this.context, senderName, StyledText.MatchMode.IgnoreCase);
                StyledText messageTextText = new StyledText(this.context, messageText, StyledText.MatchMode.IgnoreCase);

                if (!this.highlightText.equals(""))
                {
                    // A match in the name is drawn at size 20, while a match in the preview is
                    // drawn at 16.
                    senderNameText.addSpan(StyledText.createSpan(this.highlightText, -2).setTextSize(20).setTextColor(this.context.getResources().getColor(R.color.rsp_c_200)));
                    messageTextText.addSpan(StyledText.createSpan(this.highlightText, -2).setTextSize(16).setTextColor(this.context.getResources().getColor(R.color.rsp_c_200)));
                }

                // The initial letter needs a non-empty name. The "N" default only covers a missing
                // key.
                lblItemSender.setText(senderName.substring(0,1));

                SpannableString styledSenderName = senderNameText.build();
                lblItemName.setText(styledSenderName, TextView.BufferType.SPANNABLE);

                lblItemDate.setText(senderDate);
                SpannableString styledMsgText = messageTextText.build();
                lblItemMsg.setText(styledMsgText, TextView.BufferType.SPANNABLE);

                if (messageBadge > 0)
                {
                    lblItemBadge.setText(Integer.toString(messageBadge));
                    lblItemBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE keeps the badge's space, so the row layout does not shift.
                    lblItemBadge.setVisibility(View.INVISIBLE);
                }

                // Here msgtyp 1 shows the attachment image. In MessageAdapter, type 3 is the one
                // that carries files.
                if ((messageType == 1) && (isDeleted == 0))
                {
                    ImageView lytBigImg = (ImageView) itemView.findViewById(R.id.img_item_big);
                    lytBigImg.setVisibility(View.VISIBLE);
                }
            }

        }


        return itemView;
    }
}
