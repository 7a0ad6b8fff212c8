/*
 * Adapter that shows a list of countries, where an entry whose ID is -1 acts as a non-clickable
 * header row. Rows reuse recycled views through a ViewHolder kept in the view's tag. Each bind
 * restyles the row completely, so a recycled header view can become a country row and the reverse.
 * A country row is highlighted when its ID equals BaseActivity.countryID_selected, and taps on its
 * icon, name or row go to the listener with that item and its position.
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

public class CountryAdapter extends ArrayAdapter<CountryObj> {
	/**
	 * A separate copy filled by setListData. getView and getItemId read through
	 * ArrayAdapter.getItem instead, which uses the list given to the super constructor.
	 */
	public ArrayList<CountryObj> items = null;
	
	private int resource;
	
	
	public CountryListener listener;
	public Context context;
	private LayoutInflater li;

	static public abstract class CountryListener{
		public abstract void click_item(CountryObj obj, int position );
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private static class ViewHolder  
	{
		TextView name;
		ImageView icon;
		RelativeLayout layout;
	}
	
	public CountryAdapter(Context context, int textViewResourceId, List<CountryObj> objects, CountryListener listener) {
		super(context, textViewResourceId, objects);
		items     = new ArrayList<CountryObj>();
		setListData(objects);
		
		resource = textViewResourceId;
		this.context = context;
		
		this.listener = listener;
		
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Refills only the items copy. The rows shown still come from the list that ArrayAdapter
	 * holds.
	 */
	public void setListData(List<CountryObj> objects) {
		items.clear();
		items.addAll(objects);
	}
	
	@Override
	public long getItemId(int position) {
		return this.getItem(position).ID;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		
		final CountryObj item = getItem(position);
		
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			
			holder = new ViewHolder();
			
			holder.name  = (TextView) convertView.findViewById(R.id.item_country_name);
			// The regular font is set once at inflation, but both bind branches below overwrite it
			// with the bold font.
			holder.name.setTypeface(BaseActivity.font);
			holder.icon   	= (ImageView) convertView.findViewById(R.id.item_country_icon);
			holder.layout	= (RelativeLayout) convertView.findViewById(R.id.item_country_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {			

			holder.name.setText(item.name);
			if (item.appIcon != null  ){
				holder.icon.setImageBitmap(item.appIcon);
			} else {
				holder.icon.setImageResource(R.mipmap.ic_topic);
			}
			// Header row: the icon is hidden and a distinct background and text colour are
			// applied, so a recycled country view loses its icon and highlight.
			if ( item.ID == -1 ) {
				
				holder.icon.setVisibility(View.GONE);
				holder.layout.setBackgroundColor(Color.parseColor("#F8F3EF"));
				holder.name.setTextColor(Color.parseColor("#033855"));
				holder.name.setTextSize(15);
				holder.name.setTypeface(BaseActivity.fontBold);
				
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				// Only the currently selected country gets the highlight colour. Every other row
				// is reset to white so a recycled highlighted view does not keep it.
				if ( item.ID == BaseActivity.countryID_selected ) {
					holder.layout.setBackgroundColor(Color.parseColor("#5BAEAC"));
				} else {
					holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				
				
				holder.name.setTextColor(Color.parseColor("#000000"));
				holder.name.setTextSize(15);
				holder.name.setTypeface(BaseActivity.fontBold);
				
			}
		}
		
		if ( item.ID != -1 ) {
			// Listeners are rebuilt on every bind, so a recycled view reports the current item and
			// position, not the ones it was first created for.
			holder.icon.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							listener.click_item(item, position);
						}
					});
			
			holder.name.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							listener.click_item(item, position);
						}
					});
			
			convertView.setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							listener.click_item(item,  position);
							
						}
					});
		} else {
			// the header reports no click, even in a recycled country row's view
			holder.icon.setOnClickListener(null);
			holder.name.setOnClickListener(null);
			convertView.setOnClickListener(null);
		}
	
		
		return convertView;
	}

	

}
