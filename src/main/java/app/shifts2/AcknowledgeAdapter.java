/*
 * Turns a JSONArray of shift records into list rows that each show a date block, the customer,
 * department and position, and an acknowledge button. The caller stores the array with setItems.
 * The list then asks getCount and calls getView for each position, and both methods read the same
 * items field. Both treat a record with a missing or empty aFarbe as the sign of an empty list.
 * getView builds one of three rows: a message row, a single-shift row with a comment button, or a
 * multi-day row. It routes taps to the two listeners given to the constructor, and until a
 * non-null array is set the only row shows a loading message.
 */
package app.shifts2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.StyledText;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgeAdapter extends BaseAdapter {

    /**
     * Called when a row's action button is tapped. pos receives 0 from single-shift rows and 1
     * from multi-day rows; it is never the list position.
     */
    public interface AcknowledgeActionListener {
        public void onActionClick(JSONObject item, int pos);
    }

    /**
     * Called only from the comment button, which appears on single-shift rows whose
     * Planday_Comment is not empty.
     */
    public interface AcknowledgeCommentListener {
        public void onCommentClick(JSONObject item);
    }

    /**
     * Stays null until setItems runs, and while it is null getCount and getView show one loading
     * row.
     */
    JSONArray items = null;

    Context context;

    AcknowledgeActionListener listener;

    private AcknowledgeCommentListener commentListener;

    ThisApplication app;

    /**
     * context must be an Activity, because it is cast to one to reach the application object. It
     * is also used to inflate every row and to look up strings and colors.
     */
    public AcknowledgeAdapter(Context context, AcknowledgeActionListener listener, AcknowledgeCommentListener commentListener){
        super();
        this.context = context;
        this.listener = listener;
        this.commentListener = commentListener;
        app = (ThisApplication) ((Activity) context).getApplication();
    }

    /**
     * Only stores the reference and notifies nothing, so the visible rows change only when the
     * list next asks for its count and views.
     */
    public void setItems(JSONArray items){
        this.items = items;
    }

    /**
     * Returns 1 while loading or when there are no shifts, otherwise one row per record. Only the
     * first record is checked. With an empty array, get(0) throws, so firstItem stays an empty
     * object, its aFarbe lookup throws too, farbe stays empty and the count is 1. With three
     * records whose first has a colour, the count is 3.
     */
    @Override
    public int getCount() {
        if (items != null){
            JSONObject firstItem = new JSONObject();
            try {
                firstItem = (JSONObject) items.get(0);
            }
            catch(JSONException je){}

            String farbe = "";

            try {
                farbe = firstItem.getString("aFarbe");
            }
            catch(JSONException je){}

            // A first record whose aFarbe is present but set to an empty string also collapses the
            // list to the single no-shifts row.
            return farbe.equals("") ? 1 : items.length();    //EmptyListItem
        }
        return 1;   //EmptyListItem
    }

    /**
     * getView reads records from items by position itself and does not go through this method.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflates a new row on every call and does not reuse the recycled view that is passed in.
     */
    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        if (items != null){
            // If the position cannot be read, the empty object leaves every field at its default,
            // so farbe stays empty and this row becomes the no-shifts message.
            JSONObject item = new JSONObject();
            try {
                item = (JSONObject)items.get(pos);
            }
            catch(JSONException je){}

            String kunde = "", farbe = "", datumVon = "", datumF = "", planday_department = "", planday_position = "", planday_comment = "";
            // These boxed values are compared with == against int literals below, which unboxes
            // them, so their 0 defaults decide the layout and the label when a key is missing.
            Integer mehrtages = 0, acknowledged = 0;

            // Keys are read in this order, and the first missing one throws, except the optional
            // position and department, which default to empty. A throwing field and every field
            // after it keep their defaults. HatExeptions, like aText, is read only for
            // presence. Without it, acknowledged stays 0 and Planday_Comment stays empty.
            try {
                kunde = item.getString("aKundenName");
                farbe = item.getString("aFarbe");
                datumVon = item.getString("targetdate");
                // aText must be present, its value is not used
                item.getString("aText");
                datumF = item.getString("aDateF");
                planday_position = item.optString("Planday_Position", "");
                planday_department = item.optString("Planday_Department", "");
                mehrtages = item.getInt("istMultishift");
                item.getInt("HatExeptions");
                acknowledged = item.getInt("acknowledged");
                planday_comment = item.getString("Planday_Comment");
            }
            catch(JSONException je){}


            View listItemView = null;

            // Applies to any position whose record lacks a colour, not only the first one that
            // getCount checks.
            if (farbe.equals("")) { //EmptyListItem
                listItemView = LayoutInflater.from(this.context).inflate(R.layout.listitem_info, null);
                TextView infoText = (TextView) listItemView.findViewById(R.id.infotext);
                infoText.setText(context.getString(R.string.noshifts_approveme));
            }
            else{
                // Any istMultishift value other than 0 selects the multi-day layout.
                if (mehrtages == 0) {   //kein Multishift

                    listItemView = LayoutInflater.from(this.context).inflate(R.layout.listitem_layout_acknowledge_apply, null);

                    final UIRSPTButton actionButton = (UIRSPTButton) listItemView.findViewById(R.id.properties_action_button);
                    final UIRSPTButton commentButton = (UIRSPTButton) listItemView.findViewById(R.id.properties_comment_button);


                    TextView nameText = (TextView) listItemView.findViewById(R.id.properties_name_text);
                    TextView departmentText = (TextView) listItemView.findViewById(R.id.properties_department_text);
                    TextView positionText = (TextView) listItemView.findViewById(R.id.properties_position_text);
                    TextView dateText = (TextView) listItemView.findViewById(R.id.properties_date_text);
                    TextView commentText = (TextView) listItemView.findViewById(R.id.properties_comment_text);

                    TextView weekdayText = (TextView) listItemView.findViewById(R.id.apply_weekday_text);
                    TextView dayText = (TextView) listItemView.findViewById(R.id.apply_day_text);
                    TextView monthText = (TextView) listItemView.findViewById(R.id.apply_month_text);

                    Locale locale = AppUtils.getLocale(context);

                    // targetdate must follow dd.MM.yyyy. The parsed date fills the month label
                    // with the full month name and the weekday label with its short name, both in
                    // the app's locale, and the day label with the day of the month as a plain
                    // number.
                    Date dtVon = AppUtils.parseDate(datumVon, "dd.MM.yyyy");
                    Calendar cstart = Calendar.getInstance(locale);
                    cstart.setTime(dtVon);

                    monthText.setText(cstart.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
                    weekdayText.setText(cstart.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
                    dayText.setText("" + cstart.get(Calendar.DAY_OF_MONTH));

                    nameText.setText(kunde);
                    departmentText.setText(planday_department);
                    // aFarbe gets a leading '#' before it is parsed into the department's text
                    // color.
                    departmentText.setTextColor(AppUtils.parseColorSafe("#" + farbe));
                    positionText.setText(planday_position);
                    positionText.setTextColor(context.getResources().getColor(R.color.ColorTextHeader));
                    dateText.setText(datumF);
                    dateText.setTextColor(context.getResources().getColor(R.color.ColorTextHeader));

                    // The final copy lets the click listeners below capture this row's record.
                    final JSONObject itemfinal = item;

                    String histoPlandayPosition = AppUtils.optString(itemfinal, "Planday_histo_Position", "");

                    // When Planday_histo_Position is not empty, it is appended after the current
                    // position and styled bold in the accent color, and the view is limited to one
                    // line. For example, position "A" with a histo value "B" shows "A B" with only
                    // "B" styled.
                    if (histoPlandayPosition.length() > 0) {
                        positionText.setMaxLines(1);

                        String fullText = planday_position + " " + histoPlandayPosition;
                        StyledText styledPositionText = new StyledText(context, fullText);

                        styledPositionText.addSpan(new StyledText.SpanStyle(histoPlandayPosition, 0).setBold(true).setColor(context.getResources().getColor(R.color.app_accent_color)));

                        positionText.setText(styledPositionText.build());
                    }

                    String histoPlandayStage = AppUtils.optString(itemfinal, "Planday_histo_aDateF", "");

                    // Planday_histo_aDateF is shown the same way after the display date. Only
                    // single-shift rows do this; the multi-day branch skips it.
                    if (histoPlandayStage.length() > 0) {
                        dateText.setMaxLines(1);

                        String fullText = datumF + " " + histoPlandayStage;
                        StyledText styledDateText = new StyledText(context, fullText);

                        styledDateText.addSpan(new StyledText.SpanStyle(histoPlandayStage, 0).setBold(true).setColor(context.getResources().getColor(R.color.app_accent_color)));

                        dateText.setText(styledDateText.build());
                    }

                    // acknowledged stays 0 when its key, or any key read before it, is missing,
                    // and the plain acknowledge label is then shown.
                    if (acknowledged == 1)
                        actionButton.setText(context.getString(R.string.acknowledge_applied));
                    else
                        actionButton.setText(context.getString(R.string.acknowledge));

                    // The button stays clickable in both label states. The listener gets the whole
                    // record and 0 to mark a single-shift row.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onActionClick(itemfinal, 0);
                        }
                    });

                    // comment button and text
                    if (!planday_comment.equals("")) {
                        commentButton.setVisibility(View.VISIBLE);
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(context.getString(R.string.comment_planday_schichtenpool));

                        commentButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                commentListener.onCommentClick(itemfinal);
                            }
                        });
                    } else {
                        commentButton.setVisibility(View.GONE);
                        commentText.setVisibility(View.GONE);
                        commentText.setText(planday_comment);
                    }

                    String histoPlandayComment = AppUtils.optString(itemfinal, "Planday_histo_Comment", "");
                    // A non-empty Planday_histo_Comment changes the label only when a comment
                    // exists, to the changed-comment text in the accent color. Without a comment,
                    // the row stays hidden exactly as above.
                    if (histoPlandayComment.length() > 0) {
                        if (!planday_comment.equals("")) {
                            commentButton.setVisibility(View.VISIBLE);
                            commentText.setVisibility(View.VISIBLE);
                            commentText.setText(context.getString(R.string.acknowledge_comment_changed));
                            commentText.setTextColor(context.getResources().getColor(R.color.app_accent_color));

                            commentButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    commentListener.onCommentClick(itemfinal);
                                }
                            });
                        } else {
                            commentButton.setVisibility(View.GONE);
                            commentText.setVisibility(View.GONE);
                            commentText.setText(planday_comment);
                        }
                    }
                }
                else {  //Mehrtageschicht
                    // Multi-day rows use their own department and comment view ids and the normal
                    // text color. No comment button is looked up or wired here, so a comment is
                    // signalled only by the label.
                    listItemView = LayoutInflater.from(this.context).inflate(R.layout.listitem_layout_acknowledge_apply_multiday, null);

                    UIRSPTButton actionButton = (UIRSPTButton) listItemView.findViewById(R.id.properties_action_button);

                    TextView nameText = (TextView) listItemView.findViewById(R.id.properties_name_text);
                    TextView departmentText = (TextView) listItemView.findViewById(R.id.properties_multiday_department_text);
                    TextView positionText = (TextView) listItemView.findViewById(R.id.properties_position_text);
                    TextView dateText = (TextView) listItemView.findViewById(R.id.properties_date_text);
                    TextView commentText = (TextView) listItemView.findViewById(R.id.properties_multiday_comment_text);

                    TextView weekdayText = (TextView) listItemView.findViewById(R.id.apply_weekday_text);
                    TextView dayText = (TextView) listItemView.findViewById(R.id.apply_day_text);
                    TextView monthText = (TextView) listItemView.findViewById(R.id.apply_month_text);

                    Locale locale = AppUtils.getLocale(context);

                    Date dtVon = AppUtils.parseDate(datumVon, "dd.MM.yyyy");
                    Calendar cstart = Calendar.getInstance(locale);
                    cstart.setTime(dtVon);

                    monthText.setText(cstart.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
                    weekdayText.setText(cstart.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
                    dayText.setText(""+cstart.get(Calendar.DAY_OF_MONTH));

                    nameText.setText(kunde);
                    departmentText.setText(planday_department);
                    departmentText.setTextColor(AppUtils.parseColorSafe("#" + farbe));
                    positionText.setText(planday_position);
                    positionText.setTextColor(context.getResources().getColor(R.color.ColorTextNormal));
                    dateText.setText(datumF);
                    dateText.setTextColor(context.getResources().getColor(R.color.ColorTextNormal));
                    // The multi-day label pair is chosen the same way as the single-shift one. The
                    // button stays enabled either way.
                    if (acknowledged == 1)
                        actionButton.setText(context.getString(R.string.acknowledge_applied_multishift));
                    else
                        actionButton.setText(context.getString(R.string.acknowledge_multishift));

                    if (!planday_comment.equals("")){
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(context.getString(R.string.comment_planday_schichtenpool));
                    }
                    else {
                        commentText.setVisibility(View.GONE);
                        commentText.setText(planday_comment);
                    }


                    final JSONObject itemfinal = item;

                    // Same rule as the single-shift branch, but it changes only the label because
                    // this layout has no comment button.
                    String histoPlandayComment = AppUtils.optString(itemfinal, "Planday_histo_Comment", "");
                    if (histoPlandayComment.length() > 0) {
                        if (!planday_comment.equals("")) {
                            commentText.setVisibility(View.VISIBLE);
                            commentText.setText(context.getString(R.string.acknowledge_comment_changed));
                            commentText.setTextColor(context.getResources().getColor(R.color.app_accent_color));
                        } else {
                            commentText.setVisibility(View.GONE);
                            commentText.setText(planday_comment);
                        }
                    }

                    String histoPlandayPosition = AppUtils.optString(itemfinal, "Planday_histo_Position", "");

                    if (histoPlandayPosition.length() > 0) {
                        positionText.setMaxLines(1);

                        String fullText = planday_position + " " + histoPlandayPosition;
                        StyledText styledPositionText = new StyledText(context, fullText);

                        styledPositionText.addSpan(new StyledText.SpanStyle(histoPlandayPosition, 0).setBold(true).setColor(context.getResources().getColor(R.color.app_accent_color)));

                        positionText.setText(styledPositionText.build());
                    }

                    // Passes 1 so the listener can tell a multi-day record from a single-shift
                    // one.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onActionClick(itemfinal, 1);
                        }
                    });
                }
            }
            // Both shift rows and no-shifts rows carry their list position as the tag. The loading
            // row below gets none.
            listItemView.setTag(pos);
            return listItemView;
        }
        // Reached only while items is null, which getCount reports as a single row.
        View listItemView = LayoutInflater.from(this.context).inflate(R.layout.listitem_info, null);
        TextView infoText = (TextView) listItemView.findViewById(R.id.infotext);
        infoText.setText(context.getString(R.string.loading_shifts_acknowledgeme));
        return listItemView;
    }
}
