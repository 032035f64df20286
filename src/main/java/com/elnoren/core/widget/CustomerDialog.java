/*
 * Builds a dialog from the customer_dialog layout, found by name through Res. Each setter fills
 * one part (title, content area or a button) and also makes that part visible. setMessage inflates
 * a new message view into the content area, so repeated calls stack messages. Both button setters
 * go through setButton, which runs the listener and then dismisses the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.Res;

/** 应用统一样式的对话框 (布局 customer_dialog): 标题, 消息或自定义内容, 确定和取消两个按钮 */
public class CustomerDialog extends Dialog {
	private final TextView tvTitle;
	private final LinearLayout vContent;

	public CustomerDialog(Context context) {
		super(context);
		// The window title bar is removed because tvTitle in the layout shows the title; this must
		// be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.getLayoutId(context, "customer_dialog"));
		tvTitle = (TextView) findViewById(Res.getId(context, "tvTitle"));
		vContent = (LinearLayout) findViewById(Res.getId(context, "vContent"));
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public CustomerDialog setMessage(int resId) {
		return setMessage(getContext().getString(resId));
	}

	public CustomerDialog setMessage(String message) {
		TextView tvMessage = (TextView) LayoutInflater.from(getContext())
				.inflate(Res.getLayoutId(getContext(), "customer_dialog_message"), vContent, false);
		tvMessage.setText(message);
		addContentView(tvMessage);
		return this;
	}

	/**
	 * This one-argument overload adds into vContent, not into the window like Dialog's
	 * two-argument addContentView.
	 */
	public void addContentView(View view) {
		vContent.addView(view);
		vContent.setVisibility(View.VISIBLE);
	}

	/** 按下按钮时先调用 listener (可为 null), 再关闭对话框 */
	public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setButton("btnOk", textId, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setButton("btnCancel", textId, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private CustomerDialog setButton(String name, int textId, final DialogInterface.OnClickListener listener,
			final int which) {
		Button button = (Button) findViewById(Res.getId(getContext(), name));
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
					// buttons.
					listener.onClick(CustomerDialog.this, which);
				}
				// dismiss runs even when listener is null, so a null listener gives a plain close
				// button.
				dismiss();
			}
		});
		// The divider line is shown once any button has been set.
		findViewById(Res.getId(getContext(), "vDividerLine")).setVisibility(View.VISIBLE);
		return this;
	}
}
