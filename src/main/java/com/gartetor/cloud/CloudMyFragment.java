/*
 * Lists the logged-in user's disks and uploads. The saved username is passed through
 * NetUtil.encodeParamter with UTF-8 before it is appended.
 */
package com.gartetor.cloud;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;

/** 我的网盘: 登录用户的网盘和上传的文件 */
public class CloudMyFragment extends CloudListFragment {
    @Override
    protected String getUrl() {
        return CloudWebInterfaces.MY + NetUtil.encodeParamter(SaveLoginInfo.getUsername(getActivity()), "UTF-8");
    }
}
