/*
 * Answers the native game's platform requests through one shared instance that holds the game
 * activity and its clipboard service: it opens the browser, shows or removes a centred web page
 * over the game, and reports the app version and network type. It also reads and writes the
 * clipboard and looks for installed packages from a fixed list. setup must run before any other
 * method, since each one reads mActivity or mClipboard. The bulletin methods post their work to
 * the UI thread, so mBulletin is only changed there, and opening a page always removes any earlier
 * one first, so at most one is shown.
 */
package com.ixravia.battle;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Platform helpers for the native game (through JniProxy) and the game activity. Calls may come
 * from the GL thread: whatever touches a view runs on the UI thread.
 */
public class GameManager {

	/** Known cheat and memory-editor packages. */
	private static final String[] CHEAT_PACKAGES = {
		"catch_.me_.if_.you_.can_",
		"com.cih.game_cih",
		"cn.maocai.gamekiller",
		"org.sbtools.gamehack",
		"com.huluxia.gametools",
	};

	private static GameManager sInstance = null;

	private DragonBattleActivity mActivity = null;
	private ClipboardManager mClipboard = null;
	private WebView mBulletin = null;

	/**
	 * Creation happens under the class lock, so two threads that call this at the same time still
	 * get the same instance.
	 */
	public static synchronized GameManager getInstance() {
		if (sInstance == null) {
			sInstance = new GameManager();
		}
		return sInstance;
	}

	/**
	 * A later call replaces the activity, and every method from then on uses the new one.
	 */
	public void setup(DragonBattleActivity activity) {
		mActivity = activity;
		mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void openForum(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	/** Shows the page over the game, at ctrl/screen of the real screen, centred. */
	public void openBulletin(final String url, final float screenW, final float screenH, final float ctrlW, final float ctrlH) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opening again replaces the page instead of stacking a second WebView over the
				// first.
				closeBulletinView();
				DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
				// Scales the native control size to real pixels: with a 960x640 game screen, a
				// 480x160 control and a 1920x1080 display, this gives 1920*480/960 = 960 wide and
				// 1080*160/640 = 270 high, and the int cast drops any fraction.
				int width = (int) (dm.widthPixels * ctrlW / screenW);
				int height = (int) (dm.heightPixels * ctrlH / screenH);
				mBulletin = new WebView(mActivity);
				mBulletin.loadUrl(url);
				mActivity.getFrameLayout().addView(mBulletin, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
			}
		});
	}

	public void closeBulletin() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeBulletinView();
			}
		});
	}

	private void closeBulletinView() {
		if (mBulletin != null) {
			mActivity.getFrameLayout().removeView(mBulletin);
			// The view is destroyed only after it leaves the layout, and the field is cleared so
			// that a second close does nothing.
			mBulletin.destroy();
			mBulletin = null;
		}
	}

	public String getAppVersion() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package should always be found, so this empty answer is only a
			// fallback.
			return "";
		}
	}

	/** 0: no connection, 1: Wi-Fi, 2: mobile. */
	public int checkNetWork() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network at all; a network that exists but is not
		// connected also counts as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public void writeToClipboard(String data) {
		mClipboard.setPrimaryClip(ClipData.newPlainText("text", data));
	}

	public String readFromClipboard() {
		ClipData clip = mClipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		// Only the first item is read, and coerceToText also turns a URI or intent item into text.
		return clip.getItemAt(0).coerceToText(mActivity).toString();
	}

	/**
	 * Returns true at the first listed package that is installed; for each one that is missing,
	 * getPackageInfo throws NameNotFoundException, which the loop ignores before trying the next
	 * name.
	 */
	public boolean hasCheatApp() {
		PackageManager pm = mActivity.getPackageManager();
		for (String name : CHEAT_PACKAGES) {
			try {
				pm.getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
