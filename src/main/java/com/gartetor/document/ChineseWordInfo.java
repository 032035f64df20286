/*
 * Serializable pair of one candidate word and its score, collected in a WordInfo's candidate list.
 */
package com.gartetor.document;

import java.io.Serializable;

/** 一个候选中文词及其分数 */
public class ChineseWordInfo implements Serializable {
	private String word;
	private int score;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
