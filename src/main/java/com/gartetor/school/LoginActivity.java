package com.gartetor.school;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.superlib.R;

/**
 * Stand-in for the school's sign-in (the sign-in service is not rebuilt): the name typed is kept
 * through SaveLoginInfo, with no password check.
 */
public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText etName = (EditText) findViewById(R.id.etName);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				if (name.length() > 0) {
					SaveLoginInfo.save(LoginActivity.this, name);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
