/*
 * Robolectric checks of the home screen. The manifest's launcher intent must resolve to
 * FanclubActivity, whose WebView loads fanclub_url followed by fanclub_id. The JavaScript bridge
 * registered as FC must open the photos and music screens and pass a soundbites flag for the
 * second. With no active network, every screen must toast msg_no_network and finish.
 */
package com.pelvenex.android.fanclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelvenex.android.fanclub.lordoftheringstwo.FanclubActivity;
import com.pelvenex.android.fanclub.lordoftheringstwo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanclubHomeActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherLoadsTheClubPage() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Guards the manifest: if another activity took the launcher entry, this fails before
		// anything is built.
		assertEquals(FanclubActivity.class.getName(), launch.getComponent().getClassName());

		// setup drives create, start, resume and visible, so the first page load has already been
		// requested.
		Activity home = Robolectric.buildActivity(FanclubActivity.class, launch).setup().get();
		WebView webView = (WebView) home.findViewById(R.id.home_web_view);
		// The two strings are joined with no separator, so fanclub_url must end where the id
		// begins.
		assertEquals(app.getString(R.string.fanclub_url) + app.getString(R.string.fanclub_id),
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void bridgeOpensPhotosMusicAndSoundbites() throws Exception {
		Activity home = Robolectric.buildActivity(FanclubActivity.class).setup().get();
		WebView webView = (WebView) home.findViewById(R.id.home_web_view);
		FanclubHomeActivity.JavaScriptInterface fc =
				(FanclubHomeActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("FC");

		// the page reaches only the methods marked for it
		for (String method : List.of("openPhotosPage", "openSoundsPage", "openSoundbitesPage")) {
			// getMethod throws NoSuchMethodException when a method is missing or not public, which
			// also fails the test.
			assertTrue(method, fc.getClass().getMethod(method).isAnnotationPresent(JavascriptInterface.class));
		}
		fc.openPhotosPage();
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each call
		// pairs with the bridge call just before it.
		Intent photos = shadowOf(home).getNextStartedActivity();
		assertEquals(FanclubPhotosActivity.class.getName(), photos.getComponent().getClassName());

		fc.openSoundsPage();
		Intent music = shadowOf(home).getNextStartedActivity();
		assertEquals(FanclubMusicActivity.class.getName(), music.getComponent().getClassName());
		// The plain music page must carry no soundbites extra or a false one; the default of false
		// lets both pass.
		assertFalse(music.getBooleanExtra("soundbites", false));

		fc.openSoundbitesPage();
		Intent soundbites = shadowOf(home).getNextStartedActivity();
		assertEquals(FanclubMusicActivity.class.getName(), soundbites.getComponent().getClassName());
		assertTrue(soundbites.getBooleanExtra("soundbites", false));
	}

	@Test
	public void withoutNetworkEachScreenTellsAndFinishes() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This applies to every activity built afterwards in the test, since they share the
		// application's ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(null);

		for (Class<? extends Activity> screen : List.of(FanclubActivity.class, FanclubPhotosActivity.class, FanclubMusicActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// The screen's class name is the assertion message, so a failure tells which screen
			// broke.
			assertEquals(screen.getName(), app.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
			assertTrue(screen.getName(), activity.isFinishing());
		}
	}
}
