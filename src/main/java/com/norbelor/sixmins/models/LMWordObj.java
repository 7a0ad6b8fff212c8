/*
 * Stores a dictionary word as an ActiveAndroid row in LM_Word, built from constructor arguments,
 * JSON, another instance or a Parcel. Five text fields (code, bre, ame, imgs and content) go
 * through AES256Cipher: encodeContent turns them into the stored form, and decodeContent turns
 * them back and rebuilds title_audio. addLMWord stamps, encodes and saves a word, and
 * getWordByCode encodes its key so it compares against that stored form.
 */
package com.norbelor.sixmins.models;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.norbelor.sixmins.utils.AES256Cipher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "LM_Word")
public class LMWordObj extends Model implements Parcelable
{
	@Column(name = "Id")
	public int Id;

	@Column(name = "code")
	public String code;

	@Column(name = "word")
	public String word;

	@Column(name = "type")
	public String type;

	@Column(name = "neutral")
	public String neutral;

	@Column(name = "spelling")
	public String spelling;

	@Column(name = "bre")
	public String bre;

	@Column(name = "ame")
	public String ame;

	@Column(name = "imgs")
	public String imgs;

	@Column(name = "content")
	public String content;

	@Column(name = "isLiked")
	public int isLiked;

	@Column(name = "isCompleted")
	public int isCompleted;

	@Column(name = "rdate")
	public String rdate;

	// none database
	public int statusPlay = 0;
	/**
	 * Relative audio path set only by loadAudio; it is not a column and not parcelled, so objects
	 * from the Parcel or copy constructors leave it null.
	 */
	public String title_audio;

