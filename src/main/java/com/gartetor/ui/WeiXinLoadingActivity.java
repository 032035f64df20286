/*
 * Copies every extra of its own intent to BookDetailActivity, adds type 0 and finishes at once, so
 * it never shows a screen of its own.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetor.scholarship.ui.BookDetailActivity;

/** 从微信打开分享的图书 (extras BookDetailActivity.D, DX_NUMBER, LANGUAGE): 打开其详细信息, 由它载入 */
public class WeiXinLoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, BookDetailActivity.class).putExtras(getIntent()).putExtra("type", 0));
		finish();
	}
}
