/*
 * Adapter for video rows, using a view holder cached in each row's tag. Each bind sets the title,
 * the thumbnail (a placeholder until bmThumb is set), the watched label when isCompleted is 1, and
 * the like button's selected state when isLiked is 1. Row taps go to click_item and like taps to
 * click_like, each with the item and position of the current bind.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.BaseActivity;

import java.util.List;

/**
 * Video rows: thumbnail, title, whether it was watched, and a like button.
 */
public class VideoAdapter extends ArrayAdapter<VideoObj> {
	private int resource;
	private LayoutInflater li;
	private VideoListener listener;

	/**
	 * Implemented by the host screen, which changes the item and refreshes the adapter itself.
	 */
	static public abstract class VideoListener {
		public abstract void click_item(VideoObj obj, int position);

		public abstract void click_like(VideoObj obj, int position);
	}

	private static class ViewHolder {
		ImageView thumb;
		TextView title;
		TextView completed;
		ImageButton btnLike;
	}

	public VideoAdapter(Context context, int resource, List<VideoObj> objects, VideoListener listener) {
		super(context, resource, objects);
		this.resource = resource;
		this.listener = listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoObj item = getItem(position);
		ViewHolder holder;
		// Inflation and view lookups happen once per row; recycled rows take the holder from the
		// tag.
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.video_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.video_title);
			holder.title.setTypeface(BaseActivity.fontBold);
			holder.completed = (TextView) convertView.findViewById(R.id.video_completed);
			holder.btnLike = (ImageButton) convertView.findViewById(R.id.video_btnLiked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(item.title);
		// Both branches are set so a recycled row never shows another video's thumbnail.
		if (item.bmThumb != null)
			holder.thumb.setImageBitmap(item.bmThumb);
		else
			holder.thumb.setImageResource(R.mipmap.bg_thumb);
		holder.completed.setVisibility(item.isCompleted == 1 ? View.VISIBLE : View.GONE);
		holder.btnLike.setSelected(item.isLiked == 1);

		// Listeners are rebuilt on every bind so a recycled row calls back with its new item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_item(item, position);
			}
		});
		holder.btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_like(item, position);
			}
		});
		return convertView;
	}
}
