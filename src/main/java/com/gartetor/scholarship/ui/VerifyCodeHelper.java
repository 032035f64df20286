/*
 * Fetches the transfer verification image from the server and reads the typed code. init must run
 * before the other methods, since it finds both views and makes a tap on the image fetch a new
 * one.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;

/** 文献传递的验证码: 图片 ivVerifyCode 从服务器取得 (点击换一张), 输入框 etVerifyCode */
public class VerifyCodeHelper {
	private ImageView ivVerifyCode;
	private EditText etVerifyCode;

	public void init(Activity activity) {
		// Searches the window's whole decor view, so the views can be anywhere in the activity's
		// layout.
		init(activity.getWindow().getDecorView());
	}

	public void init(View view) {
		ivVerifyCode = (ImageView) view.findViewById(R.id.ivVerifyCode);
		etVerifyCode = (EditText) view.findViewById(R.id.etVerifyCode);
		ivVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCodeImage();
			}
		});
	}

	public String getVerifyCode() {
		return etVerifyCode.getText().toString().trim();
	}

	public void getVerifyCodeImage() {
		// The current time in milliseconds makes each request URL different, so a new image is
		// fetched instead of a cached one.
		SSImageLoader.getInstance().displayImage(ScholarshipWebInterfaces.URL_VERIFY_CODE + System.currentTimeMillis(),
				ivVerifyCode, null, null, null);
	}
}
