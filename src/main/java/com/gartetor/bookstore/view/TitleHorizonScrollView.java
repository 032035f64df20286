/*
 * Holds a titled horizontal row of items inside a horizontal scroll view, with an icon, a divider
 * and a "more" button. onFinishInflate looks up those children by id, so the getters return null
 * until the layout is inflated. Callers fill the row through getLlcontainer and attach a
 * HotBookInfo with setHotBookInfo. A click on the more button passes that stored HotBookInfo to
 * the HotBookMoreListener. The setters only replace the stored reference; they do not touch the
 * inflated layout.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.HotBookInfo;

public class TitleHorizonScrollView extends LinearLayout implements View.OnClickListener {

    private HorizontalScrollView mHScrollView;
    private LinearLayout llcontainer;
    private TextView tvTitle;
    private ImageView book_icon;
    private Button btnCheckMore;
    private View lineDivider;

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public TitleHorizonScrollView(Context context) {
        this(context, null);
    }

    public TitleHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child lookups run before the superclass call, and only the more button is given this
     * view as its click listener.
     */
    protected void onFinishInflate() {
        mHScrollView = (HorizontalScrollView) findViewById(R.id.mHScrollView);
        llcontainer = (LinearLayout) findViewById(R.id.llcontainer);
        tvTitle = (TextView) findViewById(R.id.hot_name);
        book_icon = (ImageView) findViewById(R.id.book_icon);
        btnCheckMore = (Button) findViewById(R.id.btnMore);
        lineDivider = findViewById(R.id.lineDivider);

        btnCheckMore.setOnClickListener(this);

        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public ImageView getBook_icon() {
        return book_icon;
    }

    public void setBook_icon(ImageView book_icon) {
        this.book_icon = book_icon;
    }

    public Button getBtnCheckMore() {
        return btnCheckMore;
    }

    public void setBtnCheckMore(Button btnCheckMore) {
        this.btnCheckMore = btnCheckMore;
    }


    private HotBookInfo hotBookInfo;

    public HotBookInfo getHotBookInfo() {
        return hotBookInfo;
    }

    /**
     * Whatever is stored here when the more button is clicked is what the listener receives; it
     * can be null.
     */
    public void setHotBookInfo(HotBookInfo hotBookInfo) {
        this.hotBookInfo = hotBookInfo;
    }

    private HotBookMoreListener listener;

    public void setListener(HotBookMoreListener listener) {
        this.listener = listener;
    }

    public interface HotBookMoreListener {
        void onOpenMore(HotBookInfo hotBookInfo);
    }

    /**
     * Only the more button is registered with this handler, so the default branch does nothing.
     * The listener is optional; with none set, the click is ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnMore:
                if (listener != null) {
                    listener.onOpenMore(this.hotBookInfo);
                }

                break;

            default:
                break;
        }

    }

    public HorizontalScrollView getmHScrollView() {
        return mHScrollView;
    }

    public void setmHScrollView(HorizontalScrollView mHScrollView) {
        this.mHScrollView = mHScrollView;
    }

    public LinearLayout getLlcontainer() {
        return llcontainer;
    }

    public void setLlcontainer(LinearLayout llcontainer) {
        this.llcontainer = llcontainer;
    }

    public View getLineDivider() {
        return lineDivider;
    }


}