	/**
	 * code, bre, ame, imgs and content must arrive encoded and non-null, because decodeContent
	 * calls length() on each of them.
	 */
	public LMWordObj(int id, String code, String title, String type, String neutral, String spelling, String bre,
			String ame, String imgs, String content, int isLiked, int isCompleted, String rdate)
	{
		super();

		Id = id;
		this.code = code;
		this.word = title;
		this.type = type;
		this.neutral = neutral;
		this.spelling = spelling;
		this.bre = bre;
		this.ame = ame;
		this.imgs = imgs;
		this.content = content;

		this.isLiked = isLiked;
		this.isCompleted = isCompleted;
		this.rdate = rdate;

		decodeContent();
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
	 * value. Nothing is decoded here.
	 */
	public LMWordObj(Parcel in)
	{
		super();

		this.Id = in.readInt();
		this.code = in.readString();
		this.word = in.readString();
		this.type = in.readString();
		this.neutral = in.readString();
		this.spelling = in.readString();
		this.bre = in.readString();
		this.ame = in.readString();
		this.imgs = in.readString();
		this.content = in.readString();

		this.isLiked = in.readInt();
		this.isCompleted = in.readInt();
		this.rdate = in.readString();
	}

	public LMWordObj(LMWordObj obj)
	{
		super();
		this.Id = obj.Id;
		this.code = obj.code;
		this.word = obj.word;
		this.type = obj.type;
		this.neutral = obj.neutral;
		this.spelling = obj.spelling;
		this.bre = obj.bre;
		this.ame = obj.ame;
		this.imgs = obj.imgs;
		this.content = obj.content;

		this.isLiked = obj.isLiked;
		this.isCompleted = obj.isCompleted;
		this.rdate = obj.rdate;
	}

	/**
	 * Copies the JSON values as given, with no decoding. Absent or null keys from type to content
	 * become empty strings, while Id, code and word stay unset when absent. The id arrives as a
	 * string, e.g. "42" gives 42. A JSONException ends the copy and keeps the fields already set.
	 */
	public LMWordObj(JSONObject jsItem)
	{
		super();

		try
		{
			this.rdate = "";

			if (jsItem.has("id")) this.Id = Integer.parseInt(jsItem.getString("id"));
			if (jsItem.has("code")) this.code = jsItem.getString("code");
			if (jsItem.has("word")) this.word = jsItem.getString("word");

			this.type = "";
			if (jsItem.has("type") && !jsItem.isNull("type")) this.type = jsItem.getString("type");

			this.neutral = "";
			if (jsItem.has("neutral") && !jsItem.isNull("neutral")) this.neutral = jsItem.getString("neutral");

			this.spelling = "";
			if (jsItem.has("spelling") && !jsItem.isNull("spelling")) this.spelling = jsItem.getString("spelling");

			this.bre = "";
			if (jsItem.has("bre") && !jsItem.isNull("bre")) this.bre = jsItem.getString("bre");

			this.ame = "";
			if (jsItem.has("ame") && !jsItem.isNull("ame")) this.ame = jsItem.getString("ame");

			this.imgs = "";
			if (jsItem.has("imgs") && !jsItem.isNull("imgs")) this.imgs = jsItem.getString("imgs");

			this.content = "";
			if (jsItem.has("content") && !jsItem.isNull("content")) this.content = jsItem.getString("content");

			loadAudio();
		}
		catch (JSONException e)
		{

		}
	}

	/**
	 * bre wins whenever it is non-empty: with bre "a.mp3" the path ends in mp3/a.mp3. ame is used
	 * only when bre is null or empty, and with both empty the path stays empty.
	 */
	private void loadAudio()
	{
		this.title_audio = "";
		if (this.bre != null && this.bre.length() > 0)
			this.title_audio = "MobilePhL/Dictionary/LongmanDict/media/mp3/" + this.bre;
		else if (this.ame != null && this.ame.length() > 0)
			this.title_audio = "MobilePhL/Dictionary/LongmanDict/media/mp3/" + this.ame;
	}

	public LMWordObj()
	{
		super();

	}

	/**
	 * Empty fields are skipped so they stay empty, and word, type, neutral and spelling are never
	 * touched. No flag records the decoded state, so call this once per encoded value.
	 */
	public void decodeContent()
	{
		if (this.code.length() > 0)
		{
			this.code = AES256Cipher.AES_Decode(this.code, "AES_KEY_PLACEHOLDER");
		}

		if (this.bre.length() > 0)
		{
			this.bre = AES256Cipher.AES_Decode(this.bre, "AES_KEY_PLACEHOLDER");
		}
		if (this.ame.length() > 0)
		{
			this.ame = AES256Cipher.AES_Decode(this.ame, "AES_KEY_PLACEHOLDER");
		}
		if (this.imgs.length() > 0)
		{
			this.imgs = AES256Cipher.AES_Decode(this.imgs, "AES_KEY_PLACEHOLDER");
		}
		if (this.content.length() > 0)
		{
			this.content = AES256Cipher.AES_Decode(this.content, "AES_KEY_PLACEHOLDER");
		}
		loadAudio();
	}

	/**
	 * Covers the same five fields as decodeContent but leaves title_audio unchanged.
	 */
	public void encodeContent()
	{
		if (this.code.length() > 0)
		{
			this.code = AES256Cipher.AES_Encode(this.code, "AES_KEY_PLACEHOLDER");
		}

		if (this.bre.length() > 0)
		{
			this.bre = AES256Cipher.AES_Encode(this.bre, "AES_KEY_PLACEHOLDER");
		}
		if (this.ame.length() > 0)
		{
			this.ame = AES256Cipher.AES_Encode(this.ame, "AES_KEY_PLACEHOLDER");
		}
		if (this.imgs.length() > 0)
		{
			this.imgs = AES256Cipher.AES_Encode(this.imgs, "AES_KEY_PLACEHOLDER");
		}
		if (this.content.length() > 0)
		{
			this.content = AES256Cipher.AES_Encode(this.content, "AES_KEY_PLACEHOLDER");
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1)
	{
		dest.writeInt(this.Id);
		dest.writeString(this.code);
		dest.writeString(this.word);
		dest.writeString(this.type);
		dest.writeString(this.neutral);
		dest.writeString(this.spelling);
		dest.writeString(this.bre);
		dest.writeString(this.ame);
		dest.writeString(this.imgs);
		dest.writeString(this.content);

		dest.writeInt(this.isLiked);
		dest.writeInt(this.isCompleted);
		dest.writeString(this.rdate);
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.word);
	}

	/**
	 * Searches one place only: <external storage>/sixmins/ when the external root exists,
	 * otherwise <files dir>/sixmins/. Returns null for a null or empty path or a missing file.
	 */
	public static File checkLocalFile(Context context, String localPath)
	{
		File f = null;
		File root = Environment.getExternalStorageDirectory();
		if (localPath != null && localPath.length() > 0)
		{
			if (root.exists())
			{
				f = new File(Environment.getExternalStorageDirectory() + "/sixmins/" + localPath);
				if (f.exists()) { return f; }
			}
			else
			{
				if (context.getFilesDir().getAbsoluteFile().exists())
				{
					f = new File(context.getFilesDir().getAbsolutePath() + "/sixmins/" + localPath);
					if (f.exists()) { return f; }
				}
			}
		}
		return null;
	}

	public static void delLocalFile(Context context, String localPath)
	{
		File root = Environment.getExternalStorageDirectory();
		File f = null;
		if (localPath != null && localPath.length() > 0)
		{
			if (root.exists())
			{
				f = new File(Environment.getExternalStorageDirectory() + "/sixmins/" + localPath);
				if (f.exists()) f.delete();
			}
			else
			{
				if (context.getFilesDir().getAbsoluteFile().exists())
				{
					f = new File(context.getFilesDir().getAbsolutePath() + "/sixmins/" + localPath);
					if (f.exists()) f.delete();
				}
			}
		}
	}

	/**
	 * Because addLMWord saves code encoded, the key is encoded before the query. It can match only
	 * if AES_Encode gives the same text for the same input. The row that comes back still holds
	 * encoded fields.
	 */
	public static LMWordObj getWordByCode(String value)
	{
		String code = value;
		if (code.length() > 0)
		{
			code = AES256Cipher.AES_Encode(code, "AES_KEY_PLACEHOLDER");
		}
		return new Select().from(LMWordObj.class).where("code=?", code).executeSingle();
	}

	public static List<LMWordObj> filter(String value)
	{
		return new Select().from(LMWordObj.class).where("word like ?", value + "%").limit(100).execute();
	}

	public static List<LMWordObj> getHis(int learned)
	{
		// rdate is yyMMddHHmmss, twelve digits from year to second, so sorting it as text puts the
		// newest rows first.
		return new Select().from(LMWordObj.class).where("isCompleted=" + 1).orderBy("rdate DESC").execute();
	}

	public static void addLMWord(LMWordObj obj)
	{

		// Changes the caller's object in place: it sets rdate to now and isCompleted to 1, then
		// encodes the five fields. If anything throws, endTransaction runs without the success
		// mark and the save is rolled back.
		ActiveAndroid.beginTransaction();
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			obj.rdate = sdf.format(new Date());
			obj.isCompleted = 1;
			obj.encodeContent();
			obj.save();
			ActiveAndroid.setTransactionSuccessful();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			ActiveAndroid.endTransaction();
		}
	}

	public void update()
	{
		// Writes only the three state columns, matched on Id, and leaves the encoded fields in the
		// row as they are.
		new Update(LMWordObj.class).set("isLiked=?, isCompleted=?, rdate=?", this.isLiked, this.isCompleted,
				this.rdate).where("Id=?", this.Id).execute();
	}

	public static final Parcelable.Creator<LMWordObj> CREATOR = new Parcelable.Creator<LMWordObj>()
	{
		@Override
		public LMWordObj createFromParcel(Parcel in)
		{
			return new LMWordObj(in);
		}

		@Override
		public LMWordObj[] newArray(int size)
		{
			return new LMWordObj[size];
		}
	};

}
