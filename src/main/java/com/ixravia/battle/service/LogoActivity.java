/*
 * Forwards to the activity given by R.activityClass after a 100 ms delay. A one-shot Timer task
 * posts a message to a handler created on the UI thread, and that handler starts the activity.
 * This screen finishes itself once stopped, so it does not stay in the back stack.
 */
package com.ixravia.battle.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.gedou.r.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LogoActivity extends Activity{

	private LogoHandler mHandler = null;
	private LogoTask mTask = null;
	private Timer mTimer = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new LogoHandler();
		mTask = new LogoTask();
		mTimer = new Timer();
		// A single delayed run of 100 ms, executed on the Timer's own background thread.
		mTimer.schedule(mTask, 100);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here removes this screen as soon as the started activity covers it.
		finish();
	}
	
	/**
	 * Starts the game activity.
	 */
	class LogoHandler extends Handler {

		public void handleMessage(Message msg) {

			Intent intent = new Intent(LogoActivity.this,
					R.activityClass);
			startActivity(intent);
		}
	}
	
	/**
	 * TimerTask, to send message to Handler. Handler will send Intent, which
	 * starts the game activity
	 */
	class LogoTask extends TimerTask {

		public void run() {
			// Cancelling ends the timer thread after its one run; the message then passes to the
			// UI thread, where startActivity is called.
			mTimer.cancel();
			Message.obtain(mHandler).sendToTarget();
		}
	}

}
