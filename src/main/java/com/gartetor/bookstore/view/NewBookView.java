/*
 * Shows one book as a cover image with a title, inflated from a layout, and reports cover taps to
 * a listener. onFinishInflate must run before setBookInfo, because setBookInfo writes into the
 * child views looked up there. setBookInfo builds a local file path from the cover URL and decodes
 * the cached image synchronously at the current cover size. A tap flashes a selection overlay and
 * hands the stored book to the listener.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;

public class NewBookView extends LinearLayout implements View.OnClickListener {
    public BaseBookInfo bookInfo;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();

    /**
     * Cover size in pixels, 116 by 86 dp converted for the screen density; it is the target size
     * when the cover image is decoded.
     */
    private int COVER_HEIGHT = DisplayUtil.dp2px(getContext(), 116);
    private int COVER_WIDTH = DisplayUtil.dp2px(getContext(), 86);

    public NewBookView(Context context) {
        this(context, null);
    }

    public NewBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private ImageView coverView;

    private ImageView selectbg;

    private TextView tvtitle;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (ImageView) findViewById(R.id.book_cover);
        tvtitle = (TextView) findViewById(R.id.hot_book_title);
        selectbg = (ImageView) findViewById(R.id.selectbg);
        coverView.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Takes dp values, not pixels. Only covers loaded by later setBookInfo calls use the new size.
     */
    public void setCoverWithAndHeight(int width, int height) {
        this.COVER_WIDTH = DisplayUtil.dp2px(getContext(), width);
        this.COVER_HEIGHT = DisplayUtil.dp2px(getContext(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public TextView getTvtitle() {
        return tvtitle;
    }

    /**
     * The cover URL is hashed to an integer id that names the file in the local cover cache. The
     * decode runs on the calling thread. If no bitmap comes back, the cover view keeps whatever
     * image it already had.
     */
    public void setBookInfo(BaseBookInfo book) {
        this.bookInfo = book;
        tvtitle.setText(book.getTitle());
        int coverId = Md5Util.buildSsidByUrl(book.getBookCover());
        String path = ResourcePathGenerator.getLocalOpdsCoverPath(String
                .valueOf(coverId));

        Bitmap bmp = mImageLoader.loadLocalImageSync(path, new ImageSize(
                COVER_WIDTH, COVER_HEIGHT));
        if (bmp != null) {
            coverView.setImageBitmap(bmp);
        }

    }

    /**
     * Only the cover view has this listener. The overlay is shown at once and hidden again 200 ms
     * later by a posted Runnable. The listener gets bookInfo, which is null if setBookInfo was
     * never called.
     */
    @Override
    public void onClick(View v) {
        selectbg.setVisibility(View.VISIBLE);
        selectbg.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectbg.setVisibility(View.INVISIBLE);

            }
        }, 200);
        if (onBookViewClickListener != null) {
            onBookViewClickListener.goDetail(bookInfo);
        }

    }

    private OnBookViewClickListener onBookViewClickListener;

    public void setOnBookViewClickListener(OnBookViewClickListener onBookViewClickListener) {
        this.onBookViewClickListener = onBookViewClickListener;
    }

    public interface OnBookViewClickListener {
        void goDetail(BaseBookInfo bookInfo);
    }

}
