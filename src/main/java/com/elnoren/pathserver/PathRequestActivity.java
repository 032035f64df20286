package com.elnoren.pathserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartetor.util.NetUtil;

/**
 * Stand-in for the request to the e-book reader (another program, not rebuilt): shows which book
 * (extra "bookProtocal", a book:// address with ssid and pages) and page were asked for, and
 * answers RESULT_OK with the book's PathResponse ("pathResponse": its ssid and page count).
 */
public class PathRequestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String protocol = getIntent().getStringExtra("bookProtocal");
		PathResponse response = new PathResponse();
		response.setSSId(NetUtil.getParam(protocol, "ssid"));
		response.setPages(com.elnoren.core.util.StringUtil.parseInt(NetUtil.getParam(protocol, "pages")));
		TextView text = new TextView(this);
		text.setText("阅读器: " + response.getSSId() + " 第" + getIntent().getIntExtra("page_no", 0) + "页");
		setContentView(text);
		setResult(RESULT_OK, new Intent().putExtra("pathResponse", response));
	}
}
