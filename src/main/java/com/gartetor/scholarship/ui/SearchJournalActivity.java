/*
 * Shows journal search results on top of SearchResultsActivity, which asks this class for each
 * page of data through getDataList. getDataList builds the query URL from the language, field and
 * relation spinner positions, the keyword and the current page, then fills a result list through
 * JsonParser. The spinner listener stores new positions and calls defaultSetting only when a
 * selection actually changes. The chosen language also decides which field list is shown and is
 * passed on to the detail screen when a result is opened.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 期刊搜索结果界面
 */
public class SearchJournalActivity extends SearchResultsActivity {
	private final String TAG = SearchJournalActivity.class.getSimpleName();
	
	private String searchPath;
	private String searchHistory;
	private Intent intent;
	
	/**
	 * Each branch records which spinner fired in sortType, but reloads through defaultSetting only
	 * when the position differs from the stored one, so picking the same item again does nothing.
	 */
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(View spinner, int postion) {
			if (spinner.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
				if(lastSpAllFieldPostion != postion){
					lastSpAllFieldPostion = postion;
					defaultSetting();
				}
			}
			else if (spinner.equals(spRelation)) {
				sortType = SORT_RELATIN;
				
				if(lastSpRelation != postion){
					lastSpRelation = postion;
					defaultSetting();
				}
			}
			else if (spinner.equals(spLanguage)) {
				sortType = SORT_LANGUAGE;
				
				if(lastSpLanguage != postion){
					// 切换语言时更换检索字段列表并复位字段选择
					if(postion == 0){
						setSpinner(spAllField, R.array.all_field_journalch);
					}
					else{
						setSpinner(spAllField, R.array.all_field_journalen);
					}
					
					lastSpLanguage = postion;
					// The other language has a different field list, so the field is reset to
					// position 0, which getDataList sends as Field=all.
					lastSpAllFieldPostion = 0;
					spAllField.setSelection(lastSpAllFieldPostion);
					defaultSetting();
				}
			}
		}
	};
	
	/**
	 * 从资源搜索进入时表头为"期刊"，
	 * 否则表头为传入的期刊名称，并隐藏筛选与搜索栏
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Defaults to true when the extra is absent, which gives the generic "期刊" header with the
		// filter and search bars visible.
		isBackToResource = intent.getBooleanExtra("isBackToResource", true);
		isDownCover = false;
		setTitle();
	}
	
	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();

		StringBuilder builder = new StringBuilder();
		// Language position 0 uses the Chinese URL formatted with the school id, and position 1
		// uses the foreign URL.
		if(lastSpLanguage == 0){
			builder.append(String.format(ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_CHINESE, ScholarshipManager.getInstance().getSchoolId()));
		}
		else if(lastSpLanguage == 1){
			builder.append(ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_FOREIGN);
		}
		// For a normal search, the GBK-encoded keyword, the page and a field code are appended.
		// For example, Chinese with field position 4 sends Field=6, position 3 sends Field=3, and
		// position 0 sends Field=all.
		if (sortType != SORT_SECOND_SEARCH) {
			builder.append("&sw=" + NetUtil.encodeParamter(searchKeyword, "GBK"));
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=");
			if(lastSpAllFieldPostion == 0){
				builder.append("all");
			}
			else{
				// 中文检索的第4、5项对应服务端字段6、4
				if (lastSpLanguage == 0 && (lastSpAllFieldPostion == 4 || lastSpAllFieldPostion == 5)) {
					if(lastSpAllFieldPostion == 4){
						builder.append("6");
					}
					else if(lastSpAllFieldPostion == 5){
						builder.append("4");
					}
				}
				else{
					builder.append("" + lastSpAllFieldPostion);
				}
			}
			// Relation position 1 sends isort=1 for both languages; otherwise Chinese sends
			// isort=0 and foreign sends Sort=0.
			if(lastSpRelation == 1){
				builder.append("&isort=1");
			}
			else{
				if (lastSpLanguage == 0){// 中文
					builder.append("&isort=0");
				}
				else{
					builder.append("&Sort=0");
				}
			}
		} 
		else {
			// A second search appends secondKeyword unencoded and the original keyword through
			// refactKeyword as allsw; bCon=y is set and the field is fixed to all.
			builder.append("&sw=" + secondKeyword);
			builder.append("&allsw=" + refactKeyword(searchKeyword));
			builder.append("&bCon=y");
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=all");
			if (lastSpLanguage == 0){// 中文
				builder.append("&isort=0");
			}
			else{
				builder.append("&Sort=0");
			}
		}
		searchPath = builder.toString();
		Log.d("jdoe", "期刊搜索地址 >>>>>>> " + searchPath);
		
		// The parser adds rows to bookList and returns the total hit count.
		hitCount = JsonParser.getSearchResultJourList(searchPath, bookList);

		// searchHistory stays non-null after the first load, so the history request goes out once
		// per activity, with hitCount appended to its URL.
		if (searchHistory == null) {
			String keyword = NetUtil.encodeParamter(searchKeyword, "GBK");
			searchHistory = String.format(ScholarshipWebInterfaces.SEARCH_HISTORY_URL, ScholarshipWebInterfaces.JOUR_DOMAIN, 12, keyword, keyword);
			NetUtil.getString(searchHistory + hitCount);
		}
		
		return bookList;
	}
	
	@Override
	protected void setSpinnerAdapter() {
		setSpinner(spAllField, R.array.all_field_journalch);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_language);
		
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
		spLanguage.setOnItemSelectedListener(spListener);
	}
	
	@Override
	protected void initSpinnerAdapter() {
		// Both field lists are cached so the language branch of the listener can swap spAllField
		// between them.
		spinnerAdapterContainer.put(R.array.all_field_journalch, getSpinnerAdapter(R.array.all_field_journalch));
		spinnerAdapterContainer.put(R.array.all_field_journalen, getSpinnerAdapter(R.array.all_field_journalen));
		spinnerAdapterContainer.put(R.array.by_relation, getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language, getSpinnerAdapter(R.array.by_language));
	}

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList, R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_JOURNAL);
	}

	@Override
	protected void setTitle() {
		if(isBackToResource){
			tvTitle.setText("期刊");
		}else{
			// When opened for one journal, the passed name becomes the header and both the filter
			// and search bars are hidden.
			tvTitle.setText(intent.getStringExtra("title"));
			rlFilter.setVisibility(View.GONE);
			rlSearch.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		Intent  intent = new Intent(this, JournalDetailActivity.class);
		String jsonString = searchResultInfo.getFrom();
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("jsonString", jsonString);
		// Tells the detail screen whether the result came from the Chinese (position 0) search.
		intent.putExtra("JournalDetailActivity_lanuage_chinese", lastSpLanguage == 0);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
