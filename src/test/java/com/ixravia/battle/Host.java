/*
 * Base class of the tests: before each test it sets up the phone and resets the static state that
 * sign-in, payment and the device read leave behind. It also gives the tests ways to build the
 * game activity, run the main looper and read back logs and the latest alert.
 */
package com.ixravia.battle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.downjoy.Downjoy;
import com.pelsazo.gedou.dangle.DLActivity;
import com.pelsazo.gedou.dangle.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The tests' host: a phone as Start sets it up, and what a test reads back. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	@Before
	public void phone() {
		// 2L << 30 is 2 GiB, enough that the game's low-memory dialog does not appear.
		Start.phone(2L << 30);
		// statics that a killed process would have lost
		DragonBattleActivity.idMemberCheck = true;
		DragonBattleActivity.IMEI = "";
		Downjoy.account = null;
		Downjoy.paid = false;
	}

	/** The game activity, built as Android builds it. */
	public static ActivityController<DLActivity> game() {
		// setup runs create, start, postCreate, resume and visible in order.
		return Robolectric.buildActivity(DLActivity.class).setup();
	}

	public static void idle() {
		// Runs every task that is already due on the main looper, which includes the SDK callbacks
		// posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What was logged under the tag, oldest first: "libgame" is what native was handed. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static CharSequence alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage();
	}
}
