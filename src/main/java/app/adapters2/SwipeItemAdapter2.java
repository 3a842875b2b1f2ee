/*
 * Builds swipeable list rows from a JSON array of item objects, picking a layout by each item's
 * "typ" field. Items without a typ become title rows with swiping turned off. Items with a typ get
 * trash and swipe-icon buttons that report the row position to an ItemActionListener. Most of them
 * also get a btnTerm5 button that passes the item's JSON object to an ItemClickListener. Type 60
 * rows instead open a birthday greetings screen. All binding happens in generateView, and
 * fillValues does nothing.
 */
package app.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.benachrichtigungen.GeburtstagsgruesseActivity;
import dortavel.randstad.com.dortavel.classes.ModBaseSwipeAdapter;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import app.callbacks.ItemClickListener;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Adapter to render Swipe List Items.
 *
 */
public class SwipeItemAdapter2 extends ModBaseSwipeAdapter {

    // JSON Array holding the list items.
    JSONArray items = null;
    /**
     * Inflates layouts and, for type 60 rows, is cast to an Activity to start a screen, so it must
     * be an Activity.
     */
    Context context;
    /**
     * Receives btnTerm5 clicks; it is called without a null check, so it must be supplied whenever
     * such rows are shown.
     */
    ItemClickListener clickHandler;
    /**
     * May be null, in which case trash and swipe-icon taps do nothing.
     */
    ItemActionListener actionListener;

    // Callbacks for the trash and swipe icon actions of an item
    public interface ItemActionListener {
        /**
         * Called from the trash button with that row's position.
         */
        void onPrimaryAction(int position);
        /**
         * Called from the swipe-icon button with that row's position.
         */
        void onSecondaryAction(int position);
    }

    // Constructor to initialize JSON Array.
    public SwipeItemAdapter2(Context context, ItemClickListener handler, ItemActionListener listener ) {
        this.context = context;
        clickHandler = handler;
        actionListener = listener;
        // Starting with an empty array makes getCount return 0 before setItems is called.
        items = new JSONArray();
    }

    /**
     * Returns null instead of throwing when the array is null, the position is out of range, or
     * the entry is not an object.
     */
    public JSONObject getJsonObject( int position ){
        if( items != null ) {
            try {
                return items.getJSONObject( position );
            } catch( Exception e ) {
                return null;
            }
        }  else {
            return null;
        }
    }

    // Replaces the JSON Array of items.
    public void setItems( JSONArray aJSONArray ){

        // Only the reference is swapped; the list is not refreshed here.
        items = aJSONArray;
    }

    @Override
    public int getCount() {

        if( items != null ){

            return items.length();
        }else{

            return 0;
        }
    }

    @Override
    public Object getItem( int i ) {
        // Items are reached through getJsonObject rather than through the adapter.
        return null;
    }

    @Override
    public long getItemId( int i ) {
        return 0L;
    }

    @Override
    public int getSwipeLayoutResourceId( int i ) {
        // Every row type uses the same swipe container id, including title rows.
        return R.id.swipe;
    }

