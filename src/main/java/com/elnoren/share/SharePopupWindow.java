/*
 * Popup menu pinned to the bottom of the screen that asks its ShareListener for content at tap
 * time and dispatches it. The two Wx items go to WxClientApi and differ only in the last flag. The
 * other three items set a platform number on the bean and open WeiboShareActivity with it.
 */
package com.elnoren.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.share.document.ShareBean;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;

/** 分享菜单: 新浪微博, 腾讯微博, 人人, 微信好友, 微信朋友圈 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	private final Activity activity;
	private final ShareListener shareListener;

	public SharePopupWindow(Activity activity, ShareListener shareListener) {
		// The last argument makes the popup focusable, so it takes key events such as back while
		// shown.
		super(LayoutInflater.from(activity).inflate(R.layout.share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.shareListener = shareListener;
		setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
		View view = getContentView();
		for (int id : new int[] { R.id.tvShareSina, R.id.tvShareTencent, R.id.tvShareRenren, R.id.tvShareWxFriend,
				R.id.tvShareWxTimeline, R.id.btnShareCancel }) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	public void show() {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed first for every item, cancel included.
		dismiss();
		int id = v.getId();
		if (id == R.id.btnShareCancel) {
			return;
		}
		ShareBean shareBean = shareListener.getShareBean();
		if (shareBean == null) {
			// A null bean means nothing to share, and the tap only closes the menu.
			return;
		}
		if (id == R.id.tvShareWxFriend || id == R.id.tvShareWxTimeline) {
			// The final flag is true only for tvShareWxTimeline, which separates the timeline item
			// from the friend item.
			WxClientApi.getInstance(activity).sendAppData(null, shareBean.getUrl(), shareBean.getSubject(),
					shareBean.getImage(), shareBean.getContent(), id == R.id.tvShareWxTimeline);
			return;
		}
		// tvShareSina gives 1, tvShareTencent gives 2, and the only remaining id, tvShareRenren,
		// gives 3.
		shareBean.setPlatform(id == R.id.tvShareSina ? 1 : id == R.id.tvShareTencent ? 2 : 3);
		activity.startActivity(new Intent(activity, WeiboShareActivity.class).putExtra("shareBean", shareBean));
		// The share screen slides in from the right while the current screen holds in place.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}
}
