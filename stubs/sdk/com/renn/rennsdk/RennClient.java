/*
 * Stand-in for the Renren SDK (not served by any registry; Renren's sign-in and share service is not
 * rebuilt): only what WeiboShareActivity calls. login() asks for the Renren account in a plain
 * dialog and signs in only when the user does so there; a feed is posted over HTTP to Renren's API
 * host, which the stub server stands in for.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RennClient {
	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static class AccessToken {
		public String accessToken;
		public long expiresIn;
	}

	private static final String FEED_URL = "http://api.renren.example/v2/feed/put";
	private static final long EXPIRES_IN = 30L * 24 * 60 * 60;
	private static RennClient instance;

	private final SharedPreferences prefs;
	private LoginListener loginListener;

	private RennClient(Context context) {
		prefs = context.getSharedPreferences("renren_sdk", Context.MODE_PRIVATE);
	}

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient(context.getApplicationContext());
		}
		return instance;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void login(Activity activity) {
		final EditText account = new EditText(activity);
		account.setHint("Renren account");
		new AlertDialog.Builder(activity).setTitle("Renren").setView(account)
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						if (name.isEmpty()) {
							loginListener.onLoginCanceled();
							return;
						}
						// In this stub the uid and the "renren-" token are made up locally from
						// the typed name, and an empty name counts as a cancel. Renren's real SDK
						// gets them from Renren's sign-in.
						long uid = name.hashCode() & 0x7fffffffL;
						prefs.edit().putLong("uid", uid).putString("token", "renren-" + uid)
								.putLong("expiresIn", EXPIRES_IN).commit();
						loginListener.onLoginSuccess();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginListener.onLoginCanceled();
					}
				}).show();
	}

	public Long getUid() {
		return prefs.contains("uid") ? prefs.getLong("uid", 0) : null;
	}

	public AccessToken getAccessToken() {
		AccessToken token = new AccessToken();
		token.accessToken = prefs.getString("token", null);
		token.expiresIn = prefs.getLong("expiresIn", 0);
		return token;
	}

	public RennService getRennService() {
		return new RennService();
	}

	public class RennService {
		public void sendAsynRequest(final PutFeedParam param, final RennExecutor.CallBack callBack) throws RennException {
			final String token = getAccessToken().accessToken;
			if (token == null) {
				throw new RennException("not signed in to Renren");
			}
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread() {
				@Override
				public void run() {
					String answer;
					int status;
					try {
						StringBuilder form = new StringBuilder("access_token=" + URLEncoder.encode(token, "UTF-8"));
						for (Map.Entry<String, String> p : param.getParams().entrySet()) {
							form.append('&').append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
						}
						HttpURLConnection conn = (HttpURLConnection) new URL(FEED_URL).openConnection();
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(form.toString().getBytes("UTF-8"));
						out.close();
						status = conn.getResponseCode();
						InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
						answer = in == null ? "" : IOUtils.toString(in, "UTF-8");
					} catch (Exception e) {
						status = -1;
						answer = e.toString();
					}
					final int code = status;
					final String text = answer;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (code == 200) {
								callBack.onSuccess(new RennResponse(text));
							} else {
								callBack.onFailed(String.valueOf(code), text);
							}
						}
					});
				}
			}.start();
		}
	}
}
