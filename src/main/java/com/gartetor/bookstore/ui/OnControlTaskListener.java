package com.gartetor.bookstore.ui;

/** 页面动画结束后开始, 返回时取消加载 */
public interface OnControlTaskListener extends com.gartetor.widget.OnControlTaskListener {
}
