/*
 * Opens a journal in the reader from an id passed in the launching intent. The loading step reads
 * the id, fetches the journal's detail record, and turns its page list into a page count, a start
 * page and a page-info map. It records the book in the local store if it is new, then starts the
 * reader with all of this in the intent. Failures go through a Handler that shows a toast and
 * closes the screen. The isFinished flag, set by back or stop, stops a reader launch that would
 * come after the user has left.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.dao.IBookDao;
import com.elnoren.document.Book;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.ConstantModule;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;

import java.util.ArrayList;

/**
 * 期刊加载界面
 */
public class LoadingJournalActivity extends LoadingActivity {

	/** 获取文件失败 */
	private static final int PARSER_ERROR = 0;
	/** 页码类型出错 */
	private static final int PAGE_TYPE_ERROR = 1;
	/** activity请求码 */
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	/** 期刊信息请求 */
	protected String JOURNAL_INFO_REQUEST_URL = ScholarshipWebInterfaces.JOURNAL_INFO_REQUEST_URL;

	@Inject
	private IBookDao bookDao;

	/**
	 * Set by onBackPressed and onStop, and checked after the network fetch and again just before
	 * the reader starts.
	 */
	private boolean isFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading();
	}

	@Override
	protected int process(Intent intent) {
		// The dxid is read from getIntent(), not from the intent parameter; the returned 0 does
		// not depend on success or failure.
		String dxid = getIntent().getStringExtra("dxid");

		openPicBook(dxid);
		return 0;
	}

	/**
	 * 打开图表书
	 * 
	 * @param dxid
	 *            期刊的dxid
	 */
	private void openPicBook(String dxid) {
		final String jourInfoUrl = String.format(JOURNAL_INFO_REQUEST_URL, dxid);
		JournalDetailInfo jourInfo = JsonParser.getJourDetailInfo(jourInfoUrl);
		// The fetch can be slow, so if the user has already left, the method stops here without
		// showing an error.
		if (isFinished)
			return;
		// A missing record or an empty page field both count as a failed fetch.
		if (jourInfo == null || jourInfo.getPage() == null || jourInfo.getPage().equals("")) {
			handler.obtainMessage(PARSER_ERROR).sendToTarget();
			return;
		}

		try {
			ArrayList<Integer> pageNums = jourInfo.getPageNums();
			if (pageNums == null) {
				handler.obtainMessage(PAGE_TYPE_ERROR).sendToTarget();
				return;
			}
			// Only the first and last entries are used, so the list is taken as ascending: [3, 4,
			// …, 12] gives 12 - 3 + 1 = 10 pages and startPage 3.
			int totalPages = pageNums.get(pageNums.size() - 1) - pageNums.get(0) + 1; // 总页数
			int startPage = pageNums.get(0); // 开始页(pageNums的第一个元素所对应的页码)

			PathResponse resData = new PathResponse();
			resData.setSSId(jourInfo.getSsnum());
			resData.setPages(totalPages);

			// Keys 1 to 9 are zeroed, and then key 6 alone is overwritten with the page total.
			for (int i = 1; i <= 9; i++) {
				resData.pageInfo.put(i, 0);
			}
			resData.pageInfo.put(6, totalPages);

			Book book = new Book();
			book.ssid = resData.getSSId();
			// Metadata is written only for a book not yet stored; fromType is set after that call,
			// on the object that goes into the intent.
			if (!bookDao.exist(book.ssid)) {
				book.title = jourInfo.getKname();
				book.author = jourInfo.getAuthor();
				book.publisher = jourInfo.getAuthorUnit();
				book.publishdate = jourInfo.getPublishDate();
				book.pageNum = resData.getPages();
				bookDao.insertIfNotExist(book);
			}
			book.fromType = 3;

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction(ConstantModule.ReaderExAction);
			Bundle bundle = new Bundle();
			bundle.putString("title", jourInfo.getKname());
			bundle.putSerializable("pageNums", pageNums);
			bundle.putInt("fromType", 3);
			bundle.putSerializable("resdata", resData);
			bundle.putInt("startPage", startPage);
			intent.putExtra("bookInfo", book);
			intent.putExtras(bundle);

			// This is checked a second time because the user may have backed out while the book
			// record was being written.
			if (isFinished)
				return;
			startActivity(intent);
			setResult(RESULT_OK, intent);

		} catch (NumberFormatException e) {
			// A NumberFormatException from this block, such as one from parsing the page list, is
			// reported as an unsupported page type.
			e.printStackTrace();
			handler.obtainMessage(PAGE_TYPE_ERROR).sendToTarget();
		}
	}

	/**
	 * Its messages run on the thread that built the activity, so the toast and finish() are called
	 * there and not on the thread doing the fetch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARSER_ERROR:
				ToastManager.showTextToast(LoadingJournalActivity.this, "获取文件失败");
				finish();
				break;
			case PAGE_TYPE_ERROR:
				ToastManager.showTextToast(LoadingJournalActivity.this, "解析页码失败，暂不支持该页类型");
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The flag is set before finish() so that a fetch still running will not start the reader.
		isFinished = true;
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isFinished = true;
	}
}
