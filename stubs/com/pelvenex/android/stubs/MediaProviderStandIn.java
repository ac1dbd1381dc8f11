package com.pelvenex.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's media provider (authority "media"), which tests register with
 * Robolectric.setupContentProvider: Robolectric's FakeMediaProvider refuses inserts that set
 * _data, as this legacy app's do. It keeps the rows it is given (row n is id n) and answers
 * getType with the row's mime type.
 */
public class MediaProviderStandIn extends ContentProvider {

	public final List<ContentValues> rows = new CopyOnWriteArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public String getType(Uri uri) {
		return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// query gives null and update and delete change nothing, unlike the platform's media
		// provider, which answers with a cursor and applies them.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