    @Override
    public View generateView( int position, ViewGroup viewGroup ) {

        JSONObject jsonObject=null;
        try{

            // A failed lookup is swallowed and leaves jsonObject null.
            jsonObject = items.getJSONObject(position);
        }catch(JSONException e1){

        }
        String text1 = AppUtils.optString(jsonObject, "Text1", "");
        String text2 = AppUtils.optString(jsonObject, "Text2", "");
        String vonbis = AppUtils.optString(jsonObject, "VonBis", "");
        // A missing "typ" gives -1, which selects the title-row branch below.
        int typ = AppUtils.optInt(jsonObject, "typ", -1);

        View v = null;

        // Any typed item gets a swipeable row; -1 leads to a plain title row.
        if( typ != -1 ) {
            switch (typ) {
                case 14 :
                    v = LayoutInflater.from(context).inflate(R.layout.simple_swipe_item_layout, null);

                    // The position is stored on the button and read back in the click handler,
                    // rather than captured.
                    v.findViewById(R.id.trash).setTag(position);
                    v.findViewById(R.id.trash).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onPrimaryAction(position);
                            }
                        }
                    });
                    v.findViewById(R.id.swipeicon).setTag(position);
                    v.findViewById(R.id.swipeicon).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onSecondaryAction(position);
                            }
                        }
                    });
                    break;
                case 60 :
                    // Birthday summary row with its own button in place of btnTerm5.
                    v = LayoutInflater.from(context).inflate(R.layout.swipe_item_layout_birthday_parent, null);
                    UIRSPTButton wishesButton = (UIRSPTButton)v.findViewById(R.id.btnAll);
                    wishesButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The extra asks the greetings screen to show its navigation bar.
                            Intent i = new Intent(context, GeburtstagsgruesseActivity.class);
                            i.putExtra("bShowNavbar", true);
                            ((Activity)context).startActivity(i);
                        }
                    });

                    v.findViewById(R.id.trash).setTag(position);
                    v.findViewById(R.id.trash).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onPrimaryAction(position);
                            }
                        }
                    });
                    v.findViewById(R.id.swipeicon).setTag(position);
                    v.findViewById(R.id.swipeicon).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onSecondaryAction(position);
                            }
                        }
                    });

                    // Birthday items skip the shared button setup below
                    return v;
                // These seven types share one layout, with Text1, VonBis and Text2 always filled
                // in even when empty.
                case 71 :
                case 72 :
                case 70 :
                case 73 :
                case 82 :
                case 83 :
                case 81 :
                    v = LayoutInflater.from(context).inflate(R.layout.swipe_item_layout_with_vwz, null);
                    TextView text1TV = (TextView) v.findViewById(R.id.listItemText1);
                    TextView vonbisTV = (TextView) v.findViewById(R.id.listItemVonBis);
                    TextView text2TV = (TextView) v.findViewById(R.id.listItemText2);
                    UIRSPTButton vwzButton = (UIRSPTButton)v.findViewById(R.id.btnTerm5);

                    v.findViewById(R.id.trash).setTag(position);
                    v.findViewById(R.id.trash).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onPrimaryAction(position);
                            }
                        }
                    });
                    v.findViewById(R.id.swipeicon).setTag(position);
                    v.findViewById(R.id.swipeicon).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onSecondaryAction(position);
                            }
                        }
                    });
                    text1TV.setText(text1);
                    vonbisTV.setText(vonbis);
                    text2TV.setText(text2);

                    // Types 73 and 83 show the button disabled
                    switch (typ) {
                        case 70 :
                        case 71 :
                        case 72 :
                        case 81 :
                        case 82 :
                            vwzButton.setEnabled(true);
                            break;
                        default:
                            vwzButton.setEnabled(false);
                            break;
                    }
                    break;
                default:
                    // Unlisted types use the same layout, show the button explicitly and hide each
                    // empty text; for example, an item with an empty "VonBis" has no date line.
                    v = LayoutInflater.from(context).inflate(R.layout.swipe_item_layout_with_vwz, null);
                    TextView text1TV0 = (TextView) v.findViewById(R.id.listItemText1);
                    TextView text2TV0 = (TextView) v.findViewById(R.id.listItemText2);
                    TextView vonbisTV0 = (TextView) v.findViewById(R.id.listItemVonBis);
                    UIRSPTButton vwzButton0 = (UIRSPTButton)v.findViewById(R.id.btnTerm5);
                    vwzButton0.setVisibility(View.VISIBLE);

                    v.findViewById(R.id.trash).setTag(position);
                    v.findViewById(R.id.trash).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onPrimaryAction(position);
                            }
                        }
                    });
                    v.findViewById(R.id.swipeicon).setTag(position);
                    v.findViewById(R.id.swipeicon).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            if( actionListener!= null ) {
                                actionListener.onSecondaryAction(position);
                            }
                        }
                    });
                    if( text1.length() == 0 ){
                        text1TV0.setVisibility(View.GONE);
                    }else{
                        text1TV0.setText(text1);
                    }

                    if( text2.length() == 0 ){
                        text2TV0.setVisibility(View.GONE);
                    }

                    else{
                        text2TV0.setText(text2);
                    }

                    if( vonbis.length() == 0 ){

                        vonbisTV0.setVisibility(View.GONE);
                    }else{
                        vonbisTV0.setText(vonbis);
                    }
                    break;

            }


            // Runs for every typed row except type 60, so the type 14 layout also needs a btnTerm5
            // view.
            v.findViewById(R.id.btnTerm5).setTag(position);
            // The row itself also carries its position.
            v.setTag(position);
            v.findViewById(R.id.btnTerm5).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    JSONObject jsonObj = null;
                    try {
                        // The item is read again at click time, so the handler gets the current
                        // array's entry, or null if the position is no longer valid.
                        jsonObj = items.getJSONObject(position);
                    } catch (JSONException exe) {
                    }
                    clickHandler.onItemClick2(jsonObj, position, v);
                }
            });
        }else{
            // Header row that shows only Text1.
            v = LayoutInflater.from(context).inflate(R.layout.swipe_item_layout_title, null);
            TextView titleText = (TextView) v.findViewById(R.id.title);
            titleText.setText(text1);
            SwipeLayout swipeLayout = (SwipeLayout)(v.findViewById(getSwipeLayoutResourceId(position)));
            // Turning swiping off keeps the trash and swipe-icon actions out of reach on headers.
            swipeLayout.setSwipeEnabled(false);

        }

        return v;
    }

    /**
     * Kept empty because generateView already binds each row with its data.
     */
    @Override
    public void fillValues( int position, View view ) {
        // Values are bound in generateView.
    }



}
