package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the legacy ad SDK's banner (no ad server here): it inflates from a layout and
 * logs each ad request under the tag "Ads".
 */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "loadAd location=" + request.getLocation());
	}
}
