/*
 * Starts RssCloudService on each creation and adds the content fragment once, under its shown tag,
 * reusing a fragment restored after recreation.
 */
package com.gartetor.ui.contentcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gartetor.logic.RssCloudService;

/** 内容中心: 放 ContentCenterResourceFragment, 返回键先交给它 */
public class ContentCenterResourceActivity extends FragmentActivity {
	private ContentCenterResourceFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, RssCloudService.class));
		// Both branches assign the field, so onBackPressed always has the fragment it hands the
		// press to.
		fragment = (ContentCenterResourceFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = ContentCenterResourceFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, fragment.getShownTag())
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// A true return means the fragment consumed the press.
		if (!fragment.backPressed()) {
			super.onBackPressed();
		}
	}
}
