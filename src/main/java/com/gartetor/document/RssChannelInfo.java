/*
 * A subscribable RSS channel that is passed between Android components as a Parcelable and handled
 * as an IResourceInfo. The CREATOR and writeToParcel move all five fields in one fixed order, the
 * three strings first and then the two ints.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** RSS 频道; addState 为 2 时已订阅 */
public class RssChannelInfo implements IResourceInfo, Parcelable {
	private String uuid;
	private String channel;
	private String imgUrl;
	private int resourceType;
	/**
	 * 0 when not subscribed and 2 when subscribed, as ContentCenterResourceLoadTask sets it from
	 * the local subscription table.
	 */
	private int addState;

	public static final Parcelable.Creator<RssChannelInfo> CREATOR = new Parcelable.Creator<RssChannelInfo>() {
		@Override
		public RssChannelInfo createFromParcel(Parcel source) {
			RssChannelInfo info = new RssChannelInfo();
			// Must read in exactly the order writeToParcel writes: uuid, channel, imgUrl,
			// resourceType, addState. A new field has to go at the same position in both methods.
			info.uuid = source.readString();
			info.channel = source.readString();
			info.imgUrl = source.readString();
			info.resourceType = source.readInt();
			info.addState = source.readInt();
			return info;
		}

		@Override
		public RssChannelInfo[] newArray(int size) {
			return new RssChannelInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(channel);
		dest.writeString(imgUrl);
		dest.writeInt(resourceType);
		dest.writeInt(addState);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}
}
