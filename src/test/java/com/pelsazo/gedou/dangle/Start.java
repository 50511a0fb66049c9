/*
 * Sets up the phone's device state and steps from the launcher activity to the activity it starts.
 * Host and LaunchTest use these helpers, and start() runs the same steps on its own with the app's
 * log printed to standard output.
 */
package com.pelsazo.gedou.dangle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part, as Android would, and prints the app's log.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** A phone's device state where Robolectric's default is not one. */
	public static void phone(long availMem) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Host passes 2 GiB; the low-memory test passes 50 MiB.
		mi.availMem = availMem;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		// Marks the SD card as mounted, so the game passes an external storage path to native.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This device id is what the game later keeps as its IMEI.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Starts the manifest's launcher activity. */
	public static ActivityController<? extends Activity> logo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the activity the manifest marks as launcher, whatever its class is.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return create(launcher);
	}

	/** Lets the timers fire, creates the activity that {@code from} started, and stops {@code from} behind it. */
	public static ActivityController<? extends Activity> next(ActivityController<? extends Activity> from) throws Exception {
		// Waits at most 250 * 20 ms = 5 s for the launcher's timer to queue work, and stops as
		// soon as the looper has something to run.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Throws if the previous activity started nothing.
		ActivityController<? extends Activity> next = create(shadowOf(from.get()).getNextStartedActivity());
		// The launcher is paused and stopped as Android would do behind a new activity; LaunchTest
		// relies on this to see it finishing.
		from.pause().stop();
		return next;
	}

	private static ActivityController<? extends Activity> create(Intent intent) throws Exception {
		// The class is read from the intent's component, so this works for any activity the
		// manifest names.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void start() throws Exception {
		// Sends the app's log to standard output, so a run shows what the app logged.
		ShadowLog.stream = System.out;
		phone(2L << 30);
		next(logo());
	}
}
