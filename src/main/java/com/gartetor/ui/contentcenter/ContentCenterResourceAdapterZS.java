/*
 * Lists RssChannelInfo, WebAppInfo and RssCataInfo items in the content_center_item row. Channels
 * and apps get their local icon and a subscribe button, while any other item shows only its name.
 * Whether an item counts as added comes from collectionsDao for the current school and user when a
 * dao is set, else from addState 2. A tap flips addState between 0 and 2, tells the
 * SubscriptionListener and redraws.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.superlib.R;

import java.util.List;

/** 内容中心的列表: 栏目, 频道和应用; 频道和应用有图标和订阅按钮 */
public class ContentCenterResourceAdapterZS extends BaseAdapter {
	private final Context context;
	private final List<IResourceInfo> resources;
	private SqliteCollectionsDao collectionsDao;
	private ContentCenterResourceAdapter.SubscriptionListener subscriptionListener;
	private String cataId;

	public ContentCenterResourceAdapterZS(Context context, List<IResourceInfo> resources) {
		this.context = context;
		this.resources = resources;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public void setSubscriptionListener(ContentCenterResourceAdapter.SubscriptionListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public List<IResourceInfo> getResourcesList() {
		return resources;
	}

	public void add(IResourceInfo resource) {
		// add does not notify; the caller must call notifyDataSetChanged afterwards.
		resources.add(resource);
	}

	public void clear() {
		resources.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every view in the row is reset below for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.content_center_item, parent, false);
		}
		final IResourceInfo resource = resources.get(position);
		String id = null;
		String name;
		int addState = 0;
		if (resource instanceof RssChannelInfo) {
			id = ((RssChannelInfo) resource).getUuid();
			name = ((RssChannelInfo) resource).getChannel();
			addState = ((RssChannelInfo) resource).getAddState();
		} else if (resource instanceof WebAppInfo) {
			id = ((WebAppInfo) resource).getId();
			name = ((WebAppInfo) resource).getName();
			addState = ((WebAppInfo) resource).getAddState();
		} else {
			// Any other type reaches this cast, which throws if the item is not an RssCataInfo.
			name = ((RssCataInfo) resource).getCataName();
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(name);
		((ImageView) convertView.findViewById(R.id.ivIcon)).setImageBitmap(id == null ? null
				: BitmapFactory.decodeFile(ResourcePathGenerator.getLocalIconPathById(id)));
		Button btnSubscribe = (Button) convertView.findViewById(R.id.btnSubscribe);
		btnSubscribe.setVisibility(id == null ? View.GONE : View.VISIBLE);
		// With a dao, stored subscriptions override addState: a channel with addState 2 but no dao
		// record shows as not subscribed.
		final boolean added = id != null && (collectionsDao != null ? collectionsDao.exist(id,
				SaveLoginInfo.getSchoolId(context), SaveLoginInfo.getUsername(context)) : addState == 2);
		btnSubscribe.setText(added ? R.string.subscribed : R.string.subscribe);
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// added is captured when the row is drawn. notifyDataSetChanged below redraws the
				// row, so the next tap sees the new state.
				if (resource instanceof RssChannelInfo) {
					((RssChannelInfo) resource).setAddState(added ? 0 : 2);
				} else {
					((WebAppInfo) resource).setAddState(added ? 0 : 2);
				}
				// The listener gets the adapter's cataId, which stays null unless setCataId was
				// called.
				if (subscriptionListener != null && added) {
					subscriptionListener.onDelSubscription(cataId, resource);
				} else if (subscriptionListener != null) {
					subscriptionListener.onAddSubscription(cataId, resource);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
