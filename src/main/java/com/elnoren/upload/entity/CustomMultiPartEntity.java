/*
 * Streams a multipart body through a counting wrapper, so the listener gets the running byte total
 * after each write. A setCancel(true) from another thread makes the next write fail with
 * IOException.
 */
package com.elnoren.upload.entity;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 上传用的 multipart 实体: 写出时报告已写出的字节总数; 取消后再写出抛 IOException */
public class CustomMultiPartEntity extends MultipartEntity {
	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;
	private volatile boolean cancel;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (cancel) {
					throw new IOException("upload cancelled");
				}
				out.write(b, off, len);
				// The count starts at 0 for each writeTo call: writes of 4096 and then 1000 bytes
				// report 4096, then 5096.
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}
		});
	}
}
