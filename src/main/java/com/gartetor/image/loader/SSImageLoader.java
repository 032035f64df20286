package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 网络 (http) 或本地 (file://) 图片在后台线程读取, 回调在 UI 线程;
 * 本地文件也可直接同步读取. 给出 ImageSize 时按其大小缩小解码.
 */
public class SSImageLoader {
	/**
	 * Created lazily by the first getInstance; the synchronized method keeps it to one instance
	 * across threads.
	 */
	private static SSImageLoader instance;

	/**
	 * At most three loads run at once; further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized SSImageLoader getInstance() {
		if (instance == null) {
			instance = new SSImageLoader();
		}
		return instance;
	}

	public void loadImage(String uri, OnLoadingListener listener) {
		load(uri, null, null, listener);
	}

	/** options 与 progressListener 未用, 传 null */
	public void loadImage(String uri, ImageSize size, Object options, OnLoadingListener listener, Object progressListener) {
		load(uri, size, null, listener);
	}

	/** 加载完成后显示在 imageView 中, 回调的 view 即 imageView */
	public void displayImage(String uri, ImageView imageView, Object options, OnLoadingListener listener,
			Object progressListener) {
		load(uri, null, imageView, listener);
	}

	public Bitmap loadImageSync(String uri) {
		try {
			return decode(read(uri), null);
		} catch (IOException e) {
			return null;
		}
	}

	public Bitmap loadLocalImageSync(String path) {
		return loadLocalImageSync(path, null);
	}

	public Bitmap loadLocalImageSync(String path, ImageSize size) {
		// Returns null for a null path or one that is not a regular file, and returns null on a
		// read error, so no exception escapes.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return decode(read(Uri.fromFile(new File(path)).toString()), size);
		} catch (IOException e) {
			return null;
		}
	}

	private void load(final String uri, final ImageSize size, final ImageView imageView,
			final OnLoadingListener listener) {
		if (listener != null) {
			// Called on the caller's thread, before the load is queued.
			listener.onStarted(uri, imageView);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				LoadingException error = null;
				try {
					bitmap = decode(read(uri), size);
					// decodeByteArray returns null for bytes that are not an image, and this is
					// reported as a failure rather than as a null success.
					if (bitmap == null) {
						error = new LoadingException("not an image: " + uri, null);
					}
				} catch (IOException e) {
					error = new LoadingException("cannot load " + uri, e);
				}
				final Bitmap loaded = bitmap;
				final LoadingException failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && imageView != null) {
							imageView.setImageBitmap(loaded);
						}
						if (listener == null) {
							return;
						}
						if (loaded != null) {
							listener.onComplete(uri, imageView, loaded);
						} else {
							listener.onFailed(uri, imageView, failure);
						}
					}
				});
			}
		});
	}

	private static byte[] read(String uri) throws IOException {
		if (uri == null) {
			throw new IOException("no image address");
		}
		InputStream in;
		HttpURLConnection conn = null;
		if (uri.startsWith("file://")) {
			in = new FileInputStream(Uri.parse(uri).getPath());
		} else {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			// Limits of 15 seconds for connecting and for reading, so a dead server fails the load
			// instead of holding a pool thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
		}
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data, ImageSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null && size.width > 0 && size.height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles the sample while the image would still be at least the target size on both
			// sides after another halving. Example: 1000×800 for a 200×150 target goes to 2, then
			// 4 (250×200), then stops because 1000/8 = 125 < 200, so the image decodes at 250×200.
			while (options.outWidth / (sample * 2) >= size.width && options.outHeight / (sample * 2) >= size.height) {
				sample *= 2;
			}
			// Fresh options, because the first pass only read the bounds.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
