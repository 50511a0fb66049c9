package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity, which this repository never held: only the
 * members that the game's activity calls. There is no GL thread here, so runOnGLThread runs its
 * task on the main thread.
 */
public abstract class Cocos2dxActivity extends Activity {

	private static Context sContext = null;
	protected FrameLayout mFramelayout = null;
	private Cocos2dxGLSurfaceView mGLSurfaceView = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFramelayout = new FrameLayout(this);
		// Unlike the engine's onCreate, which also gives this view a renderer, this stub only
		// builds and shows the view.
		mGLSurfaceView = onCreateView();
		mFramelayout.addView(mGLSurfaceView);
		setContentView(mFramelayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
