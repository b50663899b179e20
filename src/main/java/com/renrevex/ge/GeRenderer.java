package com.renrevex.ge;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * pause, resume and dispose set flags on the UI thread under sync. onDrawFrame consumes them on
 * the GL thread.
 */
public class GeRenderer implements GLSurfaceView.Renderer {
	
	Object sync = new Object();
	
	// Lifecycle booleans
	// =======
	// Read by pause and dispose on the UI thread: before the first surface there is no GL thread
	// drawing, so they do not wait.
	private volatile boolean creating;
	private boolean resuming;
	private boolean pausing;
	private boolean disposing;

	private long startTime = System.currentTimeMillis();
	private long endTime;
	
	public GeRenderer() {
		creating = true;
	}
	
	/**
	 * Once the engine is created, the caller blocks until the next onDrawFrame takes the flag. An
	 * interrupt only logs, and then the wait continues.
	 */
	public void pause() {
		synchronized (sync) {
			pausing = true;
			
			while(pausing && !creating) {
				try {
					sync.wait();
				} catch (InterruptedException e) {
					Log.e(Ge.TAG, "Renderer waiting for pause synchronization failed!");
				}
			}
		}
	}
	
	/**
	 * Unlike pause and dispose, this does not wait for the GL thread.
	 */
	public void resume() {
		synchronized(sync) {
			resuming = true;
		}
	}
	
	public void dispose() {
		synchronized(sync) {
			disposing = true;
			
			while(disposing && !creating) {
				try {
					sync.wait();
				} catch (InterruptedException e) {
					Log.e(Ge.TAG, "Renderer waiting for dispose synchronization failed!");
				}
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Create the engine only on the first surface creation
	    if (creating) {
			// Later surface creations skip Ge.create, so the engine is created once per renderer.
			creating = false;
			Ge.create();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		boolean rendering = true;
		boolean pause = false;
		boolean resume = false;
		boolean dispose = false;
		
		// The flags are copied under the lock and the native calls are made outside it. Waiters
		// are notified before Ge.pause or Ge.dispose actually runs.
		synchronized(sync) {
			if(pausing) {
				pausing = false;
				pause = true;
				sync.notifyAll();
			}
			
			if(resuming) {
				resuming = false;
				resume = true;
			}
			
			if(disposing) {
				disposing = false;
				dispose = true;
				sync.notifyAll();
			}
		}
		
		if(pause) {
			Ge.pause();
		}
		
		if(resume) {
			Ge.resume();
		}
		
		if(dispose) {
			Ge.dispose();
			// After dispose, this frame is not rendered.
			rendering = false;
		}
		
		// Check in which state the renderer is
		if(rendering) {
			Ge.render(System.nanoTime()/1000000000.0f);
			
			// Sleep the rendering thread if the frame is too fast
			endTime = System.currentTimeMillis();
			// This is the time since the previous frame ended. With maxFrameTime 16 and a 10 ms
			// frame, the thread sleeps 6 ms.
			long deltaTime = endTime - startTime;
			if(deltaTime < Ge.maxFrameTime) {
				try {
					Thread.sleep(Ge.maxFrameTime - deltaTime);
				} catch (InterruptedException e) { }
			}
			startTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Ge.resize(width, height);
	}


}
