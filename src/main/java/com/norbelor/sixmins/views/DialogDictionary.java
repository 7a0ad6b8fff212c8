/*
 * The search button posts the trimmed query to the server's search endpoint. The reply is parsed
 * into LMWordObj items, which LMWordAdapter lists, and tapping a row fills the detail fields. The
 * static playAudio keeps one wordPlaying across every adapter and replaces mp3Service's listener,
 * so row states follow the player. The caller's ProcessDialogDictionary hears only about the close
 * button.
 */
package com.norbelor.sixmins.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.BaseActivity;
import com.norbelor.sixmins.models.LMWordAdapter;
import com.norbelor.sixmins.models.LMWordObj;
import com.norbelor.sixmins.models.Mp3Service;
import com.norbelor.sixmins.server.ParserJsonData;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntry;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntryDelegate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Looks words up on the server. A tapped word shows its spelling and content and is kept in the
 * vocabulary (LMWordObj.addLMWord) unless it is there already.
 */
public class DialogDictionary extends Dialog {
	private final ProcessDialogDictionary process;
	private final ArrayList<LMWordObj> arrWord = new ArrayList<LMWordObj>();
	private LMWordAdapter adapter;
	private EditText edtSearch;
	private TextView txtNotfound, txtWord, txtSpelling, txtContent;
	/**
	 * This field is static, so only one word across all dialogs and lists is marked as playing at
	 * a time; playAudio sets the previous word back to status 0.
	 */
	private static LMWordObj wordPlaying = null;

	public static abstract class ProcessDialogDictionary {
		public abstract void click_close();
	}

	public DialogDictionary(Context context, ProcessDialogDictionary process) {
		super(context);
		this.process = process;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_dictionary);

		edtSearch = (EditText) findViewById(R.id.dict_edtSearch);
		txtNotfound = (TextView) findViewById(R.id.dict_notfound);
		txtWord = (TextView) findViewById(R.id.dict_word);
		txtSpelling = (TextView) findViewById(R.id.dict_spelling);
		txtContent = (TextView) findViewById(R.id.dict_content);

		findViewById(R.id.dict_btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchWord(edtSearch.getText().toString().trim());
			}
		});
		findViewById(R.id.dict_btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The dialog is dismissed before the callback, so the caller already sees it
				// closed.
				process.click_close();
			}
		});

		adapter = new LMWordAdapter(getContext(), R.layout.item_word, arrWord, new LMWordAdapter.LMWordListener() {
			@Override
			public void click_Item(LMWordObj obj, int position) {
				txtWord.setText(obj.word);
				txtSpelling.setText(obj.spelling);
				txtContent.setText(obj.content);
				// A word is stored only when its code is not yet known, so tapping the same word
				// twice keeps one entry. What is stored is a new object built from the row's item,
				// not the item itself.
				if (LMWordObj.getWordByCode(obj.code) == null)
					LMWordObj.addLMWord(new LMWordObj(obj));
			}

			@Override
			public void click_playaudio(LMWordObj item, int position) {
				playAudio(adapter, item);
			}
		});
		((ListView) findViewById(R.id.dict_listview)).setAdapter(adapter);
	}

	private void searchWord(final String word) {
		// Input made only of spaces arrives here empty after the trim, so no request is sent.
		if (word.length() == 0)
			return;
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int type) {
				txtNotfound.setText("Searching...");
			}

			@Override
			public void onSuccess(int type, String value) {
				// The list is cleared before parsing. A reply of "-1", or a failed parse,
				// therefore leaves it empty and brings up the not-found message.
				arrWord.clear();
				if (!value.equalsIgnoreCase("-1")) {
					try {
						arrWord.addAll(new ParserJsonData().parserWord(getContext(), value));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				adapter.setListData(arrWord);
				adapter.notifyDataSetChanged();
				// An empty string clears the status line, including the "Searching..." set in
				// onStart.
				txtNotfound.setText(arrWord.size() > 0 ? "" : "No word found for \"" + word + "\"");
			}

			@Override
			public void onFailure(int type, String error) {
				txtNotfound.setText(error);
			}
		};
		// Request type 0 is handed back to each delegate callback. The word is appended to the
		// POST body exactly as typed.
		new AsyncTaskEntry(delegate).executePost(0, new ServerConfigs().searchWord(), "&word=" + word);
	}

	/**
	 * Plays a word's audio from the server's media through mp3Service; the row shows loading (1),
	 * then the wave (2), then its button again (0).
	 */
	public static void playAudio(final ArrayAdapter<LMWordObj> adapter, final LMWordObj obj) {
		// The old word's status is reset first, so playing another row never leaves two rows
		// marked as playing.
		if (wordPlaying != null)
			wordPlaying.statusPlay = 0;
		wordPlaying = obj;
		// Setting a new listener drops the previous one, so callbacks from an earlier playback no
		// longer update that row. The captured obj and adapter receive these callbacks.
		BaseActivity.mp3Service.listener = new Mp3Service.Mp3ServiceListener() {
			@Override
			public void playFinish() {
				obj.statusPlay = 0;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void updateInfo() {
			}

			@Override
			public void showloading() {
				obj.statusPlay = 1;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void hideloading() {
				obj.statusPlay = 2;
				adapter.notifyDataSetChanged();
			}
		};
		// The audio address is the server's media base followed by the word's title_audio.
		BaseActivity.mp3Service.playUrlAudio(ServerConfigs.getMedia() + obj.title_audio);
	}
}
