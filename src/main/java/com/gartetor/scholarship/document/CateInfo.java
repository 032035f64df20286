/*
 * Parcelable pair of a category id and name. The parcel constructor reads the fields in the same
 * order writeToParcel writes them, cId then name. Subclasses append their own fields after these
 * two.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class CateInfo implements Parcelable {
	protected String cId;// 分类id
	protected String name;// 分类名称

	/**
	 * Public so subclass parcel constructors can read the base fields first and then their own.
	 */
	public CateInfo(Parcel source) {
		this.cId = source.readString();
		this.name = source.readString();
	}

	public CateInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cId);
		dest.writeString(this.name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Android rebuilds instances from a parcel through CREATOR; it builds only CateInfo, and
	 * subclasses declare their own.
	 */
	public static final Parcelable.Creator<CateInfo> CREATOR = new Parcelable.Creator<CateInfo>() {
		public CateInfo[] newArray(int size) {
			return new CateInfo[size];
		}

		@Override
		public CateInfo createFromParcel(Parcel source) {
			return new CateInfo(source);
		}
	};

	@Override
	public String toString() {
		return "[CateInfo: cId=" + cId + ", name=" + name + "]";
	}

}
