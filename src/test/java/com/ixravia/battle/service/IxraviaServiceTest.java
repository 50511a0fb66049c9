/*
 * Runs the service as quitGame leaves it: the test writes the saved preferences, creates the
 * service and sends it a time tick. It then checks which notification appears for stamina
 * recovery, long absence and world-boss start. The clock is fixed at NOW, so every case comes from
 * how far exit_time and the delay are from NOW.
 */
package com.ixravia.battle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.ixravia.battle.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The service reads Robolectric's clock, set to NOW. */
@Config(instrumentedPackages = "com.ixravia.battle.service")
public class IxraviaServiceTest extends Host {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Seconds since 1970, a whole number of 12 hours. */
	private static final long NOW = 41667L * 12 * 3600;

	@Before
	public void clock() {
		// Everything the service reads from the clock comes from here, in milliseconds.
		SystemClock.setCurrentTimeMillis(NOW * 1000);
	}

	/** The service as quitGame leaves it: away for the given seconds; ticks once. */
	private ServiceController<IxraviaService> away(long seconds, int recoverMinutes, long delay, String bossTimes) {
		// exit_time is in seconds, so NOW - seconds means the user left that many seconds ago.
		app.getSharedPreferences("stamina_recover_time", 0).edit()
				.putLong("exit_time", NOW - seconds)
				.putInt("stamina_recover_time", recoverMinutes)
				.putLong("local_time_delay", delay)
				.putString("worldboss_time", bossTimes)
				.commit();
		ServiceController<IxraviaService> service = Robolectric.buildService(IxraviaService.class).create();
		// The service only acts on a time tick, so one tick is sent right after creation.
		tick();
		return service;
	}

	private void tick() {
		// The broadcast is delivered through the main looper, so it reaches the service's receiver
		// only after idle.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
	}

	private List<Notification> notices() {
		return shadowOf(nm).getAllNotifications();
	}

	/** The offset that puts the local clock, UTC+8, at the given seconds into the day. */
	private static long clockAt(long secondsIntoDay) {
		// (NOW + 28800) % 86400 is 72000, which is 20:00; so clockAt(18 * 3600 - 30) is 64770 -
		// 72000 = -7230, which puts the local clock at 17:59:30.
		return secondsIntoDay - (NOW + 8 * 3600) % (24 * 3600);
	}

	@Test
	public void staminaNoticeOnceThenOpensTheLauncher() {
		// Two hours away with a 60-minute recovery time means stamina is full, so a notice is
		// posted.
		away(2 * 3600, 60, 0, "");
		Notification n = notices().get(0);
		assertEquals(IxraviaService.STAMINA_RECOVER_NOTICE_CONTENT, n.tickerText);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LogoActivity.class.getName(), open.getComponent().getClassName());
		// After the notices are cleared, a second tick posts nothing, so the stamina notice is
		// shown only once.
		nm.cancelAll();
		tick();
		assertTrue(notices().isEmpty());
	}

	@Test
	public void twelveHourNoticeCountsTheHoursAway() {
		// 24 h 30 s away gives a notice that counts 24 hours, while 13 h gives none.
		away(24 * 3600 + 30, 0, 0, "").destroy();
		assertEquals("大侠，您已经24小时没有来《全民格斗》了，小伙伴们都很想你！", notices().get(0).tickerText);
		nm.cancelAll();
		away(13 * 3600, 0, 0, "").destroy();
		assertTrue(notices().isEmpty());
		Robolectric.buildService(IxraviaService.class).create(); // no exit time saved
		tick();
		assertTrue(notices().isEmpty());
	}

	@Test
	public void worldBossNoticeInTheMinuteBeforeAStartTime() {
		// With the local clock 30 s after 18:00 no notice is shown; 30 s before 18:00, the
		// world-boss notice appears.
		away(60, 0, clockAt(18 * 3600 + 30), "; 180000").destroy();
		assertTrue(notices().isEmpty());
		away(60, 0, clockAt(18 * 3600 - 30), "; 180000").destroy();
		assertEquals(IxraviaService.WORLDBOSS_NOTICE_CONTENT, notices().get(0).tickerText);
	}

	@Test
	public void destroyUnregistersAndClearsThePreferences() {
		ServiceController<IxraviaService> service = away(60, 60, 0, "");
		// The service registers exactly one receiver while it runs.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		service.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		SharedPreferences sp = app.getSharedPreferences("stamina_recover_time", 0);
		// Destroying the service also removes every saved value, so nothing is left for the next
		// start.
		assertTrue(sp.getAll().isEmpty());
	}
}
