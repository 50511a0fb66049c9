/*
 * Runs in the background and posts reminder notifications in three cases: when stamina should be
 * full again, every 12 hours of absence, and shortly before each scheduled world-boss start.
 * onCreate reads the exit time, recovery minutes, clock offset and boss schedule from private
 * preferences. It then registers a receiver that checks the three conditions each minute and sends
 * a message to the inner handler, which builds the notification. If the reboot flag is set,
 * onCreate opens LogoActivity and registers no receiver. Destroying the service unregisters the
 * receiver and wipes the stored preferences.
 */
package com.ixravia.battle.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelsazo.gedou.r.R;

public class IxraviaService extends Service {
	private static final String TAG = IxraviaService.class.getSimpleName();
	public static final int NOTICE_TYPE_STAMINA = 1;
	public static final int NOTICE_TYPE_TIMING = 2;
	public static final int NOTICE_TYPE_WORLDBOSS = 3;

	public static final String SHARED_FILE_NAME = "shared_file_name";
	public static final String STAMINA_RECOVER_NOTICE = "stamina_recover_notice";
	public static final String STAMINA_RECOVER_TIME = "stamina_recover_time";
	public static final String EXIT_TIME = "exit_time";
	public static final String LOCAL_TIME_DELAY = "local_time_delay";
	public static final String WORLDBOSS_TIME = "worldboss_time";
	public static final String NEED_REBOOT = "needReboot";

	public static final String STAMINA_RECOVER_NOTICE_CONTENT = "大侠，您的体力在你的修炼下已经全满了，快来惩奸除恶！";
	public static final String WORLDBOSS_NOTICE_CONTENT = "大侠，《全民格斗》的世界BOSS活动要开始啦，速速前去支援！";
	public static final String GAME_NAME = "全民格斗";
	/**
	 * 12 * 60 = 720 minutes, the spacing between repeat absence reminders used by the modulo check
	 * in the receiver; it is not final, so it can be changed at runtime.
	 */
	public static int TIMING_NOTICE_INTERVAL = 12 * 60;

