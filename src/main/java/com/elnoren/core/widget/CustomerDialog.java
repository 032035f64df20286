package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 应用统一样式的对话框: 标题, 消息或自定义内容, 确定和取消两个按钮 */
public class CustomerDialog extends Dialog {
	private final TextView tvTitle;
	private final TextView tvMessage;
	private final FrameLayout flContent;
	private final Button btnPositive;
	private final Button btnNegative;

	public CustomerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		tvTitle = new TextView(context);
		tvTitle.setVisibility(View.GONE);
		tvMessage = new TextView(context);
		tvMessage.setVisibility(View.GONE);
		flContent = new FrameLayout(context);
		LinearLayout buttons = new LinearLayout(context);
		btnNegative = new Button(context);
		btnNegative.setVisibility(View.GONE);
		btnPositive = new Button(context);
		btnPositive.setVisibility(View.GONE);
		buttons.addView(btnNegative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnPositive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(tvTitle);
		root.addView(tvMessage);
		root.addView(flContent);
		root.addView(buttons);
		setContentView(root);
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
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public void addContentView(View view) {
		flContent.addView(view);
	}

	/** 按下按钮时先调用 listener (可为 null), 再关闭对话框 */
	public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setButton(btnPositive, textId, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setButton(btnNegative, textId, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private CustomerDialog setButton(Button button, int textId, final DialogInterface.OnClickListener listener,
			final int which) {
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomerDialog.this, which);
				}
				dismiss();
			}
		});
		return this;
	}
}
