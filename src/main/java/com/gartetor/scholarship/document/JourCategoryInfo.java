/*
 * Journal view of the same category data: magid and magname read and write the parent's id and
 * name, so both names always show the same values.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

/** 一种期刊: 与报纸同样的刊物信息, 分类 id 即刊号 magid, 名称即刊名 */
public class JourCategoryInfo extends NPCategoryInfo {

	public JourCategoryInfo() {
	}

	/**
	 * Reading is done entirely by the parent's Parcel constructor, so this class adds no fields of
	 * its own to the parcel.
	 */
	private JourCategoryInfo(Parcel source) {
		super(source);
	}

	public String getMagid() {
		return getcId();
	}

	public void setMagid(String magid) {
		setcId(magid);
	}

	public String getMagname() {
		return getName();
	}

	public void setMagname(String magname) {
		setName(magname);
	}

	/**
	 * This creator lets a parcel such as an Intent extra come back as a JourCategoryInfo rather
	 * than the parent type.
	 */
	public static final Parcelable.Creator<JourCategoryInfo> CREATOR = new Parcelable.Creator<JourCategoryInfo>() {
		public JourCategoryInfo[] newArray(int size) {
			return new JourCategoryInfo[size];
		}

		@Override
		public JourCategoryInfo createFromParcel(Parcel source) {
			return new JourCategoryInfo(source);
		}
	};
}
