/*
 * Lists chapter search results and opens the tapped chapter directly in the reader instead of
 * showing a detail page. The query URL is fixed in onCreate from the keyword, and getDataList only
 * adds the current page. A tap adds usestyle=1 and the page number to the result URL, sends it to
 * PathRequestActivity through openBook, and logs a read event. When the reader request returns a
 * non-OK result, that code is forwarded to a path-request helper whose response handler is empty.
 */
package com.gartetor.scholarship.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.ConstantModule;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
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

public class SearchChapterActivity extends SearchResultsActivity {

    private String searchPath;

    @Inject
    @Named("uniqueId")
    private String uniqueId;
    @Inject
    protected IShelfDao shelfDao;
    
    protected static final int ACTIVITY_PATH_REQUEST = 1026561;     
    private AsynPathRequestHelper pathRequestHelper; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The keyword is GBK-encoded once here, so every later page reuses the same base.
		searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER,
		        NetUtil.encodeParamter(searchKeyword, "GBK"));
		isDownCover = false;
		setTitle();
        pathRequestHelper = new BookAsynPathRequestHelper().setContext(this);
	}
	
	@Override
    protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
        // currentPage is appended as the tail of the preformatted URL.
        hitCount = JsonParser.getSearchResultList(searchPath + currentPage, bookList);
        return bookList;
    }

	@Override
    protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList,
				R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_CHAPTER);
    }

	@Override
    protected void setTitle() {
	    tvTitle.setText("章节");
	    // Chapters have no filters, so the filter bar is hidden.
	    rlFilter.setVisibility(View.GONE);
    }
    
	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo){
		
		String readUrl = searchResultInfo.getUrl();
		int pageNo = 0;
		// A missing or empty page number opens page 0.
		if(searchResultInfo.getPagenum() != null && !searchResultInfo.getPagenum().equals("")) {
			pageNo = Integer.parseInt(searchResultInfo.getPagenum());
		}
	
		if (!TextUtils.isEmpty(readUrl)) {
	        // Because parameters are read last-wins in openBook, the appended usestyle=1 overrides
	        // any usestyle already in the URL, so the usestyle-2 shelf check does not apply here.
	        // The read event below is logged whatever openBook returns.
	        openBook(readUrl+"&usestyle=1", pageNo);
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("title", searchResultInfo.getTitle()));
	            params.add(new BasicNameValuePair("author", searchResultInfo.getAuthor()));
	            params.add(new BasicNameValuePair("subject", searchResultInfo.getContent()));
	            StatWrapper.onReadChapterOnLine(this, NetUtil.encodeParams(params));
		} else {
	        ToastManager.showTextToast(this, "获取阅读地址出错");
		}
	}
	
	/**
	 * Unlike the book version, this fixes page_type at 6 and marks readChapter. It returns false
	 * on a bad URI, a missing ssid or a book already on the shelf, and true otherwise.
	 */
	private boolean openBook(String bookProtocol, int page_no) {		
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
		if (StringUtil.isEmpty(ssid)) {
			return ret;
		}
		
		// usestyle 2: the book is downloaded to the shelf
		if(usestyle == 2 &&  shelfDao.isExist(ssid)) {
			Context context = getParent();
			if(context == null)
				context = this;
			AlertDialogUtil.alert(context,
					"这本书已经存在!");
			return ret;
		}
				
        try{
            Intent intent = new Intent();             
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(this, PathRequestActivity.class);
            intent.putExtra("bookProtocal", bookProtocol);
            intent.putExtra("readerAction", ConstantModule.ReaderExAction);
            String userName = ScholarshipManager.getInstance().getUsername4BookReader();
        	intent.putExtra("userName", userName);
        	intent.putExtra("uniqueId", uniqueId);	
        	intent.putExtra("page_type", 6);
        	intent.putExtra("readChapter", true);
        	intent.putExtra("page_no", page_no);
        	intent.putExtra("extra_user_name", userName);
        	
        	intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/cloud");
        	
        	startActivityForResult(intent, ACTIVITY_PATH_REQUEST); 
        } catch(ActivityNotFoundException e) {
        }
        ret = true;
        return ret;
    }
    
    private class BookAsynPathRequestHelper extends AsynPathRequestHelper {

		@Override
		protected void proccesPathResponse(String bookProtocal,PathResponse pathResponse) {
		}
    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_PATH_REQUEST) {
            if (resultCode != RESULT_OK) {
                // A non-OK result code from the reader request becomes the message what sent to
                // the helper.
                pathRequestHelper.sendEmptyMessage(resultCode);
            }
        } else if (requestCode == SearchResultsActivity.SEARCH_REQUEST_CODE) {
            if (data != null) {
                boolean isFinish = data.getBooleanExtra("isFinish", false);
                if (isFinish) {
                    finish();
                }
            }
        } 
    }
}
