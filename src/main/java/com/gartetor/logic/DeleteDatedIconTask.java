/*
 * Deletes the files in the icons folder under the home folder that were last changed more than
 * ICON_EXPIRE_TIME ago, and returns how many were deleted.
 */
package com.gartetor.logic;

import android.os.AsyncTask;

import com.elnoren.util.ConstantModule;

import java.io.File;

/** 删除缓存中过期的图标 */
public class DeleteDatedIconTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which exceeds the int
	 * range, hence 30L.
	 */
	public static final long ICON_EXPIRE_TIME = 30L * 24 * 60 * 60 * 1000;

	@Override
	protected Integer doInBackground(Void... params) {
		File[] icons = new File(ConstantModule.homeFolder, "icons").listFiles();
		int deleted = 0;
		if (icons != null) {
			long now = System.currentTimeMillis();
			for (File icon : icons) {
				if (icon.isFile() && now - icon.lastModified() > ICON_EXPIRE_TIME && icon.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
