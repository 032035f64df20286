/*
 * One scholarly search hit that travels between Android components as a Parcelable. writeToParcel
 * writes the twenty-one string fields and then hasFirst, and the CREATOR reads them back in the
 * identical order to rebuild the object. Only about half the fields have setters; the rest keep
 * whatever value the object was created with or read from a parcel. hasFirst has no setter at all.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** 学术搜索的一条结果 */
public class SearchResultInfo implements Parcelable {
	private String author;
	private String content;
	private String coverUrl;
	private String detailUrl;
	private String dxid;
	private String firsturl;
	private String from;
	private String introduce;
	private String isbn;
	private String keyword;
	private String kname;
	private String pagenum;
	private String pages;
	private String publisher;
	private String qiHao;
	private String readerUrl;
	private String title;
	private String url;
	private String year;
	private String ssnum;
	private String pdfUrl;
	/**
	 * Stored in a parcel as the int 1 for true and 0 for false, because it is written with
	 * writeInt.
	 */
	private boolean hasFirst;

	public static final Parcelable.Creator<SearchResultInfo> CREATOR = new Parcelable.Creator<SearchResultInfo>() {
		@Override
		public SearchResultInfo createFromParcel(Parcel source) {
			SearchResultInfo info = new SearchResultInfo();
			// This field order is the wire format and must stay identical to writeToParcel. A
			// parcel carries no field names, so a shift of one place would put, for example, the
			// author value into content.
			info.author = source.readString();
			info.content = source.readString();
			info.coverUrl = source.readString();
			info.detailUrl = source.readString();
			info.dxid = source.readString();
			info.firsturl = source.readString();
			info.from = source.readString();
			info.introduce = source.readString();
			info.isbn = source.readString();
			info.keyword = source.readString();
			info.kname = source.readString();
			info.pagenum = source.readString();
			info.pages = source.readString();
			info.publisher = source.readString();
			info.qiHao = source.readString();
			info.readerUrl = source.readString();
			info.title = source.readString();
			info.url = source.readString();
			info.year = source.readString();
			info.ssnum = source.readString();
			info.pdfUrl = source.readString();
			// Any int other than 1 reads back as false; writeToParcel only writes 1 or 0.
			info.hasFirst = source.readInt() == 1;
			return info;
		}

		@Override
		public SearchResultInfo[] newArray(int size) {
			return new SearchResultInfo[size];
		}
	};

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getDxid() {
		return dxid;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public String getFrom() {
		return from;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getKname() {
		return kname;
	}

	public String getPagenum() {
		return pagenum;
	}

	public String getPages() {
		return pages;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getQiHao() {
		return qiHao;
	}

	public String getReaderUrl() {
		return readerUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getYear() {
		return year;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public boolean isHasFirst() {
		return hasFirst;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field has to be added at the same position here and in createFromParcel.
		// describeContents returns 0 because no file descriptors are written.
		dest.writeString(author);
		dest.writeString(content);
		dest.writeString(coverUrl);
		dest.writeString(detailUrl);
		dest.writeString(dxid);
		dest.writeString(firsturl);
		dest.writeString(from);
		dest.writeString(introduce);
		dest.writeString(isbn);
		dest.writeString(keyword);
		dest.writeString(kname);
		dest.writeString(pagenum);
		dest.writeString(pages);
		dest.writeString(publisher);
		dest.writeString(qiHao);
		dest.writeString(readerUrl);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(year);
		dest.writeString(ssnum);
		dest.writeString(pdfUrl);
		// Written last, after all strings, to match the final readInt in the CREATOR.
		dest.writeInt(hasFirst ? 1 : 0);
	}
}
