/*
 * Fragment laid over a content area to report load results. getInstanceAndCommit adds it to a
 * container and wires the calling fragment as the reload listener. loadFailed fills in text and
 * icon and shows the fragment again if it is hidden, and loadSuccess hides it. Message and icon
 * are kept in fields, so a failure reported before the view exists still appears once onCreateView
 * runs.
 */
package com.gartetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** 载入失败时的提示, 点一下重新载入 */
public class LoadStateFragment extends Fragment implements LoadSateCallback {
	public interface OnReloadClickListener {
		void onReloadClick();
	}

	private OnReloadClickListener reloadClickListener;
	private TextView tvMessage;
	private String message;
	private int iconResId;

	/** 放进 containerId, enterAnim, exitAnim 为出现和消失的动画 (0 为无) */
	public static Fragment getInstanceAndCommit(Fragment listener, FragmentManager fm, int containerId, int enterAnim,
			int exitAnim) {
		LoadStateFragment fragment = new LoadStateFragment();
		// The calling fragment must implement OnReloadClickListener, or this cast throws
		// ClassCastException.
		fragment.reloadClickListener = (OnReloadClickListener) listener;
		fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(containerId, fragment).commit();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tvMessage = new TextView(getActivity());
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadClickListener.onReloadClick();
			}
		});
		showMessage();
		return tvMessage;
	}

	private void showMessage() {
		if (tvMessage != null) {
			tvMessage.setText(message);
			// The icon goes in the top slot, above the text; 0 means no drawable.
			tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}
	}

	@Override
	public void loadSuccess(FragmentManager fm) {
		fm.beginTransaction().hide(this).commitAllowingStateLoss();
	}

	@Override
	public void loadFailed(String message, int iconResId) {
		this.message = message;
		this.iconResId = iconResId;
		showMessage();
		if (isHidden()) {
			getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
		}
	}
}
