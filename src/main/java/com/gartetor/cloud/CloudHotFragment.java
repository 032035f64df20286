/*
 * Lists hot cloud disks from a fixed URL.
 */
package com.gartetor.cloud;

/** 热门网盘 */
public class CloudHotFragment extends CloudListFragment {
    @Override
    protected String getUrl() {
        return CloudWebInterfaces.HOT;
    }
}
