/*
 * Shows one saved word: it reads the row whose Id matches the "vkey" extra, decodes it, and fills
 * the title, spelling and content.
 */
package com.norbelor.sixmins.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LMWordObj;

/**
 * One kept word, read from the table by its Id (the "vkey" extra).
 */
public class VocabularyDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary_detail);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		// Without the extra, -1 is used as the Id. When no row matches, executeSingle gives null
		// and the fields are left unfilled.
		LMWordObj word = new Select().from(LMWordObj.class).where("Id=?", getIntent().getIntExtra("vkey", -1)).executeSingle();
		if (word == null)
			return;
		// The stored fields are decoded before display.
		word.decodeContent();
		title.setText(word.word);
		((TextView) findViewById(R.id.word_spelling)).setText(word.spelling);
		((TextView) findViewById(R.id.word_content)).setText(word.content);
	}
}
