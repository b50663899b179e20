/*
 * Static helpers that act through one Activity and app name stored by init, which must run before
 * any other call because every method reads those static fields. getLocation checks the network
 * provider, then GPS, for a last known fix, and otherwise asks the first enabled provider for a
 * single update. rate shows a rating dialog unless a stored flag says the player already agreed,
 * and openFacebookPage opens a web page through a view intent.
 */
package com.renrevex.games.falling.aliens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;

/**
 * The maker's shared helpers: the player's location, the rating prompt and the maker's page.
 */
public class RenrevexUtils {
	private static final String PREFERENCES = "renrevex";
	private static final String KEY_RATED = "rated";

	private static Activity activity;
	private static String appName;

	public interface LocationCallback {
		void onLocationAcquired(Location location);
	}

	public static void init(Activity activity, String appName) {
		RenrevexUtils.activity = activity;
		RenrevexUtils.appName = appName;
	}

	/**
	 * Hands over a last known location at once, or else the first fix that comes. With no
	 * provider enabled the callback is never called.
	 */
	public static void getLocation(final LocationCallback callback) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Holds the first enabled provider in loop order, so network is chosen over GPS when both
		// are on and neither has a last fix.
		String enabled = null;

		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (manager.isProviderEnabled(provider)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					callback.onLocationAcquired(last);
					return;
				}
				if (enabled == null)
					enabled = provider;
			}
		}

		if (enabled != null) {
			// A null looper sends the single update to the calling thread's looper.
			manager.requestSingleUpdate(enabled, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onLocationAcquired(location);
				}
			}, null);
		}
	}

	/**
	 * Asks the player to rate the game, until the player has agreed once.
	 */
	public static void rate() {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Only the Rate button sets the flag, and Later leaves it false, so the dialog comes back
		// on the next call.
		if (preferences.getBoolean(KEY_RATED, false))
			return;

		new AlertDialog.Builder(activity)
				.setTitle(appName)
				.setMessage("If you enjoy playing " + appName + ", please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is stored before the store page
						// opens.
						preferences.edit().putBoolean(KEY_RATED, true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	public static void openFacebookPage() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/renrevex")));
	}
}
