/*
 * Lists the contents of the item whose id is in the "id" argument; a missing id puts the text
 * "null" in the URL.
 */
package com.gartetor.cloud;

/** 网盘或文件夹 (参数 "id") 中的文件和文件夹 */
public class CloudFileFragment extends CloudListFragment {
    @Override
    protected String getUrl() {
        return CloudWebInterfaces.LIST + getArguments().getString("id");
    }
}
