package com.norbelor.sixmins.models;

import android.graphics.Bitmap;

/**
 * A video of the library. isLiked and isCompleted are 0 or 1, kept by BaseActivity in the
 * preferences.
 */
public class VideoObj {
	public Integer Id;
	public String title;
	public String image;
	public String link;
	public int isLiked;
	public int isCompleted;
	public Bitmap bmThumb;

	public VideoObj(Integer Id, String title, String image, String link) {
		this.Id = Id;
		this.title = title;
		this.image = image;
		this.link = link;
	}
}
