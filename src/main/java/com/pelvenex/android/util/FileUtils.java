/*
 * Builds the File externalStorage/path/fileName without creating or checking anything on disk.
 */
package com.pelvenex.android.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * The file fileName in the folder path under the external storage (sdcard).
	 */
	public static File getFileFromSdCard(String path, String fileName) {
		return new File(new File(Environment.getExternalStorageDirectory(), path), fileName);
	}
}
