/*
 * Turns a shared link's extInfo string, passed as an intent extra, into the screen it points at.
 * onCreate parses extInfo as a URI and reads shareMediaType to choose an RSS action, a book
 * loading screen, a journal detail or an OPDS book detail. Each target is fed with query
 * parameters from the URI. If no target can be built, the activity shows a loading-failed toast
 * and closes. onStart sends the user to MainActivity when this activity is started again after its
 * first showing.
 */
package com.gartetor.jilindaxue.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.elnoren.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.jilindaxue.R;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.WeiXinLoadingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WxDataGetActivity extends DefaultActivity {
	/**
	 * 分享rss
	 */
	public static final String RSS_UUID = "id";

	/**
	 * Cleared on the first onStart so that later starts are recognised as the user coming back to
	 * this screen.
	 */
	private boolean firstOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
	}

	public static final String key_p = "&&_&&";

	@Override
	protected void onStart() {
		super.onStart();
		// On a return from the opened target, jump to MainActivity and finish instead of staying
		// here.
		if (!firstOpen) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			firstOpen = false;
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras nothing is started and the activity stays open.
		if (extras != null) {
			String extInfo = extras.getString("extInfo");

			Intent newIntent = null;
			Bundle newBundle = new Bundle();
			// extInfo is read as a URI whose query carries shareMediaType and the per-type fields;
			// a missing or non-numeric shareMediaType makes parseInt throw.
			Uri data = Uri.parse(extInfo);
			int shareMediaType = Integer.parseInt(data
					.getQueryParameter("shareMediaType"));
			// Types 1 and 4 both open the RSS item: an implicit intent with WxGoRssAction carrying
			// the id parameter under RSS_UUID.
			if (shareMediaType == 1 || shareMediaType == 4) {
				newIntent = new Intent(Constants.WxAction.WxGoRssAction);
				String rssid = data.getQueryParameter("id");
				newBundle.putString(RSS_UUID, rssid);
				newIntent.putExtras(newBundle);
			} else if (shareMediaType == 0) {
				String d = data.getQueryParameter("d");
				String dxNumber = data.getQueryParameter("dxNumber");
				String lan = data.getQueryParameter("languageType");

				// Type 0 goes through WeiXinLoadingActivity with loading type 1 rather than
				// opening BookDetailActivity directly; languageType "0" sets LANGUAGE to true, and
				// a missing languageType throws on equals.
				Bundle bundle = new Bundle();
				bundle.putCharSequence(BookDetailActivity.D, d);
				bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
				bundle.putBoolean(BookDetailActivity.LANGUAGE,
						lan.equals("0"));
				bundle.putInt("_key_WeiXinLoading_type", 1);
				newIntent = new Intent();
				newIntent.putExtras(bundle);
				newIntent.setClass(WxDataGetActivity.this, WeiXinLoadingActivity.class);

			} else if (shareMediaType == 2) {
				String d = data.getQueryParameter("d");
				String dxNumber = data.getQueryParameter("dxNumber");
				String lan = data.getQueryParameter("languageType");

				Bundle bundle = new Bundle();
				bundle.putCharSequence(JournalDetailActivity.D, d);
				bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
				bundle.putBoolean(JournalDetailActivity.LANGUAGE_CHINESE,
						lan.equals("0"));
				// Marks the journal screen's origin with FROM_WEIXIN.
				bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, JournalDetailActivity.FROM_WEIXIN);
				newIntent = new Intent();
				newIntent.putExtras(bundle);
				newIntent.setClass(WxDataGetActivity.this, JournalDetailActivity.class);
			} else if (shareMediaType == 3) {
				String json = null;
				try {
					// getQueryParameter already decodes once, and this decodes again, with a third
					// pass if the text still begins with '%'. Example: a raw "%257B" becomes "%7B"
					// from the query reader and "{" here, so the extra pass is skipped.
					json = URLDecoder.decode(data.getQueryParameter("json"),
							"utf-8");
					if (json.startsWith("%")) {
						json = URLDecoder.decode(json, "utf-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// If decoding failed, json stays null; a null BookInfo leaves newIntent unset, so
				// the toast-and-finish path below runs.
				BookInfo bookInfo = BookInfo.getObjectByJson(json);
				if (bookInfo != null) {
					newIntent = new Intent(this, OpdsBookDetailActivity.class);
					newIntent.putExtra("type", 2);
					newIntent.putExtra("bookInfo", bookInfo);
				}
			}
			// Any other shareMediaType also lands in the failure branch. On success this activity
			// is not finished, which is what lets onStart redirect later.
			if (newIntent != null) {
				startActivity(newIntent);
			} else {
				Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
