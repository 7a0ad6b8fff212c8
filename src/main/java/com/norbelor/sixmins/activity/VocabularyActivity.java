/*
 * Lists the saved words. LMWordObj.getHis(1) supplies them, each is decoded before display, and an
 * empty-state view shows when there are none. Tapping a row opens VocabularyDetailActivity with
 * the word's Id as "vkey", and the audio button plays the word through DialogDictionary. Each edit
 * of the search box reruns the adapter's filter on the trimmed text.
 */
package com.norbelor.sixmins.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LMWordAdapter;
import com.norbelor.sixmins.models.LMWordObj;
import com.norbelor.sixmins.views.DialogDictionary;

import java.util.List;

/**
 * The words kept from the dictionary, newest first, with a prefix search.
 */
public class VocabularyActivity extends BaseActivity {
	private LMWordAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		// Each word is decoded once here, in place, so the adapter and its filter work on readable
		// text.
		List<LMWordObj> arrWord = LMWordObj.getHis(1);
		for (LMWordObj obj : arrWord)
			obj.decodeContent();
		// Set once from the first list; a filter that matches nothing does not bring the empty
		// view back.
		findViewById(R.id.vocabulary_empty).setVisibility(arrWord.size() > 0 ? View.GONE : View.VISIBLE);

		adapter = new LMWordAdapter(this, R.layout.item_word, arrWord, new LMWordAdapter.LMWordListener() {
			@Override
			public void click_Item(LMWordObj obj, int position) {
				// intent is a field inherited from BaseActivity and is reused for each launch.
				intent = new android.content.Intent(VocabularyActivity.this, VocabularyDetailActivity.class);
				intent.putExtra("vkey", obj.Id);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}

			@Override
			public void click_playaudio(LMWordObj item, int position) {
				DialogDictionary.playAudio(adapter, item);
			}
		});
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);

		EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Trimmed so that leading or trailing spaces do not change the match; clearing the
				// box passes an empty string to the filter.
				adapter.getFilter().filter(s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
}
