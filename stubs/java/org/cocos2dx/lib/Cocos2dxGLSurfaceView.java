package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's GL view: no renderer and no GL thread here; resume and
 * pause are only logged, under this class's name.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Cocos2dxGLSurfaceView sInstance = null;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	@Override
	public void onResume() {
		// Unlike the engine's view, this skips super.onResume, so no GL thread is ever resumed.
		Log.d("Cocos2dxGLSurfaceView", "onResume");
	}

	@Override
	public void onPause() {
		Log.d("Cocos2dxGLSurfaceView", "onPause");
	}
}
