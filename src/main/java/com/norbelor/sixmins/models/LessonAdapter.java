/*
 * Shows lessons as list rows and routes row clicks to a LessonListener supplied by the caller.
 * getItem and getCount read the ArrayAdapter's own list. The full set is kept separately in items,
 * and ComplexFilter refills the adapter's list from it on each filter pass. Thumbnails that are
 * not yet loaded are fetched in the background by connectGetImage, which stores each bitmap on the
 * matching lesson and redraws the list.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.BaseActivity;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.sixmins.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LessonAdapter extends ArrayAdapter<LessonObj>
{
	/**
	 * The full lesson set. Filtering always searches this list, so a narrowed view can widen again
	 * when the search text changes.
	 */
	public ArrayList<LessonObj> items = new ArrayList<LessonObj>();
	private ArrayList<LessonObj> filtered = new ArrayList<LessonObj>();

	private Filter filter;
	private LayoutInflater li;
	public Context context;
	private LessonListener listener = null;
	private int resource;
	AsyncTaskBitmap asynBitmapTask = null;

	public LessonAdapter(Context pContext, int pTextViewResourceId, List<LessonObj> objects, LessonListener listener)
	{
		super(pContext, pTextViewResourceId, objects);
		this.setListData(objects);
		this.resource = pTextViewResourceId;
		this.context = pContext;
		this.listener = listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Refreshes only items and filtered. The rows the adapter shows do not change until the filter
	 * runs again.
	 */
	public void setListData(List<LessonObj> objects)
	{
		this.items.clear();
		this.filtered.clear();
		this.items.addAll(objects);
		this.filtered.addAll(this.items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;
		final LessonObj item = getItem(position);
		if (convertView == null)
		{
			v = li.inflate(resource, parent, false);
			holder = new ViewHolder();

			// thumbnail area keeps a 16:9 ratio of the screen width
			RelativeLayout view1 = (RelativeLayout) v.findViewById(R.id.view1);
			// Integer arithmetic: a screen width of 1080 gives 9720 / 16 = 607 pixels.
			view1.getLayoutParams().height = BaseActivity.SCREEN_WIDTH * 9 / 16;

			holder.title = (TextView) v.findViewById(R.id.lesson_title);
			holder.title.setTypeface(BaseActivity.fontBold);

			holder.desc = (TextView) v.findViewById(R.id.lesson_desc);
			holder.desc.setTypeface(BaseActivity.fontLight);

			holder.duration = (TextView) v.findViewById(R.id.lesson_duration);
			holder.duration.setTypeface(BaseActivity.fontBold);

			holder.completed = (TextView) v.findViewById(R.id.lesson_completed);
			holder.imgThumb = (ImageView) v.findViewById(R.id.lesson_thumb);

			holder.viewPlay = (RelativeLayout) v.findViewById(R.id.view_play);
			holder.iconPlay = (ImageButton) v.findViewById(R.id.icon_play);
			holder.seekbar = (SeekBar) v.findViewById(R.id.seekbar);
			holder.progress = (ProgressBar) v.findViewById(R.id.progress);
			holder.image_loading = (ProgressBar) v.findViewById(R.id.image_loading);

			holder.btnDown = (ImageButton) v.findViewById(R.id.lesson_btndownload);
			holder.btnLike = (ImageButton) v.findViewById(R.id.lesson_btnLiked);

			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}

		if (item != null)
		{
			holder.title.setText(item.title);
			holder.desc.setText(item.rdate);
			holder.btnDown.setSelected(item.isOffline == 1);
			holder.btnLike.setSelected(item.isLiked == 1);
			holder.completed.setVisibility(item.isCompleted == 0 ? View.GONE : View.VISIBLE);

			if (item.bmThumb != null)
			{
				holder.imgThumb.setImageBitmap(item.bmThumb);
				holder.image_loading.setVisibility(View.GONE);
			}
			else
			{
				holder.imgThumb.setImageResource(R.mipmap.bg_thumb);
				holder.image_loading.setVisibility(View.VISIBLE);
				// The fetch starts on every bind in which bmThumb is still null, so scrolling past
				// an unloaded row may start more than one fetch.
				connectGetImage(item.Id, item.episode, position, item.image);
			}

			// statusPlay drives the playback controls. 0 shows the play icon alone, 1 shows only
			// the spinner, 2 shows the seek bar with the icon selected, and 3 shows the seek bar
			// with the icon unselected. Any other value leaves these views as the recycled row had
			// them.
			switch (item.statusPlay)
			{
				case 0:
				{
					holder.seekbar.setVisibility(View.GONE);
					holder.iconPlay.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					holder.iconPlay.setSelected(false);
				}
					break;
				case 1:
				{
					holder.seekbar.setVisibility(View.GONE);
					holder.iconPlay.setVisibility(View.GONE);
					holder.progress.setVisibility(View.VISIBLE);
					holder.iconPlay.setSelected(false);
				}
					break;
				case 2:
				{
					holder.seekbar.setVisibility(View.VISIBLE);
					holder.iconPlay.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					holder.iconPlay.setSelected(true);

					// In states 2 and 3, playPercent must be non-null.
					holder.seekbar.setProgress(item.playPercent.intValue());
				}
					break;
				case 3:
				{

					holder.seekbar.setVisibility(View.VISIBLE);
					holder.iconPlay.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					holder.iconPlay.setSelected(false);

					holder.seekbar.setProgress(item.playPercent.intValue());
				}
					break;
			}

			// A timePlay of 0 means nothing has played yet, so the row shows the total duration
			// instead of the elapsed time.
			if (item.timePlay == 0)
			{
				holder.duration.setText(StringUtil.getStringforTime(item.duration));
			}
			else
			{
				holder.duration.setText(StringUtil.timeToString(item.timePlay));
			}

		}

		// Listeners are set again on every bind so a recycled view reports its current item and
		// position. When item is null, the listener receives null.
		holder.title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_item(item, position);
			}
		});

		holder.desc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_item(item, position);
			}
		});

		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_item(item, position);
			}
		});

		holder.viewPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_play_audio(item, position);
			}
		});

		holder.seekbar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_play_audio(item, position);
			}
		});

		holder.iconPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_play_audio(item, position);
			}
		});

		holder.btnDown.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_down(item, position);
			}
		});

		holder.btnLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.click_like(item, position);
			}
		});
		return v;
	}

	private static class ViewHolder
	{
		TextView title;
		TextView desc;
		TextView duration;
		TextView completed;
		ImageView imgThumb;
		RelativeLayout viewPlay;
		ImageButton iconPlay;
		SeekBar seekbar;
		ProgressBar progress;
		ImageButton btnDown;
		ImageButton btnLike;
		ProgressBar image_loading;
	}

	/**
	 * The lesson's own Id doubles as the row id, and hasStableIds relies on it.
	 */
	@Override
	public long getItemId(int position)
	{
		LessonObj item = getItem(position);
		return item.Id;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public Filter getFilter()
	{
		// One filter instance is created lazily and reused for every later search.
		if (this.filter == null)
		{
			this.filter = new ComplexFilter();
		}
		return filter;
	}

	private class ComplexFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();

			// Keep the items whose title contains the search string, ignoring case
			if (constraint == null || constraint.toString().length() <= 0)
			{
				synchronized (this)
				{
					// An empty constraint hands back a copy of items.
					results.values = new ArrayList<LessonObj>(items);
					results.count = items.size();
				}
			}
			else
			{
				ArrayList<LessonObj> arr = new ArrayList<LessonObj>();
				// Both sides are upper-cased, so "ab" becomes "AB" and matches the title "Lab
				// Notes".
				String keyword = constraint.toString().toUpperCase();
				int l = items.size();
				for (int i = 0; i < l; i++)
				{
					LessonObj obj = items.get(i);
					if (obj.title.toUpperCase().contains(keyword))
					{
						arr.add(obj);
					}
				}
				results.values = arr;
				results.count = arr.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// The adapter's list is cleared and refilled from the result, so getItem and getCount
			// reflect the filter from then on. The full set stays in items.
			filtered = (ArrayList<LessonObj>) results.values;
			notifyDataSetChanged();
			clear();
			int l = filtered.size();
			for (int i = 0; i < l; i++)
				add(filtered.get(i));
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Callbacks for the four tap targets in a row: the row itself with its title and description,
	 * the play controls, download and like.
	 */
	public static abstract class LessonListener
	{
		public abstract void click_item(LessonObj item, int position);

		public abstract void click_play_audio(LessonObj item, int position);

		public abstract void click_down(LessonObj item, int position);

		public abstract void click_like(LessonObj item, int position);

	}

	/**
	 * The bitmap is stored on the listed item with the given Id when the fetch finishes, wherever
	 * it now sits. On failure bmThumb stays null, so the next bind retries. asynBitmapTask holds
	 * only the latest task.
	 */
	private void connectGetImage(int Id, String episode, int position, String image)
	{
		asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate()
		{

			@Override
			public void onSuccess(int lessonId, int position, Bitmap bitmap, String episode)
			{
				try
				{
					// Looks the lesson up by Id in the list the adapter holds now, not by the
					// original position, because filtering or new data may have moved it. Each
					// listed lesson with that Id gets the bitmap.
					for (int i = 0; i < getCount(); i++)
					{
						LessonObj item = getItem(i);
						if (item != null && item.Id == lessonId)
						{
							item.bmThumb = bitmap;
							notifyDataSetChanged();
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, int position, String message)
			{
				Log.d("TAG", message);
			}

			@Override
			public void onStart(int status, int position)
			{
			}

		});
		// The fourth argument is always an empty string; the thumbnail URL goes in third.
		asynBitmapTask.executeBitmap(Id, position, image, "", episode);
	}

}
