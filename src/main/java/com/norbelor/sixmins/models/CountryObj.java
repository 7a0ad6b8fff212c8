/*
 * Holds one country with its area and image reference and lets it pass through a Parcel. The
 * Parcel constructor reads int, string, int, string, string, matching the order in writeToParcel.
 * The appIcon bitmap is not parceled, so it is null on the receiving side.
 */
package com.norbelor.sixmins.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CountryObj implements Parcelable{
	/**
	 * CountryAdapter treats an ID of -1 as a header row.
	 */
	public Integer		ID;
	public String		name;
	public Integer		area_id;
	public String		area_name;
	public String		image;
	
	public Bitmap		appIcon;
	
	public static final Creator<CountryObj> CREATOR = new Creator<CountryObj>() {
		@Override
		public CountryObj createFromParcel(Parcel in) {
		    return new CountryObj(in);
		}
		@Override
		public CountryObj[] newArray(int size) {
		    return new CountryObj[size];
		}
    };
    
    public CountryObj(final Integer ID, final String name, final Integer area_id, final String area_name, final String image) {
		this.ID      = ID;
		this.name    = name;
		this.area_id   = area_id;
		this.area_name   = area_name;
		this.image   = image;
	}
    
    public CountryObj(Parcel in) {
		this.ID      = in.readInt();
		this.name    = in.readString();
		this.area_id   = in.readInt();
		this.area_name   = in.readString();
		this.image   = in.readString();
	}
    
    @Override
	public int describeContents() {
		return 0;
	}
    
    /**
     * ID and area_id are unboxed by writeInt, so both must be non-null before parceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(name);
		dest.writeInt(area_id);
		dest.writeString(area_name);		
		dest.writeString(image);
	}
	
	/**
	 * Adapters that render through toString show the country name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
