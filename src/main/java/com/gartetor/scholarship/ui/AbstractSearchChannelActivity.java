/*
 * Base search screen for one channel. It reads the channel and any earlier keyword from the
 * Intent, checks the typed text when the button or the keyboard action fires, and passes a
 * non-blank keyword to doSearch. Subclasses give the hint and override doSearch, calling this
 * version to hide the keyboard. They can then open a result page through startActivityWithAnim,
 * which also closes this screen.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.util.ToastManager;

/** 搜索入口: 在所给频道 (extra "channel") 中搜索输入的关键词 */
public abstract class AbstractSearchChannelActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {
	public static final int CHANNEL_BOOK = ResourceChannelActivity.CHANNEL_BOOK;
	public static final int CHANNEL_CHAPTER = ResourceChannelActivity.CHANNEL_CHAPTER;
	public static final int CHANNEL_JOURNAL = ResourceChannelActivity.CHANNEL_JOURNAL;
	public static final int CHANNEL_NEWSPAPER = ResourceChannelActivity.CHANNEL_NEWSPAPER;
	public static final int CHANNEL_VIDEO = ResourceChannelActivity.CHANNEL_VIDEO;
	public static final int CHANNEL_THESIS = ResourceChannelActivity.CHANNEL_THESIS;

	protected int selectedChannel;
	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel);
		// A missing extra falls back to the book channel.
		selectedChannel = getIntent().getIntExtra("channel", CHANNEL_BOOK);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setHint(getHintText());
		etSearch.setText(getIntent().getStringExtra("searchKeyWord"));
		etSearch.setOnEditorActionListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed, so input of only spaces counts as empty and shows the prompt
		// instead of searching.
		String keyWord = etSearch.getText().toString().trim();
		if (keyWord.length() == 0) {
			ToastManager.showTextToast(this, "请输入搜索内容");
		} else {
			doSearch(keyWord);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event is null when the keyboard's action button fires. For a hardware Enter key only
		// the key-up searches, so one press does not search twice. Returning true consumes every
		// action, key-down included.
		if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
			onClick(v);
		}
		return true;
	}

	/** 收起键盘; 子类随后打开所选频道的结果页 */
	public void doSearch(String keyWord) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	protected abstract String getHintText();

	/** 打开结果页, 并让打开本页的结果页关闭 (isFinish) */
	protected void startActivityWithAnim(Intent intent, String keyWord, int channel) {
		intent.putExtra("searchKeyWord", keyWord);
		intent.putExtra("channel", channel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		// The result is set before finish so the calling page receives isFinish and can close
		// itself as well.
		setResult(RESULT_OK, new Intent().putExtra("isFinish", true));
		finish();
	}
}
