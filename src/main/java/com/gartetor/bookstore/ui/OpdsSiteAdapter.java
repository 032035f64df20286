/*
 * Shows OPDS catalog items, each a one-key map whose key gives the kind, as IReaderEx.parse builds
 * them. getView always shows the title. For book items (key "data") it also shows a cover read
 * from local storage and an add button, whose label and enabled state come from the shelf DAO and
 * Entry.state. handleEntryType sends a clicked item to one EntryTypeHandler method by the same
 * key. The list passed in is held, not copied, so add and clear change the caller's list. add does
 * not refresh the view, so callers call notifyDataSetChanged after adding.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.dao.IShelfDao;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Map;

/** OPDS 目录的各项: 子目录, 登录等只显示标题; 图书还显示封面和加入书架按钮 */
public class OpdsSiteAdapter extends BaseAdapter {
	public interface BtnAddToBookShelfListener {
		void addToBookShelf(Entry dataEntry);
	}

	public interface EntryTypeHandler {
		void isNullEntry();

		void isDirEntry(Entry dirEntry);

		void isDataEntry(Entry dataEntry);

		void isLoginEntry(Entry loginEntry);

		void isLogoutEntry(Entry logoutEntry);

		void isRegisterEntry(Entry dataEntry);
	}

	private final Context context;
	/**
	 * Each map holds one pair; only its first key or first value is read.
	 */
	private final ArrayList<Map<String, Entry>> entries;
	private final int layout;
	private IShelfDao shelfDao;
	/**
	 * Null when the three-argument constructor is used, and then every row hides the cover and the
	 * button.
	 */
	private ImageSize coverSize;
	private BtnAddToBookShelfListener addToBookShelfListener;

	public OpdsSiteAdapter(Context context, ArrayList<Map<String, Entry>> entries, int layout) {
		this.context = context;
		this.entries = entries;
		this.layout = layout;
	}

	public OpdsSiteAdapter(Context context, ArrayList<Map<String, Entry>> entries, IShelfDao shelfDao, int layout,
			int coverWidth, int coverHeight) {
		this(context, entries, layout);
		this.shelfDao = shelfDao;
		coverSize = new ImageSize(DisplayUtil.dp2px(context, coverWidth), DisplayUtil.dp2px(context, coverHeight));
	}

	public void setAddToBookShelfListener(BtnAddToBookShelfListener listener) {
		addToBookShelfListener = listener;
	}

	public void clear() {
		entries.clear();
		notifyDataSetChanged();
	}

	public void add(Map<String, Entry> entry) {
		entries.add(entry);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Map<String, Entry> getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 按项的种类调用 handler 的一个方法 */
	public void handleEntryType(EntryTypeHandler handler, Map<String, Entry> map) {
		// A null or empty map calls isNullEntry and nothing else.
		if (map == null || map.isEmpty()) {
			handler.isNullEntry();
			return;
		}
		String kind = map.keySet().iterator().next();
		Entry entry = map.get(kind);
		if (IReaderEx.DATA.equals(kind)) {
			handler.isDataEntry(entry);
		} else if ("login".equals(kind)) {
			handler.isLoginEntry(entry);
		} else if ("logout".equals(kind)) {
			handler.isLogoutEntry(entry);
		} else if ("register".equals(kind)) {
			handler.isRegisterEntry(entry);
		} else {
			handler.isDirEntry(entry);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps the visibility, text and click listener of its previous item,
			// so every branch below sets them again.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		Map<String, Entry> map = getItem(position);
		final Entry entry = map.values().iterator().next();
		((TextView) convertView.findViewById(R.id.tvRssCataItemName)).setText(entry.getTitle());
		ImageView ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
		Button btnAdd = (Button) convertView.findViewById(R.id.btnAdd);
		// A row counts as a book only with both the "data" key and a cover size; otherwise the
		// cover and the button are hidden.
		boolean book = map.containsKey(IReaderEx.DATA) && coverSize != null;
		ivCover.setVisibility(book ? View.VISIBLE : View.GONE);
		btnAdd.setVisibility(book ? View.VISIBLE : View.GONE);
		if (book) {
			String coverUrl = entry.getBookcover() == null ? null : entry.getBookcover().getLinkhref();
			// Reads the cover synchronously through loadLocalImageSync, from the path
			// ResourcePathGenerator gives for the id built from the cover link. A book without a
			// cover link passes null to buildSsidByUrl.
			Bitmap cover = SSImageLoader.getInstance().loadLocalImageSync(
					ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(coverUrl))), coverSize);
			ivCover.setImageBitmap(cover);
			boolean onShelf = shelfDao != null && shelfDao.isExist(entry.ssid);
			// The label is chosen in order: already on the shelf, then state 1 (the address is
			// being fetched), then addable. The button is disabled in the first two cases.
			btnAdd.setText(onShelf ? R.string.on_bookshelf : entry.state == 1 ? R.string.adding_to_bookshelf
					: R.string.add_to_bookshelf);
			btnAdd.setEnabled(!onShelf && entry.state != 1);
			// The listener is replaced on each bind so a recycled button reports this row's entry;
			// with no listener set, a click does nothing.
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addToBookShelfListener != null) {
						addToBookShelfListener.addToBookShelf(entry);
					}
				}
			});
		}
		return convertView;
	}
}
