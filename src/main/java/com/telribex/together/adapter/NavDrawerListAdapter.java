/*
 * Adapter that shows NavDrawerItem rows from the caller's list, inflating drawer_list_item and
 * filling in a title, a push checkbox and a counter text for each row. The list is held by
 * reference, so changes the caller makes to it appear once the list view refreshes.
 */
package com.telribex.together.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telribex.together.R;
import com.telribex.together.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * 네비게이션 드로어 목록 Adapter
 */
public class NavDrawerListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root's XML layout attributes are not applied.
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		NavDrawerItem item = navDrawerItems.get(position);

		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		CheckBox chkPush = (CheckBox) convertView.findViewById(R.id.push_check);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

		txtTitle.setText(item.getTitle());

		// Visibility and checked state are set on every call because a recycled view still carries
		// the previous row's values.
		chkPush.setVisibility(item.isPushVisible() ? View.VISIBLE : View.GONE);
		chkPush.setChecked(item.isPushChecked());

		txtCount.setVisibility(item.isCounterVisible() ? View.VISIBLE : View.GONE);
		// count is a String, so this sets the text directly instead of looking up a resource id.
		txtCount.setText(item.getCount());

		return convertView;
	}
}
