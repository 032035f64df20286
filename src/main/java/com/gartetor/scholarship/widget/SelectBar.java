/*
 * Makes each child of the first child view a tab. Once a listener is set, a click marks only that
 * tab as selected, then calls the listener's OnClick and moveAnimationOver in that order. Tabs
 * added after setSelectedViewOnClickListener get no click handler.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/** 横向的频道标签栏: 其第一个子 View 中的每个标签可点选, 选中后通知监听者 */
public class SelectBar extends HorizontalScrollView implements View.OnClickListener {
	private SelectedViewOnClickListener listener;

	public interface SelectedViewOnClickListener {
		void OnClick(View v);

		/** 选中标志移到新标签之后 */
		void moveAnimationOver();
	}

	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ViewGroup tabs() {
		return (ViewGroup) getChildAt(0);
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener listener) {
		this.listener = listener;
		for (int i = 0; i < tabs().getChildCount(); i++) {
			tabs().getChildAt(i).setOnClickListener(this);
		}
	}

	public void initSelectedItem(int index) {
		// The listener must be set first, since onClick calls it without a null check.
		onClick(tabs().getChildAt(index));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs().getChildCount(); i++) {
			tabs().getChildAt(i).setSelected(tabs().getChildAt(i) == v);
		}
		listener.OnClick(v);
		listener.moveAnimationOver();
	}
}
