/*
 * Application subclass that prepares shared state when the process starts and stops the app's
 * services on exit. onCreate works in a fixed order: initGlobalVariables sets the home folder and
 * other ConstantModule values; a stored random number and a hashed device id are computed, with
 * the id written to a file under the home folder; the home folder and its .nomedia marker are
 * created; bundled resource archives are unpacked on a background thread when the stored resource
 * version is behind; and finally the package version goes into Global. The static context is set
 * first so getContext works during these steps, and it is cleared in exit.
 */
package com.gartetor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.elnoren.ReaderApplication;
import com.elnoren.document.Global;
import com.elnoren.util.ConstantModule;
import com.gartetor.logic.DeleteDatedIconTask;
import com.gartetor.util.L;
import com.gartetor.util.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class BaseRoboApplication extends ReaderApplication {
	private static final String TAG = BaseRoboApplication.class
			.getSimpleName();

	/**
	 * Built once when the class loads, from the device model and OS values.
	 */
	public static final String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2("
			+ Build.MODEL + "," + Build.VERSION.SDK + ","
			+ Build.VERSION.RELEASE + ")";
	/** 应用程序Context对象 */
	private static Context context;
	
	/**
	 * Set by initModulesGlobalVariables during onCreate; null before that.
	 */
	public static String UNIQUE_ID = null;

	/**
	 * Set during onCreate from the value stored in preferences.
	 */
	public static int HDD_INFO;
	/**
	 * 初始化应用程序方法，所有前台Activity、后台Service启动之前均会优先执行该方法
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// CookieSyncManager.getInstance can only be used after this call.
		CookieSyncManager.createInstance(getApplicationContext());// 初始化CookieSyncManager
		// Must come first, because homeFolder, which every later step uses, is assigned here.
		initGlobalVariables();
		initModulesGlobalVariables();
		initHomeFolder();
		unzipResources();
		this.initGlobal();
	}

	private void initHomeFolder() {
		if (!ConstantModule.homeFolder.exists()) {
			ConstantModule.homeFolder.mkdirs();
		}
		File nomedia = new File(ConstantModule.homeFolder, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initModulesGlobalVariables() {
		HDD_INFO = getHDDInfo();
		UNIQUE_ID = getDeviceUniqueId();
		
		
		// The device id file is only written while external storage is mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			if(!TextUtils.isEmpty(UNIQUE_ID)){
				SharedPreferences sp = getSharedPreferences("deviceUniqueId",
						Context.MODE_PRIVATE);
				String uniqueId = sp.getString("UNIQUE_ID", null);

		        File deviceFile = new File(ConstantModule.homeFolder + File.separator + "device");
		        if (!deviceFile.exists())
		        	deviceFile.mkdirs();			
				File file = new File(ConstantModule.homeFolder+File.separator + "device","device.txt");
				// Rewrites device.txt when the saved id is missing, differs from the current one,
				// or the file is gone; otherwise the file is left as it is. FileWriter truncates
				// the old content.
				if (TextUtils.isEmpty(uniqueId)
						|| !uniqueId.equals(UNIQUE_ID) || !file.exists()) {
					
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						FileWriter fw = new FileWriter(file);
						fw.write("");
						fw.write(UNIQUE_ID);

						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Saved on every launch, so the next launch compares against this value.
				sp.edit().putString("UNIQUE_ID", UNIQUE_ID).commit();
			}
			L.i(TAG, "HDDINFO:" + HDD_INFO + ", uniqueId.hashCode() :"
					+ UNIQUE_ID);
		}
	}

	/**
	 * Joins the telephony device id, SIM serial and Android ID with underscores and returns the
	 * decimal String.hashCode of the result; the "" + prefix turns a null value into the text
	 * "null" instead of throwing.
	 */
	private String getDeviceUniqueId() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(
				getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String uniqueId = tmDevice + "_" + tmSerial + "_" + androidId;

		uniqueId = String.valueOf(uniqueId.hashCode());

		return uniqueId;
	}

	/**
	 * Returns a nonzero random int saved under "HDDINFO". Zero means no value was saved yet, so
	 * the loop redraws until the value is nonzero, and later launches return the saved value.
	 */
	private int getHDDInfo() {
		SharedPreferences preferences = getSharedPreferences("ssreader",
				MODE_PRIVATE);
		int hddInfo = preferences.getInt("HDDINFO", 0);
		if (hddInfo == 0) {
			Random r = new Random(System.nanoTime());
			while (hddInfo == 0) {
				hddInfo = r.nextInt();
			}
			preferences.edit().putInt("HDDINFO", hddInfo).commit();
			return hddInfo;
		} else {
			return hddInfo;
		}

	}

	protected void initGlobalVariables() {
		// The home folder sits under external storage; the other fields hold action names and
		// content URIs used elsewhere through ConstantModule.
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(),
				"elnoren/iLibrary");

		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";

		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";

		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";
		ConstantModule.packageName = "com.superlib";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		ConstantModule.HostActivityAction = "com.gartetor.ui.LocalResourceHostActivity";
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.dao/books");
        ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.gartetor.dao/book/");
        ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/books");
        ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/book/");

        ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri
                .parse("content://com.gartetor.dao/shelf/books");
        ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.gartetor.dao/shelf/book/");
	}

	private String getLocalMacAddress() {
		String s;
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wifi == null) {
			s = "";
		} else {
			WifiInfo info = wifi.getConnectionInfo();
			s = info == null ? "" : info.getMacAddress();
		}
		return s;
	}

	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	private void unzipResources() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			final File configFileDir = new File(ConstantModule.homeFolder, "resources");
			final File skinFileDir = new File(ConstantModule.homeFolder, "skin_res");
			// The resources_version string must parse as an int, or a NumberFormatException is
			// thrown.
			final int newVersion = Integer.valueOf(getResources().getString(
					R.string.resources_version));
			int localVer = 0;
			if (configFileDir.exists() && configFileDir.isDirectory()) {
				// getLocalResVersion creates an empty version file if none exists, and an empty
				// file reads as version 0.
				localVer = getLocalResVersion(configFileDir.getAbsolutePath());
			}

			// Unpacks when either directory is missing or the saved version is lower; for example,
			// saved 3 and bundled 4 triggers a new unpack.
			if (!configFileDir.exists() || !configFileDir.isDirectory()
					|| !skinFileDir.exists() || !skinFileDir.isDirectory()
					|| localVer < newVersion) {
				Thread thread = new Thread() {

					@Override
					public void run() {
						InputStream dataSource = getResources()
								.openRawResource(R.raw.resources);
						if (dataSource != null) {
							// The version is saved only when the resources archive unpacked fully,
							// so a failed unpack is retried on the next launch; the skin archive
							// is unpacked either way.
							boolean unzipped = unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
							if (unzipped)
								setLocalResVersion(
										configFileDir.getAbsolutePath(), newVersion);
						}
						copyDefaultReadBk();
					}
				};
				thread.start();
			}
		}
	}

	private void copyDefaultReadBk() {
		InputStream dataSource = getResources().openRawResource(R.raw.skin_res);
		if (dataSource != null) {
			unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
		}
	}

	/**
	 * Returns 0 on success and -1 on any exception; the text is encoded with the platform default
	 * charset.
	 */
	public int writeFileSdcard(String fileName, String msg) {
		int i;
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = msg.getBytes();
			fout.write(bytes);
			fout.close();
			i = 0;
		} catch (Exception e) {
			e.printStackTrace();
			i = -1;
		}
		return i;
	}

	public String readFileSdcard(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			// Uses available() as the file size and fills the buffer with a single read call.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the write status from writeFileSdcard, not a version: 0 on success, -1 on a write
	 * failure, and 0 if the file could not be created.
	 */
	private int setLocalResVersion(String resDir, int newVer) {
		String versionPath = resDir + "/version";
		int rtVer = 0;
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			rtVer = writeFileSdcard(versionPath, String.valueOf(newVer));
		}
		return rtVer;
	}

	private int getLocalResVersion(String resDir) {
		String versionPath = resDir + "/version";
		int rtVer = 0;
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			String sVer = readFileSdcard(versionPath);
			// An empty file gives 0; non-numeric content throws NumberFormatException from
			// Integer.valueOf, which is not caught here.
			if (!sVer.equals(""))
				rtVer = Integer.valueOf(sVer);
			else
				rtVer = 0;
		}
		return rtVer;
	}

	/** 解压到 outputDirectory; 全部解出时为 true */
	private boolean unzip(InputStream zipStream, String outputDirectory) {
		try {
			ZipInputStream in = new ZipInputStream(zipStream);

			File file = new File(outputDirectory);
			if (!file.exists()) {
				file.mkdir();
			}
			// 找到ZipEntry
			ZipEntry entry = in.getNextEntry();
			File entryFile;
			String name;
			while (entry != null) {
				// Files are written under outputDirectory with their stored names using
				// createNewFile, so their parent folders must already exist, for example from
				// earlier directory entries.
				if (!entry.isDirectory()) {
					entryFile = new File(outputDirectory + File.separator
							+ entry.getName());
					entryFile.createNewFile();
					FileOutputStream out = new FileOutputStream(entryFile);
					int len;
					byte[] buffer = new byte[1024];

					try {
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} else {
					name = entry.getName();
					// Removes the trailing "/" that ends a directory entry name.
					name = name.substring(0, name.length() - 1);
					entryFile = new File(outputDirectory + File.separator + name);
					entryFile.mkdir();
				}
				entry = in.getNextEntry();
			}
			// 关闭输入流
			in.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The source stream is closed on success and on failure.
			try {
				zipStream.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * 获取应用程序Context对象
	 * 
	 * @return Context
	 */
	public static Context getContext() {
		return context;
	}

	private void checkUpdate() {
		Thread thread = new Thread() {
			@Override
			public void run() {
			}

		};
		thread.start();

	}

	private void initGlobal() {
		try {
			// A lookup failure leaves the Global version fields unchanged; serverVersion is fixed
			// at 1.
			Global.localVersion = getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			Global.localVerName = getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			Global.serverVersion = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exit() {
		super.exit();
		// Stops every service whose class name is in serviceNamePool; names that do not resolve to
		// a class are logged and skipped.
		for (String serviceName : serviceNamePool) {
			try {
				stopService(new Intent(this, Class.forName(serviceName)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// Icon cleanup runs asynchronously, and clearing context afterwards makes getContext
		// return null.
		new DeleteDatedIconTask().execute();
		context=null;
	}
}
