/*
 * Loads the user's feedback conversation through MsgListLoader and shows it under a fixed hint
 * message. The send button appends a new message, clears the input and hands the message to
 * resend. The adapter also calls resend for a failed message. resend posts the message in an
 * AsyncTask and records the outcome in the message's state. messages is shared by the adapter, the
 * loader results and sends, so each change is followed by notifyDataSetChanged.
 */
package com.gartetor.ui.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.loader.MsgListLoader;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/** 意见反馈: 与小编的对话; 可发新消息, 发送失败的点一下重发 */
public class FeedbackActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<TMsgList<FeedbackMessage>>, FeedbackMsgAdapter.OnSendFeedbackMsgListener {
	private final List<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
	private FeedbackMsgAdapter adapter;
	private EditText etFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		ListView lvFeedback = (ListView) findViewById(R.id.lvFeedback);
		adapter = new FeedbackMsgAdapter(this, lvFeedback, R.layout.feedback_msg_item, messages);
		adapter.setOnSendfeedbackMsgListener(this);
		lvFeedback.setAdapter(adapter);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etFeedback.getText().toString().trim();
				if (content.length() > 0) {
					FeedbackMessage message = new FeedbackMessage(1, content);
					messages.add(message);
					etFeedback.setText("");
					resend(message);
				}
			}
		});
		Bundle args = new Bundle();
		args.putString("url", String.format(WebInterfaces.FEEDBACK_MESSAGES,
				NetUtil.encodeParamter(SaveLoginInfo.getUid(this), "UTF-8")));
		// Uses loader id 0 with the per-user URL. A loader kept from an earlier configuration
		// delivers its data again instead of refetching.
		getSupportLoaderManager().initLoader(0, args, this);
	}

	@Override
	public Loader<TMsgList<FeedbackMessage>> onCreateLoader(int id, Bundle args) {
		return new MsgListLoader<FeedbackMessage>(this, args, FeedbackMessage.class, false);
	}

	@Override
	public void onLoadFinished(Loader<TMsgList<FeedbackMessage>> loader, TMsgList<FeedbackMessage> data) {
		// A reload replaces the whole list, so messages added locally since, including failed
		// ones, are dropped unless the answer contains them.
		messages.clear();
		messages.add(new FeedbackMessage(2, getString(R.string.feedback_hint)));
		// On any result other than 1, only the hint row remains and the error text is toasted.
		if (data.getResult() == 1) {
			messages.addAll(data.getList());
		} else {
			ToastManager.showTextToast(this, data.getErrorMsg());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<TMsgList<FeedbackMessage>> loader) {
	}

	/** 发送一条消息: 发送中, 成功后为已发送, 失败时为发送失败 */
	@Override
	public void resend(final FeedbackMessage fm) {
		fm.setState(1);
		adapter.notifyDataSetChanged();
		final String url = String.format(WebInterfaces.FEEDBACK_SEND,
				NetUtil.encodeParamter(SaveLoginInfo.getUid(this), "UTF-8"), NetUtil.encodeParamter(fm.getContent(), "UTF-8"));
		new AsyncTask<Void, Void, TMsg<?>>() {
			@Override
			protected TMsg<?> doInBackground(Void... params) {
				try {
					// Malformed text throws JsonParseException, and a null or empty body gives a
					// null answer; both count as failure.
					return new Gson().fromJson(NetUtil.getString(url), TMsg.class);
				} catch (JsonParseException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(TMsg<?> answer) {
				// State is 1 while the request runs, 0 only for result 1, and 2 for anything else,
				// including no answer.
				fm.setState(answer != null && answer.getResult() == 1 ? 0 : 2);
				// Any errorMsg is toasted, even when the result is 1.
				if (answer != null && answer.getErrorMsg() != null) {
					ToastManager.showTextToast(FeedbackActivity.this, answer.getErrorMsg());
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
