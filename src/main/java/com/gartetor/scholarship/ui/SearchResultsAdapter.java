/*
 * Adapter for search results. Each row shows the title, a line joined from the non-empty author,
 * kname, from and year values, and the dxid cover. A read button shows only for book results that
 * have a PDF address when a download handler is set.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;

import java.util.ArrayList;
import java.util.Map;

/** 搜索结果 ("resultInfo"); 图书 (类型 1) 有阅读地址时显示阅读按钮 */
public class SearchResultsAdapter extends ArrayAdapter<Map<String, Object>> {
	private static final int TYPE_BOOK = 1;
	private final int layout;
	/**
	 * Defaults to 0, so the read button stays hidden until setType(1).
	 */
	private int type;
	private BookDownloadHandler bookDownloadHandler;

	public interface BookDownloadHandler {
		void downloadBook(String pdfUrl);
	}

	public SearchResultsAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this(context, list, R.layout.scholarship_list_item);
	}

	public SearchResultsAdapter(Context context, ArrayList<Map<String, Object>> list, int layout) {
		super(context, layout, list);
		this.layout = layout;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBookDownloadHandler(BookDownloadHandler bookDownloadHandler) {
		this.bookDownloadHandler = bookDownloadHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = ResourceChannelAdapter.row(getContext(), layout, convertView, parent);
		final SearchResultInfo info = (SearchResultInfo) getItem(position).get("resultInfo");
		StringBuilder text = new StringBuilder();
		// Empty parts are skipped and the rest are joined by two spaces. Example: author "A",
		// empty kname, from "B", year "Y" give "A  B  Y".
		for (String part : new String[] { info.getAuthor(), info.getKname(), info.getFrom(), info.getYear() }) {
			if (!StringUtil.isEmpty(part)) {
				text.append(text.length() > 0 ? "  " : "").append(part);
			}
		}
		ResourceChannelAdapter.setRow(row, info.getTitle(), text.toString(), info.getDxid());
		View btnRead = row.findViewById(R.id.btnRead);
		if (btnRead != null) {
			// All three conditions must hold, so a missing handler or PDF address hides the
			// button.
			boolean readable = type == TYPE_BOOK && bookDownloadHandler != null && !StringUtil.isEmpty(info.getPdfUrl());
			btnRead.setVisibility(readable ? View.VISIBLE : View.GONE);
			// The listener is rebound on every call so a recycled row acts for its current result.
			btnRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bookDownloadHandler.downloadBook(info.getPdfUrl());
				}
			});
		}
		return row;
	}
}
