/*
 * Calls loadInBackground on MsgListLoader and MsgLoader directly on the test thread against the
 * stub feedback server. Success gives result 1 with the parsed messages. An empty body, a missing
 * url or a failed connection gives 0 with the matching string-resource error text.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.core.R;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MsgLoaderTest {
	/**
	 * The base of every stubbed feedback address; the loaders read the full address from the url
	 * key of their Bundle.
	 */
	private static final String SERVER = "http://mc.reader.example/apis/feedback/";
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Wraps an address under the url key the loaders look up; a Bundle without that key is the
	 * missing-url case.
	 */
	private static Bundle url(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		return bundle;
	}

	@Test
	public void listLoaderLoadsTheListFromTheServer() {
		TMsgList<Map> messages = new MsgListLoader<Map>(context, url(SERVER + "messages.jspx?uid=1002"), Map.class, false)
				.loadInBackground();
		assertEquals(1, messages.getResult());
		assertEquals(2, messages.getList().size());
		// Messages come back as raw Maps because Map.class is passed as the element type.
		assertEquals("The cloud disk will not open.", messages.getList().get(0).get("content"));
	}

	@Test
	public void loaderLoadsOneMessageAndReportsEmptyUrlAndEmptyBody() {
		TMsg<Map> message = new MsgLoader<Map>(context, url(SERVER + "message.jspx?id=3"), Map.class, true).loadInBackground();
		assertEquals(1, message.getResult());
		assertEquals("Thank you!", message.getMsg().get("content"));

		// The stub answers id=99 with no message, which gives result 0 and the data-is-empty text.
		TMsg<Map> empty = new MsgLoader<Map>(context, url(SERVER + "message.jspx?id=99"), Map.class, false).loadInBackground();
		assertEquals(0, empty.getResult());
		assertEquals(context.getString(R.string.exception_data_is_empty), empty.getErrorMsg());

		TMsgList<Map> noUrl = new MsgListLoader<Map>(context, new Bundle(), Map.class, false).loadInBackground();
		assertEquals(0, noUrl.getResult());
		assertEquals(context.getString(R.string.exception_url_is_empty), noUrl.getErrorMsg());
	}

	@Test
	public void failedConnectionGivesTheLoadingMessage() {
		// A page the stub does not serve counts as a failed connection, not as an empty body.
		TMsgList<Map> missing = new MsgListLoader<Map>(context, url(SERVER + "nothing.jspx"), Map.class, false)
				.loadInBackground();
		assertEquals(0, missing.getResult());
		assertEquals(context.getString(R.string.exception_connect_failed), missing.getErrorMsg());
	}
}
