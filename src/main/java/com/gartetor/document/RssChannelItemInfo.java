/*
 * One article entry in a channel, passed between components as a Parcelable. RSSDetailInfoLoadTask
 * uses its id to fetch the article and passes its version to the local lookup and store.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** 频道中的一篇文章 */
public class RssChannelItemInfo implements Parcelable {
	private String id;
	private String title;
	private String link;
	private String chnlUuid;
	/**
	 * Passed with the id to the site table lookup, and saved with each downloaded copy.
	 */
	private int version;

	public static final Parcelable.Creator<RssChannelItemInfo> CREATOR = new Parcelable.Creator<RssChannelItemInfo>() {
		@Override
		public RssChannelItemInfo createFromParcel(Parcel source) {
			RssChannelItemInfo info = new RssChannelItemInfo();
			// The order must mirror writeToParcel: four strings, then the version int.
			info.id = source.readString();
			info.title = source.readString();
			info.link = source.readString();
			info.chnlUuid = source.readString();
			info.version = source.readInt();
			return info;
		}

		@Override
		public RssChannelItemInfo[] newArray(int size) {
			return new RssChannelItemInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(chnlUuid);
		dest.writeInt(version);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public int getVersion() {
		return version;
	}
}
