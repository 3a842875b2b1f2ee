/*
 * Feeds an ExpandableListView drawer from a list of DrawerRow objects. A row with isGroup set is
 * an expandable group whose children come from its subItems; any other row is a plain entry with
 * no children. Views are inflated fresh on each call. Badge counts are read from integer counters
 * in the app's private SharedPreferences and from ThisApplication.sessionData. Expanding or
 * collapsing a group sets the session flag for its GroupTag and saves the flags through
 * SessionUtils.saveBrandOpenFlags. setRows adopts the caller's list, while updateRows refills that
 * same list in place.
 */
package app.adapters2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DrawerRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public class DrawerAdapter extends BaseExpandableListAdapter {
	Context context;
	ArrayList rows = new ArrayList();

	private ThisApplication app;


    public DrawerAdapter(Context c, ThisApplication app) {
		this.context = c;
		this.app = app;

	}

	/**
	 * Returns the index of the first group row carrying the tag. It also returns 0 when nothing
	 * matches, so a miss reads the same as a match at index 0.
	 */
	public int findGroupPosition(int GroupTag){
		int iReturn = 0;
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				DrawerRow currentRow = ((DrawerRow) rows.get(i));
				if (currentRow.isGroup &&  currentRow.GroupTag == GroupTag) {
					iReturn = i;
					break;
				}
			}
		}
		return iReturn;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Keeps the caller's list itself, not a copy. A later updateRows therefore clears and refills
	 * the caller's list.
	 */
	public void setRows(ArrayList items){
		rows = items;
		notifyDataSetChanged();
	};

	/**
	 * Does nothing when rows is null, for example after setRows(null). The contents are copied
	 * before notifying the list.
	 */
	public void updateRows(ArrayList items){
		if (rows != null) {
			rows.clear();
			rows.addAll(items);
			notifyDataSetChanged();
		}
	};
	
	/**
	 * A non-group row returns itself whatever the childPosition is. A group row returns its
	 * sub-item at that index.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(!(((DrawerRow)rows.get(groupPosition)).isGroup))
			return rows.get(groupPosition);
		else
			return ((DrawerRow) rows.get(groupPosition)).subItems.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

		// setTextSize(float) takes this value in scaled pixels.
		int sizeVar = 15;
		final int gpPos = groupPosition;
		Context c = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View drawerItemRow = inflater.inflate(R.layout.drawer_item_sub, null);

		LinearLayout llDrawerItemRow = (LinearLayout) drawerItemRow.findViewById(R.id.llDrawerItemRow);

		ImageView imgplusmin = (ImageView) drawerItemRow.findViewById(R.id.imgplusmin);
		ImageView imgItem = (ImageView) drawerItemRow.findViewById(R.id.imgItem);
		TextView title = (TextView) drawerItemRow.findViewById(R.id.tvTitle);
		View drenzi1 = drawerItemRow.findViewById(R.id.drenzi1);

		// Hides the separator under the last child. For example, with 3 sub-items, childPosition 2
		// gives 3 == 2 + 1.
		if(((DrawerRow)rows.get(gpPos)).subItems.size() == childPosition+1){
			drenzi1.setVisibility(View.GONE);
		}

		imgplusmin.setVisibility(View.INVISIBLE);

		DrawerRow dr = ((DrawerRow) rows.get(gpPos)).subItems.get(childPosition);

		SharedPreferences pref = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
		TextView tvBCBadge =  (TextView) drawerItemRow.findViewById(R.id.tvBadge);
		// Actions 18, 19 and 20 read the counters "bc_pd_3", "bc_pd_1" and "bc_pd_2". A count of 0
		// hides the badge. Other actions leave the badge as the layout defines it.
		if (dr.action==18){

			int count = pref.getInt("bc_pd_3",0);
			if(count!=0){
				tvBCBadge.setText(""+count);
				tvBCBadge.setVisibility ( View.VISIBLE);
			}else
				tvBCBadge.setVisibility ( View.GONE);
		}
		if (dr.action==19){

			int count = pref.getInt("bc_pd_1",0);
			if(count!=0){
				tvBCBadge.setText(""+count);
				tvBCBadge.setVisibility ( View.VISIBLE);
			}else
				tvBCBadge.setVisibility ( View.GONE);
		}
		if (dr.action==20){

			int count = pref.getInt("bc_pd_2",0);
			if(count!=0){
				tvBCBadge.setText(""+count);
				tvBCBadge.setVisibility ( View.VISIBLE);
			}else
				tvBCBadge.setVisibility ( View.GONE);
		}

		title.setText(dr.title);
		title.setTextSize(sizeVar);

		imgItem.setImageResource(dr.icon);
		title.setTextColor(c.getColor(R.color.default_dark_text));
		llDrawerItemRow.setBackgroundColor(c.getColor(R.color.default_background_subitem));

		return drawerItemRow;
	}

	/**
	 * Reads subItems on every row, so even non-group rows need a non-null subItems list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		if(((DrawerRow)rows.get(groupPosition)).subItems.size() > 0){
			return (((DrawerRow)rows.get(groupPosition)).subItems.size());
		}
		else
			return 0;
	}

	/**
	 * All ids are 0, and hasStableIds reports false, so the list cannot tell rows apart by id.
	 */
	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return rows.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return rows.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int sizeVar = 15;
		final int gpPos = groupPosition;
		Context c = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View drawerItemRow;
		// Only the first group gets the header layout. Every other group, plain or expandable,
		// uses the sub-item layout.
		if (groupPosition == 0){
			drawerItemRow = inflater.inflate(R.layout.drawer_item_group_header, null);
		} else {

		drawerItemRow = inflater.inflate(R.layout.drawer_item_sub, null);
		}
		LinearLayout llDrawerItemRow = (LinearLayout) drawerItemRow.findViewById(R.id.llDrawerItemRow);

		ImageView imgItem = (ImageView) drawerItemRow.findViewById(R.id.imgItem);
		ImageView imgplusmin = (ImageView) drawerItemRow.findViewById(R.id.imgplusmin);
		TextView title = (TextView) drawerItemRow.findViewById(R.id.tvTitle);
		View drenzi1 = drawerItemRow.findViewById(R.id.drenzi1);

		DrawerRow dr = ((DrawerRow) rows.get(gpPos));

		/**
		 * Logik für Seperator Line. Sobald ein Row ein SubItems hat wird der Seperator versteckt
		 */

		if(((DrawerRow)rows.get(gpPos)).subItems.size() > 0){
			drenzi1.setVisibility(View.GONE);
		}
		if(groupPosition + 1 == rows.size()){
			drenzi1.setVisibility(View.GONE);
		}
		// For the last row, get(gpPos + 1) throws and the exception is swallowed. That row's
		// separator was already hidden just above.
		try {
			if(((DrawerRow)rows.get(gpPos + 1)).subItems.size() > 0){
				drenzi1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		// Default title colour. Groups may override it with a colour chosen by package type; other
		// package types keep this default.
		title.setTextColor(c.getColor(R.color.default_dark_text));
		if (dr.isGroup) {
			imgItem.setVisibility(View.GONE);
			imgplusmin.setVisibility(View.VISIBLE);

			llDrawerItemRow.setBackgroundColor(androidx.core.content.ContextCompat.getColor(c, R.color.default_dark_text));

			if (AppUtils.getPackageType(context).equals("operational")) {
				title.setTextColor(androidx.core.content.ContextCompat.getColor(c, R.color.rs_ops_darkblue));
			} else if (AppUtils.getPackageType(context).equals("professional")) {
				title.setTextColor(androidx.core.content.ContextCompat.getColor(c, R.color.rs_prof_orange));
			}
			if (isExpanded)
				imgplusmin.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(c, R.drawable.ic_action_next_expen));
			else
				imgplusmin.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(c, R.drawable.ic_action_next_collaps));

			TextView tvBCBadge =  (TextView) drawerItemRow.findViewById(R.id.tvBadge);

			// The group tagged 2 shows the sum of the three counters. For example, 1 + 0 + 2 shows
			// a badge of 3.
			if (dr.GroupTag==2){

				SharedPreferences pref = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
				int count =  pref.getInt("bc_pd_1",0)
						+ pref.getInt("bc_pd_2",0)
						+ pref.getInt("bc_pd_3",0);

				if(count!=0){
					tvBCBadge.setText(""+count);
					tvBCBadge.setVisibility ( View.VISIBLE);
				}else{
					tvBCBadge.setVisibility ( View.GONE);
				}
			}

			title.setText(dr.title);

		} else {
			imgItem.setVisibility(View.VISIBLE);
			imgplusmin.setVisibility(View.GONE);

			imgItem.setImageResource(dr.icon);
			llDrawerItemRow.setBackgroundColor(c.getColor(R.color.default_background_subitem));

			// Action 35 uses the "bc_chat_1" counter, and a count of 0 hides the badge.
			if (dr.action == 35){

				TextView tvBCBadge =  (TextView) drawerItemRow.findViewById(R.id.tvBadge);
				int count = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).getInt("bc_chat_1",0);

				if(count!=0){
					tvBCBadge.setText(""+count);
					tvBCBadge.setVisibility ( View.VISIBLE);
				}else{
					tvBCBadge.setVisibility ( View.GONE);
				}
			}

			if (dr.action == 39){
				// The action 39 badge is set only for learningCourseOffer 1. Otherwise the badge keeps its
				// layout default.
				if (ThisApplication.sessionData.learningCourseOffer == 1) {

					int learningCourses = ThisApplication.sessionData.learningCoursesAvailable;

					TextView tvBCBadge =  (TextView) drawerItemRow.findViewById(R.id.tvBadge);

					if(learningCourses>0){
						tvBCBadge.setText(""+learningCourses);
						tvBCBadge.setVisibility ( View.VISIBLE);
					}else{
						tvBCBadge.setVisibility ( View.GONE);
					}
				}
			}

			title.setText(dr.title);
			// Only non-group rows get the explicit text size; group titles keep the layout's size.
			title.setTextSize(sizeVar);
		}
		return drawerItemRow;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Always false, even when rows is empty.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Called by the ExpandableListView when a group closes. Tags 1 to 4 clear their session flag.
	 * Any group, matching tag or not, still triggers a save.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		DrawerRow dr = ((DrawerRow) rows.get(groupPosition));
		if (dr.isGroup){
			switch (dr.GroupTag){
				case 1: {
					ThisApplication.sessionData.trackingEnabled = false;
					break;
				}
				case 2: {
					ThisApplication.sessionData.debugMode = false;
					break;
				}
				case 3: {
					ThisApplication.sessionData.offlineMode = false;
					break;
				}
				case 4: {
					ThisApplication.sessionData.testMode = false;
					break;
				}
			}
			SessionUtils.saveBrandOpenFlags(context);
		}
	}

	/**
	 * Mirror of onGroupCollapsed: tags 1 to 4 set their flag to true, and any group triggers a
	 * save.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		DrawerRow dr = ((DrawerRow) rows.get(groupPosition));
		if (dr.isGroup){
			switch (dr.GroupTag){
				case 1: {
					ThisApplication.sessionData.trackingEnabled = true;
					break;
				}
				case 2: {
					ThisApplication.sessionData.debugMode = true;
					break;
				}
				case 3: {
					ThisApplication.sessionData.offlineMode = true;
					break;
				}
				case 4: {
					ThisApplication.sessionData.testMode = true;
					break;
				}
			}
			SessionUtils.saveBrandOpenFlags(context);
		}
	}

	/**
	 * Both observer overrides only pass the call through to the base class.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}
}
