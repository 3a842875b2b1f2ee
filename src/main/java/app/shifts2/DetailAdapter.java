/*
 * Feeds an expandable list with two fixed groups built from one JSON object handed in through
 * setSourceObject. Group 0 shows four detail rows read from top-level fields of that object, and
 * group 1 shows one row per entry of its "List" array. getChildView picks the layout and bindings
 * from the group and child position and inflates a new view on every call. Where a field has a
 * companion "histo" value, the current and previous values are joined with the previous one struck
 * through in dark grey. setSourceObject has to run before the list asks for group 1's child count,
 * because that count reads the extracted array.
 */
package app.shifts2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.StyledText;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.rechtliches.GenericTextActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAdapter extends BaseExpandableListAdapter {

    /**
     * Object last passed to setSourceObject; while it is null, getChildView returns only the
     * no-data text row for any position.
     */
    JSONObject rootObject = null;
    /**
     * The "List" array of rootObject; if that key is missing the exception is only printed, so
     * this keeps its earlier value, initially null.
     */
    JSONArray items = null;

    Context context;
    ThisApplication app;
    /**
     * When true, the customer row never gets a visible edit button or click handler.
     */
    Boolean readOnly;

    /**
     * Called with the whole root object when the edit icon on the customer row is tapped.
     */
    public interface DetailListener   {public void onDetailRequested(JSONObject detail);};

    private DetailListener shiftListener  = null;

    /**
     * The context must be an Activity because the application object is fetched through that cast;
     * any other Context type throws ClassCastException here.
     */
    public DetailAdapter(Context context, DetailListener listener, boolean readOnly) {
        this.context = context;
        this.app = (ThisApplication) ((Activity) this.context).getApplication();
        this.shiftListener = listener;
        this.readOnly = readOnly;
    }

    /**
     * Stores the object and extracts its "List" array without calling notifyDataSetChanged, so a
     * visible list only changes once it is refreshed. A null argument throws NullPointerException
     * at getJSONArray, which the JSONException catch does not handle.
     */
    public void setSourceObject(JSONObject sourceObject) {

        this.rootObject = sourceObject;

        try {
            this.items = sourceObject.getJSONArray("List");
        } catch (JSONException e) { e.printStackTrace();}

    }


    /**
     * convertView is never reused: every branch assigns a freshly inflated layout to v, and the
     * child position is stored as the tag at the end. Group 0 reads fields of rootObject, while
     * group 1 reads the entry of items at childPosition.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View v = convertView;

        if (this.rootObject != null) {

            // The top-level fields are read with "" as the default for every child, although each
            // group-0 row uses at most two of them and group-1 rows use none.
            String aDeptName = AppUtils.optString(this.rootObject, "aKundenName", "");
            String aGroup = AppUtils.optString(this.rootObject, "aText", "");
            String Planday_Group = AppUtils.optString(this.rootObject, "Planday_Group", "");
            String Planday_Position = AppUtils.optString(this.rootObject, "Planday_Position", "");
            String Planday_Department = AppUtils.optString(this.rootObject, "Planday_Department", "");
            String Planday_Section = AppUtils.optString(this.rootObject, "Planday_Section", "");
            String Planday_Comment = AppUtils.optString(this.rootObject, "Planday_Comment", "");

            if (groupPosition == 0) { // Top

                if (childPosition == 0) { // Customer

                    TextView valueTextview = null;
                    ImageView imageView = null;

                        // The customer row uses the multi-line layout. Its edit icon is hidden
                        // when sessionData.foreground is 1, made visible with a click handler when
                        // the adapter is not readOnly, and otherwise keeps the layout's own
                        // visibility.
                        v = LayoutInflater.from(this.context).inflate(R.layout.item_shift_detail_multiple, null);

                        TextView headerTextview = (TextView) v.findViewById(R.id.detail_head);

                        valueTextview = (TextView) v.findViewById(R.id.multiple_value);
                        imageView = (ImageView) v.findViewById(R.id.detail_icon);

                        ImageView imageView2 = (ImageView) v.findViewById(R.id.multiple_edit);

                        headerTextview.setText(context.getString(R.string.shift_single_customer));
                        valueTextview.setText(aDeptName);

                        headerTextview.setTextColor(context.getResources().getColor(R.color.grey));
                        valueTextview.setTextColor(context.getResources().getColor(R.color.red));

                        // EditButton
                        if (ThisApplication.sessionData.foreground == 1) {
                            imageView2.setVisibility(View.GONE);
                        } else {
                            if (!readOnly) {

                                imageView2.setVisibility(View.VISIBLE);
                                imageView2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // Hands over the whole root object rather than one row's
                                        // data, so the listener gets every detail field at once.
                                        shiftListener.onDetailRequested(rootObject);
                                    }
                                });
                            }
                        }

                    imageView.setImageResource(R.drawable.ic_comp);

                } else if (childPosition == 1) { // Department

                    // Department and section fill the first and second value lines of the triple
                    // layout.
                    v = LayoutInflater.from(this.context).inflate(R.layout.item_shift_detail_triple, null);

                    TextView headerTextview = (TextView) v.findViewById(R.id.detail_head);
                    TextView valueTextview = (TextView) v.findViewById(R.id.triple_value);
                    TextView valueTextview2 = (TextView) v.findViewById(R.id.triple_value2);
                    ImageView imageView = (ImageView) v.findViewById(R.id.detail_icon);

                    imageView.setImageResource(R.drawable.ic_dept);

                    headerTextview.setText(context.getString(R.string.shift_single_department));
                    valueTextview.setText(Planday_Department);
                    valueTextview2.setText(Planday_Section);

                    headerTextview.setTextColor(context.getResources().getColor(R.color.grey));
                    valueTextview.setTextColor(context.getResources().getColor(R.color.red));
                    valueTextview2.setTextColor(context.getResources().getColor(R.color.red));

                } else if (childPosition == 2) { // Group

                    // Group and position fill the two value lines; the position line may be
                    // rewritten below when a previous position exists.
                    v = LayoutInflater.from(this.context).inflate(R.layout.item_shift_detail_triple, null);

                    TextView headerTextview = (TextView) v.findViewById(R.id.detail_head);
                    TextView valueTextview = (TextView) v.findViewById(R.id.triple_value);
                    TextView valueTextview2 = (TextView) v.findViewById(R.id.triple_value2);
                    ImageView imageView = (ImageView) v.findViewById(R.id.detail_icon);

                    imageView.setImageResource(R.drawable.ic_group);

                    headerTextview.setText(context.getString(R.string.shift_single_group));
                    valueTextview.setText(Planday_Group);
                    valueTextview2.setText(Planday_Position);

                    headerTextview.setTextColor(context.getResources().getColor(R.color.grey));
                    valueTextview.setTextColor(context.getResources().getColor(R.color.red));
                    valueTextview2.setTextColor(context.getResources().getColor(R.color.red));

                    // histo-Field
                    String Planday_histo_Function = AppUtils.optString(this.rootObject, "Planday_histo_Position", "");
                    // With position "Cook" and histo "Waiter", the second line becomes "Cook
                    // Waiter" with the span built for "Waiter", struck through in dark grey, and
                    // the view is capped at one line.
                    if (Planday_histo_Function.length() > 0) {
                        // ValueTextView max - 1 Zeile
                        valueTextview2.setMaxLines(1);
                        String valueFull = Planday_Position + " " + Planday_histo_Function;
                        StyledText st = new StyledText(this.context, valueFull);
                        StyledText.SpanStyle ss = new StyledText.SpanStyle(Planday_histo_Function, 0)
                                .setStrikethrough(true).setTextColor(this.context.getResources().getColor(R.color.darkgrey));
                        st.addSpan(ss);
                        valueTextview2.setText(st.build());
                    }


                } else if (childPosition == 3) { // Kommentar

                    v = LayoutInflater.from(this.context).inflate(R.layout.item_shift_detail_multiple, null);

                    TextView headerTextview = (TextView) v.findViewById(R.id.detail_head);
                    TextView valueTextview = (TextView) v.findViewById(R.id.multiple_value);
                    ImageView imageView = (ImageView) v.findViewById(R.id.detail_icon);

                    imageView.setImageResource(R.drawable.ic_comment);

                    headerTextview.setText(context.getString(R.string.shift_single_comment));
                    valueTextview.setText(Planday_Comment);

                    headerTextview.setTextColor(context.getResources().getColor(R.color.grey));
                    valueTextview.setTextColor(context.getResources().getColor(R.color.red));

                    // histo-Field
                    String Planday_histo_Comment = AppUtils.optString(this.rootObject, "Planday_histo_Comment", "");
                    // Same pattern as the position line: the current comment, a space and the
                    // struck-through previous comment, limited to one line.
                    if (Planday_histo_Comment.length() > 0) {
                        // ValueTextView max - 1 Zeile
                        valueTextview.setMaxLines(1);
                        String valueFull = Planday_Comment + " " + Planday_histo_Comment;
                        StyledText st = new StyledText(this.context, valueFull);
                        StyledText.SpanStyle ss = new StyledText.SpanStyle(Planday_histo_Comment, 0)
                                .setStrikethrough(true).setTextColor(this.context.getResources().getColor(R.color.darkgrey));
                        st.addSpan(ss);
                        valueTextview.setText(st.build());
                    }

                } else {

                    v = LayoutInflater.from(this.context).inflate(R.layout.item_shift_detail_multiple, null);

                    v.findViewById(R.id.detail_head);
                    TextView valueTextview = (TextView) v.findViewById(R.id.multiple_value);

                    valueTextview.setText(aGroup);

                }

                // Hides the separator under child 3, the last of the four rows getChildrenCount
                // reports for group 0, so no line trails the group.
                View dashedLine = v.findViewById(R.id.dashed_line);

                if (childPosition == 3) {
                    dashedLine.setVisibility(View.GONE);
                }

            } else if (groupPosition == 1) { // BTS

                LayoutInflater mInflater = LayoutInflater.from(this.context);
                // Group 1 starts from the normal person layout; a deleted entry swaps it for the
                // denied layout below before anything is bound.
                v = mInflater.inflate(R.layout.item_shift_detail_bts, null);

                TextView textDay = (TextView) v.findViewById(R.id.bts_dayname);
                TextView textDate = (TextView) v.findViewById(R.id.bts_daynumber);
                TextView textMonth = (TextView) v.findViewById(R.id.bts_month);
                TextView textAnfang = (TextView) v.findViewById(R.id.bts_start_time);
                TextView textComment = (TextView) v.findViewById(R.id.bts_comment_label);
                TextView textPerson = (TextView) v.findViewById(R.id.bts_name);

                // If the index is out of range, the exception is printed and person stays null,
                // which makes the check below skip all binding and leaves the inflated layout
                // unfilled.
                JSONObject person = null; try {
                    person = this.items.getJSONObject(childPosition);
                } catch (JSONException e) { e.printStackTrace();}

                String aDateF = AppUtils.optString(person, "aDateF", "");
                final String Planday_comment = AppUtils.optString(person, "Planday_Comment", "");
                String aName = AppUtils.optString(person, "aName", "");
                String aFarbe = AppUtils.optString(person, "aFarbe", "");
                int isDeleted = AppUtils.optInt(person, "isDeleted", 0);

                if (person != null) {

                    // Deleted entries show only the date and a fixed hint. Returning early skips
                    // the name, colour, comment, dashed-line and tag steps that other rows get.
                    if (isDeleted == 1) {
                        v = mInflater.inflate(R.layout.item_shift_detail_bts_denied, null);

                        // In the denied layout the variable names cross over: textDay points at
                        // the day view and textDate at the day-name view, and the setText calls
                        // below follow the views, not the names.
                        textDay = (TextView) v.findViewById(R.id.bts_denied_day);
                        textDate = (TextView) v.findViewById(R.id.bts_denied_dayname);
                        textMonth = (TextView) v.findViewById(R.id.bts_denied_month);
                        TextView textDeniedHint = (TextView) v.findViewById(R.id.bts_denied_hint);

                        // Datum
                        Locale locale = AppUtils.getLocale(this.context);
                        // aDateF is parsed as dd.MM.yyyy; the month gets its long locale name, the
                        // weekday its short name, and the day of month a plain number without a
                        // leading zero, e.g. 5 rather than 05.
                        Date tgDate = AppUtils.parseDate(aDateF, "dd.MM.yyyy");
                        Calendar calendar = Calendar.getInstance(locale);
                        calendar.setTime(tgDate);
                        textMonth.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
                        textDate.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
                        textDay.setText("" + calendar.get(Calendar.DAY_OF_MONTH));

                        textDeniedHint.setText(this.context.getString(R.string.bts_denied));

                        return v;
                    }
                    // Datum
                    Locale locale = AppUtils.getLocale(this.context);
                    Date tgDate = AppUtils.parseDate(aDateF, "dd.MM.yyyy");
                    Calendar calendar = Calendar.getInstance(locale);
                    calendar.setTime(tgDate);
                    textMonth.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
                    textDay.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
                    textDate.setText("" + calendar.get(Calendar.DAY_OF_MONTH));

                    // The start-time view receives the raw aDateF string, which the date histo
                    // step below may rewrite.
                    textAnfang.setText(aDateF);

                    // Only entries with a non-empty comment show the comment label and become
                    // tappable; a tap opens GenericTextActivity with the comment as "text" and the
                    // fixed title "Kommentar".
                    if (!Planday_comment.equals("")) {
                        textComment.setText(Planday_comment);
                        textComment.setVisibility(View.VISIBLE);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, GenericTextActivity.class);
                                intent.putExtra("text", Planday_comment);
                                intent.putExtra("titel", "Kommentar");
                                context.startActivity(intent);
                            }
                        });

                        // histo-Field Datum
                        String Planday_histo_aDateF = AppUtils.optString(person, "Planday_histo_aDateF", "");
                        // The previous date is applied in both branches, so it appears whether or
                        // not a comment exists; only the comment histo depends on a comment being
                        // present.
                        if (Planday_histo_aDateF.length() > 0) {
                            // ValueTextView max - 1 Zeile
                            textAnfang.setMaxLines(1);
                            String valueFull = aDateF + " " + Planday_histo_aDateF;
                            StyledText st = new StyledText(this.context, valueFull);
                            StyledText.SpanStyle ss = new StyledText.SpanStyle(Planday_histo_aDateF, 0)
                                    .setStrikethrough(true).setTextColor(this.context.getResources().getColor(R.color.darkgrey));
                            st.addSpan(ss);
                            textAnfang.setText(st.build());
                        }

                        // histo-Field
                        String Planday_histo_Comment = AppUtils.optString(person, "Planday_histo_Comment", "");
                        // Joins the current comment and the struck-through previous one on a
                        // single line, in the same way as the group-0 rows.
                        if (Planday_histo_Comment.length() > 0) {
                            // ValueTextView max - 1 Zeile
                            textComment.setMaxLines(1);
                            String valueFull = Planday_comment + " " + Planday_histo_Comment;
                            StyledText st = new StyledText(this.context, valueFull);
                            StyledText.SpanStyle ss = new StyledText.SpanStyle(Planday_histo_Comment, 0)
                                    .setStrikethrough(true).setTextColor(this.context.getResources().getColor(R.color.darkgrey));
                            st.addSpan(ss);
                            textComment.setText(st.build());
                        }

                    } else {

                        // histo-Field Datum
                        String Planday_histo_aDateF = AppUtils.optString(person, "Planday_histo_aDateF", "");
                        if (Planday_histo_aDateF.length() > 0) {
                            // ValueTextView max - 1 Zeile
                            textAnfang.setMaxLines(1);
                            String valueFull = aDateF + " " + Planday_histo_aDateF;
                            StyledText st = new StyledText(this.context, valueFull);
                            StyledText.SpanStyle ss = new StyledText.SpanStyle(Planday_histo_aDateF, 0)
                                    .setStrikethrough(true).setTextColor(this.context.getResources().getColor(R.color.darkgrey));
                            st.addSpan(ss);
                            textAnfang.setText(st.build());
                        }

                    }


                    // The name colour is built from aFarbe with "#" prepended, so the field holds
                    // hex digits without the hash, e.g. "FF0000" becomes "#FF0000".
                    textPerson.setText(aName);
                    // Farbe
                    textPerson.setTextColor(AppUtils.parseColorSafe("#" + aFarbe));

                }

                // Hides the separator under the last person row; denied rows never reach this
                // because of their early return.
                View dashedLine = v.findViewById(R.id.dashed_line);

                if (childPosition == this.items.length()-1) {
                    dashedLine.setVisibility(View.GONE);
                }


            }

            // Tags the row with its child position; the no-data row below gets no tag.
            v.setTag(Integer.valueOf(childPosition));
        }  else {
            // Without a source object, every requested child in either group is the same no-data
            // text row.
            v = LayoutInflater.from(this.context).inflate(R.layout.item_text, null);

            TextView labelTextview = (TextView) v.findViewById(R.id.item_text);

            labelTextview.setText(this.context.getString(R.string.shift_single_no_data));

        }

        return v;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 always reports the four fixed rows; group 1 reports one row per "List" entry and
        // so reads items, which stays null until setSourceObject has extracted the array.
        if (groupPosition == 0) return 4;
        if (groupPosition == 1) return this.items.length();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Two fixed groups: the job details and the per-person list.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new header on each call; positions other than 0 and 1 keep the layout's
        // default headline, and the arrow points up when the group is expanded.
        LayoutInflater mInflater = LayoutInflater.from(this.context);
        View v = mInflater.inflate(R.layout.item_shift_detail_parent, null);

        TextView groupTextview = (TextView)v.findViewById(R.id.detail_parent_headline);
        ImageView imageView = (ImageView) v.findViewById(R.id.detail_parent_image);

        if (groupPosition == 0) groupTextview.setText(context.getString(R.string.shift_single_job));
        else if (groupPosition == 1) groupTextview.setText(context.getString(R.string.shift_single_bts));

        if (isExpanded) imageView.setImageResource(R.drawable.up); else imageView.setImageResource(R.drawable.down);

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps on rows are handled by click listeners set
        // directly on the row views and the edit icon.
        return false;
    }
}
