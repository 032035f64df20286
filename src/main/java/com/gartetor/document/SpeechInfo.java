/*
 * Collects one recognised sentence. The setters record its number, last flag and span, and
 * addWords appends each WordInfo, in call order, to a list created once with the object.
 */
package com.gartetor.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 语音识别的一句结果: 句号, 是否最后一句, 起止, 词 */
public class SpeechInfo implements Serializable {
	private int numberOfSententce;
	private boolean lastSententce;
	private int begin;
	private int end;
	private final List<WordInfo> words = new ArrayList<WordInfo>();

	public void setNumberOfSententce(int numberOfSententce) {
		this.numberOfSententce = numberOfSententce;
	}

	public void setLastSententce(boolean lastSententce) {
		this.lastSententce = lastSententce;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void addWords(WordInfo word) {
		words.add(word);
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List<WordInfo> getWords() {
		return words;
	}
}
