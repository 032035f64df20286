package com.gartetor.weibo;

import android.app.Activity;

/** 微博账号管理界面: 只在 WeiboShareActivity.setWeiboManagerActivity 的 Intent 中出现, 没有界面打开它 */
public class WeiboManagerActivity extends Activity {
}
