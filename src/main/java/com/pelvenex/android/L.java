/*
 * Routes log calls to android.util.Log: i always writes, d writes only while debugLogEnabled is
 * true, and e takes its own tag instead of LOGTAG.
 */
package com.pelvenex.android;

import android.util.Log;

/**
 * Logging helper: joins any number of parts into one message under the app's tag.
 */
public class L {

	public static String LOGTAG = "fanclub";
	public static boolean debugLogEnabled = false;

	public static void i(Object... parts) {
		Log.i(LOGTAG, join(parts));
	}

	public static void d(Object... parts) {
		if (debugLogEnabled) {
			Log.d(LOGTAG, join(parts));
		}
	}

	public static void e(String tag, String message, Throwable throwable) {
		// A null message, such as that of an exception that has none, is logged as the text null.
		Log.e(tag, String.valueOf(message), throwable);
	}

	private static String join(Object... parts) {
		StringBuilder message = new StringBuilder();
		for (Object part : parts) {
			// StringBuilder.append uses String.valueOf, so the parts ("a", null, 1) give the
			// message anull1.
			message.append(part);
		}
		return message.toString();
	}
}
