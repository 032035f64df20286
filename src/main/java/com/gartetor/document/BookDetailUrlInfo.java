/*
 * Carries a reading address and a document-delivery address between Android components as a
 * Parcelable. The CREATOR rebuilds an instance by reading the two strings in the order
 * writeToParcel wrote them.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** 详细信息中的阅读地址和文献传递地址 */
public class BookDetailUrlInfo implements Parcelable {
	private String readurl;
	private String firsturl;

	public static final Parcelable.Creator<BookDetailUrlInfo> CREATOR = new Parcelable.Creator<BookDetailUrlInfo>() {
		@Override
		public BookDetailUrlInfo createFromParcel(Parcel source) {
			BookDetailUrlInfo info = new BookDetailUrlInfo();
			// The read order must match writeToParcel, readurl first and then firsturl, or the two
			// values swap.
			info.readurl = source.readString();
			info.firsturl = source.readString();
			return info;
		}

		@Override
		public BookDetailUrlInfo[] newArray(int size) {
			return new BookDetailUrlInfo[size];
		}
	};

	public String getReadurl() {
		return readurl;
	}

	public String getFirsturl() {
		return firsturl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(readurl);
		dest.writeString(firsturl);
	}
}
