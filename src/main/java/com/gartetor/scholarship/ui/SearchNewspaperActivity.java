/*
 * Shows newspaper search results for SearchResultsActivity. getDataList either uses a ready URL
 * passed in the intent or formats one from the keyword and the server field and sort codes chosen
 * through two spinners, then appends the current page. Tapping a result opens the online reader
 * when the result has a reader URL. Otherwise, a result with a first-page URL or first flag gets a
 * transfer dialog that asks for an email and verify code. The transfer then runs on a background
 * thread, re-fetching the tapped item by its position.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchNewspaperActivity extends SearchResultsActivity {
	
	/**
	 * Server field codes; the fields array lists them in spinner order, so spinner position 3
	 * sends code 5 and position 4 sends code 4.
	 */
	private static final int FIELD_ALL = 0;
	private static final int FIELD_TITLE = 1;
	private static final int FIELD_AHTHOR = 2;
	private static final int FIELD_FROM = 5;
	private static final int FIELD_CONTENT = 4;

	private int[] fields;
	private int[] sorts;

	private String searchPath;
	private String searchHistory;
	
	private String searchUrl;
	private String title;
	
	/**
	 * mField and mSort hold the server codes currently in use; the listener compares against them
	 * to avoid needless reloads.
	 */
	private int mField;
	private int mSort;
	
	private boolean hasParamEmail;
	private VerifyCodeHelper verifyCodeHelper;
	
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(View spinner, int postion) {
			if (spinner.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
				// Positions outside the mapping array are ignored, and a reload happens only when
				// the mapped code changes.
				if(postion >=0 && postion < fields.length && mField != fields[postion]){
					mField = fields[postion];
					defaultSetting();
				}
			}
			else if (spinner.equals(spRelation)) {
				sortType = SORT_RELATIN;
				
				if(postion >=0 && postion < sorts.length && mSort != sorts[postion]){
					mSort = sorts[postion];
					defaultSetting();
				}
			}
			else if (spinner.equals(spLanguage)) {
				// The language spinner only records sortType; its row is hidden in
				// setSpinnerAdapter.
				sortType = SORT_LANGUAGE;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 报纸检索使用的排序代码与字段映射
		SORT_RELATIN = 2;
		SORT_SECOND_SEARCH = 5;
		fields = new int[]{FIELD_ALL, FIELD_TITLE, FIELD_AHTHOR, FIELD_FROM, FIELD_CONTENT};
		// The array copies the current int value of SORT_RELATIN, so this line must come after the
		// assignment above for relevance to be sent as 2.
		sorts = new int[] {SORT_RELATIN, SORT_TIME};
		mField = FIELD_ALL;
		mSort = SORT_RELATIN;

		// The codes and mappings are all set before super.onCreate runs.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		searchUrl = intent.getStringExtra("searchUrl");
		title = intent.getStringExtra("title");
		isDownCover = false;
		
		// Without a keyword, such as when a ready searchUrl is passed, the filter bar is hidden.
		if(searchKeyword == null){
			rlFilter.setVisibility(View.GONE);
		}
		setTitle();
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();

		// A searchUrl from the intent takes priority, so the field and sort spinners have no
		// effect on it.
		if(!StringUtil.isEmpty(searchUrl)){
			searchPath = searchUrl;
		}
		else if(sortType == SORT_SECOND_SEARCH){
			// A second search passes the new keyword, the rebuilt original keyword, all fields,
			// relevance sort and the "y" flag into the same format.
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_NEWSPAPER, secondKeyword,refactKeyword(searchKeyword),FIELD_ALL,SORT_RELATIN, "y");
		}
		else{
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_NEWSPAPER, NetUtil.encodeParamter(searchKeyword, "GBK"), "",mField, mSort, "");
		}

		// The page number is appended directly to searchPath, so each path must end where the page
		// value belongs.
		hitCount = JsonParser.getSearchResultList(searchPath + currentPage, bookList);
		
		// Reported once per activity, with the hit count appended to the history URL.
		if (searchHistory == null) {
			String keyword = NetUtil.encodeParamter(searchKeyword, "GBK");
			searchHistory = String.format(ScholarshipWebInterfaces.SEARCH_HISTORY_URL, ScholarshipWebInterfaces.NP_DOMAIN, 24, keyword, keyword);
			NetUtil.getString(searchHistory + hitCount);
		}
		return bookList;
	}
	

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList, R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_NEWSPAPER);
	}

	@Override
	protected void setSpinnerAdapter() {
		setSpinner(spAllField, R.array.all_field_newspaper);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_language);

		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
		spLanguage.setOnItemSelectedListener(spListener);
		
		vFilterLanguage.setVisibility(View.GONE);
	}
	
	@Override
	protected void initSpinnerAdapter() {
		spinnerAdapterContainer.put(R.array.all_field_journalch, getSpinnerAdapter(R.array.all_field_journalch));
		spinnerAdapterContainer.put(R.array.all_field_journalen, getSpinnerAdapter(R.array.all_field_journalen));
		spinnerAdapterContainer.put(R.array.by_relation, getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language, getSpinnerAdapter(R.array.by_language));
	}

	
	@Override
	protected void setTitle() {
		if(!StringUtil.isEmpty(title)){
			tvTitle.setText(title);
			rlSearch.setVisibility(View.GONE);
		}else{
			tvTitle.setText("报纸");
		}
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		String dxid = searchResultInfo.getDxid();

		// A reader URL opens the web viewer and logs a read statistic; otherwise the document
		// transfer path is taken.
		if(!StringUtil.isEmpty(searchResultInfo.getReaderUrl())){
			
			Intent intent = new Intent(this, NewsPaperWebViewer.class);
			intent.putExtra("url", searchResultInfo.getReaderUrl());
			intent.putExtra("title", searchResultInfo.getTitle());
			intent.putExtra("durl", searchResultInfo.getUrl());
			// 结果未带dxid时从阅读地址中解析
			if(StringUtil.isEmpty(dxid)){
				// Falls back to the dxid query parameter of the reader URL.
				dxid = NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getReaderUrl()), "dxid");
			}
			intent.putExtra("dxid", dxid);
			intent.putExtra("from", searchResultInfo.getFrom());
			startActivity(intent);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);	        

	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("dxNumber", dxid));
	        // The statistic carries the dxid and the "d" parameter of the result's own URL.
	        params.add(new BasicNameValuePair("d", NetUtil.getParam(searchResultInfo.getUrl(), "d")));
	        StatWrapper.onReadNewspaperOnLine(SearchNewspaperActivity.this, NetUtil.encodeParams(params));
		}
		else{
			// With neither a first-page URL nor the first flag, the handler is sent the
			// no-resource error.
			if(StringUtil.isEmpty(searchResultInfo.getFirsturl()) && !searchResultInfo.isHasFirst()) {
				handler.obtainMessage(SearchResultsHandler.NO_RESOURCE_ERROR).sendToTarget();
			}
			else {
				// Set before the dialog is built, because showTransferDlg and its submit handler
				// read it to lock the email field and skip email checks.
				hasParamEmail = !StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail());
				showTransferDlg(searchResultInfo.getFirsturl());
			}
		}
	}
	
	private void showTransferDlg(final String url){
		CustomerDialog dlg = new CustomerDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View transferView = inflater.inflate(R.layout.document_transfer, null);
		final EditText etEmail = (EditText)transferView.findViewById(R.id.etEmail);
		
		// A fresh helper is bound to this dialog's view; its verify image is requested only after
		// the dialog is shown.
		verifyCodeHelper = new VerifyCodeHelper();
		verifyCodeHelper.init(transferView);
		
		ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
		if(!TextUtils.isEmpty(scholarshipManager.getEmail())){
			etEmail.setText(scholarshipManager.getEmail());
			etEmail.setFocusable(false);
		}
		if(hasParamEmail){
			etEmail.setEnabled(false);
		}
				
		dlg.addContentView(transferView);
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = null;
				String verifyCode = verifyCodeHelper.getVerifyCode();
				// The email is read and validated only when none is stored; with a stored email,
				// null is passed on.
				if(!hasParamEmail){
					email = etEmail.getText().toString();
					if(!RegexUtils.checkEmail(email)){
						ToastManager.showTextToast(SearchNewspaperActivity.this, R.string.please_input_your_email_correctly);
						return;
					}
				}
				if(TextUtils.isEmpty(verifyCode)){
					ToastManager.showTextToast(SearchNewspaperActivity.this, "请输入验证码");
					return;
				}
				transmitDocument(url, email, verifyCode);
			}
		}).setNegativeButton(R.string.cancel, null);
		dlg.show();
		verifyCodeHelper.getVerifyCodeImage();
	}
	
	public void transmitDocument(final String transferUrl, final String email, final String verifyCode){
		progressDlg.setMessage(getString(R.string.transmiting));
		// The progress dialog is shown on the UI thread before the background thread starts.
		progressDlg.show();
		new Thread(){
			@Override
			public void run() {
				// With a page size of 1, the page number equals the item position plus one, so
				// position 0 requests page 1 and returns just the tapped record. The four-argument
				// transmitDocument then does the transfer.
				String url = searchPath + (getPosition() + 1) + "&jpagesize=1";
				transmitDocument(transferUrl, email, url, verifyCode);
			}
		}.start();
	}
}
