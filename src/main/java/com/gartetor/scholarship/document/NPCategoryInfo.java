/*
 * Category entry extended with period, ISSN and image link strings, carried between components as
 * a Parcelable. The base id and name are written and read first through CateInfo. The three extra
 * strings follow in a fixed order that the parcel constructor and writeToParcel must share.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPCategoryInfo extends CateInfo implements Parcelable {

	/**
	 * Defaults to empty strings so that a newly built object returns "" until set; a parcel can
	 * still restore null if null was written.
	 */
	private String period = "";
	private String issn = "";
	private String imgLink = "";

	public NPCategoryInfo() {
	}

	public NPCategoryInfo(Parcel source) {
		// super must read cId and name first; reading the three strings before it would shift
		// every value by two places.
		super(source);
		this.period = source.readString();
		this.issn = source.readString();
		this.imgLink = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.period);
		dest.writeString(this.issn);
		dest.writeString(this.imgLink);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	/**
	 * Hides the base CREATOR, so unparcelling through NPCategoryInfo.CREATOR restores all five
	 * fields.
	 */
	public static final Parcelable.Creator<NPCategoryInfo> CREATOR = new Parcelable.Creator<NPCategoryInfo>() {
		public NPCategoryInfo[] newArray(int size) {
			return new NPCategoryInfo[size];
		}

		@Override
		public NPCategoryInfo createFromParcel(Parcel source) {
			return new NPCategoryInfo(source);
		}
	};

}
