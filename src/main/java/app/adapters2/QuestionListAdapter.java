/*
 * Renders question entries from a JSONArray, with entries whose "typ" is -2 shown as header rows.
 * Each other row shows its "Name" and is coloured by its "tempState". Only rows in state 0 get a
 * listener, which passes the JSONObject and the row position to QuestionClickListener.
 * setHighlightId names one entry id. The state-1 row with that id plays a selection animation
 * once, and getView then clears the id, so later redraws of that row stay still.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListAdapter extends BaseAdapter

{

    public interface QuestionClickListener
    {
        /**
         * position is the index in items, with header entries counted.
         */
        void onQuestionClick(JSONObject questionItem, int position);
    }

    Context context;
    /**
     * Null until setItems is called, and the count is 0 while it is null.
     */
    JSONArray items = null;
    QuestionClickListener listener;
    /**
     * The empty string means no highlight is pending. Otherwise it is compared with the "id" of
     * each row in state 1.
     */
    String highlightId = "";

    public QuestionListAdapter(Context context, QuestionClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Takes effect the next time getView builds the matching row; it does not redraw anything
     * itself.
     */
    public void setHighlightId(String highlightId)
    {
        this.highlightId=highlightId;
    }

    @Override
    public int getCount() {

        return (items != null) ? items.length() : 0;
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    /**
     * This method both reads and clears highlightId, so the animation plays on whichever matching
     * row is built first.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;

        View view;

        JSONObject item = null;

        inflater = LayoutInflater.from(context);

        try {
            // A non-object entry throws here and leaves item null, so convertView is returned.
            item = items.getJSONObject(position);
        } catch (JSONException e) {

        }

        if (item == null) return convertView;

        final int typ = AppUtils.optInt(item, "typ", 0);

        // typ -2 marks a header row
        if (typ == -2) {

            view = inflater.inflate(R.layout.row_feed_header, null);

            RelativeLayout layout = view.findViewById(R.id.rowHeaderLayout);
            TextView textView = view.findViewById(R.id.feed_textheader);

            layout.setBackgroundColor(context.getColor(R.color.color_feed_header_bg));
            textView.setTextColor(context.getColor(R.color.color_feed_header_text));

        }
        else
        {
            // Every call inflates a new row and never reuses convertView.
            view = inflater.inflate(R.layout.row_task_grp_list, null);

            if ((position % 2) == 0) {
                view.setBackgroundColor(context.getColor(R.color.color_questions_bg));
            } else {
                view.setBackgroundColor(context.getColor(R.color.color_questions_bg));
            }


            final ConstraintLayout layout = (ConstraintLayout) view
                    .findViewById(R.id.LayoutQuest);
            final TextView title = (TextView) view
                    .findViewById(R.id.tvTitel);

            final String theme_id = AppUtils.optString(item, "id", "");
            final String theme_title = AppUtils.optString(item, "Name", "");
            // tempState 0 keeps the layout's own colours and stays clickable. 1 (a wrong answer) is
            // shown red and 2 (a right one) green. Other values get no colour change and no listener.
            final int tempState = AppUtils.optInt(item,"tempState",0);


            title.setText(theme_title);


            switch(tempState)
            {

                // State 1: the active colour with header-coloured text.
                case 1:
                    layout.setBackgroundColor(context.getColor(R.color.color_quests_active));
                    title.setTextColor(context.getColor(R.color.color_feed_header_text));

                    // animate the highlighted entry once, then clear the highlight
                    if (!highlightId.equals(""))
                    {
                        if (theme_id.equals(highlightId))
                        {
                            // The id is cleared on the adapter itself, so a later rebuild of this
                            // row, for example while scrolling, finds it empty and does not replay
                            // the animation.
                            setHighlightId("");

                            Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.quiz_selected);
                            layout.startAnimation(startAnimation);
                        }
                    }

                    break;

                // State 2: the locked colour with header-coloured text.
                case 2:
                    layout.setBackgroundColor(context.getColor(R.color.color_questions_locked));
                    title.setTextColor(context.getColor(R.color.color_feed_header_text));
                    break;

            }


            // Rows in state 1, state 2 or any other non-zero state get no listener and ignore
            // taps.
            if (tempState == 0) {

                final JSONObject clickedItem = item;

                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The reported position counts header entries. If index 0 is a header, the
                        // first question reports 1.
                        if (listener != null) listener.onQuestionClick(clickedItem, position);

                    }
                });
            }
        }

        return view;
    }



}
