package com.renrevex.ge;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.renrevex.ge.input.KeyInputHandler;
import com.renrevex.ge.input.TouchHandler;

/**
 * The engine's GL view: renders through the GeRenderer and hands touches and keys to the engine.
 */
public class GeView extends GLSurfaceView {

	public GeView(Context context, GeRenderer renderer) {
		super(context);
		setRenderer(renderer);

		setOnTouchListener(new TouchHandler());
		setOnKeyListener(new KeyInputHandler());
		// Keys reach only a focused view.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
