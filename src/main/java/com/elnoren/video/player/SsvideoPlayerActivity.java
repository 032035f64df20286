/*
 * Shows a series title and the file names of its videos. The series comes from the "SeriesInfo"
 * extra, a background thread fetches and parses the play list, and the UI thread then hides the
 * wait view and fills the list.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video player (a renderer, not rebuilt): shows the series (extra "SeriesInfo") and
 * the titles of the videos of its play list, loaded from the server through a PlayListLoader.
 */
public class SsvideoPlayerActivity extends Activity {
	private final List<String> titles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		// The extra must be present, since a missing one makes getTitle throw
		// NullPointerException.
		final VideoSeriesInfo series = (VideoSeriesInfo) getIntent().getSerializableExtra("SeriesInfo");
		((TextView) findViewById(R.id.tvTitle)).setText(series.getTitle());
		final ListView lvContent = (ListView) findViewById(R.id.lvContent);
		lvContent.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		new Thread() {
			@Override
			public void run() {
				String json = NetUtil.getString(String.format(ScholarshipWebInterfaces.URL_VIDEO_PLAYLIST, series.getSerid()));
				final List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
				// A failed fetch leaves the play list empty, so the wait view still hides and the
				// list stays blank.
				if (json != null) {
					new VideoPlayListFromStringLoader(json).load(playList);
				}
				// titles backs the adapter, so it is changed only on the UI thread, right before
				// notifyDataSetChanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.pbWait).setVisibility(View.GONE);
						for (SSVideoPlayListBean video : playList) {
							titles.add(video.getStrVideoFileName());
						}
						((ArrayAdapter<?>) lvContent.getAdapter()).notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
}
