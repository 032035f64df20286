package com.gartetor.scholarship.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.scholarship.R;
import com.gartetor.util.Utils;

class BookDetailActivityBookDetailFragmentClosure6 implements OnLoadingListener{
    private final String path;
    final BookDetailActivity.BookDetailFragment fragment;

    BookDetailActivityBookDetailFragmentClosure6(BookDetailActivity.BookDetailFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onStarted(String imageUri, View view) {
    }

    @Override
    public void onFailed(String imageUri, View view, LoadingException loadingError) {
        fragment.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
        fragment.ivCover.setImageDrawable(null);
    }

    @Override
    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            fragment.ivCover.setImageBitmap(loadedImage);
            fragment.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
            fragment.cover = loadedImage;
            Utils.savePNG(loadedImage, path, 100);
        } else {
            fragment.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
            fragment.ivCover.setImageDrawable(null);
        }

    }

    @Override
    public void onCancelled(String imageUri, View view) {
        fragment.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
        fragment.ivCover.setImageDrawable(null);
    }
}
