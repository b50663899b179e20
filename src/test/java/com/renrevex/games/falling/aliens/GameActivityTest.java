/*
 * Robolectric tests of GameActivity's handling of the engine. They cover the layout, with the GL
 * view as the first child and the banner as the second, and the events that hide or show the
 * banner, ask for a rating, or open the maker's page. They also cover ads loaded with the player's
 * location. raise sends an event from its own thread and then runs the main looper so the posted
 * work happens. ads gathers the Ads tag's log lines to show whether an ad request was made and
 * with which location.
 */
package com.renrevex.games.falling.aliens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.renrevex.ge.ActivityTest;
import com.renrevex.ge.Ge;
import com.renrevex.ge.GeView;
import com.renrevex.ge.system.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class GameActivityTest extends ActivityTest {

	private void raise(String name) throws InterruptedException {
		// The native game raises events on its own thread.
		Thread engine = new Thread(() -> Ge.receiveEventFromApplication(new Event(name)));
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String ads() {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			lines.append(item.msg).append('\n');
		return lines.toString();
	}

	@Test
	public void startShowsTheGameViewBeneathTheBannerAndRendersFrames() throws Exception {
		ViewGroup main = activity.findViewById(R.id.main);
		assertTrue(main.getChildAt(0) instanceof GeView);
		assertSame(activity.findViewById(R.id.admob), main.getChildAt(1));
		// Frames come from the GL thread, so the test waits for the resize line instead of reading
		// the log at once.
		awaitGe("resize 320 470");
		assertEquals("create", ge().get(0));
	}

	@Test
	public void hideAdsAndShowAdsSetTheBanner() throws Exception {
		View banner = activity.findViewById(R.id.admob);
		raise("HideAds");
		assertEquals(View.GONE, banner.getVisibility());
		raise("ShowAds");
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void adsLoadWithTheFirstFixWhenNoLocationIsKnown() {
		// The activity from setup found no last fix, so no ad request is logged until a location
		// arrives.
		assertEquals("", ads());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ads(), ads().contains("48.5") && ads().contains("2.25"));
	}

	@Test
	public void adsLoadAtOnceWithALastKnownLocationAndNeverWithoutProvider() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location last = new Location(LocationManager.NETWORK_PROVIDER);
		last.setLatitude(10.5);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
		// A second activity is built so that its create reads the provider settings given here;
		// the ad loads during create, with no looper run needed.
		Robolectric.buildActivity(GameActivity.class).create();
		assertTrue(ads(), ads().contains("10.5"));

		ShadowLog.clear();
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, getLocation requests no update, so the simulated fix below must
		// log no ad.
		Robolectric.buildActivity(GameActivity.class).create();
		shadowOf(manager).simulateLocation(last);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ads());
	}

	@Test
	public void mainScreenAsksForARatingUntilThePlayerRates() throws Exception {
		raise("MainScreen");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Falling Aliens", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Later neither stores the flag nor opens anything.
		assertNull(shadowOf(activity).getNextStartedActivity());

		raise("MainScreen");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.renrevex.games.falling.aliens", store.getDataString());

		// Once the player has rated, no new dialog is built, so the latest dialog is still the one
		// from before.
		raise("MainScreen");
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackOpensTheMakersPage() throws Exception {
		raise("Feedback");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/renrevex", page.getDataString());
	}
}
