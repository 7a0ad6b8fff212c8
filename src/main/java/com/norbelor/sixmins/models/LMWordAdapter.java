/*
 * Adapter for a searchable word list where each row shows the word with its type and a play
 * control. The control's look follows the item's statusPlay: a button when idle, a spinner while
 * loading and a running wave animation while playing. getFilter returns one lazily built filter
 * that matches words by case-insensitive prefix against the full items list. It then rewrites the
 * ArrayAdapter's own list with the matches, which is what getView reads. Taps on the play button
 * go to click_playaudio, and taps on the title or row go to click_Item.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.sixmins.R;

import java.util.ArrayList;
import java.util.List;

public class LMWordAdapter extends ArrayAdapter<LMWordObj>{
	private Filter filter;
	
	/**
	 * Full word list used as the filter's source, so filtering never shrinks the set it searches.
	 * filtered holds the last filter result.
	 */
	public ArrayList<LMWordObj> items     	  = null;
	private ArrayList<LMWordObj> filtered     = null;
	
	private int resource;
	public Context context;
	private LayoutInflater li;
	public int indexSelected = -1;
	/**
	 * Drawable resource of the wave animation shown while a word is playing.
	 */
	private int bmAnimation;
	
	private LMWordListener listener;
	
	private static class ViewHolder
	{
		TextView    title;
		RelativeLayout bgRight;
		ImageButton btnAudio;
		ImageView image_animation;
		ProgressBar loading;
	}
	
	static public abstract class LMWordListener{
		public abstract void click_Item(LMWordObj obj, int position );

		public abstract void click_playaudio(LMWordObj item, int position);
	}

	public LMWordAdapter(Context context, int textViewResourceId, List<LMWordObj> objects, LMWordListener listener) {
		super(context, textViewResourceId, objects);
		items     = new ArrayList<LMWordObj>();
		filtered     = new ArrayList<LMWordObj>();
		setListData(objects);
		
		resource = textViewResourceId;
		this.context = context;
		bmAnimation = R.drawable.wave_animation;
		this.listener =  listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Refills the master and filtered copies but not the ArrayAdapter's own list, which changes
	 * only through the filter's publishResults.
	 */
	public void setListData(List<LMWordObj> objects) {
		items.clear();
		filtered.clear();
		items.addAll(objects);
		filtered.addAll(items);
	}
	
	@Override
	public long getItemId(int position) {
		return this.getItem(position).Id;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		final LMWordObj item = getItem(position);
		
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			
			holder = new ViewHolder();
			
			holder.title  = (TextView) convertView.findViewById(R.id.word_title);
			
			holder.bgRight = (RelativeLayout) convertView.findViewById(R.id.bg_right);
			holder.bgRight.setVisibility(View.VISIBLE);
			
			holder.btnAudio = (ImageButton) convertView.findViewById(R.id.btnAudio);
			holder.image_animation = (ImageView) convertView.findViewById(R.id.image_animation);
			holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			// Builds "word   (type)". For word "run" and type "verb" the text is "run   (verb)":
			// characters 0 to 3 get 1.2x size and the word colour, and 3 to 12 get the second
			// colour. Without a type, that second span is empty.
			String menu = item.word;
			if ( item.type != null && item.type.length()> 0)
				menu += "   (" + item.type+")";
			SpannableString spannable=  new SpannableString(menu);
			spannable.setSpan(new RelativeSizeSpan(1.2f), 0, item.word.length(), 0); // set size
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#033855")), 0, item.word.length(), 0);// set color
			
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#33AEAD")), item.word.length(), menu.length(), 0);
			holder.title.setText(spannable);
			
			// The play button is disabled when the word has no audio reference.
			if ( item.title_audio == null || item.title_audio.length()  == 0 ) {
				holder.btnAudio.setEnabled(false);
			} else {
				holder.btnAudio.setEnabled(true);
			}
		}
		
		// The background is reapplied on each bind and cast to AnimationDrawable, so the resource
		// must be an animation list.
		holder.image_animation.setBackgroundResource(bmAnimation);
		AnimationDrawable animation = (AnimationDrawable) holder.image_animation.getBackground();
		
		// 0: idle, 1: loading, 2: playing
		switch (item.statusPlay) {
		// Any statusPlay value other than 0, 1 or 2 leaves the views as the recycled row had them.
		case 0:
			holder.btnAudio.setVisibility(View.VISIBLE);
			holder.image_animation.setVisibility(View.GONE);
			holder.loading.setVisibility(View.GONE);
			animation.stop();
			break;
		case 1:
			holder.btnAudio.setVisibility(View.GONE);
			holder.image_animation.setVisibility(View.GONE);
			holder.loading.setVisibility(View.VISIBLE);
			animation.stop();
			break;
		case 2:
			holder.btnAudio.setVisibility(View.GONE);
			holder.image_animation.setVisibility(View.VISIBLE);
			holder.loading.setVisibility(View.GONE);
			animation.start();
			break;
		default:
			break;
		}
		
		// Recreated on every bind so recycled rows report their current item and position.
		holder.btnAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click_playaudio(item, position);
				
			}
		});
		holder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click_Item(item, position);
				
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click_Item(item, position);
				
			}
		});
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ComplexFilter();

		return filter;
	}

	private class ComplexFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				String filterString = constraint.toString().toUpperCase();
				ArrayList<LMWordObj> listFilter = new ArrayList<LMWordObj>();

				for (int i = 0; i < items.size(); i++) {
					LMWordObj temp = items.get(i);

					if (temp.word.toUpperCase().startsWith(filterString)) {
						listFilter.add(temp);
					}
				}

				results.count = listFilter.size();
				results.values = listFilter;
			} else {
				synchronized (this) {
					results.values = items;
					results.count = items.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults result) {
			// clear() and the add() calls rewrite the list that ArrayAdapter holds, which is the
			// constructor's list and not items. When the constraint was empty, the result is items
			// itself, so its contents are copied back and remain untouched.
			filtered = (ArrayList<LMWordObj>) result.values;
			notifyDataSetChanged();
			clear();
			int count = filtered.size();
			for (int i = 0; i < count; i++) {
				add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}
	}
}
