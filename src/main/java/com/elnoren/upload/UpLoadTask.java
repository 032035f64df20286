/*
 * Uploads one local file plus its metadata as a multipart HTTP POST on a background thread, and
 * reports start, progress, completion or error to a group of listeners. doInBackground builds the
 * form from the UploadFileInfo, adds the WebView cookie for the target URL, sends the request and
 * turns the response into a result code. The entity's byte-count callback feeds publishProgress,
 * and onProgressUpdate keeps the latest count in uploadSize. onPostExecute reports completion only
 * when that result is HTTP 200 and the last count equals the measured body length. onCancelled
 * flags the entity and shuts the client down to stop a running transfer.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerProxy;
import com.elnoren.download.MyAsyncTask;
import com.elnoren.download.util.StringUtil;
import com.elnoren.upload.entity.CustomMultiPartEntity;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 文件上传任务
 * 
 */
public class UpLoadTask extends MyAsyncTask<Void, Integer, Integer> {
	private CustomMultiPartEntity multipartContent = null;
	private HttpClient httpClient = null;
	private boolean interrupt = false;
	private Context context;
	private UploadFileInfo uploadFileInfo;
	private DownloadListenerProxy proxy;
	private String id;
	private long totalSize;
	private HttpPost httpPost = null;
	private long uploadSize;

	/**
	 * The task id is the upload's id, and the given listener becomes the first entry in a fresh
	 * proxy.
	 */
	UpLoadTask(Context context, UploadFileInfo uploadFileInfo, DownloadListener listener) {
		this.context = context;
		this.uploadFileInfo = uploadFileInfo;
		this.id = uploadFileInfo.getUpid();
		proxy = new DownloadListenerProxy();
		proxy.add(listener);
	}

	/**
	 * Builds a new task for the same upload and takes over the original's proxy, so listeners
	 * already registered on the old task receive this task's events; the null listener passed to
	 * the other constructor is discarded along with its proxy.
	 */
	public UpLoadTask(UpLoadTask task) throws MalformedURLException {
		this(task.context, task.uploadFileInfo, null);
		proxy = task.proxy;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays -1 when an exception is caught, which makes onPostExecute report an error.
		int result = -1;
		httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String url = uploadFileInfo.getUploadUrl();
		httpPost = new HttpPost(url);

		// Uses the WebView cookie store, so the POST carries the same session cookies as pages
		// loaded from that URL.
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		httpPost.addHeader("Cookie", cookie);
		try {
			multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// Hands each count from the entity to onProgressUpdate on the UI thread.
					publishProgress((int) num);
				}
			});
			multipartContent.addPart("restype", stringBody("" + uploadFileInfo.getFileType()));

			if (!StringUtil.isEmpty(uploadFileInfo.getLocalPath()))
				multipartContent.addPart("files", new FileBody(new File(uploadFileInfo.getLocalPath())));
			if (!StringUtil.isEmpty(uploadFileInfo.getTitle()))
				multipartContent.addPart("title", stringBody(uploadFileInfo.getTitle()));
			if (!StringUtil.isEmpty(uploadFileInfo.getAutor())) {
				String autor=uploadFileInfo.getAutor();
				// The author is cut to its first 100 characters, the source to 300 and the
				// description to 600 below.
				if(autor.length()>100)
				{
					autor=autor.substring(0, 100);
				}
				multipartContent.addPart("author",
						stringBody(autor));
			}
			if (!StringUtil.isEmpty(uploadFileInfo.getBooksource())) {
				String source=uploadFileInfo.getBooksource();
				if(source.length()>300)
				{
					source=source.substring(0,300);
				}
				multipartContent.addPart("source", stringBody(source));
			}
			if (!StringUtil.isEmpty(uploadFileInfo.getAbstracts())) {
				String abstracts=uploadFileInfo.getAbstracts();
				if(abstracts.length()>600)
				{
					abstracts=abstracts.substring(0, 600);
				}
				multipartContent.addPart("description",
						stringBody(abstracts));
			}
			multipartContent.addPart("enctype", stringBody("multipart/form-data"));

			// Read after every part is added, so it covers the whole body; onPostExecute compares
			// the last progress value against it.
			totalSize = multipartContent.getContentLength();

			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only a 200 whose JSON "result" is 1 becomes 200; any other "result" is returned as
			// is. For example, status 200 with result 0 returns 0, and status 500 returns 500;
			// both lead to onError.
			if (statusCode == HttpStatus.SC_OK) {
				String jsonStr = EntityUtils.toString(response.getEntity());
				if (jsonStr == null)
					return -1;
				JSONObject jObj = new JSONObject(jsonStr);
				result = jObj.getInt("result");
				if (result == 1)
					result = statusCode;

			} else {

				result = statusCode;
			}
		} catch (ClientProtocolException e) {

			e.printStackTrace();
			// Aborting releases this request's connection; result stays -1.
			httpPost.abort();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		} catch (Exception e) {
    		Log.e("UpLoadTask","",e);

		} finally {
			// Runs on every path, so each task's client is shut down after its single request.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Wraps a string as a UTF-8 text part; returns null if that charset is reported unsupported.
	 */
	private ContentBody stringBody(String str) {
		StringBody strBody = null;
		try {
			strBody = new StringBody(str, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strBody;
	}

	@Override
	protected void onPreExecute() {
		proxy.onStart(id);

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The latest byte count is passed with totalSize as the total.
		proxy.onProgress(id, values[0], totalSize, 0);
		uploadSize = values[0];

	}

	@Override
	protected void onPostExecute(Integer result) {
		// Both checks are required: with totalSize 5000 and a last reported count of 4096, a 200
		// response still ends in onError.
		if ((result == HttpStatus.SC_OK)
				&& uploadSize==totalSize)
			proxy.onCompleted(id);
		else {

			// No cause is passed, so listeners cannot tell a bad status from an exception.
			proxy.onError(id, null);
		}

	}

	public void addListener(DownloadListener listener) {
		proxy.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		proxy.remove(listener);
	}

	public void removeAllListeners() {
		proxy.removeAll();
	}

	/**
	 * Returns the proxy itself, which forwards each call to every registered listener.
	 */
	public DownloadListener getListeners() {
		return proxy;
	}

	public String getId() {
		return id;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// Flagging the entity and closing the connection manager stop a transfer already in
		// progress; both are null-checked because cancellation can arrive before doInBackground
		// creates them.
		interrupt = true;
		if (multipartContent != null)
			multipartContent.setCancel(interrupt);

		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();

	}

}
