/*
 * Builds the search URL from the type and keyword arguments, with the type defaulting to file.
 * Reloads when a new search has arrived.
 */
package com.gartetor.cloud.search;

import com.gartetor.cloud.CloudListFragment;
import com.gartetor.cloud.CloudWebInterfaces;
import com.gartetor.util.NetUtil;

/** 搜索结果: 参数中的类型和关键字; 参数带 "newIntent" 时 (又搜索了一次) 重新搜索 */
public class CloudSearchResultFragment extends CloudListFragment {
    @Override
    protected String getUrl() {
        return CloudWebInterfaces.SEARCH
                + getArguments().getInt(CloudSearchActivity.SEARCH_TYPE, CloudSearchActivity.SEARCH_TYPE_FILE) + "&keyword="
                + NetUtil.encodeParamter(getArguments().getString(SearchActivity.KEYWORD), "UTF-8");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments().getBoolean("newIntent")) {
            // The flag is removed before loading, so later resumes, such as returning from another
            // screen, do not search again.
            getArguments().remove("newIntent");
            load();
        }
    }
}
