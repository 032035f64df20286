/*
 * Runs the book search screen on top of the shared search-results screen, turning the keyword,
 * page and spinner choices into a query URL whose results JsonParser fills into a list.
 * getDataList builds that URL from the spinner state, and spListener changes that state whenever a
 * filter changes. The first load also sends one search-history request. A tap on a result opens
 * BookDetailActivity, and a download from the adapter goes through getDownloadUrl and then
 * openBook, which hands a reader protocol to PathRequestActivity unless the book is already on the
 * shelf.
 */
package com.gartetor.scholarship.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.util.ConstantModule;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SearchBookActivity extends SearchResultsActivity {

    private String searchPath;
    private String searchHistory;
    
    protected static final int ACTIVITY_PATH_REQUEST = 1026561;  
    @Inject
    private SharedPreferences preferences;
    @Inject
    protected IShelfDao shelfDao;

	@Inject
    @Named("uniqueId")
    private String uniqueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDownCover = true;
		setTitle();
	}
	
	/**
	 * Builds the query from the base URL chosen by lastSpLanguage: 0 picks the Chinese URL, 1 the
	 * foreign one, and any other value appends no base. For example, language 0, field 0, relation
	 * 1 and page 2 append "&sw=<GBK keyword>&Pages=2&Field=all&Sort=3". The result count from
	 * JsonParser is stored in hitCount for the base class.
	 */
	@Override
    protected ArrayList<Map<String, Object>> getDataList() {
    	ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		StringBuilder builder=new StringBuilder();
		
		if (lastSpLanguage == 0) {
			builder.append(ScholarshipWebInterfaces.URL_SEARCH_BOOK_CHINESE);
		} else if(lastSpLanguage==1){
			builder.append(ScholarshipWebInterfaces.URL_SEARCH_BOOK_FOREIGN);
		}
		if (sortType != SORT_SECOND_SEARCH) {
			builder.append("&sw=" + NetUtil.encodeParamter(searchKeyword, "GBK"));
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=");
			if (lastSpAllFieldPostion == 0){
				builder.append("all");
			}else{
				builder.append(""+lastSpAllFieldPostion);
			}
			if (lastSpLanguage == 0) {
				if (lastSpRelation == 1) {
					builder.append("&Sort=3");
				} else {
					builder.append("&Sort=0");
				}
			} else if (lastSpRelation == 1) {
				builder.append("&Sort=pubyear");
			} else {
				builder.append("&Sort=");
			}
		} else {
			builder.append("&sw=" + secondKeyword);
			builder.append("&allsw=" +refactKeyword(searchKeyword));
			builder.append("&bCon=y");
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=all");
			if (lastSpLanguage == 0) {
				builder.append("&Sort=0");
			} else {
				builder.append("&Sort=");
			}
		}
		
		searchPath =builder.toString();
		Log.d("wsg", "图书搜索地址 >>>>>>> "+searchPath);
		hitCount = JsonParser.getSearchResultList(searchPath, bookList);
		
		// searchHistory is assigned only here, so the history request goes out once per activity
		// instance, on the first page load, and later pages skip it.
		if(searchHistory == null){
			String sw = NetUtil.encodeParamter(searchKeyword, "GBK");
			searchHistory = String.format(ScholarshipWebInterfaces.SEARCH_HISTORY_URL, ScholarshipWebInterfaces.BOOK_URL_DOMAIN, 1, sw, sw);
			Log.v("wsg", "searchHistory = " + searchHistory);
			// The current hitCount is appended to the formatted history URL, and the returned
			// string is not used.
			NetUtil.getString(searchHistory + hitCount);
		}
		return bookList;
    }

	@Override
    protected void setAdapter() {
		this.adapter = new SearchResultsAdapter(this, contentList);
		adapter.setType(TYPE_BOOK);
		// Downloads first have the coverurl part of the link re-encoded, then open at page type 0,
		// page 0.
		adapter.setBookDownloadHandler(new SearchResultsAdapter.BookDownloadHandler() {
		    @Override
	        public void downloadBook(String pdfUrl) {
		    	openBook(getDownloadUrl(pdfUrl), 0, 0);
	        }});
    }

	@Override
    protected void setSpinnerAdapter() {
		setSpinner(spAllField, R.array.all_field_bookch);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_language);
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
		spLanguage.setOnItemSelectedListener(spListener);
    }
	
	@Override
	protected void initSpinnerAdapter(){
		// Both field arrays are registered here because a language change swaps spAllField between
		// the Chinese and English field lists.
		spinnerAdapterContainer.put(R.array.all_field_bookch, getSpinnerAdapter(R.array.all_field_bookch));
		spinnerAdapterContainer.put(R.array.all_field_booken, getSpinnerAdapter(R.array.all_field_booken));
		spinnerAdapterContainer.put(R.array.by_relation, getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language, getSpinnerAdapter(R.array.by_language));
    }

	@Override
    protected void setTitle() {
	    tvTitle.setText("图书");
    }
	
	/**
	 * Each spinner sets sortType before the early return, so picking the already-selected position
	 * still changes sortType but skips reloading through defaultSetting.
	 */
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {

        @Override
        public void onItemSelected(View spinner, int postion) {
        	L.i(TAG, "on item selected : " + postion);
            if (spinner.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
                if(lastSpAllFieldPostion == postion){
                	L.i(TAG, "item all field init");
                	return;
                }
                lastSpAllFieldPostion = postion;
				defaultSetting();
            }
            else if(spinner.equals(spRelation)){
            	sortType = SORT_RELATIN;
                if(lastSpRelation == postion){
                	L.i(TAG, "item relation init");
                	return;
                }
                lastSpRelation = postion;
				defaultSetting();			
            }
            else if(spinner.equals(spLanguage)){
            	sortType = SORT_LANGUAGE;
                if(lastSpLanguage == postion){
                	L.i(TAG, "item language init");
                	return;
                }
                // Position 0 shows the Chinese field list and any other position shows the English
                // one. The field choice is then reset to 0 because the old index may not match the
                // new list.
                if(postion==0){
                	setSpinner(spAllField, R.array.all_field_bookch);
                }else{
                	setSpinner(spAllField, R.array.all_field_booken);
                }                
                lastSpLanguage = postion;
                lastSpAllFieldPostion=0;
                spAllField.setSelection(lastSpAllFieldPostion);
				defaultSetting();			
            }
        }

    };
    
    @Override
	protected void onListItemClick(SearchResultInfo searchResultInfo){
		String dxid = searchResultInfo.getDxid();
		String d = "";
		// dxid comes from the result itself first, then from the URL's "dxNumber" parameter, then
		// from "dxid". It stays empty, along with d, when the result has no URL.
		if (!StringUtil.isEmpty(searchResultInfo.getUrl())) {
			List<NameValuePair> params = NetUtil.parseUrl(searchResultInfo.getUrl());

			if (StringUtil.isEmpty(dxid)) {
				dxid = NetUtil.getParam(params, "dxNumber");
				if (StringUtil.isEmpty(dxid)) {
					dxid = NetUtil.getParam(params, "dxid");
				}
			}

			d = NetUtil.getParam(params, "d");
		}

        Intent intent = new Intent(this, BookDetailActivity.class);
        int type = getIntent().getIntExtra("type", 0);
        intent.putExtra("type", type);
        intent.putExtra("searchResultInfo", searchResultInfo);
        BookDetailUrlInfo bookDetailUrlInfo = getIntent().getParcelableExtra("bookDetailUrlInfo");
        intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
        intent.putExtra("dxNumberUrl", dxid);
        intent.putExtra("d", d);
        // True only for language position 0, the branch that queries the Chinese URL.
        intent.putExtra("language", lastSpLanguage == 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out_left); 
	}

	/**
	 * Returns false when the protocol is not a valid URI, has no ssid, or has usestyle 2 with the
	 * ssid already on the shelf. Otherwise it returns true, even if the reader activity could not
	 * be found. If a query parameter repeats, the last value wins.
	 */
	public boolean openBook(String bookProtocol, int page_type, int page_no) {		
		boolean ret = false;
    	List<NameValuePair> params = null;
    	try {
			URI uri = new URI(bookProtocol);							
			params = URLEncodedUtils.parse(uri, "gbk");
		} catch (Exception e) {
			return ret;
		}
		
		String ssid = null;
		int usestyle = -1;
		for (NameValuePair p : params) {		
			if (p.getName().equals("ssid")) {
				ssid = p.getValue();
			} else if(p.getName().equals("usestyle")){
				usestyle = StringUtil.parseInt(p.getValue());
			}			
		}
		if (TextUtils.isEmpty(ssid)) {
			return ret;
		}
		
		// usestyle 2: the book is downloaded to the shelf
		if(usestyle == 2 &&  shelfDao.isExist(ssid)) {
			// Uses the parent activity as the dialog context when this screen is hosted in one.
			Context context = getParent();
			if(context == null)
				context = this;
			AlertDialogUtil.alert(context,
					"这本书已经存在!");
			return ret;
		}
				
        try{
            Log.v("zyl","--------"+bookProtocol);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(this, PathRequestActivity.class);
            intent.putExtra("bookProtocal", bookProtocol);
            intent.putExtra("readerAction", ConstantModule.ReaderExAction);
            
            String userName = ScholarshipManager.getInstance().getUsername4BookReader();
        	intent.putExtra("userName", userName);
        	intent.putExtra("uniqueId", uniqueId);	
        	intent.putExtra("page_type", page_type);
        	intent.putExtra("page_no", page_no);
        	intent.putExtra("extra_user_name", userName);
        	
        	intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/cloud");
        	
        	startActivityForResult(intent, ACTIVITY_PATH_REQUEST); 
        } catch(ActivityNotFoundException e) {
        	L.i(TAG, e.toString());
        }
        ret = true;
        return ret;
    }
	
	protected String getDownloadUrl(String downUrl){
		int index=downUrl.lastIndexOf("coverurl=")	;
		if(index==-1){
			return downUrl;
		}
		int len=downUrl.length();
		String bUrl=downUrl.substring(0,index+9);
		String coverUrl=downUrl.substring(index+9,len);
		String encodedCoverUrl=null;
		try {
			encodedCoverUrl = URLEncoder.encode(coverUrl, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return bUrl + encodedCoverUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the search request code is handled: a child that returns isFinish=true also closes
		// this screen, so the finish passes down the stack.
		if (requestCode == SearchResultsActivity.SEARCH_REQUEST_CODE) {
			if (data != null) {
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if (isFinish) {
					finish();
				}
			}
		}
	}
	
	protected void startBookShelf()
	{
		// Targets the shelf by an explicit package and class name, both taken from the action
		// constant.
		Intent intent = new Intent(ConstantModule.BookShelfAction);			
		intent.setClassName(ConstantModule.packageName,
				ConstantModule.BookShelfAction);		
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
