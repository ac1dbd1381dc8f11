package com.pelvenex.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvenex.android.fanclub.lordoftheringstwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone's launcher: starts the app's launcher activity, as the manifest
 * declares it, on Robolectric's phone and prints what the home screen shows.
 * Run it with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Unlike a device launcher, which starts the activity through startActivity, this builds
		// it directly with Robolectric.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		WebView webView = (WebView) home.findViewById(R.id.home_web_view);
		System.out.println("Launcher activity: " + launcher.getName());
		System.out.println("Home page loaded: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
