/*
 * Turns server replies into model lists. Each public parser passes the text and a reader for one
 * item to parse, which walks a top-level JSON array object by object. A JSON error stops the
 * reading and returns whatever was built so far. parserLesson also stores its list through
 * LessonObj before returning it, and parserQuiz reads two string arrays per item through strings.
 */
package com.norbelor.sixmins.server;

import android.content.Context;

import com.norbelor.sixmins.models.AppObj;
import com.norbelor.sixmins.models.CountryObj;
import com.norbelor.sixmins.models.LMWordObj;
import com.norbelor.sixmins.models.LessonObj;
import com.norbelor.sixmins.models.Question;
import com.norbelor.sixmins.models.RadioObj;
import com.norbelor.sixmins.models.VideoObj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the models from the server's JSON answers, each a JSON array. An answer that is not one
 * gives the items read before the fault.
 */
public class ParserJsonData {

	/**
	 * Reads one array element; a missing or wrongly typed field throws JSONException, which parse
	 * catches.
	 */
	private interface ItemReader<T> {
		T read(JSONObject job) throws JSONException;
	}

	/**
	 * For example, three objects where the second lacks a field give a list of one item, and the
	 * third is never read. Text that is not an array gives an empty list; the result is never
	 * null.
	 */
	private static <T> ArrayList<T> parse(String str, ItemReader<T> reader) {
		ArrayList<T> arr = new ArrayList<T>();
		try {
			JSONArray jArray = new JSONArray(str);
			for (int i = 0; i < jArray.length(); i++)
				arr.add(reader.read(jArray.getJSONObject(i)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Lessons arrive with title, data, mp3 and image encoded; they are stored as they came, so
	 * likes, history and the next start find them, and the caller decodes them.
	 */
	public List<LessonObj> parserLesson(Context context, String str) throws UnsupportedEncodingException {
		// An object missing any of these keys ends the parse at that object.
		List<LessonObj> arr = parse(str, job -> new LessonObj(job.getInt("id"), job.getString("episode"),
				job.getString("rdate"), job.getString("title"), job.getString("data"), job.getString("mp3"),
				job.getString("image"), job.getInt("duration"), 0, 0, 0));
		// Storing runs after parsing, so a partial list from a malformed reply is stored as well.
		LessonObj.addAllBBCLesson(arr);
		return arr;
	}

	public List<AppObj> parserApp(Context context, String str) throws UnsupportedEncodingException {
		return parse(str, job -> new AppObj(job.getInt("id"), job.getString("name"), job.getString("link"), job.getString("icon")));
	}

	public List<RadioObj> parserRadio(Context context, String str) throws UnsupportedEncodingException {
		return parse(str, job -> {
			// link is not a constructor argument, so it is set after construction; a missing link
			// key ends the list at this channel.
			RadioObj obj = new RadioObj(job.getInt("id"), job.getString("name"), job.getString("desc"), job.getString("image"));
			obj.link = job.getString("link");
			return obj;
		});
	}

	public ArrayList<CountryObj> parserCountry(Context context, String str) throws UnsupportedEncodingException {
		return parse(str, job -> new CountryObj(job.getInt("id"), job.getString("name"), job.getInt("area_id"),
				job.getString("area_name"), job.getString("image")));
	}

	public List<VideoObj> parserVideo(Context context, String str) throws UnsupportedEncodingException {
		return parse(str, job -> new VideoObj(job.getInt("id"), job.getString("title"), job.getString("image"), job.getString("link")));
	}

	public List<Question> parserQuiz(Context context, String str) throws UnsupportedEncodingException {
		// contents are the choices shown, and answers are the texts that count as right; a
		// question missing either array ends the list.
		return parse(str, job -> new Question(job.getInt("id"), job.getString("question"),
				strings(job.getJSONArray("contents")), strings(job.getJSONArray("answers"))));
	}

	public List<LMWordObj> parserWord(Context context, String str) throws UnsupportedEncodingException {
		// The field reading lives in LMWordObj's constructor that takes the JSON object.
		return parse(str, LMWordObj::new);
	}

	/**
	 * Keeps the array's order, so choice positions match the list positions the quiz taps by.
	 */
	private static ArrayList<String> strings(JSONArray jArray) throws JSONException {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 0; i < jArray.length(); i++)
			arr.add(jArray.getString(i));
		return arr;
	}
}
