/*
 * Robolectric tests of the share menu. Each test shows the menu over a started MainActivity with a
 * bean supplied by a lambda, then taps one entry. Tapping the Tencent microblog entry must close
 * the menu and start WeiboShareActivity with the bean marked for platform 2. Tapping WeChat
 * timeline without WeChat installed must show a toast and start nothing.
 */
package com.elnoren.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.elnoren.share.document.ShareBean;
import com.gartetor.ui.MainActivity;
import com.gartetor.weibo.WeiboShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {
	private Activity host;
	private PopupWindow menu;

	@Before
	public void showMenu() {
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ShareBean bean = new ShareBean();
		bean.setType(2);
		bean.setSubject("Deep learning");
		bean.setUrl("shareMediaType=2&d=7");
		new SharePopupWindow(host, () -> bean).show();
		// The menu is taken as the latest popup the application showed, read right after show().
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aMicroblogOpensThePostScreenWithTheBeanForThatPlatform() {
		menu.getContentView().findViewById(R.id.tvShareTencent).performClick();

		assertFalse(menu.isShowing());
		Intent post = shadowOf(host).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), post.getComponent().getClassName());
		ShareBean sent = (ShareBean) post.getSerializableExtra("shareBean");
		assertEquals(2, sent.getPlatform());
		assertEquals("Deep learning", sent.getSubject());
	}

	@Test
	public void weChatSaysWhenWeChatIsNotThere() {
		menu.getContentView().findViewById(R.id.tvShareWxTimeline).performClick();

		assertEquals(host.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
		// No screen may start when WeChat is missing; the toast is the only outcome.
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
