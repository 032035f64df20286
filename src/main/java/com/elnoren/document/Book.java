/*
 * Carries one book's metadata between the shelf and book databases, between screens through
 * Parcel, and into server requests as name-value pairs. bookType is an index into exts, and
 * getBookType maps an extension to that index.
 */
package com.elnoren.document;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** 书架上的一本书. bookType 是 exts 中扩展名的下标; completed 为 1 时已下载完 */
public class Book implements Parcelable {
	/** 各类图书的扩展名, 下标即 bookType */
	public static final String[] exts = { ".pdz", ".epub", ".pdg", ".umd", ".txt", ".pdzx", ".doc", ".ppt", ".xls",
			".docx", ".pptx", ".xlsx", ".pdf" };

	public String ssid;
	public String title;
	public String author;
	public String publisher;
	public String publishdate;
	public String bookProtocol;
	public String cover;
	public String classify;
	public String pdzUrl;
	public String subject;
	public int pageNum;
	public int fromType;
	public int book_source;
	/**
	 * -1 marks an unknown type, the same value getBookType returns on a miss.
	 */
	public int bookType = -1;
	public int completed;
	/** 文件的 md5 (网盘中下载的书) */
	public String md5;

	/**
	 * Fields are read in exactly writeToParcel's order; a Parcel carries no field names, so
	 * reordering either side shifts the values into the wrong fields.
	 */
	public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel source) {
			Book book = new Book();
			book.ssid = source.readString();
			book.title = source.readString();
			book.author = source.readString();
			book.publisher = source.readString();
			book.publishdate = source.readString();
			book.bookProtocol = source.readString();
			book.cover = source.readString();
			book.classify = source.readString();
			book.pdzUrl = source.readString();
			book.subject = source.readString();
			book.pageNum = source.readInt();
			book.fromType = source.readInt();
			book.book_source = source.readInt();
			book.bookType = source.readInt();
			book.completed = source.readInt();
			return book;
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/** 扩展名 (含 ".") 对应的 bookType, 未知时为 -1 */
	public static int getBookType(String ext) {
		// The null check in the loop condition sends a null ext straight to -1. Matching ignores
		// case and surrounding spaces, e.g. " .EPUB" gives 1.
		for (int i = 0; ext != null && i < exts.length; i++) {
			if (exts[i].equalsIgnoreCase(ext.trim())) {
				return i;
			}
		}
		return -1;
	}

	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ssid", ssid));
		params.add(new BasicNameValuePair("title", title));
		// Numbers are sent as decimal strings, and book_source goes out under the key "source".
		params.add(new BasicNameValuePair("bookType", String.valueOf(bookType)));
		params.add(new BasicNameValuePair("source", String.valueOf(book_source)));
		return params;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ssid);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(publisher);
		dest.writeString(publishdate);
		dest.writeString(bookProtocol);
		dest.writeString(cover);
		dest.writeString(classify);
		dest.writeString(pdzUrl);
		dest.writeString(subject);
		dest.writeInt(pageNum);
		dest.writeInt(fromType);
		dest.writeInt(book_source);
		dest.writeInt(bookType);
		dest.writeInt(completed);
	}
}
