/*
 * Shares a game story to the Facebook feed through a feed web dialog, first opening a session and
 * getting the publish_actions permission when needed. confirmFacebookPost stores the story as
 * pending and either shows the dialog at once or opens the session. The session callback call()
 * then moves publishState from READY through PERMISSION and PUBLISH to PUBLISHING, and calls
 * publishStory. The host activity must forward onActivityResult, onSaveInstanceState and onDestroy
 * so the session receives login results, is saved and is closed.
 */
package com.renrevex.games.falling.aliens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookUtils implements Session.StatusCallback {
	private enum PublishState { READY, PERMISSION, PUBLISH, PUBLISHING }
	/**
	 * The permission checked for before posting; isSubsetOf requires every listed entry to be
	 * granted.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	private final Activity context;
	/**
	 * Story waiting to be posted; it is cleared only when the feed dialog completes without error,
	 * so after an error it stays pending.
	 */
	private PostStory pendingStory = null;
	/**
	 * Progress of the current post through call(); it is set back to READY whenever the session is
	 * closed.
	 */
	private PublishState publishState = PublishState.READY;
	
	public static class PostStory {
		String title, caption, description, link, picture;
	}	
	
	public FacebookUtils(Activity context) {
		this.context = context;  
		
		// The new session is registered with this callback and made active, so every later
		// Session.getActiveSession() call here refers to it.
		Session session = new Session(context.getApplicationContext());
		session.addCallback(this);
		Session.setActiveSession(session);
	}
	
	public void confirmFacebookPost(PostStory story) {
		this.pendingStory = story;
		
		// An open session posts straight away; otherwise opening the session fires call(), which
		// runs the permission steps and then posts.
		if (Session.getActiveSession().isOpened()) {
			publishStory();
		} else 
			Session.openActiveSession(context, true, this);
	}
	
	private void publishStory() {
		final Session session = Session.getActiveSession();
		if (pendingStory == null || (!session.isOpened()))
			return;
		
		Bundle postParams = new Bundle();
		
		postParams.putString("name", pendingStory.title);
		postParams.putString("caption", pendingStory.caption);
		postParams.putString("description", pendingStory.description);
		postParams.putString("link", pendingStory.link);
		postParams.putString("picture", pendingStory.picture);
		
		WebDialog feedDialog = (
		    new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), postParams))
		    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
		
		    @Override
		    public void onComplete(Bundle values, FacebookException error) {
		        // On error the message is shown and pendingStory is kept.
		        if (error != null) {
		            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		        } else 
		        	pendingStory = null;
		        	
			}           
		}).build();
		
		feedDialog.show();
	}
	
	/**
	 * Returns true only if every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
    	for (String string : subset) {
    		if (!superset.contains(string)) {
    			return false;
    		}
    	}
    	return true;
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(context, requestCode, resultCode, data);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
	    Session.saveSession(session, outState);
	}
	
	public void onDestroy() {
		if (!Session.getActiveSession().isClosed()) 
        	Session.getActiveSession().closeAndClearTokenInformation();    			
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// The checks run in order within one callback, so a session that already has the
		// permission goes straight to PUBLISH and posts in this same call. One that lacks it is
		// checked again on the callback that brings the player's answer.
		if (publishState == PublishState.READY && session.isOpened()) {
    		publishState = PublishState.PERMISSION;
    		
	        List<String> permissions = session.getPermissions();
	        if (isSubsetOf(PERMISSIONS, permissions)) {
	        	publishState = PublishState.PUBLISH;
	        } else {
		        Session.NewPermissionsRequest newPermissionsRequest = 
		                new Session.NewPermissionsRequest(context, PERMISSIONS);
		        session.requestNewPublishPermissions(newPermissionsRequest);   
	        }            	            
        }
		
		else if (publishState == PublishState.PERMISSION && session.isOpened()) {
			if (isSubsetOf(PERMISSIONS, session.getPermissions())) {
				publishState = PublishState.PUBLISH;
            } else {
            	// Closing the session makes the isClosed check at the end of this call reset
            	// publishState to READY.
            	Toast.makeText(context, "Permission to post denied.", Toast.LENGTH_LONG).show();
            	session.closeAndClearTokenInformation();
            }
		}
		
		// PUBLISHING matches neither branch above, so later callbacks while the session stays open
		// do not post the story again.
		if (publishState == PublishState.PUBLISH) {
			publishState = PublishState.PUBLISHING;
			publishStory();
		} 
		
		if (session.isClosed()) 
			publishState = PublishState.READY;
	}			
}
