package com.renrevex.ge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renrevex.ge.audio.Music;

/**
 * Subclasses call createGeView to attach the GL view. Until then view is null, and onPause and
 * onResume skip it.
 */
public class GeActivity extends Activity {
	
	private GeRenderer renderer;
	protected GeView view;
	private boolean userPresent;
	private BroadcastReceiver unlockReceiver;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Keep the screen on, hide the title and go fullscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This must come before any setContentView, so subclasses call createGeView only after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		Ge.init(this);
		
		// Create a new instance of the Engine's Renderer
		renderer = new GeRenderer();
		
		// Broadcast Receiver used to detect when the device is unlocked.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		unlockReceiver = new ReceiverScreen();
		registerReceiver(unlockReceiver, filter);
		// This starts true so that the first onResume resumes the renderer.
		userPresent = true;
    }
	
	public GeView createGeView(boolean onContentView) {
		view = new GeView(this.getApplication(), renderer);
		if(onContentView)
			setContentView(view);
		return view;
	}
	
	@Override
	protected void onPause() {
		// Pause all the sounds playing
		Music.pauseAll();
		
		// Pause the renderer, and dispose it only when the activity is finishing
		renderer.pause();
		// Once the engine is created, renderer.pause blocks until the GL thread draws one more
		// frame; before that, and without a view, it does not wait. It must come before
		// view.onPause, because once the GL thread is paused no frame is drawn and the wait never
		// ends.
		if (isFinishing()) {
			renderer.dispose();
		}
		super.onPause();
		if(view!=null)
			view.onPause();
	}

	@Override
	protected void onResume() {
		// Device is waking, do not resume if just unlocking, wait for user
		// present
		if (userPresent) {
			// While the device is locked, the resume is deferred. ReceiverScreen resumes the
			// renderer on ACTION_USER_PRESENT.
			renderer.resume();
		}
		super.onResume();
		if(view!=null)
			view.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
		}
		super.onDestroy();
	}
	
	// Receiver to determine if the user has unlocked the device.
	public class ReceiverScreen extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the phone is locked
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				userPresent = false;
			}
			// Unlock (user present)
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				// ACTION_SCREEN_ON is registered but changes nothing here. Only USER_PRESENT
				// clears the locked state.
				userPresent = true;
				renderer.resume();
			}
		}
	}

}
