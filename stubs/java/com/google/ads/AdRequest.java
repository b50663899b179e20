package com.google.ads;

import android.location.Location;

/**
 * Stand-in for the legacy ad SDK's request: it carries the location an ad is targeted to.
 */
public class AdRequest {
	private Location location;

	public AdRequest setLocation(Location location) {
		this.location = location;
		return this;
	}

	public Location getLocation() {
		return location;
	}
}
