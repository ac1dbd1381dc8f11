/*
 * Starts the scan from the constructor and passes no completion listener, so the object holds
 * nothing and callers get no result back.
 */
package com.pelvenex.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to scan a new file, so that the gallery and players see it.
 */
public class MediaScannerNotifier {

	public MediaScannerNotifier(Context context, String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimeType }, null);
	}
}
