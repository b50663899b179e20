package device;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's GL thread, which Robolectric does not run: onResume starts a thread
 * that creates the surface, sizes it to the display and draws frames until onPause stops it.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private GLSurfaceView.Renderer renderer;
	private Thread thread;
	private volatile boolean running;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void onResume() {
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, display.widthPixels, display.heightPixels);
				while (running) {
					renderer.onDrawFrame(null);
				}
			}
		}, "GLThread");
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected void onPause() throws InterruptedException {
		running = false;
		if (thread != null)
			thread.join();
	}
}
