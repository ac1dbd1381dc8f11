/*
 * Robolectric tests of the music screen, run against a local ClubServer that serves one sound file
 * and a MediaProviderStandIn registered under MediaStore.AUTHORITY. Each test picks a sound by
 * passing a JSON item to the page's FC bridge, then clicks a button. Save writes the file to the
 * sdcard folder and inserts a media row, and ringtone also marks that row and sets the default
 * ringtone. Play starts a MediaPlayer and hands the url to a viewer, while stop, back and pause
 * release it. Downloads finish in the background, so tests wait for their toast through
 * awaitToast.
 */
package com.pelvenex.android.fanclub;

import static com.pelvenex.android.fanclub.FanclubPhotosActivityTest.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.pelvenex.android.fanclub.lordoftheringstwo.R;
import com.pelvenex.android.stubs.ClubServer;
import com.pelvenex.android.stubs.MediaProviderStandIn;
import com.pelvenex.android.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FanclubMusicActivityTest {

	/**
	 * Content of the served theme.mp3; the save test compares the saved file with it byte for
	 * byte.
	 */
	private static final byte[] SOUND = { 'I', 'D', '3', 4, 0, 0, 1, 2, 3 };

	private ClubServer server;
	private MediaProviderStandIn media;
	private ActivityController<FanclubMusicActivity> controller;
	private FanclubMusicActivity music;
	private WebView webView;
	private String url;

	@Before
	public void openMusic() throws Exception {
		File folder = Files.createTempDirectory("club").toFile();
		Files.write(new File(folder, "theme.mp3").toPath(), SOUND);
		// Port 0 lets the system choose a free port, which getPort then reads back for url.
		server = new ClubServer(folder, 0);
		url = "http://127.0.0.1:" + server.getPort() + "/theme.mp3";
		// Registered before the activity is built, so every insert the app makes during the test
		// lands in media.rows.
		media = Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(FanclubMusicActivity.class).setup();
		music = controller.get();
		webView = (WebView) music.findViewById(R.id.music_web_view);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Reads url when called, so a test can point it at another file first, as the failed-download
	 * test does.
	 */
	private void pickTheme() {
		FanclubMusicActivity.JavaScriptInterface fc =
				(FanclubMusicActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("FC");
		// In the save test, name and author come back as the row's TITLE and ARTIST.
		fc.setFanItem("{\"name\":\"theme\",\"author\":\"Band\",\"url\":\"" + url + "\"}");
	}

	private File savedSound() {
		// The expected location: props_music_sdcard_path under external storage, with the served
		// file's name.
		return FileUtils.getFileFromSdCard(music.getString(R.string.props_music_sdcard_path), "theme.mp3");
	}

	@Test
	public void loadsTheMusicOrSoundbitesPage() {
		String id = music.getString(R.string.fanclub_id);
		assertEquals(music.getString(R.string.fanclub_music_url) + id, shadowOf(webView).getLastLoadedUrl());

		Intent soundbites = new Intent(music, FanclubMusicActivity.class).putExtra("soundbites", true);
		FanclubMusicActivity bites = Robolectric.buildActivity(FanclubMusicActivity.class, soundbites).setup().get();
		assertEquals(music.getString(R.string.fanclub_music_soundbites_url) + id,
				shadowOf((WebView) bites.findViewById(R.id.music_web_view)).getLastLoadedUrl());
	}

	@Test
	public void savesThePickedSoundAndItsMediaRow() throws Exception {
		pickTheme();
		music.findViewById(R.id.musicSaveButton).performClick();

		String path = savedSound().getAbsolutePath();
		// The toast is msg_saved_at, a space, then the absolute path. It appears only when the
		// background download ends, so the file checks after it don't race the writer.
		awaitToast(music.getString(R.string.msg_saved_at) + " " + path);
		assertArrayEquals(SOUND, Files.readAllBytes(savedSound().toPath()));
		ContentValues row = media.rows.get(0);
		assertEquals(path, row.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("theme", row.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals("Band", row.getAsString(MediaStore.Audio.Media.ARTIST));
		assertEquals("audio/mp3", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
		// The scanner was given the same absolute path that went into the DATA column.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
	}

	@Test
	public void setsThePickedSoundAsDefaultRingtone() throws Exception {
		pickTheme();
		music.findViewById(R.id.musicRingtoneButton).performClick();

		awaitToast(music.getString(R.string.msg_ringtone_set));
		// The ringtone button must also write the sound and its row; that row is the first insert
		// and gets id 1 from MediaProviderStandIn.
		assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The default ringtone must be the content URI for that path plus that id, here ending in
		// /1.
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(savedSound().getAbsolutePath()) + "/1",
				RingtoneManager.getActualDefaultRingtoneUri(music, RingtoneManager.TYPE_RINGTONE).toString());
	}

	@Test
	public void aFailedDownloadClosesTheDialogAndTells() throws Exception {
		url = "http://127.0.0.1:" + server.getPort() + "/gone.mp3";
		pickTheme();
		// Both buttons fetch gone.mp3, which ClubServer answers with 404 because no such file
		// exists. Each must close its progress dialog and show the save error.
		for (int button : new int[] { R.id.musicSaveButton, R.id.musicRingtoneButton }) {
			// Clears the previous button's toast, so awaitToast can't pass on an old message.
			ShadowToast.reset();
			music.findViewById(button).performClick();
			awaitToast(music.getString(R.string.msg_error_cannot_save_file));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	private MediaPlayer play() {
		music.findViewById(R.id.musicPlayButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The looper idle lets callbacks posted by the player run first, so the caller sees the
		// player as the click left it.
		return music.mPlayer;
	}

	@Test
	public void playStartsThePlayerAndHandsTheSoundOn() {
		// Registers the url as a 1000 ms clip with no preparation delay. Without this entry the
		// shadow can't load the url, which is the case
		// aSoundThatFailsToLoadCanBeStoppedAndPlayedAgain covers.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		pickTheme();

		assertTrue(play().isPlaying());
		Intent view = shadowOf(music).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		// Besides playing locally, play sends ACTION_VIEW for the same url, typed audio/mp3.
		assertEquals("audio/mp3", view.getType());
		// Playing swaps the buttons: stop becomes visible and play is hidden.
		assertEquals(View.VISIBLE, music.findViewById(R.id.musicStopButton).getVisibility());
		assertEquals(View.INVISIBLE, music.findViewById(R.id.musicPlayButton).getVisibility());
	}

	@Test
	public void stopBackKeyAndLeavingReleaseThePlayer() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		pickTheme();

		MediaPlayer player = play();
		music.findViewById(R.id.musicStopButton).performClick();
		// END is the shadow's state after release, so stop must release the player, not just pause
		// it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(View.VISIBLE, music.findViewById(R.id.musicPlayButton).getVisibility());

		player = play();
		// Calls onKeyDown directly, so the test sees only the activity's own handling of back.
		music.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// Stop is clicked after back already released the player, so the test fails if stop can't
		// cope with that.
		music.findViewById(R.id.musicStopButton).performClick();
		player = play();
		// Pausing the activity must release a player that is playing.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aSoundThatFailsToLoadCanBeStoppedAndPlayedAgain() {
		pickTheme();
		// ASSERT makes any call the player's state doesn't allow fail, so the stop click below
		// must treat the failed player only in ways its state permits.
		shadowOf(play()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		music.findViewById(R.id.musicStopButton).performClick();

		// Once the info is registered the same url plays, so a failed load must leave the screen
		// able to try again.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(play().isPlaying());
	}

	@Test
	public void previousAndNextAskThePage() {
		// These buttons only load javascript: URLs that call the page's previous() and next().
		music.findViewById(R.id.photoPreviousButton).performClick();
		assertEquals("javascript:previous();", shadowOf(webView).getLastLoadedUrl());
		music.findViewById(R.id.photoNextButton).performClick();
		assertEquals("javascript:next();", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void withNothingPickedTheButtonsDoNothing() throws Exception {
		music.findViewById(R.id.musicSaveButton).performClick();
		music.findViewById(R.id.musicRingtoneButton).performClick();
		music.findViewById(R.id.musicPlayButton).performClick();

		// No dialog, no player, no started intent and no request within 300 ms together show that
		// each button returns early when no item has been picked.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(music.mPlayer);
		assertNull(shadowOf(music).getNextStartedActivity());
		assertNull(server.awaitRequest(300));
	}
}
