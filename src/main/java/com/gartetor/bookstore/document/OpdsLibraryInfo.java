/*
 * Describes an OPDS library entry by its uuid, title, summary, main URL, search URL and sort
 * order. It is Parcelable, so it can be passed between Android components. Both order-taking and
 * order-less constructors exist, and the Parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

public class OpdsLibraryInfo implements Parcelable {

	private String uuid;
	private String title;
	private String summary;
	private	String mainUrl;
	private String searchUrl;
	/**
	 * Defaults to 1 for objects built without an explicit order. The Parcel constructor and the
	 * six-argument constructor overwrite it.
	 */
	private int order = 1;
	
	public static final Parcelable.Creator<OpdsLibraryInfo> CREATOR = new Parcelable.Creator<OpdsLibraryInfo>() {

		@Override
		public OpdsLibraryInfo[] newArray(int size) {
			return new OpdsLibraryInfo[size];
		}

		@Override
		public OpdsLibraryInfo createFromParcel(Parcel source) {
			return new OpdsLibraryInfo(source);
		}
	};
	
	public OpdsLibraryInfo(){
		
	}
	
	/**
	 * Fields are read as uuid, title, summary, mainUrl, searchUrl, then order. This must match
	 * writeToParcel exactly.
	 */
	public OpdsLibraryInfo(Parcel source) {
		uuid = source.readString();
		title = source.readString();
		summary = source.readString();
		mainUrl = source.readString();
		searchUrl = source.readString();
		order = source.readInt();
	}
	
	/**
	 * The parameter order (title, summary, mainUrl, uuid, searchUrl) differs from the parcel
	 * order, so callers must pass uuid fourth. order keeps its default of 1.
	 */
	public OpdsLibraryInfo(String title, String summary , String mainUrl , String uuid, String searchUrl) {
		this.title = title;
		this.summary = summary;
		this.mainUrl = mainUrl;
		this.uuid = uuid;
		this.searchUrl = searchUrl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(mainUrl);
		dest.writeString(searchUrl);
		
		dest.writeInt(order);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Delegates to the five-argument constructor first, so order is the only value set afterwards.
	 */
	public OpdsLibraryInfo(String title, String summary , String mainUrl , String uuid ,String searchUrl, int order){
		this(title, summary , mainUrl, uuid, searchUrl);
		setOrder(order);
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMainUrl() {
		return mainUrl;
	}
	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
}
