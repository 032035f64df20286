/*
 * Renders one cloud-disk entry: a type icon, a title, a size-and-owner line and, for files, a
 * download control. That control's state depends on whether the injected IBookDao already holds a
 * book with the same MD5 and title. Directories show an arrow and no download button instead.
 * Tapping the add icon passes the file to the injected CloudFileDownload, with this view as its
 * DownloadListener. Of the listener callbacks, only onStart changes the row. Delete taps go to an
 * OnDeleteListener. setBookDao must be called before binding a file that has an MD5.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.elnoren.dao.IBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.CloudFileDownload;

import java.util.List;

public class CloudFileView extends RelativeLayout implements View.OnClickListener,
        DownloadListener {

    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvSize;
    private ImageView ivState;
    private TextView tvDownload;
    private TextView tvDelete;
    private CloudFile cloudFile;
    private IBookDao bookDao;
    private CloudFileDownload fileDownload;

    public CloudFileView(Context context) {
        this(context, null);
    }

    public CloudFileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // tvDelete gets its click listener once here. ivState's listener is set on each bind by
        // changeOutInfo and setDownloadState.
        ivCover = (ImageView) Util.v(this,
                Res.getId(getContext(), "ivCover"));
        tvTitle = (TextView) Util.v(this,
                Res.getId(getContext(), "tvTitle"));
        tvSize = (TextView) Util.v(this, Res.getId(getContext(), "tvSize"));
        ivState = (ImageView) Util.v(this,
                Res.getId(getContext(), "ivState"));
        tvDownload = (TextView) Util.v(this,
                Res.getId(getContext(), "tvDownload"));
        tvDelete = (TextView) Util.v(this, Res.getId(getContext(), "tvDelete"));
        tvDelete.setOnClickListener(this);
    }

    public void changeOutInfo(CloudFile cloudFile) {
        // The argument must be non-null because equals is called on it. An equal file keeps the
        // instance already held.
        if (!cloudFile.equals(this.cloudFile))
            this.cloudFile = cloudFile;
        
        tvTitle.setText(cloudFile.getName());
        setCover(cloudFile);
        
        // For a directory, the icon that setCover just set is cleared with resource 0. ivState's
        // listener is also removed, so tapping the arrow cannot start a download.
        if (cloudFile.isDirectory()) {
            ivCover.setImageResource(0);
            ivState.setImageResource(Res.getDrawableId(getContext(),
                    "right_arrow"));
            ivState.setOnClickListener(null);
            tvDownload.setVisibility(View.GONE);
        } else {
            setCover(cloudFile);
            // The downloaded check queries the database again on every bind, so a row reflects
            // books added since the last bind.
            setDownloadState(checkMd5AndName(cloudFile.getMd5(), cloudFile.getName()));
        }
        
        tvTitle.setText(cloudFile.getName());
        // Example: size "2MB" with owner "x" gives "2MB    来自: x". With neither a size nor an
        // owner, the line is hidden.
        String description = "";
        if (!TextUtils.isEmpty(cloudFile.getSize()))
            description = cloudFile.getSize() + "    ";
        if (!TextUtils.isEmpty(cloudFile.getOwner()))
            description += "来自: " + cloudFile.getOwner();
        if (!TextUtils.isEmpty(description)) {
            tvSize.setText(description);
            tvSize.setVisibility(View.VISIBLE);
        } else {
            tvSize.setVisibility(View.GONE);
        }
    }

    private void setCover(CloudFile cloudFile) {
        // Maps the code that Book.getBookType returns for the suffix to an icon. Any code not
        // listed falls back to the epub icon.
        int bookType = Book.getBookType(cloudFile.getSuffix());
        switch (bookType) {
        case 1:
            ivCover.setImageResource(Res.getDrawableId(getContext(),
                    "cloud_ic_epub"));
            break;
        case 6:
        case 9:
            ivCover.setImageResource(Res.getDrawableId(getContext(),
                    "cloud_ic_word"));
            break;
        case 12:
            ivCover.setImageResource(Res.getDrawableId(getContext(),
                    "cloud_ic_pdf"));
            break;
        case 4:
            ivCover.setImageResource(Res.getDrawableId(getContext(),
                    "cloud_ic_txt"));
            break;
        default:
            ivCover.setImageResource(Res.getDrawableId(getContext(),
                    "cloud_ic_epub"));
            break;
        }
    }

    private boolean checkMd5AndName(String md5, String name) {
        // Returns false without a query when the MD5 is null or empty. Otherwise it returns true
        // only if a book with that MD5 has a title that equals the name exactly.
        boolean wasDownload = false;
        if (!TextUtils.isEmpty(md5)) {
            List<Book> books = bookDao.getByMd5(md5);
            for (Book book : books) {
                if (book.title.equals(name)) {
                    wasDownload = true;
                    break;
                }
            }
        }
        return wasDownload;
    }

    private void setDownloadState(boolean wasDownloaded) {
        // Downloaded rows hide tvDownload and make ivState inert. Other rows show the add icon and
        // send its taps to onClick.
        tvDownload.setVisibility(wasDownloaded ? View.GONE : View.VISIBLE);
        if (wasDownloaded) {
            ivState.setImageResource(Res.getDrawableId(getContext(),
                    "opds_downloaded"));
            ivState.setOnClickListener(null);
        } else {
            ivState.setImageResource(Res.getDrawableId(getContext(),
                    "channel_btn_add"));
            ivState.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // ivState routes here only while the not-downloaded icon shows. If no CloudFileDownload
        // has been injected, the tap does nothing.
        if (v.equals(ivState)) {
            if (fileDownload != null)
                fileDownload.download(cloudFile, this);
        } else if (v.equals(tvDelete)) {
            if (onDeleteListener != null) {
                onDeleteListener.onDelete(cloudFile);
            }
        }
    }

    public CloudFile getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    public CloudFileDownload getFileDownload() {
        return fileDownload;
    }

    public void setFileDownload(CloudFileDownload fileDownload) {
        this.fileDownload = fileDownload;
    }

    public IBookDao getBookDao() {
        return bookDao;
    }

    public void setBookDao(IBookDao bookDao) {
        this.bookDao = bookDao;
    }

    @Override
    public void onStart(String id) {
        setDownloadState(true);
    }

    /**
     * This callback and the remaining empty ones leave the row unchanged, including on error or
     * cancellation.
     */
    @Override
    public void onPending(String id) {
    }

    @Override
    public void onError(String id, Throwable error) {
    }

    @Override
    public void onCompleted(String id) {
    }

    @Override
    public void onProgress(String id, long existLength, long totalLength, long speed) {
    }

    @Override
    public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
        return false;
    }

    @Override
    public void onCancel(String id) {
    }

    @Override
    public void onCoverFinished() {
    }
    
    /**
     * Null until set; delete taps are ignored while it is null.
     */
    private OnDeleteListener onDeleteListener;
    
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
    
    /**
     * Receives the CloudFile currently bound when tvDelete is tapped.
     */
    public static interface OnDeleteListener {
        public void onDelete(CloudFile cloudFile);
    }
}
