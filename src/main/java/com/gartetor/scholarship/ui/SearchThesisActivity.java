/*
 * Searches theses by keyword and lets the user either read a result or request it by email.
 * onCreate builds the search URL from the GBK-encoded keyword, and getDataList adds the current
 * page number and parses the results, which sets hitCount. A list click picks a path: a reader URL
 * opens a book, an online PDF or a picture-journal viewer, and otherwise a dialog collects an
 * email and a verify code before transfer runs on a background thread. onActivityResult routes
 * each child result by request code, either to statistics, to finishing, or to the path-request
 * helper.
 */
package com.gartetor.scholarship.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IShelfDao;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.util.ConstantModule;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchThesisActivity extends SearchResultsActivity {
	/**
	 * Request code for PathRequestActivity, which onActivityResult checks for.
	 */
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	private String searchPath;
	/**
	 * Set on every list click before the dialog appears, and read later by the transfer thread.
	 */
	private String transferUrl;
	private VerifyCodeHelper verifyCodeHelper;
	/**
	 * True when the manager already holds an email. In that case the dialog's field is disabled
	 * and transfer receives a null email.
	 */
	private boolean hasParamEmail;
	private AsynPathRequestHelper pathRequestHelper;
	@Inject @Named("uniqueId") private String uniqueId;
	@Inject protected IShelfDao shelfDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDataList and transfer append numbers directly to this string, so the formatted URL
		// must end where a page value belongs.
		searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS,
				NetUtil.encodeParamter(searchKeyword, "GBK"));
		isDownCover = false;
		setTitle();
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		// The page number is added as text, so page 3 gives searchPath + "3". The parser fills
		// bookList and returns the hit count.
		hitCount = JsonParser.getSearchResultList(searchPath + currentPage, bookList);
		return bookList;
	}

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList, R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_THESIS);
	}

	@Override
	protected void setTitle() {
		tvTitle.setText("论文");
		rlFilter.setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		String readUrl = searchResultInfo.getReaderUrl();
		transferUrl = searchResultInfo.getFirsturl();
		// A reader URL always wins. The no-resource error fires only when transferUrl is empty and
		// the result has no first copy, so a result with hasFirst set still gets the dialog even
		// with an empty transferUrl.
		if (readUrl != null && !readUrl.equals("")) {
			readThesis(readUrl);
		} else if (TextUtils.isEmpty(transferUrl) && !searchResultInfo.isHasFirst()) {
			handler.obtainMessage(SearchResultsHandler.NO_RESOURCE_ERROR).sendToTarget();
		} else {
			// Taken at click time; the submit handler uses this value to decide whether to read
			// and validate the typed email.
			hasParamEmail = !StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail());
			showTransferDlg();
		}
	}

	private void showTransferDlg() {
		CustomerDialog dlg = new CustomerDialog(this);
				
		LayoutInflater factory = LayoutInflater.from(this);
		View transferView = factory.inflate(R.layout.document_transfer, null);
		final EditText etEmail = (EditText) transferView.findViewById(R.id.etEmail);

		verifyCodeHelper = new VerifyCodeHelper();
		verifyCodeHelper.init(transferView);

		ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
		// Prefills a stored email and stops the field taking focus.
		if (!TextUtils.isEmpty(scholarshipManager.getEmail())) {
			etEmail.setText(scholarshipManager.getEmail());
			etEmail.setFocusable(false);
		}
			
		if (hasParamEmail) {
			etEmail.setEnabled(false);
		}
		dlg.addContentView(transferView);
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = null;
						String verifyCode = verifyCodeHelper.getVerifyCode();
						// With a stored email, email stays null and no format check runs.
						if (!hasParamEmail) {
							email = etEmail.getText().toString();
							if (!RegexUtils.checkEmail(email)) {
								ToastManager.showTextToast(SearchThesisActivity.this, R.string.please_input_your_email_correctly);
								return;
							}
						}
						// Each failed check shows a toast and returns before transfer is called.
						if (TextUtils.isEmpty(verifyCode)) {
							ToastManager.showTextToast(SearchThesisActivity.this, "请输入验证码");
							return;
						}
						transfer(email, verifyCode);
					}
				})
				.setNegativeButton(R.string.cancel, null); 
				dlg.show();
			verifyCodeHelper.getVerifyCodeImage();
		
	}
		
	private void transfer(final String email, final String verifyCode) {
		progressDlg.setMessage(getString(R.string.transmiting));
		progressDlg.show();
		new Thread() {
			@Override
			public void run() {
				// The 0-based list position becomes a 1-based page of size one, so position 4
				// gives searchPath + "5&jpagesize=1", which selects just the clicked item.
				String url = searchPath + (getPosition() + 1) + "&jpagesize=1";
				transmitDocument(transferUrl, email, url, verifyCode);
			}
		}.start();
	}
	
	private void readThesis(String url) {
		if (url.startsWith(ScholarshipWebInterfaces.PROTOCOL_READ_URL)) {
			int start = url.indexOf("book://");
			if (start > -1) {
				String readUrl = url.substring(start);
				openBook(readUrl);
			} else {
				int start1 = url.indexOf("readurl=") + 8;
				String readUrl = url.substring(start1);
				Intent intent = new Intent(this, ReadOnlinePdf.class);
				intent.putExtra("url", readUrl);
				startActivityForResult(intent, REQUEST_CODE_ONLINE_PDF);
			}
		} else if (url.contains(ScholarshipWebInterfaces.PROTOCOL_PIC_READ_FLAG)) {
			// Only the dxid query parameter is passed to the loading activity.
			String dxid = NetUtil.getParam(NetUtil.parseUrl(url), "dxid");
			Intent intent = new Intent(this, LoadingJournalActivity.class);
			intent.putExtra("dxid", dxid);
			startActivityForResult(intent, REQUEST_CODE_LOAD_JOUR);
		}
	}
	
	private boolean openBook(String url) {
		boolean result = false;
		String ssid = null;
		int usestyle = -1;

		List<NameValuePair> params;
		try {
			URI uri = new URI(url);
			// The query is decoded as GBK; any parse exception returns false.
			params = URLEncodedUtils.parse(uri, "gbk");
		} catch (Exception e) {
			return result;
		}

		// If a name repeats, the last value wins. usestyle stays -1 when it is absent.
		for (NameValuePair p : params) {
			if (p.getName().equals("ssid")) {
				ssid = p.getValue();
			} else if (p.getName().equals("usestyle")) {
				usestyle = StringUtil.parseInt(p.getValue());
			}
		}

		if (TextUtils.isEmpty(ssid)) {
			return result;
		}

		// Only usestyle 2 checks the shelf for duplicates. The alert uses the parent activity when
		// there is one, otherwise this activity.
		if (usestyle == 2 && shelfDao.isExist(ssid)) {
			Context context = getParent();
			if (context == null) {
				context = this;
			}
			AlertDialogUtil.alert(context, "这本书已经存在!");
			return result;
		}

		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);
			intent.putExtra("bookProtocal", url);
			intent.putExtra("readerAction", ConstantModule.ReaderExAction);

			String userName = ScholarshipManager.getInstance().getUsername4BookReader();

			intent.putExtra("userName", userName);
			intent.putExtra("uniqueId", uniqueId);
			// Once ssid passes the checks the method returns true, including when the start throws
			// ActivityNotFoundException.
			startActivityForResult(intent, ACTIVITY_PATH_REQUEST);
		} catch (ActivityNotFoundException e) {
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_PATH_REQUEST) {
			// A non-OK result code is forwarded as the message's what value, but only when a
			// helper exists.
			if (resultCode != RESULT_OK && pathRequestHelper != null) {
				pathRequestHelper.sendEmptyMessage(resultCode);
			}
		} else if (requestCode == SEARCH_REQUEST_CODE) {
			if (data != null) {
				// A child can ask this search screen to close as well.
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if (isFinish) {
					finish();
				}
			}
		} else if (requestCode == REQUEST_CODE_ONLINE_PDF) {
			// The online PDF branch and the journal branch record the same statistic, with the
			// returned title encoded as a parameter.
			if (resultCode == RESULT_OK && data != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("title", data.getStringExtra("title")));
				StatWrapper.onReadDissOnLine(this, NetUtil.encodeParams(params));
			}
		} else if (requestCode == REQUEST_CODE_LOAD_JOUR) {
			if (resultCode == RESULT_OK && data != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("title", data.getStringExtra("title")));
				StatWrapper.onReadDissOnLine(this, NetUtil.encodeParams(params));
			}
		}
	}
}
