/*
 * Shows the side-menu rows of MenuObj in a list and styles each one as either a normal entry or a
 * separator line. getView inflates each row once and caches its child views in a ViewHolder. On
 * every call it then resets visibility, colours and click listeners, because a recycled view keeps
 * the settings of the row it last showed. Taps on the icon, name or whole row of a normal entry go
 * to the MenuListener given at construction, together with the item and its position.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuObj> {

	private int resource;
	public Context context;
	/**
	 * A separate copy filled by setListData; getView and getItemId read the ArrayAdapter's own
	 * list through getItem instead.
	 */
	public ArrayList<MenuObj> items = null;

	private LayoutInflater li;
	private MenuListener listener = null;

	public MenuAdapter(Context _context, int _resource,
			List<MenuObj> _listData, MenuListener listener) {
		super(_context, _resource, _listData);
		items = new ArrayList<MenuObj>();
		this.setListData(_listData);
		resource = _resource;
		context = _context;
		this.listener = listener;
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListData(List<MenuObj> data) {
		items.clear();
		items.addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MenuObj item = getItem(position);
		final ViewHolder holder;
		// Child views are looked up once per inflated view and stored as its tag, so later
		// recycles skip findViewById.
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_menu_name);
			holder.name.setTypeface(BaseActivity.font);
			holder.imgMenu = (ImageView) convertView
					.findViewById(R.id.item_menu_icon);
			holder.imgNext = (ImageView) convertView
					.findViewById(R.id.item_menu_next);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.menu_layout);
			holder.line = convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set every property they touch, so a view recycled from a separator shows
		// correctly as a normal row, and the reverse.
		if (item != null) {
			holder.name.setText(item.name);
			if (item.bitmap != null) {
				holder.imgMenu.setImageBitmap(item.bitmap);
			}

			// ID -1 marks a separator row
			if (item.ID == -1) {
				holder.imgMenu.setVisibility(View.GONE);
				holder.imgNext.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
				holder.name.setTextColor(Color.parseColor("#62bbb9"));
				holder.name.setTextSize(19);
				holder.name.setTypeface(BaseActivity.fontBold);
			} else {
				holder.imgMenu.setVisibility(View.VISIBLE);
				holder.imgNext.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
				holder.name.setTextColor(Color.parseColor("#ffffff"));
				holder.name.setTextSize(15);
				holder.name.setTypeface(BaseActivity.font);
			}
		}

		// The icon, the name and the rest of the row each get a listener, and all three pass the
		// same item and position.
		if (item.ID != -1) {
			holder.imgMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.click_item(item, position);
				}
			});

			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.click_item(item, position);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.click_item(item, position);
				}
			});
		} else {
			// a separator reports no click, even in a recycled row's view
			holder.imgMenu.setOnClickListener(null);
			holder.name.setOnClickListener(null);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		MenuObj item = getItem(position);
		return item.ID;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private static class ViewHolder {
		ImageView imgMenu;
		TextView name;
		ImageView imgNext;
		RelativeLayout layout;
		View line;
	}

	/**
	 * Callers subclass this to receive taps on rows that are not separators.
	 */
	public static abstract class MenuListener {
		public abstract void click_item(MenuObj obj, int position);
	}
}
