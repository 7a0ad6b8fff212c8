/*
 * Runs a one-pass quiz. onCreate wires the views, turns Next off and asks the server for the
 * question list; once the reply is parsed, the quiz shows its first question. showQuestion and
 * answer share indexQuestion, score and answered. A tap on a choice is scored once through answer,
 * which turns Next on, and Next moves the index on and calls showQuestion again. Once the index
 * passes the last question, the choices list is hidden and the final score is shown.
 */
package com.norbelor.sixmins.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.Question;
import com.norbelor.sixmins.server.ParserJsonData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The English quiz: one question at a time from the server, its choices, right or wrong, and the
 * score at the end.
 */
public class QuizTabActivity extends BaseActivity {
	/**
	 * Replaced wholesale by the parsed reply. If parsing yields nothing, showQuestion goes
	 * straight to the finished text with a score of 0/0.
	 */
	private List<Question> arrQuestion = new ArrayList<Question>();
	private int indexQuestion = 0, score = 0;
	/**
	 * Guards answer so that a second tap on the same question neither scores again nor changes the
	 * result text; showQuestion clears it for each new question.
	 */
	private boolean answered = false;

	private TextView txtQuestion, txtResult, txtScore;
	private ListView listChoices;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		txtQuestion = (TextView) findViewById(R.id.quiz_question);
		txtResult = (TextView) findViewById(R.id.quiz_result);
		txtScore = (TextView) findViewById(R.id.quiz_score);
		listChoices = (ListView) findViewById(R.id.quiz_choices);
		listChoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				answer(position);
			}
		});
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				indexQuestion++;
				showQuestion();
			}
		});
		// Next stays off until a choice has been scored, so the index cannot move past an
		// unanswered question.
		btnNext.setEnabled(false);

		loadFromServer(urlUtil.getQuiz(), value -> {
			try {
				// On an encoding error the earlier, empty list stays, and showQuestion then shows
				// the quiz as finished.
				arrQuestion = new ParserJsonData().parserQuiz(QuizTabActivity.this, value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			showQuestion();
		});
	}

	private void showQuestion() {
		answered = false;
		txtResult.setText("");
		btnNext.setEnabled(false);
		// For example, with 5 questions an index of 5 is past the end: the choices are hidden and
		// the text reads "Finished! Your score: 3/5".
		if (indexQuestion >= arrQuestion.size()) {
			listChoices.setVisibility(View.GONE);
			txtQuestion.setText("Finished! Your score: " + score + "/" + arrQuestion.size());
			return;
		}
		Question question = arrQuestion.get(indexQuestion);
		// The number shown starts at 1, while indexQuestion starts at 0.
		txtQuestion.setText((indexQuestion + 1) + ". " + question.qName);
		// A new adapter for each question replaces the previous question's choices.
		listChoices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, question.arrContents));
	}

	private void answer(int position) {
		if (answered)
			return;
		answered = true;
		Question question = arrQuestion.get(indexQuestion);
		// The choice is right when its text equals any of the answers, so one question can accept
		// several right choices.
		if (question.arrAnswers.contains(question.arrContents.get(position))) {
			score++;
			txtResult.setText("Right!");
		} else {
			txtResult.setText("Wrong! The answer: " + TextUtils.join(", ", question.arrAnswers));
		}
		// The denominator is the length of the whole quiz, not the number of questions answered so
		// far.
		txtScore.setText("Score: " + score + "/" + arrQuestion.size());
		btnNext.setEnabled(true);
	}
}
