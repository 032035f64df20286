/*
 * Renders a two-sided chat list of feedback messages. getView fills a recycled row through a
 * ViewHolder and puts type 1 messages on the right child of a ViewSwitcher and type 2 on the left,
 * showing text or an image plus a spinner or resend icon chosen by state. Image files live in the
 * external-storage folder from getAppHome, named by image name or URL hash; a missing file is
 * fetched by the image loader, written as PNG on a background thread, and its path posted back
 * through the handler before the list refreshes. Taps reach MsgOnClickListener, which either hands
 * a failed user message to the registered listener or opens a full-screen preview popup. That
 * popup, its views, the gesture detector and startY are fields that showPopupWindow sets and
 * dismissPreview reads, so dismissPreview has no effect before a preview has been shown.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gartetor.document.FeedbackMessage;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.widget.MsgImageView;
import com.superlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackMsgAdapter extends ArrayAdapter<FeedbackMessage> {

	private static final String TAG = FeedbackMsgAdapter.class.getSimpleName();

	private Context mContext;
	/**
	 * Layout inflated for each new row; it must contain every id that initViewHolder looks up.
	 */
	private int mItemResId;
	/**
	 * Caches one row's views in its tag so recycled rows skip findViewById; the Left fields serve
	 * type 2 messages and the Right fields serve type 1.
	 */
	static class ViewHolder {
		TextView tvMsgTime;
		ViewSwitcher vsMsgContent;
		ImageView ivLeftAvator,ivRightAvator;
		RelativeLayout rlLeftTxtMsg,rlLeftImgMsg;
		TextView tvLeftTxtMsg;
		ProgressBar pbLeftTxtMsgLoading,pbRightLoadingImgMsg,pbRightTxtMsgLoading,pbLeftLoadingImgMsg;
		ImageView ivLeftTxtMsgResend,ivLeftImgMsgResend,ivRightImgMsgResend,ivRightTxtMsgResend;
		MsgImageView mivLeftImgMsg,mivRightImgMsg;
		RelativeLayout rlRightTxtMsg,rlRightImgMsg;
		TextView tvRightTxtMsg;
	}

	/**
	 * Shared loader used for the avatar, for image messages and for the preview image.
	 */
	private SSImageLoader mImageLoader;
	/**
	 * Created on the constructor's thread; the save threads in loadImageMsg post back through it
	 * so the path update and notifyDataSetChanged run on that thread.
	 */
	private Handler mHandler;


	private GestureDetector mGestureDetector;

	private PopupWindow pw;
	private View pwContent;
	private ImageView ivImage;
	/**
	 * Vertical pivot of both preview scale animations, as a fraction of screen height; it stays -1
	 * until the first preview sets it.
	 */
	private float startY = -1;

	/**
	 * Anchor view for showAtLocation; the popup is centred on its window.
	 */
	private View mParentView;
	/**
	 * Set either here from the cached file or by the first successful network load in getView;
	 * once it is non-null, every row uses it without loading again.
	 */
	private Bitmap mAvatarUser;

	private Bitmap mAvatarService;

	public FeedbackMsgAdapter(Context context, View parentView, int resource, List<FeedbackMessage> feedbackMsgList) {
		super(context, resource, feedbackMsgList);
		this.mContext = context;
		this.mItemResId = resource;
		mImageLoader = SSImageLoader.getInstance();
		mHandler = new Handler();
		this.mParentView = parentView;

		//读取用户的avatar
		String userAvatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mContext);
		// Decodes only when the path is not blank and the file exists; otherwise mAvatarUser stays
		// null and getView falls back to the avatar URL.
		if(!TextUtils.isBlank(userAvatarPath) && new File(userAvatarPath).exists()){
			mAvatarUser = BitmapFactory.decodeFile(userAvatarPath);
		}
	}

	/**
	 * Null until the first preview; afterwards it is the most recent popup, showing or not.
	 */
	public PopupWindow getPw() {
		return pw;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row is inflated and bound; otherwise the holder stored in
		// its tag is reused.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mItemResId, null);
			holder = new ViewHolder();
			initViewHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recomputed on every call: for a screen 360dp wide and 640dp tall the limit is 180dp by
		// 480dp, converted to pixels.
		int imgMsgViewWidth = DisplayUtil.dp2px(mContext, DisplayUtil.getScreenWidthInDp(mContext) - 180);
		int imgMsgViewHeight = DisplayUtil.dp2px(mContext, DisplayUtil.getScreenHeightInDp(mContext) -160);
		holder.mivLeftImgMsg.setImageMaxSize(imgMsgViewWidth, imgMsgViewHeight);
		holder.mivRightImgMsg.setImageMaxSize(imgMsgViewWidth, imgMsgViewHeight);

		FeedbackMessage item = getItem(position);
		// Reset first because a recycled row may come from position 0, where the time is hidden
		// for the hint message.
		holder.tvMsgTime.setVisibility(View.VISIBLE);
		// 如果是第一条小编的消息，不显示时间(也不是用户发的)
		if (position == 0 && mContext.getString(R.string.feedback_hint).equals(item.getContent())) {
			holder.tvMsgTime.setVisibility(View.GONE);
		}
		//获取今年
		String thisYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
		//判断是否是今年
		if(thisYear.equals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(item.getTime())))){
			// Messages from the current year omit the year; any other year adds the year in front
			// of the month.
			holder.tvMsgTime.setText(new SimpleDateFormat("M月dd日 HH:mm", Locale.getDefault()).format(new Date(item.getTime())));
		}else{
			holder.tvMsgTime.setText(new SimpleDateFormat("yyyy年M月dd日 HH:mm", Locale.getDefault()).format(new Date(item.getTime())));
		}

		// With no cached bitmap the avatar is requested by URL; a null or blank URL leaves the
		// view as it is.
		if(mAvatarUser != null){
			holder.ivRightAvator.setImageBitmap(mAvatarUser);
		}else{
			String miniAvatarUrl = SaveLoginInfo.getMiniAvatarUrl(mContext);
			if (miniAvatarUrl != null && miniAvatarUrl.trim().length() > 0) {
				final ViewHolder temp = holder;
				// On success the bitmap is kept in mAvatarUser so later rows skip the network, and
				// saved as JPEG to the mini-avatar path, where the constructor finds it next time.
				mImageLoader.loadImage(miniAvatarUrl, new SimpleOnLoadingListener(){
					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							mAvatarUser = loadedImage;
							temp.ivRightAvator.setImageBitmap(loadedImage);
							String avatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mContext);

							if (avatarPath != null && !avatarPath.trim().equals("")) {
								File avatarFile = new File(avatarPath);
								saveJPEGToSD(loadedImage, avatarFile);
							}
						}
					}
				});
			}
		}

		// Every right-side view is hidden first so a recycled row keeps none of its previous
		// state; the type 1 branch shows only what this message needs.
		holder.rlRightTxtMsg.setVisibility(View.GONE);
		holder.rlRightImgMsg.setVisibility(View.GONE);
		holder.pbRightTxtMsgLoading.setVisibility(View.GONE);
		holder.ivRightTxtMsgResend.setVisibility(View.GONE);
		holder.mivRightImgMsg.setProgressBarVisibility(View.GONE);
		holder.pbRightLoadingImgMsg.setVisibility(View.GONE);
		holder.ivRightImgMsgResend.setVisibility(View.GONE);

		// 用户发的消息
		if (item.getMessageType() == 1) {
			holder.vsMsgContent.setDisplayedChild(1);// 右边
			// text
			if (item.getMediaType() == 1) {
				holder.rlRightTxtMsg.setVisibility(View.VISIBLE);
				holder.tvRightTxtMsg.setText(item.getContent());
				// Tapping the bubble goes to MsgOnClickListener, which resends only when the state
				// is 2.
				holder.tvRightTxtMsg.setOnClickListener(new MsgOnClickListener(item, convertView));

				// 发送中
				if (item.getState() == 1) {
					holder.pbRightTxtMsgLoading.setVisibility(View.VISIBLE);
				}
				// 发送失败
				if (item.getState() == 2) {
					holder.ivRightTxtMsgResend.setVisibility(View.VISIBLE);
				}
				// Attached in every state, but the icon is visible only when the state is 2.
				holder.ivRightTxtMsgResend.setOnClickListener(new MsgOnClickListener(item, convertView));
			}
			// image
			if (item.getMediaType() == 0) {
				holder.rlRightImgMsg.setVisibility(View.VISIBLE);
				// Resolves the file from the path, the name or the URL hash, and downloads the
				// image when no file exists.
				loadImageMsg(item, holder.mivRightImgMsg.getImageView());
				holder.mivRightImgMsg.setOnClickListener(new MsgOnClickListener(item, convertView));
				if (item.getState() == 1) {
					holder.pbRightLoadingImgMsg.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					holder.ivRightImgMsgResend.setVisibility(View.VISIBLE);
				}
				holder.ivRightImgMsgResend.setOnClickListener(new MsgOnClickListener(item, convertView));
			}
		}

		// Same reset for the left side; when messageType is 1 these views stay hidden behind the
		// right child of the switcher.
		holder.rlLeftTxtMsg.setVisibility(View.GONE);
		holder.rlLeftImgMsg.setVisibility(View.GONE);
		holder.pbLeftTxtMsgLoading.setVisibility(View.GONE);
		holder.ivLeftTxtMsgResend.setVisibility(View.GONE);
		holder.mivLeftImgMsg.setProgressBarVisibility(View.GONE);
		holder.pbLeftLoadingImgMsg.setVisibility(View.GONE);
		holder.ivLeftImgMsgResend.setVisibility(View.GONE);
		// 小编发的消息
		if (item.getMessageType() == 2) {
			// Left text bubbles get no click listener, so tapping one does nothing; a left image
			// tap opens the preview.
			holder.vsMsgContent.setDisplayedChild(0);// 左边
			// text
			if (item.getMediaType() == 1) {
				holder.tvLeftTxtMsg.setText(item.getContent());
				holder.rlLeftTxtMsg.setVisibility(View.VISIBLE);
				if (item.getState() == 1) {
					holder.pbLeftTxtMsgLoading.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					holder.ivLeftTxtMsgResend.setVisibility(View.VISIBLE);
				}
			}
			// image
			if (item.getMediaType() == 0) {
				holder.rlLeftImgMsg.setVisibility(View.VISIBLE);
				loadImageMsg(item, holder.mivLeftImgMsg.getImageView());
				holder.mivLeftImgMsg.setOnClickListener(new MsgOnClickListener(item, convertView));
				if (item.getState() == 1) {
					holder.pbLeftLoadingImgMsg.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					holder.ivLeftImgMsgResend.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Binds every view by id and starts all four content containers hidden; it returns the holder
	 * it was given.
	 */
	private ViewHolder initViewHolder(View view, ViewHolder holder) {
		// 消息发送/接收时间
		holder.tvMsgTime = (TextView) view.findViewById(R.id.tvMsgTime);
		// 左面ImageView(文本/图片)
		holder.vsMsgContent = (ViewSwitcher) view.findViewById(R.id.vsMsgContent);
		holder.ivLeftAvator = (ImageView) view.findViewById(R.id.ivLeftAvator);

		holder.rlLeftTxtMsg = (RelativeLayout) view.findViewById(R.id.rlLeftTxtMsg);
		holder.rlLeftTxtMsg.setVisibility(View.GONE);
		holder.tvLeftTxtMsg = (TextView) view.findViewById(R.id.tvLeftTxtMsg);
		holder.pbLeftTxtMsgLoading = (ProgressBar) view.findViewById(R.id.pbLeftTxtMsgLoading);
		holder.ivLeftTxtMsgResend = (ImageView) view.findViewById(R.id.ivLeftTxtMsgResend);

		holder.rlLeftImgMsg = (RelativeLayout) view.findViewById(R.id.rlLeftImgMsg);
		holder.rlLeftImgMsg.setVisibility(View.GONE);
		holder.mivLeftImgMsg = (MsgImageView) view.findViewById(R.id.mivLeftImgMsg);
		holder.pbLeftLoadingImgMsg = (ProgressBar) view.findViewById(R.id.pbLeftLoadingImgMsg);
		holder.ivLeftImgMsgResend = (ImageView) view.findViewById(R.id.ivLeftImgMsgResend);

		// 右面ImageView(文本/图片)
		holder.ivRightAvator = (ImageView) view.findViewById(R.id.ivRightAvator);

		holder.rlRightTxtMsg = (RelativeLayout) view.findViewById(R.id.rlRightTxtMsg);
		holder.rlRightTxtMsg.setVisibility(View.GONE);
		holder.tvRightTxtMsg = (TextView) view.findViewById(R.id.tvRightTxtMsg);
		holder.pbRightTxtMsgLoading = (ProgressBar) view.findViewById(R.id.pbRightTxtMsgLoading);
		holder.ivRightTxtMsgResend = (ImageView) view.findViewById(R.id.ivRightTxtMsgResend);

		holder.rlRightImgMsg = (RelativeLayout) view.findViewById(R.id.rlRightImgMsg);
		holder.rlRightImgMsg.setVisibility(View.GONE);
		holder.mivRightImgMsg = (MsgImageView) view.findViewById(R.id.mivRightImgMsg);
		holder.pbRightLoadingImgMsg = (ProgressBar) view.findViewById(R.id.pbRightLoadingImgMsg);
		holder.ivRightImgMsgResend = (ImageView) view.findViewById(R.id.ivRightImgMsgResend);

		return holder;
	}

	/**
	 * While this is null, resendMsg does nothing, so a failed message keeps state 2.
	 */
	private OnSendFeedbackMsgListener onSendfeedbackMsgListener;

	public interface OnSendFeedbackMsgListener {
		public void resend(FeedbackMessage fm);
	}

	public void setOnSendfeedbackMsgListener(OnSendFeedbackMsgListener onSendfeedbackMsgListener) {
		this.onSendfeedbackMsgListener = onSendfeedbackMsgListener;
	}

	/**
	 * Captures the message and its row view at bind time and chooses the action by the id of the
	 * clicked view.
	 */
	private class MsgOnClickListener implements View.OnClickListener {

		private FeedbackMessage mItem;
		private View mItemView;

		public MsgOnClickListener(FeedbackMessage item, View itemView) {
			this.mItem = item;
			this.mItemView = itemView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// An image tap resends only a failed user message (state 2, type 1); in every other
			// case, including left images, it opens the preview.
			case R.id.mivRightImgMsg:
			case R.id.mivLeftImgMsg:
				// 错误，重新上传
				if (mItem.getState() == 2 && mItem.getMessageType() == 1) {
					resendMsg(mItem);
				} else {
					// 预览图片
					previewImage(mItem, mItemView);
				}
				break;
			case R.id.ivRightTxtMsgResend:
			case R.id.tvRightTxtMsg:
			case R.id.ivRightImgMsgResend:
				// The text bubble and both resend icons act only on failed messages; taps in any
				// other state are ignored.
				if (mItem.getState() == 2) {
					resendMsg(mItem);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The state is set to 1 and the list refreshed before the callback, so the spinner replaces
	 * the resend icon right away.
	 */
	private void resendMsg(FeedbackMessage fm) {
		if (onSendfeedbackMsgListener != null) {
			fm.setState(1);
			notifyDataSetChanged();
			onSendfeedbackMsgListener.resend(fm);
		}
	}

	/**
	 * Ignored while a preview is showing. With no stored path the file is resolved as in
	 * loadImageMsg, and the path is recorded only if that file exists; with neither name nor URL
	 * it returns at once.
	 */
	private void previewImage(FeedbackMessage item, View itemView) {
		if (pw == null || !pw.isShowing()) {
			if (item.getImagePath() == null) {
				if (item.getImageUrl() == null && item.getImageName() == null) {
					return;
				}
				File pictureFile = null;
				if (item.getImageName() != null && !item.getImageName().trim().equals("")) {
					pictureFile = new File(getAppHome(), item.getImageName());
				} else if (item.getImageUrl() != null && !item.getImageUrl().trim().equals("")) {
					pictureFile = new File(getAppHome(), Math.abs(item.getImageUrl().hashCode()) + ".png");
				}
				if (pictureFile != null && pictureFile.exists()) {
					item.setImagePath(pictureFile.toString());
				}
			}

			if (item.getImagePath() != null) {
				showPopupWindow(item, itemView);
			}
		}
	}

	/**
	 * Builds a new popup on every call. The pivot is the centre of the tapped row: a row at
	 * y=800px with height 200 on a 1600px screen gives (800+100)/1600 = 0.5625. The half-height
	 * uses integer division, so a height of 201 adds 100.
	 */
	private void showPopupWindow(FeedbackMessage item, View v) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View pwView = inflater.inflate(R.layout.pw_preview_image, null);
		ivImage = (ImageView) pwView.findViewById(R.id.ivImage);
		pwContent = pwView.findViewById(R.id.parent);
		pw = new PopupWindow(pwView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
		pw.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
		pw.setOutsideTouchable(false);
		pw.setAnimationStyle(R.style.popup_window_img_msg_preview);
		int[] locations = new int[2];
		v.getLocationOnScreen(locations);
		int screenHeight= DisplayUtil.getScreenHeightInPx(mContext);
		startY = (float) (locations[1] + v.getHeight() / 2) / screenHeight;

		// onDown returns true so the detector keeps receiving the rest of the gesture; a single
		// tap-up closes the preview, and scrolls and flings are consumed without effect.
		mGestureDetector = new GestureDetector(pwContent.getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				dismissPreview();
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
		// Every double-tap callback returns false, so these events are not consumed.
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}
		});
		// Every touch on the content goes to the detector, and its result decides whether the
		// event is consumed.
		pwContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		pw.showAtLocation(mParentView, Gravity.CENTER, 0, 0);

		// The local path is turned into a file URI for the image loader.
		String absFilePath = Uri.fromFile(new File(item.getImagePath())).toString();
		mImageLoader.displayImage(absFilePath, ivImage, null, new SimpleOnLoadingListener() {
			@Override
			public void onComplete(String imageUri, View view, Bitmap loadedImage) {

				// Grows the image from 0 to full size around the horizontal centre and the tapped
				// row's height; fill-after holds the final scale.
				ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, startY);
				scaleAnim.setFillBefore(true);
				scaleAnim.setFillAfter(true);
				scaleAnim.setDuration(300);
				view.startAnimation(scaleAnim);
			};
		}, null);
	}

	/**
	 * Plays the reverse scale on the image and a fade on the whole content. The popup is dismissed
	 * only when the fade ends, so both animations are seen before it closes.
	 */
	public void dismissPreview() {
		Animation alphaAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		if (pw != null && pw.isShowing()) {
			ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, startY);
			scaleAnim.setDuration(300);
			scaleAnim.setFillBefore(true);
			scaleAnim.setFillAfter(true);
			ivImage.startAnimation(scaleAnim);
			pwContent.startAnimation(alphaAnim);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					pw.dismiss();
				}
			});
		}
	}

	/**
	 * Looks for the file in this order: stored path, image name, then URL hash, the last two under
	 * getAppHome. An existing file is decoded on the calling thread and its path stored on the
	 * message. When filePath is null, nothing is loaded.
	 */
	private void loadImageMsg(final FeedbackMessage item, final ImageView iv) {

		String filePath = item.getImagePath();
		if (filePath == null) {
			String appHome = getAppHome();
			if (appHome != null && item.getImageName() != null && !item.getImageName().trim().equals("")) {
				filePath = new File(appHome, item.getImageName()).toString();
			} else if (appHome != null && item.getImageUrl() != null && !item.getImageUrl().trim().equals("")) {
				filePath = new File(appHome, Math.abs(item.getImageUrl().hashCode()) + ".png").toString();
			}
		}

		if (filePath != null) {
			File img = new File(filePath);
			if (img.exists()) {
				item.setImagePath(filePath);
				final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				iv.setImageBitmap(bitmap);
			} else {
				// On a successful download the bitmap is written as PNG on a new thread; after a
				// good save the path is stored and the list refreshed, so the next getView finds
				// the file.
				mImageLoader.loadImage(item.getImageUrl(), new SimpleOnLoadingListener() {
					@Override
					public void onComplete(String imageUri, View v, final Bitmap bitmap) {
						if (bitmap != null) {
							String appHome = getAppHome();
							if (appHome != null) {
								final File file;
								if (item.getImageName() != null && !item.getImageName().trim().equals("")) {
									file = new File(appHome, item.getImageName());
								} else {
									// Named by the hash of the loaded URI, which matches the name
									// built from getImageUrl when the two strings are equal.
									file = new File(appHome, Math.abs(imageUri.hashCode()) + ".png");
								}
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (savePNGToSD(bitmap, file)) mHandler.post(new Runnable() {
											@Override
											public void run() {
												item.setImagePath(file.toString());
												notifyDataSetChanged();
											}
										});
									}
								}).start();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Returns true when opening, compressing, flushing and closing throw no exception; PNG is
	 * lossless, so the quality value 80 has no effect.
	 */
	public static boolean savePNGToSD(Bitmap bitmap, File file) {
		boolean result = false;
		if (bitmap != null && file != null) {
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
				output.flush();
				output.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (output != null) try { output.close(); } catch (IOException ignored) { }
			}
		}
		return result;
	}

	/**
	 * Same steps as savePNGToSD, but as JPEG, where quality 80 does apply.
	 */
	public static boolean saveJPEGToSD(Bitmap bitmap, File file) {
		boolean result = false;
		if (bitmap != null && file != null) {
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
				output.flush();
				output.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (output != null) try { output.close(); } catch (IOException ignored) { }
			}
		}
		return result;
	}

	/** 图片保存的主目录 */
	public static final String APP_IMAGE_HOME = "elnoren" + File.separator + "iLibrary" + File.separator + "images";

	/**
	 * Returns null when external storage is not mounted; otherwise it creates the image folder if
	 * it is missing and returns its path.
	 */
	private String getAppHome() {
		String ret = null;
		// 判断SD是否存在
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File appHome = new File(Environment.getExternalStorageDirectory(), APP_IMAGE_HOME);
			if (!appHome.exists()) appHome.mkdirs();
			ret = appHome.toString();
		}
		return ret;
	}
}
