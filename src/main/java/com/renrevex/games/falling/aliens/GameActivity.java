/*
 * Hosts the game engine view in the main layout and carries engine events to Android UI actions:
 * the ad banner, rating, the feedback page and Facebook story sharing. onCreate sets up
 * RenrevexUtils and FacebookUtils, inserts the engine view, requests an ad once a location is
 * acquired, and registers the event listener. The lifecycle overrides forward to FacebookUtils so
 * its session receives login results, is saved and is closed.
 */
package com.renrevex.games.falling.aliens;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrevex.ge.Ge;
import com.renrevex.ge.GeActivity;
import com.renrevex.ge.system.Event;
import com.renrevex.ge.system.EventListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class GameActivity extends GeActivity {
	private AdView admobContainer;
	private FacebookUtils facebookUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RenrevexUtils.init(this, "Falling Aliens");		
		
        setContentView(R.layout.main);
		        
        // Created before the event listener is registered, so ShareLevel events find it set.
        facebookUtils = new FacebookUtils(this);
        
		RelativeLayout mainView = findViewById(R.id.main);
		// Index 0 puts the engine view first among the RelativeLayout's children, so views added
		// later, such as the ad view, draw over it.
		mainView.addView(createGeView(false), 0);
			
        admobContainer = findViewById(R.id.admob);
		// No ad is requested until a location arrives, and the request carries that location.
		RenrevexUtils.getLocation(new RenrevexUtils.LocationCallback() {
			@Override
			public void onLocationAcquired(Location location) {
				AdRequest request = new AdRequest();
				request.setLocation(location);
				admobContainer.loadAd(request);
			}
		});
        
        Ge.setEventListener(new EventListener() {
        	@Override
        	public void onEvent(final Event evt) {
        		// Android views may only be changed on the UI thread, so each event is posted
        		// there before it is handled.
        		runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				// Events are matched by name, and names not listed here are ignored.
        				if ("ShowAds".equals(evt.getName())) {
        					admobContainer.setVisibility(View.VISIBLE);
        				} else if ("HideAds".equals(evt.getName())) {
        					admobContainer.setVisibility(View.GONE);			
        				} else if ("MainScreen".equals(evt.getName())) {
        					RenrevexUtils.rate();		
        				} else if ("Feedback".equals(evt.getName())) {
        					RenrevexUtils.openFacebookPage();		
        				} else if ("ShareLevel".equals(evt.getName())) {
        					// Each story field is copied from the event attribute of the same
        					// name; confirmFacebookPost handles login and permission before
        					// posting.
        					final FacebookUtils.PostStory story = new FacebookUtils.PostStory();
        					story.title = evt.getAttribute("title");
        					story.caption = evt.getAttribute("caption");
        					story.description = evt.getAttribute("description");
        					story.link = evt.getAttribute("link");
        					story.picture = evt.getAttribute("picture");
        					
        					facebookUtils.confirmFacebookPost(story);
        				}    
        			}
        		});
        	}
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebookUtils.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarded so the Facebook session can finish a login or permission request started from
	    // FacebookUtils.
	    facebookUtils.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    facebookUtils.onSaveInstanceState(outState);
	}
}
