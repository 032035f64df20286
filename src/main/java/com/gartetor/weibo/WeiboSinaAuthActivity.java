package com.gartetor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.share.R;

/**
 * Stand-in for Sina Weibo's sign-in page (the sign-in service is not rebuilt): the user types the
 * account and signs in; the screen returns "access_token", "expires_in" and "uid". Leaving it
 * without signing in returns nothing.
 */
public class WeiboSinaAuthActivity extends Activity {
	protected static final String EXPIRES_IN = String.valueOf(30L * 24 * 60 * 60);

	private EditText etAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_auth);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		etAccount = (EditText) findViewById(R.id.etAccount);
		findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				if (account.length() > 0) {
					signedIn(account);
					finish();
				}
			}
		});
	}

	protected void signedIn(String account) {
		Intent data = new Intent();
		data.putExtra("access_token", "sina-" + account);
		data.putExtra("expires_in", EXPIRES_IN);
		data.putExtra("uid", account);
		setResult(RESULT_OK, data);
	}
}
