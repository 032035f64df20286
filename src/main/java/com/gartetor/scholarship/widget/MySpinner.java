/*
 * Shows the chosen adapter item as its own text. Each click builds a new SimpleListPopupWindow
 * over the adapter and shows it at parentView with popGravity. This view is the list's item
 * listener, so a pick closes the popup, updates the text and reports the position. setParentView
 * and setAdapter must be called before the first click, and setAdapter also shows item 0.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** 下拉选择框: 显示所选项, 点击时在 parentView 上弹出选项列表 */
public class MySpinner extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View parentView;
	private int popGravity;
	private BaseAdapter adapter;
	private SimpleListPopupWindow popup;
	private OnShowPopupWindowListener onShowPopupWindowListener;
	private OnItemSelectedListener onItemSelectedListener;

	public interface OnShowPopupWindowListener {
		void onShowPopupWindow();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View self, int position);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public void setPopGravity(int popGravity) {
		this.popGravity = popGravity;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// The adapter is asked for item 0 at once, so it must be set up with items before this
		// call.
		setSelection(0);
	}

	public void setSelection(int position) {
		// String.valueOf turns a null item into the text "null".
		setText(String.valueOf(adapter.getItem(position)));
	}

	public void setOnShowPopupWindowListener(OnShowPopupWindowListener listener) {
		onShowPopupWindowListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (onShowPopupWindowListener != null) {
			onShowPopupWindowListener.onShowPopupWindow();
		}
		// A fresh popup is built on every click; the field keeps the latest one so onItemClick can
		// dismiss it.
		popup = new SimpleListPopupWindow(getContext(), adapter, this);
		popup.showAtLocation(parentView, popGravity, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popup.dismiss();
		setSelection(position);
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(this, position);
		}
	}
}
