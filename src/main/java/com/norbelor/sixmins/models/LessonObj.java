/*
 * Holds one lesson row of the English_6Mins table through ActiveAndroid and carries it between
 * screens as a Parcelable. The title, data, mp3 and image fields are kept AES-encoded in storage:
 * encodeContent turns them into stored form in place, and decodeContent turns them back after
 * loading. decodeContent also flags the lesson offline when its mp3 is found on disk. Static
 * helpers read pages or filtered lists and insert batches with sequential Ids, and updateStatus
 * writes the three flags back by episode. decodeContent and removeFile build the mp3 path from the
 * episode in the same way.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.norbelor.sixmins.activity.BaseActivity;
import com.norbelor.sixmins.utils.AES256Cipher;

import java.io.File;
import java.util.List;

@Table(name = "English_6Mins")
public class LessonObj extends Model implements Parcelable {
	@Column(name = "Id")
	public int Id;

	@Column(name = "episode")
	public String episode;

	@Column(name = "rdate")
	public String rdate;

	@Column(name = "title")
	public String title;

	@Column(name = "data")
	public String data;

	@Column(name = "mp3")
	public String mp3;

	@Column(name = "image")
	public String image;

	@Column(name = "duration")
	public int duration;

	// 0: ko like, 1: like
	@Column(name = "isLiked")
	public int isLiked;
	// 0: ko complete, 1: complete
	@Column(name = "isCompleted")
	public int isCompleted;

	/**
	 * Set to 1 by decodeContent once the episode's mp3 is found on disk, and written back by
	 * updateStatus.
	 */
	@Column(name = "isOffline")
	public int isOffline;

	/**
	 * These four fields are neither columns nor parcelled, so they hold their defaults after a
	 * load or an unparcel.
	 */
	public Bitmap bmThumb = null;
	public int statusPlay = 0;
	public Integer playPercent = 0;
	public int timePlay = 0;

	public LessonObj() {

	}

	public LessonObj(int Id, String episode, String rdate, String title,
			String data, String mp3, String image, int duration, int isLiked,
			int isCompleted, int isOffline) {
		this.Id = Id;
		this.episode = episode;
		this.rdate = rdate;
		this.title = title;
		this.data = data;
		this.mp3 = mp3;
		this.image = image;
		this.duration = duration;
		this.isLiked = isLiked;
		this.isCompleted = isCompleted;
		this.isOffline = isOffline;
	}

	/**
	 * Only non-empty fields are decoded, so null or empty fields stay as they are; the fields are
	 * overwritten in place.
	 */
	public void decodeContent(Context context) {
		if (title != null && title.length() > 0)
			title = AES256Cipher.AES_Decode(title,
					"AES_KEY_PLACEHOLDER");
		if (data != null && data.length() > 0)
			data = AES256Cipher.AES_Decode(data,
					"AES_KEY_PLACEHOLDER");
		if (mp3 != null && mp3.length() > 0)
			mp3 = AES256Cipher.AES_Decode(mp3,
					"AES_KEY_PLACEHOLDER");
		if (image != null && image.length() > 0)
			image = AES256Cipher.AES_Decode(image,
					"AES_KEY_PLACEHOLDER");

		// mark the lesson offline if its mp3 was already downloaded
		File f = null;
		// External storage is used when its root exists, else the app's internal files directory,
		// and the file is sixmins/<episode>.mp3 under it, e.g. episode 120 gives sixmins/120.mp3.
		// isOffline is only ever set to 1 here, never cleared.
		if (Environment.getExternalStorageDirectory().exists()) {
			if (mp3 != null && mp3.length() > 0) {
				f = new File(Environment.getExternalStorageDirectory()
						+ "/sixmins/" + episode + ".mp3");
			}
			if (f != null) {
				if (f.exists()) {
					isOffline = 1;
				}
			}

		} else {
			if (context.getFilesDir().getAbsoluteFile().exists()) {
				if (mp3 != null && mp3.length() > 0) {
					f = new File(context.getFilesDir().getAbsolutePath()
							+ "/sixmins/" + episode + ".mp3");
				}
				if (f != null) {
					if (f.exists()) {
						isOffline = 1;
					}
				}
			}
		}

	}

	/**
	 * Same non-empty checks and key as decodeContent, turning the four text fields back into
	 * stored form in place.
	 */
	public void encodeContent() {

		if (title != null && title.length() > 0)
			title = AES256Cipher.AES_Encode(title,
					"AES_KEY_PLACEHOLDER");
		if (data != null && data.length() > 0)
			data = AES256Cipher.AES_Encode(data,
					"AES_KEY_PLACEHOLDER");
		if (mp3 != null && mp3.length() > 0)
			mp3 = AES256Cipher.AES_Encode(mp3,
					"AES_KEY_PLACEHOLDER");
		if (image != null && image.length() > 0)
			image = AES256Cipher.AES_Encode(image,
					"AES_KEY_PLACEHOLDER");
	}

	/**
	 * Deletes the mp3 at the same path decodeContent checks, choosing external or internal storage
	 * by the same rule; a missing file is skipped. isOffline is left unchanged.
	 */
	public void removeFile(Context context) {
		File root = Environment.getExternalStorageDirectory();
		File file = null;
		String strlocal = episode + ".mp3";
		if (strlocal == null || strlocal.length() <= 0)
			return;
		if (root.exists()) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/sixmins/" + strlocal);
			if (file.exists()) {
				file.delete();
			}
		} else {
			if (context.getFilesDir().getAbsoluteFile().exists()) {
				file = new File(context.getFilesDir().getAbsolutePath()
						+ "/sixmins/" + strlocal);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Thumbnails come from the app assets, e.g. episode 120 reads images/6mins_120.jpg.
	 */
	public void loadThumb(Context context) {
		String file = "images/6mins_" + episode + ".jpg";
		this.bmThumb = BaseActivity.getBitmapFromAssets(context.getAssets(),
				file);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor exactly, because Parcel values are
		// read back by position.
		dest.writeInt(Id);
		dest.writeString(episode);
		dest.writeString(rdate);
		dest.writeString(title);
		dest.writeString(data);
		dest.writeString(mp3);
		dest.writeString(image);
		dest.writeInt(duration);
		dest.writeInt(isLiked);
		dest.writeInt(isCompleted);
		dest.writeInt(isOffline);
	}

	public LessonObj(Parcel in) {
		this.Id = in.readInt();
		this.episode = in.readString();
		this.rdate = in.readString();
		this.title = in.readString();
		this.data = in.readString();
		this.mp3 = in.readString();
		this.image = in.readString();
		this.duration = in.readInt();
		this.isLiked = in.readInt();
		this.isCompleted = in.readInt();
		this.isOffline = in.readInt();

	}

	public static final Parcelable.Creator<LessonObj> CREATOR = new Parcelable.Creator<LessonObj>() {

		@Override
		public LessonObj createFromParcel(Parcel source) {
			return new LessonObj(source);
		}

		@Override
		public LessonObj[] newArray(int size) {
			return new LessonObj[size];
		}
	};

	@Override
	public String toString() {

		return String.valueOf(Id);
	}

	/**
	 * Pages of 20 ordered by episode descending, compared as stored text: num 0 gives rows 1-20,
	 * num 2 skips 40 rows and gives rows 41-60.
	 */
	public static List<LessonObj> getLesson(int num) {
		return new Select().from(LessonObj.class).orderBy("episode DESC")
				.limit(20).offset(20 * num).execute();
	}

	/**
	 * All saves run in one transaction, marked successful only if the loop finishes without an
	 * exception; endTransaction in finally rolls back otherwise. Each Id is the current maximum
	 * plus one, re-read for every item, so with a last Id of 5 three lessons get 6, 7 and 8.
	 */
	public static void addAllBBCLesson(final List<LessonObj> lesson) {
		ActiveAndroid.beginTransaction();
		try {
			for (LessonObj obj : lesson) {
				obj.Id = getLastID() + 1;
				obj.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();

		}
	}

	/**
	 * Returns the highest Id in the table, or 0 when the table is empty, so the first inserted
	 * lesson gets Id 1.
	 */
	public static int getLastID() {
		List<LessonObj> lesson = new Select().from(LessonObj.class)
				.orderBy("Id DESC").limit(1).execute();
		if (lesson != null && lesson.size() > 0)
			return lesson.get(0).Id;

		return 0;
	}

	/**
	 * The flag lists use the same episode-descending order as getLesson, but without paging.
	 */
	public static List<LessonObj> getLiked() {
		return new Select().from(LessonObj.class).where("isLiked=1")
				.orderBy("episode DESC").execute();
	}

	public static List<LessonObj> getCompleted() {
		return new Select().from(LessonObj.class).where("isCompleted=1")
				.orderBy("episode DESC").execute();
	}

	public static List<LessonObj> getOffline() {
		return new Select().from(LessonObj.class).where("isOffline=1")
				.orderBy("episode DESC").execute();
	}

	/**
	 * Updates every row with this episode, not only this object's row; only the three flag columns
	 * change.
	 */
	public void updateStatus() {
		new Update(LessonObj.class)
				.set("isLiked=" + this.isLiked + ", isCompleted="
						+ this.isCompleted + ", isOffline=" + this.isOffline)
				.where("episode=?", this.episode).execute();
	}
}
