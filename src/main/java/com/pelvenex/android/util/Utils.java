/*
 * Wraps Toast.makeText(...).show() for a string resource or a plain text. The short and long
 * variants differ only in the duration constant.
 */
package com.pelvenex.android.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void showToastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
