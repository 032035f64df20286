/*
 * Wraps a full-width, content-high ListView over the given adapter in a focusable popup, and sends
 * its item clicks to the given listener.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/** 一个选项列表的浮动层 */
public class SimpleListPopupWindow extends PopupWindow {

	public SimpleListPopupWindow(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
		super(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView list = (ListView) getContentView();
		list.setBackgroundColor(0xffffffff);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
		// A background is set along with outside-touchable so that a tap outside the list
		// dismisses the popup.
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(true);
	}
}
