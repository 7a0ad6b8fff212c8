/*
 * Holds one question with its text lines and its answers.
 */
package com.norbelor.sixmins.models;

import java.util.ArrayList;

public class Question {
	public int Id;
	public String qName;
	public ArrayList<String> arrContents;
	public ArrayList<String> arrAnswers;

	public Question() {

	}

	/**
	 * Both lists are copied, so later changes to the caller's lists do not affect this question; a
	 * null list throws.
	 */
	public Question(int id, String qName, ArrayList<String> arrContents,
			ArrayList<String> arrAnswers) {
		this.Id = id;
		this.qName = qName;
		this.arrContents = new ArrayList<String>(arrContents);
		this.arrAnswers = new ArrayList<String>(arrAnswers);
	}
}
