/*
 * Shows book search results for one ISBN. The results come ready-made from the launching intent
 * rather than from a new query. The parent screen's search and filter bars are hidden, and the
 * title names the ISBN.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.view.View;

import com.gartetor.document.SearchResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ISBNSearchBookListActivity extends SearchBookActivity {

    private String isbn = null;

    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rlSearch.setVisibility(View.GONE);
        rlFilter.setVisibility(View.GONE);
        isbn = getIntent().getStringExtra("ISBN");
        // Called after the ISBN is read, so the title text includes it.
        setTitle();
    }

    protected ArrayList<Map<String, Object>> getDataList() {
        ArrayList<SearchResultInfo> searchResultInfos = getIntent().getParcelableArrayListExtra("searchResults");

        ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        if (searchResultInfos != null) {
            for (SearchResultInfo searchResult : searchResultInfos) {
                Map<String, Object> mapResult = new HashMap<String, Object>();
                mapResult.put("resultInfo", searchResult);
                dataList.add(mapResult);
            }
        }
        // The hit count equals the number of results passed in, so three parcelled results give a
        // hit count of 3; a missing extra gives an empty list and 0.
        hitCount = dataList.size();
        return dataList;
    }

    @Override
    protected void setTitle() {
        tvTitle.setText(String.format("检索 %s 的结果", isbn));
    }

}
