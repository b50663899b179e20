/*
 * Robolectric tests of the engine's Java side, checked through the lines logged under the Ge tag.
 * They cover lifecycle, frame pacing, touches, keys, the typing dialog, sound players, vibration,
 * events and exit. Most tests first wait for the resume line, because the GL thread logs in its
 * own time and input sent earlier could arrive before the engine runs. last reads the newest line,
 * and frames takes the number after that line's final space.
 */
package com.renrevex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrevex.ge.audio.Sound;
import com.renrevex.ge.system.Event;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class EngineTest extends ActivityTest {

	private static String last() {
		return ge().get(ge().size() - 1);
	}

	private static int frames() {
		// For a newest line such as "pause frames 12" this gives 12, so it is only called right
		// after a line that ends in a count.
		return Integer.parseInt(last().substring(last().lastIndexOf(' ') + 1));
	}

	@Test
	public void lifecycleReachesTheEngineOnce() throws Exception {
		awaitGe("resume");
		// Pause waits for a frame, then the engine pauses.
		controller.pause();
		// The pause line is already logged when pause returns.
		assertTrue(last(), last().startsWith("pause frames"));
		controller.resume();
		awaitGe("resize 320 470", 2);
		awaitGe("resume", 2);
		assertEquals(1, count("create"));

		// Locked: the resume waits for the user.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		controller.resume();
		// The sleep gives the GL thread time to resume if it were going to; a count still at two
		// shows that the resume is held back.
		Thread.sleep(200);
		assertEquals(2, count("resume"));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		awaitGe("resume", 3);

		activity.finish();
		controller.pause().stop().destroy();
		assertTrue(last(), last().startsWith("dispose frames"));
		// Destroy must also unregister the screen receiver, or the receiver would outlive the
		// activity.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(receiver.broadcastReceiver instanceof GeActivity.ReceiverScreen);
	}

	@Test
	public void framesAreSpacedByTheMaximumFrameRate() throws Exception {
		try {
			// At 20 frames per second each frame gets 50 ms. The finally restores 60 because the
			// rate is static and later tests would keep it.
			Ge.setMaxFPS(20);
			awaitGe("resume");
			controller.pause();
			int before = frames();
			long realStart = System.nanoTime();
			controller.resume();
			Thread.sleep(500);
			controller.pause();
			long elapsed = (System.nanoTime() - realStart) / 1000000;
			// A frame takes at least 50 ms: no more than one frame for each 50 ms, and the first.
			assertTrue(frames() - before + " frames in " + elapsed + " ms", frames() - before <= elapsed / 50 + 2);
			controller.resume();
		} finally {
			Ge.setMaxFPS(60);
		}
	}

	@Test
	public void pauseAndDisposeDoNotWaitBeforeTheFirstSurface() throws Exception {
		// As for an activity without its view, or one paused before the GL thread drew
		GeRenderer renderer = new GeRenderer();
		Thread ui = new Thread(() -> { renderer.pause(); renderer.dispose(); });
		ui.setDaemon(true);
		ui.start();
		ui.join(5000);
		assertFalse(ui.isAlive());
	}

	private void touch(int action, float... points) {
		// Points come in triples of pointer id, x and y, so six floats make two pointers.
		int pointers = points.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) points[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[3 * i + 1];
			coords[i].y = points[3 * i + 2];
		}
		activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void everyFingerReachesTheEngineWithItsPointerId() throws Exception {
		awaitGe("resume");
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		// The pointer index in the action's upper bits marks the second pointer, id 5, as the one
		// going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 5, 30, 40);
		touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 5, 31, 41);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 11, 21, 5, 31, 41);
		touch(MotionEvent.ACTION_UP, 0, 12, 22);
		// The sublist skips the three lines logged before input. A move reports every pointer,
		// while a pointer up reports only its own.
		assertEquals("[touchDown 10.0 20.0 0, touchDown 30.0 40.0 5, touchDrag 11.0 21.0 0, touchDrag 31.0 41.0 5, "
				+ "touchUp 31.0 41.0 5, touchUp 12.0 22.0 0]", ge().subList(3, ge().size()).toString());
	}

	@Test
	public void keysReachTheEngineAndBackAndMenuAreConsumed() throws Exception {
		awaitGe("resume");
		// Back and Menu are consumed and Back does not finish the activity; other keys still reach
		// the engine but are not consumed.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.isFinishing());
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// These are Android's key codes for Back, Menu and A.
		assertEquals("[keyDown 4, keyUp 4, keyDown 82, keyDown 29]", ge().subList(3, ge().size()).toString());
	}

	@Test
	public void typedTextReachesTheEngineWhenTheDialogCloses() throws Exception {
		awaitGe("resume");
		Ge.startTyping("Player");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
		EditText input = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
		assertEquals("Player", input.getText().toString());
		input.setText("Alien");
		Button ok = (Button) find(dialog.getWindow().getDecorView(), Button.class);
		assertEquals("Ok", ok.getText().toString());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("textTyped Alien", last());

		Ge.startTyping("Again");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		// stopTyping closes the dialog and still sends the field's text, as Ok does.
		Ge.stopTyping();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("textTyped Again", last());
	}

	@Test
	public void soundsPlayOnFreePlayersUntilAllAreBusy() {
		// No sound is stopped, so each play keeps its player busy: sixteen plays get ids 0 to 15
		// and the seventeenth gets -1.
		short[] second = new short[44100];
		for (int i = 0; i < 16; i++)
			assertEquals(i, new Sound(second).play(1f));
		assertEquals(-1, new Sound(second).play(1f));
	}

	@Test
	public void vibrateExitAndEventsReachTheirEnds() throws Exception {
		awaitGe("resume");
		Ge.vibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Ge.sendEventToApplication(new Event("ShareLevel"));
		assertEquals("sendEventToApplication ShareLevel", last());

		// With no listener, events from the game are dropped, so the banner keeps its visibility.
		Ge.setEventListener(null);
		Ge.receiveEventFromApplication(new Event("HideAds"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(com.renrevex.games.falling.aliens.R.id.admob).getVisibility());

		// exit is called off the main thread, as the game would call it, and the activity finishes
		// once the looper runs.
		Thread engine = new Thread(Ge::exit);
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
