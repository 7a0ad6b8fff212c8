/*
 * Holds one app entry's id, name, link and icon URL and lets it pass through a Parcel. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them. The appIcon bitmap is
 * never written, so it is null after unparceling.
 */
package com.norbelor.sixmins.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppObj implements Parcelable {
	/**
	 * Starts at -1 until a constructor sets it. writeToParcel unboxes it with writeInt, so a null
	 * id passed to the four-argument constructor throws when parceled.
	 */
	public Integer appID		= -1;
	public String appName;
	public String appLink;
	public String appLinkIcon;
	public Bitmap appIcon;
	
	public static final Creator<AppObj> CREATOR = new Creator<AppObj>() {
		public AppObj createFromParcel(Parcel in) {
		    return new AppObj(in);
		}
		
		public AppObj[] newArray(int size) {
		    return new AppObj[size];
		}
    };
    
    public AppObj(Parcel in) {
    	appID		= in.readInt();
		appName		= in.readString();
		appLink		= in.readString();
		appLinkIcon = in.readString();
	}
	
	public AppObj(Integer ID, String name, String link, String iconUrl) {
		this.appID		= ID;
		this.appName	= name;
		this.appLink	= link;
		this.appLinkIcon= iconUrl;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Copies only the four parceled fields from the other entry and leaves this entry's appIcon as
	 * it was.
	 */
	public void update(AppObj ao) {
		this.appID		= ao.appID;
		this.appName	= ao.appName;
		this.appLink	= ao.appLink;
		this.appLinkIcon= ao.appLinkIcon;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appID);
		dest.writeString(appName);
		dest.writeString(appLink);
		dest.writeString(appLinkIcon);
	}
	/**
	 * List widgets that render items through toString, such as ArrayAdapter's default rows, show
	 * the app name.
	 */
	@Override
	public String toString() {
		return appName;
	}
}
