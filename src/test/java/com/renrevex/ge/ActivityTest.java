package com.renrevex.ge;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.renrevex.games.falling.aliens.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts GameActivity as the README's start does; the native stand-in's "Ge" log lines show what
 * reached the engine. A test leaves the activity resumed, or destroys it itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		if (!activity.isDestroyed()) {
			activity.finish();
			controller.pause().stop().destroy();
		}
	}

	protected static List<String> ge() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Ge.TAG))
			lines.add(item.msg);
		return lines;
	}

	/** The first view of the type in the tree. */
	protected static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	protected static int count(String prefix) {
		int count = 0;
		for (String line : ge())
			if (line.startsWith(prefix))
				count++;
		return count;
	}

	/** The GL thread logs in its own time: waits up to five seconds for the line's nth time. */
	protected static void awaitGe(String line, int times) throws InterruptedException {
		for (int i = 0; i < 500 && count(line) < times; i++)
			Thread.sleep(10);
		assertTrue(line + " in " + ge(), count(line) >= times);
	}

	protected static void awaitGe(String line) throws InterruptedException {
		awaitGe(line, 1);
	}
}
