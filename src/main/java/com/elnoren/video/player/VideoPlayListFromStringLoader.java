/*
 * Builds a play list from a JSON string held in memory rather than from a URL, so makeUrl returns
 * null and loadPlayList ignores its url argument. It fills the inherited videoSeries and
 * canDownload fields and appends one bean per video object to the caller's list.
 */
package com.elnoren.video.player;

import android.text.TextUtils;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.Md5Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayListFromStringLoader extends PlayListLoader {
	private String jsonString;
	public VideoPlayListFromStringLoader(String jsonString){
		this.jsonString = jsonString;
	}
	@Override
	protected String makeUrl(int page){
		return null;
	}
	
	@Override	
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList) {
		PageInfo pageInfo = new PageInfo();
		videoSeries = new VideoSeriesInfo();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			JSONArray jVideoList = jobj.optJSONArray("videolist");

			videoSeries.setTitle(jobj.optString("title"));
			videoSeries.setSerid(jobj.optString("seriesid"));
			videoSeries.setAbstracts(jobj.optString("content"));
			if (TextUtils.isEmpty(videoSeries.getSerid()))
				videoSeries.setSerid(Md5Util.strToMd5(jsonString));
			canDownload = jobj.optInt("candownload") == 1;
			
			if(jVideoList != null){
				for(int i = 0; i < jVideoList.length(); i++){
				    JSONObject jVideo = jVideoList.optJSONObject(i);
				    // Entries that are not JSON objects are skipped.
				    if(jVideo != null){
			            SSVideoPlayListBean playListBean = new SSVideoPlayListBean();
			            playListBean.setStrVideoRemoteUrl(jVideo.optString("videopathmp4"));
			            playListBean.setStrVideoFileName(jVideo.optString("title"));
			            playListBean.setStrVideoId(jVideo.optString("videoid"));
			            // Every bean shares the series id chosen above.
			            playListBean.setStrSeriesId(videoSeries.getSerid());
			            playList.add(playListBean);
				    }
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The total page count is the list's size, which includes any items the caller added
        // before this call.
        pageInfo.setTotalPage(playList.size());
		return pageInfo;
	}
}
