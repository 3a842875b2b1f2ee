/*
 * Renders a JSONArray of message objects as chat bubbles and sends user actions back through a
 * MessageActionListener. updateMessages sets currentSender and the array together and then
 * notifies, so all rows rebuild. currentSender acts as a mode switch. When it is empty, msgtyp 2
 * entries become auto-answer prompts, and own messages get long-press while attachments get open
 * or download taps. When it is non-empty, the row whose "id" equals it gets a delete button. For
 * each row, getView reads the JSON fields, picks the image or plain layout and attaches listeners.
 * It then builds the message text with clickable URL spans and a sender/date line whose check mark
 * is coloured by read state, and finally tints and offsets the bubble.
 */
package app.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.StyledText;

public class MessageAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because URL clicks cast it to Activity to start the viewer intent.
     */
    Context context = null;
    JSONArray messages = null;
    MessageActionListener listener = null;
    /**
     * Must not be null, since getView calls equals on it; the empty string is the default mode.
     */
    String currentSender = "";

    public MessageAdapter(Context context, MessageActionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not notify; updateMessages wraps it with the notifications the list needs.
     */
    public void setMessages(JSONArray messages)
    {
        this.messages = messages;
    }

    public void updateMessages(String currentSender, JSONArray items)
    {
        this.currentSender = currentSender;
        setMessages(items);
        // Both notifications go out after the new sender and array are in place, so observers
        // rebuild every row from the new state.
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.messages != null)
        {
            count = this.messages.length();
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
        JSONObject msgInfo = null;
        String messageDate = "";
        String messageText = "";
        String messageSender = "";
        String fileItemData = "";
        String fileItemName = "";
        int isSender = 0;
        int isRead = 0;
        int isAutoAnswer = 0;
        // These -1 defaults stay only when the entry can't be read; readable entries get 0 for
        // missing ints because of the defaults passed to optInt.
        int messageType = -1;
        int isDeleted = 0;
        int fileItemType = -1;

        try
        {
            msgInfo = this.messages.getJSONObject(i);
        }
        catch (JSONException je)
        {
            msgInfo = null;
        }

        if (msgInfo != null)
        {
            messageDate = AppUtils.optString(msgInfo, "Datum", "");
            messageText = AppUtils.optString(msgInfo, "Text1", "");
            isSender = AppUtils.optInt(msgInfo, "isMine", 0);
            isRead = AppUtils.optInt(msgInfo, "isread", 0);
            isAutoAnswer = AppUtils.optInt(msgInfo, "isAutoAnswer", 0);
            messageSender = AppUtils.optString(msgInfo, "OriginalSender", "");
            messageType = AppUtils.optInt(msgInfo, "msgtyp", 0);
            fileItemType = AppUtils.optInt(msgInfo, "file_type", 0);
            fileItemData = AppUtils.optString(msgInfo, "file_data", "");
            fileItemName = AppUtils.optString(msgInfo, "filename", "");
            isDeleted = AppUtils.optInt(msgInfo, "isDeleted", 0);
        }

        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The image layout is used only for msgtyp 3 with file_type 2 and non-empty file_data;
        // other type-3 messages use the plain layout.
        if ((messageType == 3) && (fileItemType == 2) && (fileItemData.length() > 0))
        {
            itemView = inflater.inflate(R.layout.lyt_msg_list_item_img, null);
        }
        else
        {
            itemView = inflater.inflate(R.layout.lyt_msg_list_item, null);
        }

        TextView lblDateSender = (TextView)itemView.findViewById(R.id.txt_item_date);
        TextView lblMessage = (TextView)itemView.findViewById(R.id.txt_item_msg_content);
        ConstraintLayout borderView = (ConstraintLayout) itemView.findViewById(R.id.item_container);
        ConstraintLayout lytItem = (ConstraintLayout)itemView.findViewById(R.id.msg_item_container);
        final String fileItemName_f = fileItemName;

        lytItem.setBackground(context.getDrawable(R.drawable.bubble_shape));
        ConstraintLayout.LayoutParams layParam = (ConstraintLayout.LayoutParams) lytItem.getLayoutParams();
        float m = context.getResources().getDisplayMetrics().density;
        // 48dp in pixels, for example density 3.0 gives 144 px, used as the bubble's one-sided
        // margin.
        int offset = (int)(48*m);

        // A msgtyp 2 message in the empty-sender mode becomes an auto-answer prompt. Its date line
        // is hidden but still takes up space (INVISIBLE), its text is shown without URL spans, and
        // the early return skips the delete, long-press, attachment and tint steps below.
        if ((messageType == 2) && (this.currentSender.equals("")))
        {
            lblDateSender.setText("");
            lblDateSender.setVisibility(View.INVISIBLE);

            lblMessage.setText(messageText);

            lytItem.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.rsp_c_200)));

            borderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        // Passes the number of messages at click time, not this row's position;
                        // with 5 messages the callback gets 5.
                        listener.onAutoAnswerRequested(getCount());
                    }
                }
            });

            lblMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        listener.onAutoAnswerRequested(getCount());
                    }
                }
            });

            layParam.setMarginEnd(offset);

            return itemView;
        }

        // The message id that is passed to the delete, long-press, open and download callbacks.
        final String messageId_f = AppUtils.optString(msgInfo, "id", "");

        // Auto-answer messages never get the delete button, even when their id matches.
        if (messageId_f.equals(this.currentSender) && (isAutoAnswer != 1))
        {
            borderView.setBackgroundColor(context.getColor(R.color.rsp_c_100));
            // With a root given, View.inflate attaches the button layout to borderView and returns
            // borderView, so the lookups below search the whole row.
            View deleteView =  View.inflate(this.context, R.layout.lyt_msg_btn_delete, borderView);
            ConstraintLayout lytDeleteBtn = (ConstraintLayout) deleteView.findViewById(R.id.delete_msg_container);
            ImageButton btnDelete = (ImageButton) deleteView.findViewById(R.id.delete_msg_item);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        listener.onMessageDelete(messageId_f);
                    }
                }
            });
        }

        // Long-press is offered only on the user's own messages (isMine 1) and only in the
        // empty-sender mode.
        if ((isSender == 1) && (this.currentSender.equals("")))
        {
            borderView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null)
                    {
                        listener.onMessageLongPress(messageId_f);
                    }
                    // Returning true marks the long press as handled, so no click follows it.
                    return true;
                }
            });

            lblMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null)
                    {
                        listener.onMessageLongPress(messageId_f);
                    }
                    return true;
                }
            });
        }

        // Deleted type-3 messages get neither the image view nor the open or download taps.
        if ((messageType == 3) && (isDeleted == 0))
        {
            ImageView lytBigImg = (ImageView) itemView.findViewById(R.id.img_item_big);
            lytBigImg.setVisibility(View.VISIBLE);

            // Same test as the layout choice above, so the image layout always gets this decoding
            // path.
            if ((fileItemType == 2) && (fileItemData.length() > 0))
            {

                Bitmap rawBmp = null;
                try
                {
                    byte[] decodedData = Base64.decode(fileItemData, Base64.DEFAULT);
                    // Malformed Base64 throws IllegalArgumentException, and bytes that aren't an
                    // image make decodeByteArray return null; either way the image view gets a
                    // null bitmap.
                    rawBmp = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
                }
                catch (IllegalArgumentException iae)
                {
                    rawBmp = null;
                }

                // Landscape images are shown rotated to portrait
                if ((rawBmp != null) && (rawBmp.getWidth() > rawBmp.getHeight()))
                {
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(90.0f);
                    // A 90-degree turn swaps the dimensions, so a 400x300 bitmap becomes 300x400.
                    rawBmp = Bitmap.createBitmap(rawBmp, 0, 0, rawBmp.getWidth(), rawBmp.getHeight(), rotateMatrix, true);
                }

                lytBigImg.setImageBitmap(rawBmp);

                // Open and download taps exist only in the empty-sender mode and fire only when
                // the message has a non-empty id.
                if (this.currentSender.equals(""))
                {
                    borderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((listener != null) && (messageId_f.length() > 0))
                            {
                                listener.onImageOpen(messageId_f, fileItemName_f);
                            }
                        }
                    });

                    lblMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((listener != null) && (messageId_f.length() > 0))
                            {
                                listener.onImageOpen(messageId_f, fileItemName_f);
                            }
                        }
                    });
                }
            }
            else
            {
                if (this.currentSender.equals(""))
                {
                    borderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((listener != null) && (messageId_f.length() > 0))
                            {
                                listener.onDownloadRequested(messageId_f);
                            }
                        }
                    });

                    lblMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((listener != null) && (messageId_f.length() > 0))
                            {
                                listener.onDownloadRequested(messageId_f);
                            }
                        }
                    });
                }
            }
        }

        ArrayList<String> urls = AppUtils.extractUrls(messageText);
        StyledText msgText = new StyledText(this.context, messageText);
        for (final String url: urls)
        {
            StyledText.SpanStyle urlSpan = StyledText.createSpan(url, -2).setUrl(url).setLinkColor(context.getResources().getColor(R.color.rsp_business_l)).setClickAction(new StyledText.ClickAction() {
                @Override
                public void onClick() {
                    String destUrl = url;
                    if (!destUrl.startsWith("http://") && !destUrl.startsWith("https://"))
                    {
                        destUrl = "http://" + destUrl;
                    }

                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
                    ((Activity) context).startActivity(viewIntent);
                }
            });

            msgText.addSpan(urlSpan);
        }
        SpannableString styledMsgText = msgText.build();
        lblMessage.setText(styledMsgText, TextView.BufferType.SPANNABLE);

        // LinkMovementMethod is what lets the URL spans receive taps.
        lblMessage.setMovementMethod(LinkMovementMethod.getInstance());
        lblMessage.setTextIsSelectable(false);

        String senderSuffix = "";
        if (messageSender.length() > 0)
        {
            senderSuffix = messageSender + ": ";
        }

        // Builds "sender: date ✓", or just "date ✓" when OriginalSender is empty.
        senderSuffix += messageDate + " ✓";

        StyledText datSndButtonText = new StyledText(this.context, senderSuffix);

        // The check mark is styled bold in rsp_c_300 while unread (isread 0) and in rsp_business_d
        // once read.
        if (isRead == 0)
        {
            datSndButtonText.addSpan(new StyledText.SpanStyle("✓", 0).setBold(true).setTextColor(context.getColor(R.color.rsp_c_300)));
        }
        else
        {
            datSndButtonText.addSpan(new StyledText.SpanStyle("✓", 0).setBold(true).setTextColor(context.getColor(R.color.rsp_business_d)));
        }

        styledMsgText = datSndButtonText.build();
        lblDateSender.setText(styledMsgText, TextView.BufferType.SPANNABLE);

        // Auto-answer bubbles get the rsp_c_200 tint and an end margin whatever isMine says.
        // Otherwise, others' messages get rsp_c_600 with an end margin, and own messages get
        // rsp_business_d with a start margin, which places them on the end side.
        if (isAutoAnswer == 1)
        {
            lytItem.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.rsp_c_200)));
            layParam.setMarginEnd(offset);
        }
        else
        {
            if (isSender == 0)
            {
                lytItem.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.rsp_c_600)));
                layParam.setMarginEnd(offset);
            }
            else
            {
                lytItem.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.rsp_business_d)));
                layParam.setMarginStart(offset);
            }
        }

        // Reassigning the params makes the changed margin take effect in the next layout pass.
        lytItem.setLayoutParams(layParam);

        return itemView;
    }

    public interface MessageActionListener
    {
        void onMessageLongPress(String messageId);

        void onImageOpen(String messageId, String imageName);

        void onDownloadRequested(String messageId);

        /**
         * Receives the message count at click time rather than a row position.
         */
        void onAutoAnswerRequested(int position);

        void onMessageDelete(String messageId);
    }
}
