/*
 * Serializable recognised word: its begin position plus candidate ChineseWordInfo entries that
 * addChineseWordInfos appends in call order. The getter returns that same live list.
 */
package com.gartetor.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 识别结果中的一个词: 起点和候选的中文词 */
public class WordInfo implements Serializable {
	private int begin;
	private final List<ChineseWordInfo> chineseWordInfos = new ArrayList<ChineseWordInfo>();

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void addChineseWordInfos(ChineseWordInfo info) {
		chineseWordInfos.add(info);
	}

	public List<ChineseWordInfo> getChineseWordInfos() {
		return chineseWordInfos;
	}
}
