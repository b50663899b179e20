/*
 * Robolectric tests of sharing a level through the Facebook SDK. A ShareLevel event must open the
 * feed dialog with the event's fields, close it quietly on success, and toast the error text on
 * failure; without publish permission, the SDK first starts a login. startLoggedIn caches a token
 * before the activity starts, so the session opened at start finds it. answerFeed then hands the
 * dialog the redirect that ends it.
 */
package com.renrevex.games.falling.aliens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.widget.WebDialog;
import com.renrevex.ge.ActivityTest;
import com.renrevex.ge.Ge;
import com.renrevex.ge.system.Event;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A token saved before the start stands in for a player who logged in earlier; the feed dialog's
 * answer is given as Facebook's page would give it.
 */
public class FacebookTest extends ActivityTest {

	@Before
	@Override
	public void start() {
		// The SDK keeps the first test's application for good: give it this test's. Each test
		// saves its token, then starts.
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
	}

	/**
	 * The token goes where SharedPreferencesTokenCachingStrategy reads it by default, and it has
	 * to be saved before super.start() so the session opened at start picks it up.
	 */
	private void startLoggedIn(String... permissions) {
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "token");
		// The SDK checks expiry against the real clock, not Robolectric's.
		long now = new Date().getTime();
		// Expires one hour (3600000 ms) from now, so it stays valid through the test.
		TokenCachingStrategy.putExpirationMilliseconds(token, now + 3600000);
		TokenCachingStrategy.putLastRefreshMilliseconds(token, now);
		// The permissions choose the path: publish_actions goes straight to the feed dialog, while
		// any other set first starts a login asking for it.
		TokenCachingStrategy.putPermissions(token, Arrays.asList(permissions));
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);
		super.start();
	}

	private void shareLevel() {
		Event event = new Event("ShareLevel");
		event.setAttribute("title", "Level 3");
		event.setAttribute("caption", "Aliens down");
		event.setAttribute("description", "Beat my score");
		event.setAttribute("link", "http://example.com/game");
		event.setAttribute("picture", "http://example.com/alien.png");
		// Idling the main looper runs the work the event posted there, which opens the dialog or
		// starts the login.
		Ge.receiveEventFromApplication(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the feed dialog as Facebook's page would. */
	private static Dialog answerFeed(String answer) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		WebView page = (WebView) find(dialog.getWindow().getDecorView(), WebView.class);
		// The feed's fields travel as query parameters of the loaded URL, and the title is sent as
		// name.
		Uri feed = Uri.parse(shadowOf(page).getLastLoadedUrl());
		assertEquals("Level 3", feed.getQueryParameter("name"));
		assertEquals("Aliens down", feed.getQueryParameter("caption"));
		assertEquals("Beat my score", feed.getQueryParameter("description"));
		assertEquals("http://example.com/game", feed.getQueryParameter("link"));
		assertEquals("http://example.com/alien.png", feed.getQueryParameter("picture"));
		// Passing an fbconnect URL to the page's client is how the dialog gets its result: post_id
		// means posted, and error_code with error_msg means failure.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, answer);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void shareLevelPostsTheStoryThroughTheFeedDialog() {
		startLoggedIn("publish_actions");
		shareLevel();
		Dialog dialog = answerFeed("fbconnect://success?post_id=1_2");
		assertFalse(dialog.isShowing());
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void anErrorFromTheFeedDialogShowsItsMessage() {
		startLoggedIn("publish_actions");
		shareLevel();
		// error_msg is form-encoded, so the plus becomes a space in the toast.
		answerFeed("fbconnect://success?error_code=100&error_msg=Try+later");
		assertEquals("Try later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedPublishPermissionClosesTheSession() {
		startLoggedIn("public_profile");
		shareLevel();
		// With only public_profile, the share asks for publish permission through LoginActivity
		// before any dialog or toast.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(null, ShadowToast.getLatestToast());

		// A cancelled login result counts as the refusal, so the app toasts and closes the active
		// session.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Permission to post denied.", ShadowToast.getTextOfLatestToast());
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void shareLevelWithoutTokenStartsTheLogin() {
		// With no saved token, the activity starts at once and the share begins a fresh login.
		super.start();
		shareLevel();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
	}

	@Test
	public void theSessionIsSavedWithTheStateAndItsTokenClearedOnDestroy() {
		startLoggedIn("publish_actions");
		Bundle state = new Bundle();
		// The saved state must hold the session, or restoreSession would give null.
		controller.saveInstanceState(state);
		assertNotNull(Session.restoreSession(activity, null, null, state));

		activity.finish();
		controller.pause().stop().destroy();
		// A new Session that finds no cached token stays CREATED, which shows that destroy cleared
		// it.
		assertEquals(SessionState.CREATED, new Session(activity).getState());
	}
}
