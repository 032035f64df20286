/*
 * Adapter for video series search results, built on ResourceChannelAdapter's shared row helpers.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.scholarship.R;

import java.util.List;
import java.util.Map;

/** 视频系列列表 ("videoInfo") */
public class VideoSearchResultAdapter extends ArrayAdapter<Map<String, Object>> {

	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> list) {
		super(context, R.layout.scholarship_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = ResourceChannelAdapter.row(getContext(), R.layout.scholarship_list_item, convertView, parent);
		VideoSeriesInfo info = (VideoSeriesInfo) getItem(position).get("videoInfo");
		// The abstract fills the info line, and the series id serves as the local cover key.
		ResourceChannelAdapter.setRow(row, info.getTitle(), info.getAbstracts(), info.getSerid());
		return row;
	}
}
