/*
 * Start screen whose buttons call open. open starts the activity named by the button's tag and
 * passes the button's R.id.from tag as the from extra. Back also calls the application's exit.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.ReaderApplication;
import com.superlib.R;

/** 启动界面: 每个顶层界面一个按钮, 按钮的 tag 是要打开的界面类名 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void open(View button) {
		startActivity(new Intent().setClassName(this, (String) button.getTag()).putExtra("from", (String) button.getTag(R.id.from)));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		((ReaderApplication) getApplication()).exit();
	}
}
