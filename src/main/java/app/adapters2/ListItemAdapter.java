/*
 * Shows a list of ListItem objects as chat rows and sends taps back through an ItemActionListener.
 * getView checks viewType first: a viewType of 1 gives a decision row whose yes and no buttons
 * report 0 and 1 through onButtonClicked. Otherwise kind 0 gives a text bubble placed by its
 * alignment. Any other kind gives an option row, and tapping it reports that item's nestedItem
 * through onItemClicked. The ListItem constructors fix which of these paths an item takes, and the
 * caller supplies items through setItems.
 */
package app.adapters2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class ListItemAdapter extends BaseAdapter {

    /**
     * Raw list whose elements are cast to ListItem in getView.
     */
    ArrayList items = null;
    /**
     * May be null, in which case taps are ignored.
     */
    ItemActionListener listener = null;
    Context context = null;

    public ListItemAdapter(Context context, ItemActionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.items != null)
        {
            count = this.items.size();
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        // Items aren't exposed through the adapter; the caller learns of interaction only through
        // the listener callbacks.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        ListItem item = null;

        try
        {
            item = (ListItem) this.items.get(i);
        }
        catch(Exception e)
        {
            item = null;
        }

        // viewType is checked before kind, so an item built with ListItem(1) gets the decision
        // layout even though its kind stays 0.
        if (item.getViewType() == 1)
        {
            // The decision row's label is never given text, so it shows whatever the layout
            // defines.
            View itemView = inflater.inflate(R.layout.lyt_msg_decision, null);
            TextView lblItem = (TextView) itemView.findViewById(R.id.txt_item_msg_content);

            lblItem.setBackground(this.context.getDrawable(R.drawable.bubble_shape));

            ConstraintLayout.LayoutParams layParam = (ConstraintLayout.LayoutParams) lblItem.getLayoutParams();
            float m = this.context.getResources().getDisplayMetrics().density;
            // 48dp converted to pixels, for example density 2.0 gives 96 px; it is used as the
            // margin on one side so the bubble leaves a gap there.
            int offset = (int)(48*m);

            lblItem.setBackgroundTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.msg_bubble_incoming)));
            lblItem.setTextColor(this.context.getResources().getColor(R.color.rsp_c_900));

            // The end margin pushes the bubble toward the start side, matching the incoming style.
            layParam.setMarginEnd(offset);
            // Reassigning the params makes the view request a new layout with the changed margin.
            lblItem.setLayoutParams(layParam);

            View btnYes = (UIRSPTButton) itemView.findViewById(R.id.btn_dec_yes);
            View btnNo = (UIRSPTButton) itemView.findViewById(R.id.btn_dec_no);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        // The yes button reports 0 and the no button reports 1.
                        listener.onButtonClicked(0);
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        listener.onButtonClicked(1);
                    }
                }
            });

            return itemView;
        }

        if (item.getKind() == 0)
        {
            View itemView = inflater.inflate(R.layout.lyt_msg_text, null);
            TextView lblItem = (TextView) itemView.findViewById(R.id.txt_item_msg_content);

            lblItem.setBackground(this.context.getDrawable(R.drawable.bubble_shape));

            ConstraintLayout.LayoutParams layParam = (ConstraintLayout.LayoutParams) lblItem.getLayoutParams();
            float m = this.context.getResources().getDisplayMetrics().density;
            int offset = (int)(48*m);

            lblItem.setText(item.text);

            // Alignment 1 gets the incoming tint, dark text and an end margin. Any other value
            // gets the rsp_business_d tint and a start margin, which places the bubble toward the
            // end side, and keeps the layout's own text colour.
            if (item.getAlignment() == 1)
            {
                lblItem.setBackgroundTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.msg_bubble_incoming)));
                lblItem.setTextColor(this.context.getResources().getColor(R.color.rsp_c_900));

                layParam.setMarginEnd(offset);
            }
            else
            {
                lblItem.setBackgroundTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.rsp_business_d)));
                layParam.setMarginStart(offset);
            }

            lblItem.setLayoutParams(layParam);

            return itemView;
        }

        // Reached for every kind other than 0, including kind 1 from the ListItem(String,
        // ListItem) constructor.
        View itemView = inflater.inflate(R.layout.lyt_msg_option, null);
        TextView lblContact = (TextView) itemView.findViewById(R.id.txt_item_msg_content);
        ConstraintLayout itemContainer = (ConstraintLayout) itemView.findViewById(R.id.item_container);

        lblContact.setText(item.text);

        // Null unless the item came from the ListItem(String, ListItem) constructor; it is passed
        // to the listener as it is.
        final ListItem nested = item.nestedItem;
        // Both the container and the label get the same listener, so a tap on either one reports
        // the nested item.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                {
                    listener.onItemClicked(nested);
                }
            }
        });

        lblContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                {
                    listener.onItemClicked(nested);
                }
            }
        });

        return itemView;
    }

    public interface ItemActionListener
    {
        void onItemClicked(ListItem item);
        void onButtonClicked(int buttonId);
    }

    /**
     * The fields are package-private; getView reads text and nestedItem directly and reads the
     * others through the getters.
     */
    public static class ListItem
    {
        int alignment = 0;
        int kind = 0;
        /**
         * extra and note are only stored and returned by their getters; none of the adapter's
         * rendering reads them.
         */
        int extra = 0;
        String text = "";
        ListItem nestedItem = null;
        String note = "";
        int viewType = 0;

        public ListItem(int alignment, int kind, String text)
        {
            this.alignment = alignment;
            this.kind = kind;
            this.text = text;
        }

        public int getKind()
        {
            return this.kind;
        }

        public int getAlignment()
        {
            return this.alignment;
        }

        public int getViewType()
        {
            return this.viewType;
        }

        public int getExtra()
        {
            return this.extra;
        }

        public String getNote()
        {
            return this.note;
        }

        public ListItem(int alignment, int kind, String text, int extra)
        {
            this.alignment = alignment;
            this.kind = kind;
            this.extra = extra;
            this.text = text;
        }

        public ListItem(int alignment, int kind, String text, String note)
        {

            this.alignment = alignment;
            this.kind = kind;
            this.text = text;
            this.note = note;
        }

        /**
         * Always builds an option row, because kind 1 skips the text-bubble branch; alignment 1 is
         * stored but that branch doesn't read it.
         */
        public ListItem(String text, ListItem nestedItem)
        {
            this.alignment = 1;
            this.kind = 1;
            this.text = text;
            this.nestedItem = nestedItem;
        }

        /**
         * The only constructor that sets viewType; text stays "" and alignment and kind stay 0.
         */
        public ListItem(int viewType)
        {
            this.viewType = viewType;
        }
    }
}
