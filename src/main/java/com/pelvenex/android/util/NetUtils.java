/*
 * Checks connectivity and downloads a URL into a file on external storage, blocking the calling
 * thread until done. The outcome reaches a java.util.Observer, whose observable argument is always
 * null.
 */
package com.pelvenex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvenex.android.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observer;

public class NetUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline, and so does a network that exists but is not
		// connected yet.
		return info != null && info.isConnected();
	}

	/**
	 * Downloads url into fileName under sdcardPath on the sdcard, then tells the observer
	 * 100 when the whole file is written, or -1 when the download failed.
	 */
	public static void downloadRemoteFile(Context context, String url, String sdcardPath, String fileName, Observer observer) {
		int result = 100;
		try {
			File file = FileUtils.getFileFromSdCard(sdcardPath, fileName);
			// Makes the folder chain first, because FileOutputStream fails when the folder is
			// missing. A folder that can't be made shows up as an IOException when the stream
			// opens.
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// For an HTTP error status such as 404 this throws before the file is opened, so no
			// empty file is left behind and the result becomes -1.
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			L.e(L.LOGTAG, e.getMessage(), e);
			result = -1;
		}
		// Runs after success and after any IOException, so the observer hears once per call, with
		// 100 or -1. Other exceptions skip it.
		observer.update(null, result);
	}
}
