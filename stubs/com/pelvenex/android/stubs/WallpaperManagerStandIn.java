package com.pelvenex.android.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper service, a shadow of WallpaperManager registered in
 * robolectric.properties: Robolectric 4.18.1's own wallpaper shadow can't load on SDK 35.
 * It records the bitmap the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerStandIn {

	public static Bitmap wallpaper;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		// Only records the bitmap, unlike WallpaperManager, which applies it.
		wallpaper = bitmap;
	}
}
