/*
 * Static wrappers around android.util.Log that write a tagged message at info, error, warn or
 * debug level and drop it when it is null; the throwing private constructor keeps the class from
 * being instantiated.
 */
package com.hikvision.mirror.util;

import android.util.Log;

public class Logger {
	public static final boolean DEBUG=true;

	private Logger() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void info(String tag, String info){
		if(info != null){
			Log.i(tag, info);
		}
	}

	public static void error(String tag, String info){
		if(info != null){
			Log.e(tag, info);
		}
	}

	public static void warn(String tag, String info){
		if(info != null){
			Log.w(tag, info);
		}
	}

	public static void debug(String tag, String info){
		if(info != null){
			Log.d(tag, info);
		}
	}
}
