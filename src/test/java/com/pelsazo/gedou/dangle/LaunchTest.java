/*
 * Starts the app from the manifest's launcher and checks that it opens the game activity, that the
 * launcher finishes once stopped and that native gets a user token with an empty member id and
 * token.
 */
package com.pelsazo.gedou.dangle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixravia.battle.Host;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends Host {

	@Test
	public void launcherStartsTheGameActivityAndFinishesOnceStopped() throws Exception {
		ActivityController<? extends Activity> logo = Start.logo();
		Activity game = Start.next(logo).get();
		assertTrue(game instanceof DLActivity);
		assertTrue(logo.get().isFinishing());
		// No account is signed in, so the member id and token fields are empty.
		assertTrue(log("libgame").contains("setUserToken 86100025;860000000000001;02:00:00:00:00:00;;;;;;0;0"));
	}
}
