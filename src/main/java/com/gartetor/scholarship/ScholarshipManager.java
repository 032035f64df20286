/*
 * Lazily created singleton that answers user questions for scholarly search through the
 * application context. School and username come from the saved login. The delivery email is kept
 * in a private preferences file, keyed per username. Favorites go to the favorites DAO for the
 * current user. Every call looks these up again, so a login switch takes effect on the next call.
 */
package com.gartetor.scholarship;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.BaseRoboApplication;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;

/** 学术搜索的用户信息: 学校, 文献传递的邮箱 (补填后记下), 收藏 */
public class ScholarshipManager {
	private static ScholarshipManager instance;

	public static synchronized ScholarshipManager getInstance() {
		if (instance == null) {
			instance = new ScholarshipManager();
		}
		return instance;
	}

	private Context context() {
		return BaseRoboApplication.getContext();
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences("scholarship", Context.MODE_PRIVATE);
	}

	public int getSchoolId() {
		return SaveLoginInfo.getSchoolId(context());
	}

	public String getUsername4BookReader() {
		return SaveLoginInfo.getUsername(context());
	}

	public String getEmail() {
		// The key is email_ plus the username, so user u reads email_u. The value is null until
		// completeEmail succeeds for that user.
		return prefs().getString("email_" + getUsername4BookReader(), null);
	}

	/** 向服务器补填邮箱; code 0 为失败 */
	public DocumentTransferInfo completeEmail(String email) {
		String user = getUsername4BookReader();
		DocumentTransferInfo info = JsonParser.documentTransfer(String.format(ScholarshipWebInterfaces.URL_COMPLETE_EMAIL,
				NetUtil.encodeParamter(user, "UTF-8"), NetUtil.encodeParamter(email, "UTF-8")));
		// Only a nonzero code stores the email locally; the reply is returned either way.
		if (info.getCode() != 0) {
			prefs().edit().putString("email_" + user, email).commit();
		}
		return info;
	}

	private SqliteFavoriteDao favorites() {
		return SqliteFavoriteDao.getInstance(context(), getUsername4BookReader());
	}

	public boolean isInFavorite(String id) {
		return id != null && favorites().exist(id);
	}

	public void add2Favorite(RssFavoriteInfo info) {
		favorites().insert(info);
	}

	public void deleteFromFavorite(RssFavoriteInfo info) {
		favorites().delete(info.getNewsId());
	}
}
