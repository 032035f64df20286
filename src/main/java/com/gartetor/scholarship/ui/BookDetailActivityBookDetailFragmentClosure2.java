package com.gartetor.scholarship.ui;

import com.elnoren.share.ShareListener;
import com.elnoren.share.document.ShareBean;

class BookDetailActivityBookDetailFragmentClosure2 implements ShareListener{

    final BookDetailActivity.BookDetailFragment fragment;

    BookDetailActivityBookDetailFragmentClosure2(BookDetailActivity.BookDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ShareBean getShareBean() {
        return fragment.getTheShareBean();
    }

}
