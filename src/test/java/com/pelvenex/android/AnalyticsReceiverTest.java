/*
 * Robolectric tests that send an INSTALL_REFERRER broadcast to the app and watch a local
 * ClubServer for the analytics GET, plus direct checks of AnalyticsReceiver.formatReferrer. Each
 * test gets a fresh server, started before it and stopped after it, so one test's request can't
 * satisfy another's awaitRequest.
 */
package com.pelvenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvenex.android.stubs.ClubServer;

import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReceiverTest {

	private ClubServer analyticsServer;

	@Before
	public void startServer() throws Exception {
		// the receiver's analytics host resolves to this machine through stubs/hosts
		analyticsServer = new ClubServer(Files.createTempDirectory("analytics").toFile(), 80);
	}

	@After
	public void stopServer() {
		analyticsServer.stop();
	}

	private void broadcastReferrer(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		intent.putExtra("referrer", referrer);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper delivers the queued broadcast, so the receiver has run before
		// this returns. Any network send it starts may still be in flight, hence the timeout in
		// awaitRequest.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installReferrerIsSentToTheAnalyticsServer() throws Exception {
		broadcastReferrer("from=site&to=app&campaign=winter");
		// The referrer's parameters follow action=2 verbatim and in their original order.
		assertEquals("/analytics/referrer.php?action=2&from=site&to=app&campaign=winter",
				analyticsServer.awaitRequest(5000));
	}

	@Test
	public void badReferrerSendsNothing() throws Exception {
		broadcastReferrer("from=site&to=app");
		// Without campaign nothing may be sent; the 1000 ms wait bounds how late a request could
		// still show up.
		assertNull(analyticsServer.awaitRequest(1000));
	}

	@Test
	public void formatReferrerNeedsFromToAndCampaign() {
		HashMap<String, String> params = AnalyticsReceiver.formatReferrer("campaign=winter&to=app&from=site");
		assertEquals("site", params.get("from"));
		assertEquals("app", params.get("to"));
		assertEquals("winter", params.get("campaign"));

		// An empty value counts as missing, so the whole result is null rather than a map with a
		// blank campaign.
		assertNull(AnalyticsReceiver.formatReferrer("from=site&to=app&campaign="));
		// a part without '=' is passed over: what follows it is still taken
		assertEquals("winter", AnalyticsReceiver.formatReferrer("from=site&utm&to=app&campaign=winter").get("campaign"));
	}
}
