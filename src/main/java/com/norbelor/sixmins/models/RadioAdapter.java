/*
 * Adapter for radio channel rows, using a view holder. getView inflates a row once, caches its
 * views in the row's tag, and on every bind sets the name, icon and play controls from the item.
 * statusPlay picks the control: 1 shows the loading spinner instead of the play button, 2 shows
 * the play button selected, and other values show it unselected. Taps on the row or the play
 * button go to click_item and taps on mute go to click_mute; the mute state is read from
 * BaseActivity.isMute on every bind.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.BaseActivity;

import java.util.List;

/**
 * Channel rows: icon, name, the play state (statusPlay) and a mute button that shows
 * BaseActivity.isMute.
 */
public class RadioAdapter extends ArrayAdapter<RadioObj> {
	private int resource;
	private LayoutInflater li;
	private RadioListener listener;

	/**
	 * Callbacks the host implements; index is the row's position at the time of the bind.
	 */
	static public abstract class RadioListener {
		public abstract void click_item(RadioObj obj, int index);

		public abstract void click_mute(RadioObj obj, int index);
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		ImageButton btnPlay;
		ProgressBar loading;
		ImageButton btnMute;
	}

	public RadioAdapter(Context context, int resource, List<RadioObj> objects, RadioListener listener) {
		super(context, resource, objects);
		this.resource = resource;
		this.listener = listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RadioObj item = getItem(position);
		ViewHolder holder;
		// Recycled rows reuse the holder from the tag, so the view lookups and setTypeface run
		// only once per inflated row.
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_radio_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_radio_name);
			holder.name.setTypeface(BaseActivity.fontBold);
			holder.btnPlay = (ImageButton) convertView.findViewById(R.id.item_radio_play);
			holder.loading = (ProgressBar) convertView.findViewById(R.id.item_radio_loading);
			holder.btnMute = (ImageButton) convertView.findViewById(R.id.item_radio_mute);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(item.name);
		// Both branches set the icon, so a recycled row never keeps a previous channel's bitmap.
		if (item.appIcon != null)
			holder.icon.setImageBitmap(item.appIcon);
		else
			holder.icon.setImageResource(R.mipmap.ic_topic_radio);

		// For example, statusPlay 1 shows the spinner and hides play; 2 shows play selected; 0 or
		// 3 shows play unselected.
		holder.loading.setVisibility(item.statusPlay == 1 ? View.VISIBLE : View.GONE);
		holder.btnPlay.setVisibility(item.statusPlay == 1 ? View.GONE : View.VISIBLE);
		holder.btnPlay.setSelected(item.statusPlay == 2);
		// Refreshed only when rows rebind, so a change to isMute shows after the adapter is
		// notified.
		holder.btnMute.setSelected(BaseActivity.isMute);

		// One listener serves both the row and the play button. It is rebuilt on each bind so a
		// recycled row reports its current item and position.
		View.OnClickListener clickItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_item(item, position);
			}
		};
		convertView.setOnClickListener(clickItem);
		holder.btnPlay.setOnClickListener(clickItem);
		holder.btnMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_mute(item, position);
			}
		});
		return convertView;
	}
}
