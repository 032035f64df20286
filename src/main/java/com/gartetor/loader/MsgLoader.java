/*
 * Background loader that fetches one URL and parses the reply into a single TMsg whose payload
 * class is given at construction. Cookie use is passed through to NetUtil. A blank url, an empty
 * body or any exception is returned as a TMsg with result 0 and a message, so callers read errors
 * from the result rather than catching them. Each start of the loader calls forceLoad, so nothing
 * is reused between starts.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.core.util.StringUtil;
import com.gartetor.core.R;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetUtil;
import com.gartetor.util.Utils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {

	private Context mContext;
	private String mUrl;
	private Class mClazz;
	private boolean mSupportCookie;

	public MsgLoader(Context context, Bundle args, Class clazz,
			boolean supportCookie) {
		super(context);
		mContext = context;
		// The address comes only from the "url" entry of the bundle given to the constructor.
		mUrl = args.getString("url");
		mClazz = clazz;
		mSupportCookie = supportCookie;
	}

	@Override
	public TMsg<T> loadInBackground() {
		try {
			if(StringUtil.isEmpty(mUrl)){
				return generateErrorResult(mContext,null,mContext.getString(R.string.exception_url_is_empty));
			}
			String result = NetUtil.loadString(mUrl, mSupportCookie);
			if (StringUtil.isEmpty(result)) {
				return generateErrorResult(mContext, null, mContext.getString(R.string.exception_data_is_empty));
			}
			// Builds TMsg<clazz> at runtime because the generic argument T is erased; without it
			// Gson could not type the payload.
			Type type = type(TMsg.class, mClazz);
			TMsg<T> tMsg = new Gson().fromJson(result, type);
			return tMsg;
		} catch (Exception ex) {
			ex.printStackTrace();
			return generateErrorResult(mContext, ex, null);
		}
	}

	private TMsg<T> generateErrorResult(Context context, Exception ex,
			String errorMsg) {
		TMsg<T> tMsg = new TMsg<T>();
		// Failure results always carry result 0; an exception's loading message is used when
		// present, otherwise errorMsg.
		tMsg.setResult(0);
		if (ex != null) {
			tMsg.setErrorMsg(Utils
					.getExceptionMessageForLoading(context, ex));
		} else {
			tMsg.setErrorMsg(errorMsg);
		}
		return tMsg;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * Runtime ParameterizedType with a null owner, holding the raw class and its type arguments
	 * for Gson.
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
