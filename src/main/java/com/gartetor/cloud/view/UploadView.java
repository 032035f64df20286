/*
 * Shows one upload row and listens to upload events for the UploadFileInfo it holds. The row has a
 * type icon, a title, a status icon, a size or progress text and a progress bar. The listener
 * callbacks only update the shared uploadFileInfo and post a message code, and the Handler makes
 * every view change on the thread that created the view. The completed flag is set to 0 by
 * onStart, 1 by onCompleted and 2 by pause, cancel and error. changeOutInfo and
 * getUploadProgressText read that flag back. While attached, the view sits in the
 * UploadViewEventAdapter's window listeners; when the window hides, it unregisters from
 * UploadManager.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.cloud.upload.UploadOperation;

import java.io.File;

public class UploadView extends LinearLayout implements DownloadListener,
		UploadOperation.WindowListener, View.OnClickListener {

	private ImageView ivCover;
	private TextView titleView;
	private ImageView ivState;
	private TextView tvLoadSize;
	private ProgressBar progressBar;
	private UploadFileInfo uploadFileInfo;
	private Context mContext = null;

	/**
	 * Message codes posted to handler; handleMessage switches on them to decide what to redraw.
	 */
	public static final int UPLOAD_START = 0;
	public static final int UPLOADING = 1;
	public static final int UPLOAD_FINISHED = 2;
	public static final int PAUSE_UPLOAD = 3;
	public static final int RESUME_UPLOAD = 4;
	public static final int CANCE_UPLOAD = 5;
	public static final int PENDING_UPLOAD = 6;
	public static final int UPLOAD_ERROR = 7;
	public static final int TOTAL_LENGTH = 8;
	
	/**
	 * Display states for setState. Values 0 to 2 match the completed flag, which is why
	 * changeOutInfo can pass that flag straight to setState.
	 */
	private static final int STATE_UPLOADING = 0;
	private static final int STATE_COMLETE = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_WAITING = 3;
	private static final int STATE_ERROR = 4;

	protected final String TAG = UploadView.class.getSimpleName();

	private UploadOperation.UploadViewEventAdapter eventAdapter;

	/**
	 * Handler() with no Looper binds to the creating thread's looper, so the view must be built on
	 * a thread that has one, normally the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESUME_UPLOAD:
				progressBar.setProgress(getUploadProgress());
				tvLoadSize.setVisibility(View.VISIBLE);
				setState(STATE_UPLOADING);
				break;
			case PAUSE_UPLOAD:
				tvLoadSize.setVisibility(View.VISIBLE);
				setState(STATE_PAUSE);
				progressBar.setProgress(getUploadProgress());
				break;
			case UPLOAD_START:
				setState(STATE_UPLOADING);
				tvLoadSize.setVisibility(View.VISIBLE);
				progressBar.setProgress(getUploadProgress());
				break;
			// The finish, cancel and error cases call eventAdapter without a null check, so
			// setEventAdapter must run before such a message is handled.
			case UPLOAD_FINISHED:
				progressBar.setVisibility(View.GONE);
				eventAdapter.onFinishUpload(uploadFileInfo);
				setState(STATE_COMLETE);
				break;
			case CANCE_UPLOAD:
				tvLoadSize.setVisibility(View.VISIBLE);
				setState(STATE_PAUSE);
				progressBar.setProgress(getUploadProgress());
				eventAdapter.onRemoveUpload(uploadFileInfo);
				break;
			case UPLOADING:
				// Dropping queued UPLOADING messages collapses a burst of progress callbacks into
				// one redraw. Each redraw reads the latest lengths anyway.
				handler.removeMessages(UPLOADING);
				tvLoadSize.setVisibility(View.VISIBLE);
				setState(STATE_UPLOADING);
				progressBar.setProgress(getUploadProgress());
				break;
			case PENDING_UPLOAD:
				setState(STATE_WAITING);
				break;
			case UPLOAD_ERROR:
				setState(STATE_ERROR);
				tvLoadSize.setVisibility(View.VISIBLE);
				eventAdapter.onRemoveUpload(uploadFileInfo);
				break;
			case TOTAL_LENGTH:
				progressBar.setProgress(getUploadProgress());
				tvLoadSize.setVisibility(View.VISIBLE);
				setState(STATE_UPLOADING);
			}
		}
	};

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	/**
	 * With no info held, onWindowHidden skips unregistering and a delete tap passes null.
	 */
	public void clearOldInfo() {
		uploadFileInfo = null;
	}

	public UploadView(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ivCover = (ImageView) findViewById(Res.getId(mContext, "ivCover"));
		titleView = (TextView) findViewById(Res.getId(mContext, "tvTitle"));
		tvLoadSize = (TextView) findViewById(Res.getId(mContext, "tvSize"));
		progressBar = (ProgressBar) findViewById(Res.getId(mContext, "pbUpload"));
		// The bar shows a 0 to 100 percentage computed by getUploadProgress.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		ivState = (ImageView) findViewById(Res.getId(mContext, "ivState"));
		tvDelete = (TextView) findViewById(Res.getId(getContext(), "tvDelete"));
		tvDelete.setOnClickListener(this);
	}

	public void setBook(UploadFileInfo book) {
		this.uploadFileInfo = book;
	}

	public UploadFileInfo getBook() {
		return uploadFileInfo;
	}

	/**
	 * The title comes from the argument, but progress and state text read the field. setBook with
	 * the same info must therefore come first.
	 */
	public void changeOutInfo(UploadFileInfo uploadFileInfo) {
		this.titleView.setText(uploadFileInfo.getTitle());

		// A completed flag of 1 hides the bar; 0 or 2 shows it at the current percentage.
		if (uploadFileInfo.getCompleted() == 1) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setProgress(getUploadProgress());
			progressBar.setVisibility(View.VISIBLE);
		}
		setState(uploadFileInfo.getCompleted());
		setCover(uploadFileInfo);
	}

	private String getLoadSizeText() {
		// The size is the current length of the local file, which File.length reports as 0 if the
		// file does not exist.
		File file = new File(uploadFileInfo.getLocalPath());
		long fileSize = file.length();
		return formate(fileSize) + " " + formateTime(uploadFileInfo.getUploadTime());
	}

	private void setCover(UploadFileInfo fileInfo) {
		// A missing file or a name without a dot gives -1, which falls through to the epub icon.
		int bookType = getBookType(new File(fileInfo.getLocalPath()));
		switch (bookType) {
		case 1:
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_epub"));
			break;
		case 0: 
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_pdz"));
			break;
		case 5:
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_pdzx"));
			break;
		case 6:
		case 9:
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_word"));
			break;
		case 12:
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_pdf"));
			break;
		case 4:
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_txt"));
			break;
		default:
			ivCover.setImageResource(Res.getDrawableId(mContext, "cloud_ic_epub"));
			break;
		}
	}

	private int getBookType(File file) {
		int bookType = -1;
		if (file.isFile()) {
			String fileName = file.getName();
			int index = fileName.lastIndexOf('.');
			if (index > -1) {
				// substring keeps the dot, so "a.pdf" passes ".pdf" to Book.getBookType.
				String ext = fileName.substring(index);
				bookType = Book.getBookType(ext);
			}
		}

		return bookType;
	}

	public void setEventAdapter(UploadOperation.UploadViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	protected String formate(long size) {

		// One decimal place, truncated rather than rounded. Examples: 1536 gives 1 and 512*10/1024
		// = 5, so "1.5KB". 2047 gives "1.9KB", 1572864 gives "1.5MB" and 500 gives "500B".
		return size / 1024 > 0 ? size / (1024 * 1024) > 0 ? (size / (1024 * 1024) + "." + size % (1024 * 1024)
				* 10 / (1024 * 1024) + "MB") : size / 1024 + "." + size % 1024
				* 10 / 1024 + "KB" : size + "B";
	}
	
	protected String formateTime(long time) {
		// Expects a millisecond timestamp, such as the upload time that onCompleted stores.
		return DateFormat.format("yyyy-MM-dd", time).toString();
	}

	private TextView tvDelete;
	

	/**
	 * Only the five STATE_ constants change anything; any other value leaves the icon and text as
	 * they were.
	 */
	private void setState(int state) {
		if (state == STATE_COMLETE) {
			ivState.setImageBitmap(null);
			tvLoadSize.setText(getLoadSizeText());
		} else if (state == STATE_UPLOADING) {
			ivState.setImageResource(Res.getDrawableId(mContext, "state_uploading"));
			tvLoadSize.setText(getUploadProgressText());
		} else if (state == STATE_PAUSE) {
			ivState.setImageResource(Res.getDrawableId(mContext, "state_pause"));
			// Passes a string resource id, which setText(int) resolves.
			tvLoadSize.setText(Res.getStringId(mContext, "upload_paused"));
		} else if (state == STATE_WAITING) {
			ivState.setImageResource(Res.getDrawableId(mContext, "state_waiting"));
			tvLoadSize.setText(Res.getStringId(mContext, "upload_waiting"));
		}else if (state == STATE_ERROR) {
		    ivState.setImageResource(Res.getDrawableId(mContext, "state_pause"));
		    tvLoadSize.setText("上传出错");
		}
	}

	@Override
	public void onStart(String id) {
		// Each callback updates the shared info before posting. handleMessage reads it later, so
		// the row shows the latest values rather than those at posting time.
		uploadFileInfo.setCompleted(0);
		handler.sendEmptyMessage(UPLOAD_START);
	}

	public void onPause(String id) {
		// There is no upid check here. The uploaded length resets to 0, so the bar redraws at 0
		// percent.
		uploadFileInfo.setCompleted(2);
		uploadFileInfo.setUploadedLength(0);
		handler.sendEmptyMessage(PAUSE_UPLOAD);
	}

	@Override
	public void onProgress(String upid, long existLength, long fileLength, long speed) {
		if (upid.equals(uploadFileInfo.getUpid())) {
			// The lengths are cast to int before being stored; getUploadProgress then computes in
			// float. Example: 512 of 2048 gives 25.
			uploadFileInfo.setFileLength((int) fileLength);
			uploadFileInfo.setUploadedLength((int) existLength);
			handler.sendEmptyMessage(UPLOADING);
		}
	}

	@Override
	public void onCompleted(String id) {
		if (id.equals(uploadFileInfo.getUpid())) {
			uploadFileInfo.setCompleted(1);
			uploadFileInfo.setUploadTime(System.currentTimeMillis());
			handler.sendEmptyMessage(UPLOAD_FINISHED);
			// Removing these queued messages means any stale progress, pause or resume redraws
			// still waiting are dropped instead of being handled.
			handler.removeMessages(UPLOADING);
			handler.removeMessages(PAUSE_UPLOAD);
		    handler.removeMessages(RESUME_UPLOAD);

		}
	}

	@Override
	public void onCancel(String id) {
		if (id.equals(uploadFileInfo.getUpid())) {
			uploadFileInfo.setUploadedLength(0);
			uploadFileInfo.setCompleted(2);
			handler.sendEmptyMessage(CANCE_UPLOAD);
		}
	}

	@Override
	public void onError(String id, Throwable e) {
		if (id.equals(uploadFileInfo.getUpid())) {
			uploadFileInfo.setUploadedLength(0);
			uploadFileInfo.setCompleted(2);
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}
	}

	@Override
	public void onPending(String upid) {
		if (upid.equals(uploadFileInfo.getUpid())) 
			handler.sendEmptyMessage(PENDING_UPLOAD);
	}

    @Override
    public void onCoverFinished() {
    }

    @Override
    public boolean onTotalLength(String upid, Context context, long existLength, long totalLength) {
        // The length is applied without comparing upid, and the method returns false.
        uploadFileInfo.setFileLength((int) totalLength);
        handler.sendEmptyMessage(TOTAL_LENGTH);
        return false;
    }
	public int getUploadProgress() {
		// A zero file length returns 0 instead of dividing by zero, for example before any size
		// has been reported.
		if (uploadFileInfo.getFileLength() == 0) {
			return 0;
		}
		// multiply as float so large uploaded lengths do not overflow int
		return (int) (((float) uploadFileInfo.getUploadedLength() * 100) / uploadFileInfo.getFileLength());
	}

	public String getUploadProgressText() {
		// A completed upload shows only the total, such as "1.5MB ". Otherwise the text is
		// uploaded over total, such as "512B/2.0KB".
		if (uploadFileInfo.getCompleted() == 1) {
			return formate(uploadFileInfo.getFileLength()) + " ";
		} else {
			return formate(uploadFileInfo.getUploadedLength()) + "/"
					+ formate(uploadFileInfo.getFileLength());
		}
	}

	@Override
	public void onWindowHidden() {
		// The null check covers a view cleared by clearOldInfo.
		if (uploadFileInfo != null) {
			UploadManager.removeListener(uploadFileInfo.getUpid(), this);
		}
	}

	@Override
	public void onWindowShow() {
	}

	@Override
	protected void onAttachedToWindow() {
		// The view registers only if setEventAdapter ran before attachment; onDetachedFromWindow
		// removes it again.
		super.onAttachedToWindow();
		if (eventAdapter != null)
			eventAdapter.addWindowListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (eventAdapter != null)
			eventAdapter.removeWindowListener(this);
	}

    @Override
    public void onClick(View v) {
        // Passes the held info, which is null after clearOldInfo.
        if (v.equals(tvDelete) && onDeleteListener != null) {
            onDeleteListener.onDelete(uploadFileInfo);
        }
    }
	
    private OnDeleteListener onDeleteListener;
    
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
    
    /**
     * Receives the UploadFileInfo held when tvDelete is tapped.
     */
    public static interface OnDeleteListener {
        public void onDelete(UploadFileInfo uploadFileInfo);
    }
	
}
