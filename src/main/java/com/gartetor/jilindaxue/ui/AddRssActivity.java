/*
 * Lets the user type an RSS feed address and subscribe to it under the category given by the
 * cataId extra. Each button press restarts loader 0 with the server's add-feed address. When the
 * server answers with result 1, the returned channel is handed to AddSubscriptionTask, and the
 * screen closes only after that task reports true.
 */
package com.gartetor.jilindaxue.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.jilindaxue.R;
import com.gartetor.loader.MsgLoader;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

/** 按地址添加 RSS 源 (extra cataId): 服务器认出源后订阅它 */
public class AddRssActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<TMsg<RssChannelInfo>> {
	private EditText etRssUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_rss);
		etRssUrl = (EditText) findViewById(R.id.etRssUrl);
		findViewById(R.id.btnAddRss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// Both the category id and the trimmed feed address are URL-encoded as UTF-8
				// before they go into the RSS_ADD pattern.
				args.putString("url", String.format(WebInterfaces.RSS_ADD, NetUtil.encodeParamter(
						"" + getIntent().getStringExtra("cataId"), "UTF-8"),
						NetUtil.encodeParamter(etRssUrl.getText().toString().trim(), "UTF-8")));
				// restartLoader rather than initLoader, so a second press sends a new request
				// instead of reusing the last result.
				getSupportLoaderManager().restartLoader(0, args, AddRssActivity.this);
			}
		});
	}

	@Override
	public Loader<TMsg<RssChannelInfo>> onCreateLoader(int id, Bundle args) {
		return new MsgLoader<RssChannelInfo>(this, args, RssChannelInfo.class, false);
	}

	@Override
	public void onLoadFinished(Loader<TMsg<RssChannelInfo>> loader, TMsg<RssChannelInfo> data) {
		// Any result other than 1 shows the server's own error text and keeps the screen open for
		// another try.
		if (data.getResult() != 1) {
			ToastManager.showTextToast(this, data.getErrorMsg());
			return;
		}
		AddSubscriptionTask task = new AddSubscriptionTask(this, SqliteCollectionsDao.getInstance(this));
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				// Only Boolean TRUE counts as success; a null or false result shows the
				// connection-failure toast.
				if (!Boolean.TRUE.equals(result)) {
					ToastManager.showTextToast(AddRssActivity.this, R.string.exception_connect_failed);
					return;
				}
				ToastManager.showTextToast(AddRssActivity.this, R.string.add_rss_done);
				finish();
			}
		});
		task.execute(data.getMsg());
	}

	@Override
	public void onLoaderReset(Loader<TMsg<RssChannelInfo>> loader) {
	}
}
