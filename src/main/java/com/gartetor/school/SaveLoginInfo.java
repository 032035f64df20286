/*
 * Reads and writes the signed-in user in the private "login_info" preferences. save stores one
 * name under username, uid and name. The getters fall back to GUEST, empty text or 0 when a key is
 * missing. Nothing here writes schoolId, areaId or miniAvatarUrl.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.util.ConstantModule;
import com.gartetor.util.NetUtil;

import java.io.File;

/** 登录用户的信息, 存在 preferences 中; 未登录时用户名为 "guest" */
public class SaveLoginInfo {
	public static final String GUEST = "guest";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	}

	/** 登录: 记下用户名 (也作为 uid 和显示的名字) */
	public static void save(Context context, String username) {
		// commit writes synchronously, so a getter called right after sees the new name.
		prefs(context).edit().putString("username", username).putString("uid", username).putString("name", username)
				.commit();
	}

	public static String getUsername(Context context) {
		return prefs(context).getString("username", GUEST);
	}

	public static String getUid(Context context) {
		return prefs(context).getString("uid", "");
	}

	public static String getName(Context context) {
		return prefs(context).getString("name", "");
	}

	public static int getSchoolId(Context context) {
		return prefs(context).getInt("schoolId", 0);
	}

	public static int getAreaId(Context context) {
		return prefs(context).getInt("areaId", 0);
	}

	public static String getMiniAvatarUrl(Context context) {
		return prefs(context).getString("miniAvatarUrl", "");
	}

	/** 小头像的本地文件, 以 UTF-8 编码的用户名命名 */
	public static String getMiniAvatarPathUTF8Encode(Context context) {
		File avatars = new File(ConstantModule.homeFolder, "avatar");
		// With nobody signed in, the file name is built from GUEST, so every guest gets the same
		// avatar path.
		return new File(avatars, NetUtil.encodeParamter(getUsername(context), "UTF-8") + ".jpg").getAbsolutePath();
	}
}
