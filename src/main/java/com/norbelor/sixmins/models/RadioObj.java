package com.norbelor.sixmins.models;

import android.graphics.Bitmap;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;

/**
 * A radio channel, or a native ad shown as a channel row (then item holds the ad).
 */
public class RadioObj {
	public Integer ID;
	public String name;
	public String desc;
	public String image;
	// the stream address
	public String link;
	public Bitmap appIcon;
	// 0 idle, 1 loading, 2 playing, 3 paused
	public int statusPlay = 0;
	public NativeAdDetails item;

	public RadioObj(Integer ID, String name, String desc, String image) {
		this.ID = ID;
		this.name = name;
		this.desc = desc;
		this.image = image;
	}

	@Override
	public String toString() {
		return name;
	}
}
