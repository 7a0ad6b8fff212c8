/*
 * Menu entry with an ID, a display name and an optional icon; MenuAdapter treats ID -1 as a
 * separator. Only ID and name are parcelled, so bitmap is null after unparcelling.
 */
package com.norbelor.sixmins.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MenuObj implements Parcelable {
	public int ID;
	public String name;
	public Bitmap bitmap;

	public MenuObj() {

	}

	public MenuObj(int ID, String name, Bitmap bmp) {
		this.ID = ID;
		this.name = name;
		this.bitmap = bmp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(name);

	}

	public MenuObj(Parcel in) {
		this.ID = in.readInt();
		this.name = in.readString();

	}

	public static final Parcelable.Creator<MenuObj> CREATOR = new Parcelable.Creator<MenuObj>() {

		@Override
		public MenuObj createFromParcel(Parcel source) {
			return new MenuObj(source);
		}

		@Override
		public MenuObj[] newArray(int size) {
			return new MenuObj[size];
		}
	};

	/**
	 * ArrayAdapter shows toString by default, so the name is the row's default text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
