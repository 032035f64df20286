/*
 * Adapter for channel hot lists. getView reads the BookInfo under "hotBook" and uses the type from
 * setType to choose the info line and the cover id. Its static helpers row and setRow also build
 * the rows of the search result and video adapters.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookInfo;

import java.util.ArrayList;
import java.util.Map;

/** 频道首页的热门图书, 期刊或报纸 ("hotBook") */
public class ResourceChannelAdapter extends ArrayAdapter<Map<String, Object>> {
	/**
	 * Defaults to 0 until setType is called. Any type other than book or journal reads the
	 * newspaper fields.
	 */
	private int type;

	public ResourceChannelAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, R.layout.scholarship_list_item, list);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(getContext(), R.layout.scholarship_list_item, convertView, parent);
		BookInfo info = (BookInfo) getItem(position).get("hotBook");
		boolean book = type == ResourceChannelActivity.CHANNEL_BOOK;
		// Books use dxid, journals magid, and all other types npid; the info line shows the author
		// for books and the period otherwise.
		String id = book ? info.getDxid() : type == ResourceChannelActivity.CHANNEL_JOURNAL ? info.getMagid() : info.getNpid();
		setRow(row, info.getTitle(), book ? info.getAuthor() : info.getPeriod(), id);
		return row;
	}

	static View row(Context context, int layout, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new one only otherwise.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}

	/** 行的标题, 说明和本地封面 (有 ivCover 时) */
	static void setRow(View row, String title, String info, String coverId) {
		((TextView) row.findViewById(R.id.tvTitle)).setText(title);
		((TextView) row.findViewById(R.id.tvInfo)).setText(info);
		ImageView ivCover = (ImageView) row.findViewById(R.id.ivCover);
		// Layouts without a cover view skip the image. Otherwise the cover is loaded synchronously
		// from the local path built from the id.
		if (ivCover != null) {
			ivCover.setImageBitmap(SSImageLoader.getInstance().loadLocalImageSync(
					ResourcePathGenerator.getLocalResourceCoverPath(coverId)));
		}
	}
}
