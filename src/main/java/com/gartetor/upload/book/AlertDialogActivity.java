/*
 * Shows a yes/no dialog with the text from the launching intent's "msg" extra and records the
 * user's answer on the download task named by the "id" extra. onCreate builds the layout and
 * initViews wires both buttons to setTaskConfirmStatus, which stores the answer on the task if one
 * is found and then closes the dialog.
 */
package com.gartetor.upload.book;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;

/**
 * 提示用户确认任务操作的对话框
 * 
 */
public class AlertDialogActivity extends DefaultActivity {

	private LinearLayout vContent;
	private Button btnCancel;
	private Button btnOk;
	private View vDividerLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setFinishOnTouchOutside exists only from API 11, hence the guard; it runs before
		// super.onCreate so a tap outside cannot dismiss the dialog without an answer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by name through Res at runtime, not through
		// generated R constants.
		setContentView(Res.getLayoutId(this, "customer_dialog"));
		initViews();
	}
	
	private void initViews() {
		btnCancel = (Button) findViewById(Res.getResourceId(this, "id", "btnCancel"));
		btnOk = (Button) findViewById(Res.getResourceId(this, "id", "btnOk"));
		vDividerLine = findViewById(Res.getResourceId(this, "id", "vDividerLine"));
		vContent = (LinearLayout) findViewById(Res.getResourceId(this, "id", "vContent"));

		// Each part of the dialog is shown explicitly, so this screen does not rely on the
		// layout's default visibility.
		vContent.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnOk.setText("是");
		btnCancel.setText("否");
		vDividerLine.setVisibility(View.VISIBLE);

		final String id = getIntent().getStringExtra("id");
		String msg = getIntent().getStringExtra("msg");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The message view comes from a separate layout, and its text view is placed into the
		// content area.
		View vMsg = inflater.inflate(Res.getResourceId(this, "layout", "customer_dialog_message"), null);
		TextView tvMsg = (TextView) vMsg.findViewById(Res.getResourceId(this, "id", "tvMessage"));
		tvMsg.setText(msg);
		vContent.addView(tvMsg);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 1 records "yes"; the cancel button records 2 for "no".
				setTaskConfirmStatus(id, 1);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTaskConfirmStatus(id, 2);
			}
		});
	}
	
	/**
	 * When no task matches the id, nothing is recorded, but the dialog still closes.
	 */
	private void setTaskConfirmStatus(String id, int status) {
		DownloadTask task = DownloadManager.getDownloadTask(id);
		if (task != null) {
			task.setConfirmStatus(status);
		}
		finish();
	}
}
