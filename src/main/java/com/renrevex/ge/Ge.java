package com.renrevex.ge;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.renrevex.ge.files.Files;
import com.renrevex.ge.input.TextInputDialog;
import com.renrevex.ge.system.Event;
import com.renrevex.ge.system.EventListener;

/**
 * Static access to the G-Engine.
 * 
 * In order for the engine to work one should instantiate a GeActivity and GeView in the application.
 * 
 */
public class Ge {

	public static final String TAG = "Ge";

	/**
	 * The application's context.
	 */
	public static Activity context;

	/**
	 * Filesystem gateway
	 */
	public static Files files;

	// Private instances
	private static TextInputDialog textInput;
	private static Vibrator vibrator;
	private static EventListener eventListener;

	/**
	 * The minimum time in milliseconds a rendered frame takes; the renderer
	 * sleeps for the remainder if a frame finishes sooner.
	 */
	protected static long maxFrameTime = 16; // about 60 fps

	/**
	 * Initialize the Ge Engine to work in the specified context/activity. <i>This
	 * is shall be called once before any other functionality is invoked</i>.
	 * 
	 * @param context The application's context.
	 */
	public static void init(Activity context) {
		// Ge.context is also read later by vibrate, exit and Music.load, so init must run before
		// any of them.
		Ge.context = context;
		textInput = new TextInputDialog(context);
		files = new Files(context);
	}

	/**
	 * Sets the maximum frames per second to be rendered.
	 * 
	 * @param fps The frames per second to set.
	 */
	public static void setMaxFPS(int fps) {
		// Integer division: 60 gives 16 ms, 30 gives 33 ms, and anything above 1000 gives 0, which
		// turns off the frame sleep. A value of 0 throws ArithmeticException.
		maxFrameTime = 1000 / fps;
	}

	/**
	 * Sets the event listener which will be activated when an event occurs in the 
	 * application.
	 * @param listener The event listener implementation
	 */
	public static void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	/**
	 * Shows the device's keyboard and gives the user the possibility to input
	 * text by this.
	 * @param text The default value present in the input field
	 */
	public static void startTyping(String text) {
		textInput.show(text);
	}

	/**
	 * Hides the mobile device's keyboard.
	 */
	public static void stopTyping() {
		textInput.hide();
	}

	/**
	 * Read the content of a file into a byte array
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @return The content of the file, empty byte array if file could not be read.
	 */
	public static byte[] readFileAsByteArray(int location, String filename) {
		// Any failure, including a call before init, becomes an empty array. An empty result
		// cannot tell an empty file from a missing or unreadable one.
		byte[] bytes;

		try {
			bytes = files.readFileAsByteArray(location, filename);
		} catch (Exception e) {
			e.printStackTrace();
			bytes = new byte[0];
		}

		return bytes;
	}

	/**
	 * Read the content of a file into a String
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @return The content of the file, null if file could not be read.
	 */
	public static String readFileAsString(int location, String filename) {
		String text;

		// Any failure, including a call before init, yields null, so callers must check for null
		// before using the text.
		try {
			text = files.readFileAsString(location, filename);
		} catch (Exception e) {
			e.printStackTrace();
			text = null;
		}

		return text;
	}

	/**
	 * Write a file from the specified byte array
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @param bytes The bytes to write
	 * @return Whether or not the operation was successful
	 */
	public static boolean writeFileFromByteArray(int location, String filename,
			byte[] bytes) {
		// Only an exception from the write makes this false.
		boolean success = true;

		try {
			files.writeFileFromByteArray(location, filename, bytes);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * Check whether a file exists or not
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @return Whether or not the file or directory exists
	 */
	public static boolean fileExists(int location, String filename) {
		// Unlike the read and write wrappers, this and the file methods below do not catch
		// exceptions, so they throw if called before init.
		return files.exists(location, filename);
	}

	/**
	 * Get a file's last modified time
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @return The system's clock time the file was last modified to
	 */
	public static long fileLastModified(int location, String filename) {
		return files.lastModified(location, filename);
	}

	/**
	 * Check whether the file refers to a directory
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @return Whether or not the file refers to a directory
	 */
	public static boolean fileIsDirectory(int location, String filename) {
		return files.isDirectory(location, filename);
	}

	/**
	 * Physically delete a file or directory
	 * 
	 * @param location The file's location (see {@link com.renrevex.ge.files.Files } for options)
	 * @param filename The path relative to the location's root.
	 * @return Whether or not the deletion was successful
	 */
	public static boolean fileDelete(int location, String filename) {
		return files.delete(location, filename);
	}

	/**
	 * Called when an event is received from the Application.
	 * 
	 * @param event The event object containing information about the event
	 */
	public static void receiveEventFromApplication(Event event) {
		// With no listener set, the event is dropped silently.
		if (eventListener != null)
			eventListener.onEvent(event);
	}

	/**
	 * Finishes the activity on the UI thread.
	 */
	public static void exit() {
		// This only posts the finish to the UI thread, so it can be called from the rendering
		// thread. It returns before the activity has finished.
		context.runOnUiThread(new Runnable() {
			public void run() {
				context.finish();
			}
		});
	}

	/**
	 * Vibrate the device for the specified number of milliseconds.
	 * 
	 * @param milliseconds The time the device should vibrate
	 */
	public static void vibrate(int milliseconds) {
		// The service is looked up on first use and then cached, which needs Ge.context to be set.
		if (vibrator == null) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		try {
			vibrator.vibrate(milliseconds);
		} catch (Throwable t) {
			// Called if a miss configuring the AndroidManifest occurs.
			Log.e("GE", "Unable to vibrate (check android.permission.VIBRATE)");
		}
	}

	/**
	 * Native Ge Engine lifecycle methods. Please do not invoke.
	 *
	 */
	public static native void create();

	/**
	 * Called by GeRenderer.onSurfaceChanged on the GL thread with the surface size.
	 */
	public static native void resize(int width, int height);

	public static native void pause();

	public static native void resume();

	public static native void render(float delta);

	public static native void dispose();

	public static native void touchDown(float x, float y, int pointer);

	public static native void touchUp(float x, float y, int pointer);

	public static native void touchDrag(float x, float y, int pointer);

	public static native void keyDown(int keycode);

	public static native void keyUp(int keycode);

	public static native void textTyped(String text);

	public static native void sendEventToApplication(Event event);

	// Load the native library of the G-engine on creation.
	static {
		// This runs when Ge is first used, so if the native library cannot be loaded, even the
		// first call to init fails.
		System.loadLibrary("Ge");
	}

}
