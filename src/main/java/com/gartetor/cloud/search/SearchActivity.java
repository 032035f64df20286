/*
 * Reads a keyword, and on a search click passes it to doSearch, trimmed and non-empty; doSearch
 * only stores it. setFinish later opens the result screen with that stored keyword and closes this
 * screen. Layout, view ids and strings are looked up by name through Res.
 */
package com.gartetor.cloud.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.gartetor.util.ToastManager;

/** 搜索界面: 输入关键字 (不能为空) 后搜索 */
public class SearchActivity extends DefaultActivity implements View.OnClickListener {
    public static final String KEYWORD = "keyword";

    private EditText etKeyword;
    private View btnSearch;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.getLayoutId(this, "cloud_search"));
        initView();
    }

    protected void initView() {
        etKeyword = (EditText) Util.v(this, getId("etKeyword"));
        btnSearch = Util.v(this, getId("btnSearch"));
        setOnClickListener(btnSearch);
    }

    protected void setOnClickListener(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views registered through setOnClickListener are ignored here.
        if (v.equals(btnSearch)) {
            String text = etKeyword.getText().toString().trim();
            if (text.length() == 0) {
                ToastManager.showTextToast(this, getStringId("search_no_keyword"));
            } else {
                // Blank input, including input of only spaces, never reaches doSearch.
                doSearch(text);
            }
        }
    }

    public void doSearch(String searchText) {
        keyword = searchText;
    }

    /** 关闭; showResult 时先带着关键字和 bundle 打开结果界面 (已打开的结果界面收到新的 intent) */
    protected void setFinish(Bundle bundle, boolean showResult) {
        if (showResult) {
            // The stored keyword is put after the bundle, so it overrides any "keyword" in it, and
            // it is null if doSearch never ran. CLEAR_TOP with SINGLE_TOP reuses a result activity
            // already in the task: the activities above it are cleared and this intent goes to it.
            startActivity(new Intent(this, CloudSearchResultActivity.class).putExtras(bundle).putExtra(KEYWORD, keyword)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }

    public int getId(String name) {
        return Res.getId(this, name);
    }

    public int getStringId(String name) {
        return Res.getStringId(this, name);
    }
}
