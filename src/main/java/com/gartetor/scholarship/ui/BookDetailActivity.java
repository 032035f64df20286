/*
 * Shows one book's details in a fragment. Any result already known from the extras is drawn at
 * once. A background thread then fetches the detail JSON from a URL built from the DX_NUMBER and D
 * extras and redraws on the UI thread. The cover is read from the cache file keyed by the book's
 * dxid; otherwise it is downloaded by CoverListener, which saves it to that file. The read,
 * transfer and share buttons use the URLs and info that the fetch leaves in the fragment's fields,
 * and the transfer screen can hand back a new transfer URL.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.ConstantModule;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.Utils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import roboguice.fragment.RoboFragment;

/**
 * 图书详细信息: extras "searchResultInfo" (已知的信息, 可无), DX_NUMBER 与 D (详细信息地址的参数), LANGUAGE, "type"
 * (0 学术图书).
 */
public class BookDetailActivity extends DefaultFragmentActivity {
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String D = "d";
	public static final String LANGUAGE = "language";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when none is present. After a recreation the restored
		// fragment is kept, and adding again would stack a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			BookDetailFragment fragment = new BookDetailFragment();
			// The activity's extras become the fragment's arguments, which the later lookups of
			// DX_NUMBER, D, LANGUAGE and "type" read.
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	public static class BookDetailFragment extends RoboFragment implements View.OnClickListener {
		private static final int REQUEST_TRANSFER = 1;
		private static final int THUMB_SIZE = 50;
		/**
		 * Passed on to the reader screen as "uniqueId".
		 */
		@Inject @Named("uniqueId") private String uniqueId;

		ImageView ivCover;
		/**
		 * The shown cover bitmap, set from the cache or by CoverListener. Once it is set, show()
		 * skips cover loading, and the share thumbnail is scaled from it.
		 */
		Bitmap cover;
		private View rootView;
		private SearchResultInfo info;
		private String detailUrl;
		private String readUrl;
		private String transferUrl;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.book_detail, container, false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ivCover = (ImageView) rootView.findViewById(R.id.ivCover);
			for (int id : new int[] { R.id.btnRead, R.id.btnTransfer, R.id.btnShare }) {
				rootView.findViewById(id).setOnClickListener(this);
			}
			Bundle args = getArguments();
			// Kept in a field because both the fetch thread and the transfer screen read it.
			detailUrl = String.format(ScholarshipWebInterfaces.BOOK_DETAIL, args.getCharSequence(DX_NUMBER),
					args.getCharSequence(D));
			info = args.getParcelable("searchResultInfo");
			if (info != null) {
				show(info);
			}
			// The network fetch runs off the main thread. The fragment may be detached by the time
			// it ends, so getActivity() is checked before anything is posted back.
			new Thread() {
				@Override
				public void run() {
					String json = NetUtil.getString(detailUrl);
					final SearchResultInfo detail = JsonParser.getScholarShipNp(json);
					final BookDetailUrlInfo urls = JsonParser.getBookDetailUrlInfo(json);
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The wait spinner is hidden whether or not parsing gave a detail. On
							// a null detail, the view drawn from the extras stays and the buttons
							// are left as they were.
							rootView.findViewById(R.id.pbWait).setVisibility(View.GONE);
							if (detail != null) {
								info = detail;
								show(detail);
								readUrl = urls.getReadurl();
								transferUrl = urls.getFirsturl();
								rootView.findViewById(R.id.btnRead).setVisibility(StringUtil.isEmpty(readUrl) ? View.GONE : View.VISIBLE);
								// Transfer also stays visible when there is no first URL but the
								// detail reports one: an empty transferUrl with isHasFirst() true
								// gives VISIBLE.
								rootView.findViewById(R.id.btnTransfer).setVisibility(
										StringUtil.isEmpty(transferUrl) && !detail.isHasFirst() ? View.GONE : View.VISIBLE);
							}
						}
					});
				}
			}.start();
		}

		private void show(SearchResultInfo info) {
			setText(R.id.tvTitle, "", info.getTitle());
			setText(R.id.tvAuthor, "作者：", info.getAuthor());
			setText(R.id.tvPublisher, "出版社：", info.getPublisher());
			setText(R.id.tvIsbn, "ISBN：", info.getIsbn());
			setText(R.id.tvPageNum, "页数：", info.getPages());
			setText(R.id.tvIntroduce, "", info.getIntroduce());
			// Loading is skipped once a bitmap is held, so redrawing after the fetch does not
			// reload a cover that is already shown.
			if (cover == null) {
				String path = ResourcePathGenerator.getLocalResourceCoverPath(info.getDxid());
				cover = SSImageLoader.getInstance().loadLocalImageSync(path);
				if (cover != null) {
					ivCover.setImageBitmap(cover);
				} else if (!StringUtil.isEmpty(info.getCoverUrl())) {
					// The placeholder follows the "type" argument. A missing type reads as 0
					// through getInt and so gets the academic book placeholder, just as type 0
					// does.
					SSImageLoader.getInstance().loadImage(info.getCoverUrl(), new CoverListener(this, path,
							getArguments().getInt("type") == 0 ? R.drawable.book_loading_cover : R.drawable.opds_book_loading_cover));
				}
			}
		}

		/**
		 * The label is prefixed even when the text is empty, but the view is then hidden, so a
		 * blank field never shows a bare label.
		 */
		private void setText(int id, String label, String text) {
			TextView view = (TextView) rootView.findViewById(id);
			view.setText(label + text);
			view.setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnRead) {
				String userName = ScholarshipManager.getInstance().getUsername4BookReader();
				Intent intent = new Intent(getActivity(), PathRequestActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("bookProtocal", readUrl);
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);
				intent.putExtra("userName", userName);
				intent.putExtra("extra_user_name", userName);
				intent.putExtra("uniqueId", uniqueId);
				intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/cloud");
				startActivity(intent);
			} else if (v.getId() == R.id.btnTransfer) {
				// The transfer screen gets the detail URL, page count and current transfer URL;
				// its answer comes back in onActivityResult.
				Intent intent = new Intent(getActivity(), BookDocumentTransfer.class);
				intent.putExtra("detailUrl", detailUrl);
				intent.putExtra("pageNum", info.getPages());
				intent.putExtra("transferUrl", transferUrl);
				startActivityForResult(intent, REQUEST_TRANSFER);
			} else {
				new SharePopupWindow(getActivity(), new BookShareListener(this)).show();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a successful result with data replaces transferUrl, so the next transfer starts
			// from the URL that was returned.
			if (requestCode == REQUEST_TRANSFER && resultCode == Activity.RESULT_OK && data != null) {
				transferUrl = data.getStringExtra("transferUrl");
			}
		}

		final ShareBean getTheShareBean() {
			// No bean can be built until some info has been shown.
			if (info == null) {
				return null;
			}
			ShareBean shareBean = new ShareBean();
			shareBean.setType(0);
			// LANGUAGE defaults to true, which maps to languageType 0, and false gives 1. For
			// example, dxNumber X, d 7 and no language extra give
			// shareMediaType=0&dxNumber=X&d=7&languageType=0&source=.
			shareBean.setUrl("shareMediaType=0&dxNumber=" + getArguments().getCharSequence(DX_NUMBER) + "&d="
					+ getArguments().getCharSequence(D) + "&languageType=" + (getArguments().getBoolean(LANGUAGE, true) ? 0 : 1)
					+ "&source=");
			shareBean.setSubject(info.getTitle());
			shareBean.setContent(StringUtil.isEmpty(info.getAuthor()) ? "" : " 作者:" + info.getAuthor());
			if (cover != null) {
				// The thumbnail is a new 50 by 50 filtered bitmap, so the shown cover is left
				// untouched.
				shareBean.setImage(Bitmap.createScaledBitmap(cover, THUMB_SIZE, THUMB_SIZE, true));
			}
			return shareBean;
		}

		/**
		 * Asks the fragment for the bean on each getShareBean() call, so the bean reflects the
		 * fragment's state at that moment.
		 */
		static class BookShareListener implements ShareListener{

			final BookDetailActivity.BookDetailFragment fragment;

			BookShareListener(BookDetailActivity.BookDetailFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public ShareBean getShareBean() {
				return fragment.getTheShareBean();
			}

		}

		/** 载入封面并存到 path; 载不到时显示 placeholder (学术图书与其他图书不同) */
		static class CoverListener implements OnLoadingListener{
			private final String path;
			private final int placeholder;
			final BookDetailActivity.BookDetailFragment fragment;

			CoverListener(BookDetailActivity.BookDetailFragment fragment, String path, int placeholder) {
				this.fragment = fragment;
				this.path = path;
				this.placeholder = placeholder;
			}

			@Override
			public void onStarted(String imageUri, View view) {
			}

			@Override
			public void onFailed(String imageUri, View view, LoadingException loadingError) {
				// Failure, cancellation and a null bitmap all end the same way: the placeholder
				// background is shown and the image is cleared.
				fragment.ivCover.setBackgroundResource(placeholder);
				fragment.ivCover.setImageDrawable(null);
			}

			@Override
			public void onComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					fragment.ivCover.setImageBitmap(loadedImage);
					// Setting cover lets share and later show() calls use it. Saving a PNG to path
					// fills the file that show() reads first the next time.
					fragment.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
					fragment.cover = loadedImage;
					Utils.savePNG(loadedImage, path, 100);
				} else {
					fragment.ivCover.setBackgroundResource(placeholder);
					fragment.ivCover.setImageDrawable(null);
				}

			}

			@Override
			public void onCancelled(String imageUri, View view) {
				fragment.ivCover.setBackgroundResource(placeholder);
				fragment.ivCover.setImageDrawable(null);
			}
		}
	}
}
