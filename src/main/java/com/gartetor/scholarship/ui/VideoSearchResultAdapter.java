package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.scholarship.R;

import java.util.List;
import java.util.Map;

/** 视频系列列表 ("videoInfo") */
public class VideoSearchResultAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> list;

	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = ResourceChannelAdapter.row(context, R.layout.scholarship_list_item, convertView, parent);
		VideoSeriesInfo info = (VideoSeriesInfo) list.get(position).get("videoInfo");
		ResourceChannelAdapter.setRow(row, info.getTitle(), info.getAbstracts(), info.getSerid());
		return row;
	}
}
