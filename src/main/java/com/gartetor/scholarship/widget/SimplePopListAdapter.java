/*
 * Lists plain strings, one per row, in the platform's single-text row layout.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/** 下拉框的文字选项 */
public class SimplePopListAdapter extends ArrayAdapter<String> {

	public SimplePopListAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
