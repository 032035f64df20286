/*
 * Loads one URL in the background and parses its JSON into a TMsgList of the element class given
 * at construction. loadInBackground fetches the url from the args bundle through NetUtil, with or
 * without cookies, and hands the text to Gson with a type built at runtime. An empty url, an empty
 * reply or any exception becomes a TMsgList with result 0 and an error message instead of a thrown
 * error. onStartLoading forces a new load each time the loader starts.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.core.util.StringUtil;
import com.gartetor.core.R;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetUtil;
import com.gartetor.util.Utils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MsgListLoader<T> extends AsyncTaskLoader<TMsgList<T>> {

	private Context mContext;
	private String mUrl;
	private Class mClazz;
	private boolean mSupportCookie;

	public MsgListLoader(Context context, Bundle args, Class clazz,
			boolean supportCookie) {
		super(context);
		mContext = context;
		// Read once here; the bundle must hold the address under the key "url".
		mUrl = args.getString("url");
		mClazz = clazz;
		mSupportCookie = supportCookie;
	}

	@Override
	public TMsgList<T> loadInBackground() {
		try {
			if(StringUtil.isEmpty(mUrl)){
				return generateErrorResult(mContext,null,mContext.getString(R.string.exception_url_is_empty));
			}
			String result = NetUtil.loadString(mUrl, mSupportCookie);
			if (StringUtil.isEmpty(result)) {
				return generateErrorResult(mContext, null, mContext.getString(R.string.exception_data_is_empty));
			}
			// T is erased at runtime, so the element class is joined with TMsgList into a
			// parameterized type for Gson, e.g. TMsgList<String> when clazz is String.class.
			Type type = type(TMsgList.class, mClazz);
			TMsgList<T> tMsgList = new Gson().fromJson(result, type);
			return tMsgList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return generateErrorResult(mContext, ex, null);
		}
	}

	private TMsgList<T> generateErrorResult(Context context, Exception ex,
			String errorMsg) {
		TMsgList<T> tMsgList = new TMsgList<T>();
		// Result 0 marks failure; when an exception is given, its loading message replaces
		// errorMsg.
		tMsgList.setResult(0);
		if (ex != null) {
			tMsgList.setErrorMsg(Utils
					.getExceptionMessageForLoading(context, ex));
		} else {
			tMsgList.setErrorMsg(errorMsg);
		}
		return tMsgList;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * Minimal ParameterizedType with no owner type, enough for Gson to resolve the generic fields
	 * of raw.
	 */
	static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}
}
