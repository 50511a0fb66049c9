/*
 * Drives the game activity through its Android lifecycle on a simulated phone and checks what
 * reaches native code, which the tests read back from the "libgame" log. The tests also check what
 * the user sees in dialogs, whether the process is ended and which service or activity is started.
 * Each test starts from Host's phone setup and builds a fresh activity with game().
 */
package com.ixravia.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.ixravia.battle.service.IxraviaService;
import com.ixravia.battle.service.LogoActivity;
import com.pelsazo.gedou.dangle.DLActivity;
import com.pelsazo.gedou.dangle.Start;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

public class GameActivityTest extends Host {

	/**
	 * The channel id, SD path, device id and orientation are fixed at creation, and the wake lock
	 * follows the activity's resumed state.
	 */
	@Test
	public void gameStartHandsNativeItsStateAndHoldsTheWakeLockWhileResumed() {
		ActivityController<DLActivity> game = game();
		assertEquals("86100025", DragonBattleActivity.ChannelId);
		// setChannelId changes a static value, so the new id is read back from the class, not from
		// the activity.
		game.get().setChannelId(7);
		assertEquals("86100009", DragonBattleActivity.ChannelId);
		assertTrue(log("libgame").contains("setAndroidVersionCode 1"));
		assertTrue(log("libgame").contains("setSdPath " + Environment.getExternalStorageDirectory().getPath() + "/"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.get().getRequestedOrientation());
		assertEquals("860000000000001", DragonBattleActivity.IMEI);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The same lock object is released on pause; after resume the test reads the latest lock
		// again, because resume may create a new one.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		game.pause();
		assertFalse(lock.isHeld());
		game.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * A file named libgame1.so in the files directory is an update: it is copied to libgameR1.so
	 * before loading.
	 */
	@Test
	public void updatedLibraryIsCopiedAndLoadedAndAnEmptyOneFallsBack() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		files.mkdirs();
		File update = new File(files, "libgame1.so");
		File copy = new File(files, "libgameR1.so");
		update.createNewFile();
		game();
		// An empty update is still copied, but the bundled library is loaded instead, as the
		// version call logged from native shows.
		assertTrue(copy.exists() && copy.length() == 0);
		assertTrue(log("libgame").contains("setAndroidVersionCode 1"));

		// This needs a real libgame.so on java.library.path; after a real update is copied in, the
		// update file is gone and the copy is what gets loaded.
		Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"), update.toPath());
		game();
		assertFalse(update.exists());
		assertTrue(log("libgame").contains("loaded " + copy.getPath()));
	}

	@Test
	public void lowMemoryShowsADialogThatEndsTheProcessAndSkipsTheDeviceReads() {
		// 50L << 20 is 52,428,800 bytes (50 MiB), against the 2 GiB that Host gives every other
		// test.
		Start.phone(50L << 20);
		game();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内存不足", shadowOf(dialog).getTitle());
		assertEquals("可用内存不足，请关闭其他应用后再启动游戏。", alertMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		// Because the memory check stops start-up early, the device id is never read and no wake
		// lock is taken.
		assertEquals("", DragonBattleActivity.IMEI);
		assertNull(ShadowPowerManager.getLatestWakeLock());
		click(dialog, AlertDialog.BUTTON_POSITIVE, "确定");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void cheatAppForcesAnExitOnStartAndOnResume() {
		// Installs one of the package names that GameManager looks for.
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cih.game_cih";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
		ActivityController<DLActivity> game = game();
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("检测到您安装了作弊软件，请卸载后再进入游戏。", alertMessage());
		// A pause and resume shows exactly one more dialog, so the check runs again on every
		// resume, not only at creation.
		int shown = ShadowDialog.getShownDialogs().size();
		game.pause().resume();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, "确定");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyAsksFirstCancelKeepsTheGameOkQuits() {
		DLActivity game = game().get();
		// Returning true means the back key is consumed instead of closing the activity.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ixravia Battle", shadowOf(dialog).getTitle());
		assertEquals("确定要退出游戏吗？", alertMessage());
		// The buttons are swapped: the positive slot is labelled cancel and only closes the
		// dialog, while the negative slot is labelled OK and quits.
		click(dialog, AlertDialog.BUTTON_POSITIVE, "取消");
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE, "确定");
		assertTrue(log("libgame").contains("finish"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitSavesNativesAnswersStartsTheServiceAndEndsTheProcess() {
		// Server time is compared in whole seconds.
		long now = System.currentTimeMillis() / 1000;
		// These properties set what the native getters answer during quitGame; they are cleared in
		// finally so that no other test sees them.
		System.setProperty("libgame.getStaminaRecover", "120");
		System.setProperty("libgame.getWorldBossTime", "120000;200000");
		// The server clock is set one hour ahead, so the saved local_time_delay should be about
		// 3600.
		System.setProperty("libgame.getServerTime", String.valueOf(now + 3600));
		try {
			game().get().quitGame(false);
		} finally {
			System.clearProperty("libgame.getStaminaRecover");
			System.clearProperty("libgame.getWorldBossTime");
			System.clearProperty("libgame.getServerTime");
		}
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("stamina_recover_time", 0);
		assertEquals(120, sp.getInt("stamina_recover_time", 0));
		assertEquals("体力已经回满，快来战斗吧！", sp.getString("stamina_recover_notice", null));
		assertEquals("120000;200000", sp.getString("worldboss_time", null));
		// The last argument is a tolerance of 5 seconds for the time that passes while the test
		// runs.
		assertEquals(3600, sp.getLong("local_time_delay", 0), 5);
		assertEquals(now, sp.getLong("exit_time", 0), 5);
		assertFalse(sp.getBoolean("needReboot", false));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IxraviaService.class.getName(), service.getComponent().getClassName());
		assertTrue(log("libgame").contains("finish"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitWithoutASurfaceViewFinishes() {
		DLActivity game = game().get();
		// With no surface view, quitGame only finishes the activity: nothing is saved to native
		// and no service is started.
		game.mSurfaceView = null;
		game.quitGame(false);
		assertTrue(game.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void rebootQuitsAndTheServiceStartsTheLauncherAgain() {
		game();
		// exitApp starts the service, and the test then builds that service from the same intent
		// to see what it does next.
		JniProxy.exitApp();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		IxraviaService service = Robolectric.buildService(IxraviaService.class, intent).create().get();
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), started.getComponent().getClassName());
		// The default passed here is true, so this passes only if needReboot was really stored as
		// false.
		assertFalse(service.getSharedPreferences("stamina_recover_time", 0).getBoolean("needReboot", true));
	}

	@Test
	public void createDirectoryMakesItWithItsParents() {
		DLActivity game = game().get();
		// The relative path is resolved under the files directory, and missing parents are created
		// with it.
		JniProxy.createDirectoryAndroid("cache/img");
		assertTrue(new File(game.getFilesDir(), "cache/img").isDirectory());
	}

	@Test
	public void glViewShowsAndHidesAndStaysResumedThroughAPauseDuringSignIn() {
		ActivityController<DLActivity> game = game();
		game.get().showGLSurfaceView(false);
		assertEquals(View.INVISIBLE, Cocos2dxGLSurfaceView.getInstance().getVisibility());
		game.get().showGLSurfaceView(true);
		assertEquals(View.VISIBLE, Cocos2dxGLSurfaceView.getInstance().getVisibility());
		// idle empties the queue first, so runOneTask then runs only the sign-in task, and the
		// pause that follows happens while sign-in is still open.
		idle();
		JniProxy.loginWithQQ();
		shadowOf(Looper.getMainLooper()).runOneTask();
		game.pause();
		// The GL view is still resumed after that pause, while the SDK is paused; a later pause,
		// outside sign-in, pauses the view too.
		assertEquals("onResume", last("Cocos2dxGLSurfaceView"));
		assertEquals("pause", last("Downjoy"));
		idle();
		game.resume();
		assertEquals("resume", last("Downjoy"));
		game.pause();
		assertEquals("onPause", last("Cocos2dxGLSurfaceView"));
		game.stop().destroy();
		assertEquals("destroy", last("Downjoy"));
	}

	@Test
	public void enableComponentEnablesADisabledOne() {
		Context context = RuntimeEnvironment.getApplication();
		ComponentName logo = new ComponentName(context, LogoActivity.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(logo, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// Takes a class name, so a component that is disabled in the manifest can be turned on by
		// name.
		DragonBattleActivity.enableComponentIfNeeded(context, LogoActivity.class.getName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(logo));
	}

	/**
	 * The label is checked before the click, and the looper is idled afterwards so that the
	 * handlers posted by the click run.
	 */
	private static void click(AlertDialog dialog, int which, String text) {
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Returns the newest message for the tag; it throws if nothing was logged under it.
	 */
	private static String last(String tag) {
		List<String> messages = log(tag);
		return messages.get(messages.size() - 1);
	}
}
