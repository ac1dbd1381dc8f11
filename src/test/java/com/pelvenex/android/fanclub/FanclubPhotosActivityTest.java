/*
 * Robolectric tests of the photos screen. A ClubServer serves a 6×4 PNG, and the page's FC bridge
 * receives a JSON item with a name and a medium_url. Each button then starts a background download
 * whose end shows as a toast. The wallpaper button hands the decoded bitmap to
 * WallpaperManagerStandIn, and save inserts the image into MediaStore. A missing file must close
 * the dialog with an error, and without mounted storage nothing is fetched. The music tests share
 * awaitToast.
 */
package com.pelvenex.android.fanclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.pelvenex.android.fanclub.lordoftheringstwo.R;
import com.pelvenex.android.stubs.ClubServer;
import com.pelvenex.android.stubs.WallpaperManagerStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanclubPhotosActivityTest {

	private ClubServer server;
	private FanclubPhotosActivity photos;
	private WebView webView;

	@Before
	public void openPhotos() throws Exception {
		File folder = Files.createTempDirectory("club").toFile();
		// A blank 6 by 4 image; the wallpaper test checks these sizes, which proves the file was
		// decoded and not just fetched.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "ring.png"));
		server = new ClubServer(folder, 0);
		photos = Robolectric.buildActivity(FanclubPhotosActivity.class).setup().get();
		webView = (WebView) photos.findViewById(R.id.photos_web_view);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void pick(String name) {
		FanclubPhotosActivity.JavaScriptInterface fc =
				(FanclubPhotosActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("FC");
		// medium_url points at name.png on the local server, so pick("gone") gets a 404.
		fc.setFanItem("{\"name\":\"" + name + "\",\"medium_url\":\"http://127.0.0.1:" + server.getPort() + "/" + name + ".png\"}");
	}

	/** Runs the main looper until the background job's toast shows text. */
	static void awaitToast(String text) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about 10 s, and idles the main looper each
		// round so work posted back from the background can run and toast.
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Repeats the check as an assertion, so a timeout reports both the expected text and the
		// last toast.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadsThePhotosPage() {
		assertEquals(photos.getString(R.string.fanclub_photos_url) + photos.getString(R.string.fanclub_id),
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void setsThePickedPhotoAsWallpaper() throws Exception {
		pick("ring");
		photos.findViewById(R.id.photosWallpaperButton).performClick();

		awaitToast(photos.getString(R.string.msg_success_wallpaper_set));
		assertEquals(6, WallpaperManagerStandIn.wallpaper.getWidth());
		assertEquals(4, WallpaperManagerStandIn.wallpaper.getHeight());
	}

	@Test
	public void savesThePickedPhotoIntoTheGallery() throws Exception {
		// Save checks storage before downloading; withoutStorageNothingIsDownloaded leaves this
		// unset and expects the no-sdcard toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick("ring");
		photos.findViewById(R.id.photosSaveButton).performClick();

		awaitToast(photos.getString(R.string.msg_success_saved));
		ContentResolver cr = photos.getContentResolver();
		// Finds the inserted image by TITLE, which must equal the picked item's name.
		Cursor row = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.TITLE + "=?", new String[] { "ring" }, null);
		assertTrue(row.moveToFirst());
		Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
		row.close();
		// Reading through the content URI shows that the row holds real image bytes, not just
		// metadata.
		InputStream in = cr.openInputStream(image);
		assertTrue(in.readAllBytes().length > 0);
		in.close();
	}

	@Test
	public void aFailedDownloadIsToldAsAnError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick("gone");

		photos.findViewById(R.id.photosWallpaperButton).performClick();
		awaitToast(photos.getString(R.string.msg_error_cannot_save_file));
		// The progress dialog must be dismissed on failure too, not only on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Clears the wallpaper error, so the next awaitToast can't pass on it.
		ShadowToast.reset();
		photos.findViewById(R.id.photosSaveButton).performClick();
		awaitToast(photos.getString(R.string.msg_error_cannot_save_file));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutStorageNothingIsDownloaded() throws Exception {
		pick("ring");
		photos.findViewById(R.id.photosSaveButton).performClick();

		// The toast appears at once, before any download, and the 300 ms wait shows that none was
		// started.
		assertEquals(photos.getString(R.string.text_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(server.awaitRequest(300));
	}

	@Test
	public void previousAndNextAskThePage() {
		photos.findViewById(R.id.photoPreviousButton).performClick();
		assertEquals("javascript:previous();", shadowOf(webView).getLastLoadedUrl());
		photos.findViewById(R.id.photoNextButton).performClick();
		assertEquals("javascript:next();", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void withNothingPickedTheButtonsDoNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photos.findViewById(R.id.photosWallpaperButton).performClick();
		photos.findViewById(R.id.photosSaveButton).performClick();

		assertNull(ShadowDialog.getLatestDialog());
		assertNull(server.awaitRequest(300));
		// With nothing picked, the buttons show msg_please_wait instead of starting work. Storage
		// is mounted, so save's no-sdcard toast can't hide this.
		assertEquals(photos.getString(R.string.msg_please_wait), ShadowToast.getTextOfLatestToast());
	}
}
