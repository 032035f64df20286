/*
 * Activity that inherits all its behavior from WXEntryActivity2 and adds nothing.
 */
package com.gartetor.jilindaxue.wxapi;

import com.gartetor.weixin.WXEntryActivity2;

public class WXEntryActivity extends WXEntryActivity2 {

}
