/*
 * Lists AppObj entries by name and icon and narrows them with a case-insensitive search on the
 * name. items keeps the full list for filtering, while the ArrayAdapter's own list holds what is
 * shown. publishResults swaps the matches into that shown list.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreAppAdapter extends ArrayAdapter<AppObj> {

	private Filter filter;

	private int resource;
	public Context context;
	/**
	 * Master copy: the filter clears the shown list, so matches must always be taken from here.
	 */
	public ArrayList<AppObj> items = null;
	private ArrayList<AppObj> filtered = null;
	public int indexSelected = -1;
	private LayoutInflater li;

	public MoreAppAdapter(Context _context, int _resource,
			List<AppObj> _listData) {
		super(_context, _resource, _listData);
		items = new ArrayList<AppObj>();
		filtered = new ArrayList<AppObj>();
		this.setListData(_listData);
		resource = _resource;
		context = _context;
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * filtered starts as the full list; calling setListData changes neither the shown list nor the
	 * view.
	 */
	public void setListData(List<AppObj> data) {
		items.clear();
		filtered.clear();
		items.addAll(data);
		filtered.addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AppObj item = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_app_name);
			holder.name.setTypeface(BaseActivity.font);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_app_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			holder.name.setText(item.appName);
			if (item.appIcon != null) {
				holder.icon.setImageBitmap(item.appIcon);
			}
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		AppObj item = getItem(position);
		return item.appID;
	}

	private static class ViewHolder {
		TextView name;
		ImageView icon;
	}

	@Override
	public Filter getFilter() {
		// Built once and then reused on later calls.
		if (filter == null)
			filter = new ComplexFilter();

		return filter;
	}

	private class ComplexFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				constraint = constraint.toString().toUpperCase();
				ArrayList<AppObj> _filter = new ArrayList<AppObj>();
				for (int i = 0; i < items.size(); i++) {
					AppObj tp = items.get(i);

					if (tp.appName.toUpperCase().contains(constraint)) {
						_filter.add(tp);
					}
				}
				result.count = _filter.size();
				result.values = _filter;
			} else {
				synchronized (this) {
					result.values = items;
					result.count = items.size();
				}
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread: clears the shown list, adds the matches one by one, then
			// invalidates so the list redraws.
			filtered = (ArrayList<AppObj>) results.values;
			notifyDataSetChanged();
			clear();
			for (int i = 0, l = filtered.size(); i < l; i++)
				add(filtered.get(i));
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Row ids are the apps' appID values, as returned by getItemId.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
