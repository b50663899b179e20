package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.renrevex.ge.Ge;
import com.renrevex.ge.system.Event;
import com.renrevex.games.falling.aliens.GameActivity;
import com.renrevex.games.falling.aliens.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device: launches GameActivity under Robolectric, then feeds it the lines of
 * standard input as touches, keys, engine events, position fixes, taps and lifecycle changes,
 * printing the log and what changed on screen after each line. See the README for the lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		Activity activity = controller.get();
		View game = ((ViewGroup) activity.findViewById(R.id.main)).getChildAt(0);
		View banner = activity.findViewById(R.id.admob);
		int visibility = banner.getVisibility();
		Dialog dialog = null;
		Toast toast = null;
		long downTime = SystemClock.uptimeMillis();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			System.out.println("> " + line);
			switch (words[0]) {
			case "touch":
				int action = words[1].equals("down") ? MotionEvent.ACTION_DOWN
						: words[1].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				if (action == MotionEvent.ACTION_DOWN)
					downTime = SystemClock.uptimeMillis();
				game.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
						Float.parseFloat(words[2]), Float.parseFloat(words[3]), 0));
				break;
			case "key":
				activity.dispatchKeyEvent(new KeyEvent(words[1].equals("down") ? KeyEvent.ACTION_DOWN
						: KeyEvent.ACTION_UP, Integer.parseInt(words[2])));
				break;
			case "event":
				// The native game raises events on its own thread. A value may hold spaces.
				final Event event = new Event(words[1]);
				for (String pair : line.trim().split("\\s+(?=[\\w.]+=)")) {
					if (pair.contains("="))
						event.setAttribute(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
				Thread engine = new Thread(() -> Ge.receiveEventFromApplication(event));
				engine.start();
				engine.join();
				break;
			case "location":
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(words[1]));
				fix.setLongitude(Double.parseDouble(words[2]));
				fix.setTime(System.currentTimeMillis());
				shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
				break;
			case "tap":
				List<Button> buttons = new ArrayList<Button>();
				collectButtons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
				for (Button button : buttons) {
					if (button.getText().toString().equals(line.trim().substring(4)))
						button.performClick();
				}
				break;
			case "pause":
				controller.pause();
				break;
			case "resume":
				controller.resume();
				break;
			case "lock":
				activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
				shadowOf(Looper.getMainLooper()).idle();
				controller.pause();
				break;
			case "unlock":
				controller.resume();
				activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
				break;
			default:
				System.out.println("unknown input: " + line);
			}
			shadowOf(Looper.getMainLooper()).idle();

			// What changed on screen.
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;)
				System.out.println("started: " + started);
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
				dialog = ShadowDialog.getLatestDialog();
				List<Button> buttons = new ArrayList<Button>();
				collectButtons(dialog.getWindow().getDecorView(), buttons);
				StringBuilder texts = new StringBuilder();
				for (Button button : buttons)
					texts.append(" [").append(button.getText()).append("]");
				System.out.println("dialog: " + dialog.getClass().getSimpleName() + " \""
						+ shadowOf(dialog).getTitle() + "\"" + texts);
			}
			if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (banner.getVisibility() != visibility) {
				visibility = banner.getVisibility();
				System.out.println("ad banner: " + (visibility == View.VISIBLE ? "visible" : "gone"));
			}
		}

		activity.finish();
		controller.pause().stop().destroy();
	}

	/** The buttons a player sees in a window. */
	private static void collectButtons(View view, List<Button> buttons) {
		if (view instanceof Button && view.isShown())
			buttons.add((Button) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectButtons(((ViewGroup) view).getChildAt(i), buttons);
		}
	}
}