	private IxraviaHandler mHandler;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Limits the stamina notice to one per service instance, since nothing sets it back to true.
	 */
	private boolean hasStaminaNotice = true;
	/**
	 * Whole hours since exit, written by the receiver just before it posts a timing message and
	 * read by the handler to build the text.
	 */
	private long mTimingTime = 0;
	private String mNotice = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "Ixravia time tick onCreate()");
		// Every value comes from the preference file named by STAMINA_RECOVER_TIME, not
		// SHARED_FILE_NAME, and is captured once as a final, so the receiver keeps these copies
		// even after the handler clears the file.
		final long exitTime = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE).getLong(
				EXIT_TIME, 0);
		// Read with getInt, so the stored value must be an int; it is compared against elapsed
		// minutes.
		final long recoverTime = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE).getInt(
				STAMINA_RECOVER_TIME, 0);
		final long localDelayTime = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE).getLong(
				LOCAL_TIME_DELAY, 0);
		final String worldboss_time = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE)
				.getString(WORLDBOSS_TIME, "");
		final boolean needReboot = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE).getBoolean(
				NEED_REBOOT, false);

		if (needReboot) {
			Log.d(TAG, "Ixravia needReboot");
			SharedPreferences sp = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE);
			// The flag is cleared before launching so that the next creation of the service takes
			// the receiver branch.
			sp.edit().putBoolean(NEED_REBOOT, false).commit();

			Intent i = new Intent(this, LogoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {

			mHandler = new IxraviaHandler();
			// ACTION_TIME_TICK only reaches receivers registered in code, which is why the
			// receiver is created and registered here.
			mBroadcastReceiver = new BroadcastReceiver() {// 每分钟检查是否需要推送

						@Override
						public void onReceive(Context context, Intent intent) {
							// 体力推送
							long curTime = System.currentTimeMillis() / 1000;
							// Elapsed minutes must strictly exceed the recovery minutes; e.g.
							// exitTime 1000, recoverTime 30 and curTime 2861 give 1861 / 60 = 31 >
							// 30, so it fires. A recoverTime of 0 disables this check.
							if (recoverTime > 0 && (curTime - exitTime) / 60 > recoverTime
									&& hasStaminaNotice) {
								Log.e(TAG, "体力推");
								Message mes = Message.obtain(mHandler);
								mes.what = NOTICE_TYPE_STAMINA;
								mes.sendToTarget();
								hasStaminaNotice = false;
							}

							// 12小时定时推送
							if (exitTime > 0 && curTime - 12 * 3600 > exitTime) {
								// Integer division, e.g. 45000 seconds elapsed gives 12 hours in
								// the message text.
								mTimingTime = (curTime - exitTime) / 3600;
								// Fires when elapsed minutes mod 720 is 0, e.g. 1440 minutes.
								long timeMinute = (curTime - exitTime) / 60
										% TIMING_NOTICE_INTERVAL;
								if (timeMinute == 0) {
									Log.e(TAG, "12小时推");
									Message mes = Message.obtain(mHandler);
									mes.what = NOTICE_TYPE_TIMING;
									mes.sendToTarget();
								}
							}

							// An empty stored schedule splits into one empty entry, which the
							// length check below skips.
							String[] bossTimeArr = worldboss_time.split(";");
							for (int i = 0; i < bossTimeArr.length; i++) {
								String bossTimeStr = bossTimeArr[i].trim();
								if (bossTimeStr.length() == 0) {
									continue;
								}
								// HHMMSS in seconds, e.g. 183000 gives 66600; a non-numeric entry
								// throws.
								int bossStart = Integer.parseInt(bossTimeStr);
								int bossStartTime = bossStart / 10000 * 3600 + bossStart / 100 % 100 * 60
										+ bossStart % 100;
								// Seconds since midnight in UTC+8 plus the stored offset, e.g.
								// 37000 seconds into a UTC day with zero offset gives 37000 +
								// 28800 = 65800.
								long bossTime = (localDelayTime + curTime + 8 * 3600) % (3600 * 24);
								// Fires when the start time lies 1 to 60 seconds ahead, e.g. start
								// 66600 and bossTime 66560 give -40.
								if (bossTime - bossStartTime >= -60
										&& bossTime - bossStartTime < 0) {// 世界boss时间段
									Log.e(TAG, "boss推");
									Message mes = Message.obtain(mHandler);
									mes.what = NOTICE_TYPE_WORLDBOSS;
									mes.sendToTarget();
								}
							}
						}
					};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);// 每分钟变化
			this.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	public void onStart() {
		Log.d("IxraviaService", "IxraviaService" + "=onStart");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// onCreate against whatever preferences remain.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			this.unregisterReceiver(mBroadcastReceiver);
		}

		/** 清除保存的时间数据 */
		SharedPreferences sp = this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE);
		// Clears every key in the file, including the reboot flag and the boss schedule.
		sp.edit().clear().commit();
	}

	@SuppressLint("HandlerLeak")
	class IxraviaHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Each message zeroes the stored recovery minutes and later clears the whole file; the
			// running receiver is unaffected because it holds its own copies.
			SharedPreferences sp = IxraviaService.this.getSharedPreferences(STAMINA_RECOVER_TIME, MODE_PRIVATE);
			sp.edit().putInt(STAMINA_RECOVER_TIME, 0).commit();

			if (msg.what == NOTICE_TYPE_STAMINA) {
				mNotice = STAMINA_RECOVER_NOTICE_CONTENT;
			} else if (msg.what == NOTICE_TYPE_TIMING) {
				// Uses mTimingTime, which the receiver set just before sending this message.
				mNotice = "大侠，您已经" + mTimingTime + "小时没有来《全民格斗》了，小伙伴们都很想你！";
			} else if (msg.what == NOTICE_TYPE_WORLDBOSS) {
				mNotice = WORLDBOSS_NOTICE_CONTENT;
			}

			NotificationManager nm = (NotificationManager) IxraviaService.this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.icon, mNotice, System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_SOUND;
			n.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;

			// intent:1. 在点击通知后调用Activity
			Intent i = new Intent(IxraviaService.this, LogoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// 返回PendingIntent
			PendingIntent contentIntent = PendingIntent.getActivity(IxraviaService.this,
					R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);

			n.setLatestEventInfo(IxraviaService.this, getString(R.string.app_name), mNotice,
					contentIntent);
			// Every notice uses the same id, so a new notice replaces the previous one instead of
			// stacking.
			nm.notify(R.string.app_name, n);
			sp.edit().clear().commit();
		}
	}
}
