/*
 * Represents one category or column entry: a name, id, update time, sort number, intro, resource
 * type and a follow-up URL. As a Parcelable it can be passed between Android components. It also
 * implements IResourceInfo, and the Parcel constructor mirrors writeToParcel's field order.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.IResourceInfo;

/**
 * 栏目_分类
 */
public class RssCataInfo implements Parcelable, IResourceInfo {
	
	private String cataName;//栏目名称 
	private String cataId;   //栏目Id 
	/**
	 * Stored as an int rather than a long, so it is written and read with writeInt and readInt.
	 */
	private int insertTime;//栏目更新时间
	private int sorder;//子栏目的排序号 
	private String intro;//子栏目简介
	private int resourceType;//资源类型
	/**
	 * URL to load when this entry is opened for further browsing.
	 */
	private String childUrl;     //可以继续点击的后续url
	
    public static final Parcelable.Creator<RssCataInfo> CREATOR = new Parcelable.Creator<RssCataInfo>() {

		@Override
		public RssCataInfo[] newArray(int size) {
			return new RssCataInfo[size];
		}

		@Override
		public RssCataInfo createFromParcel(Parcel source) {
			return new RssCataInfo(source);
		}
	};
	
	/**
	 * Reads cataName, cataId, insertTime, sorder, intro, resourceType and childUrl in that order.
	 * A field added to writeToParcel must be read here at the same position, or later values shift
	 * into the wrong fields.
	 */
	public RssCataInfo(Parcel source) {
		cataName = source.readString();
		cataId = source.readString();
		insertTime = source.readInt();
		sorder = source.readInt();
		intro = source.readString();
		resourceType = source.readInt();
		childUrl = source.readString();
	}
	
	public RssCataInfo() {}
	
	/**
	 * Strings and ints are interleaved, so reordering any write breaks reading unless the
	 * constructor above is changed the same way.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cataName);
		dest.writeString(cataId);
    	dest.writeInt(insertTime);
    	dest.writeInt(sorder);
    	dest.writeString(intro);
    	dest.writeInt(resourceType);
    	dest.writeString(childUrl);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getCataName() {
		return cataName;
	}
	public void setCataName(String cataName) {
		this.cataName = cataName;
	}
	public String getCataId() {
		return cataId;
	}
	public void setCataId(String cataId) {
		this.cataId = cataId;
	}
	public int getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}
	public int getSorder() {
		return sorder;
	}
	public void setSorder(int sorder) {
		this.sorder = sorder;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getResourceType() {
		return resourceType;
	}
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
	public String getChildUrl() {
		return childUrl;
	}
	public void setChildUrl(String childUrl) {
		this.childUrl = childUrl;
	}
}
