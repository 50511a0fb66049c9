/*
 * Calls GameManager's features only through JniProxy, as native code would, and checks their
 * effects on the activity built by Host: started intents, views added to the activity's frame
 * layout, network answers for each connection type and a clipboard round trip.
 */
package com.ixravia.battle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelsazo.gedou.dangle.DLActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class GameManagerTest extends Host {

	@Test
	public void forumOpensTheBrowserOnTheUrl() {
		DLActivity game = game().get();
		JniProxy.onOpenForum("http://localhost/forum");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/forum", intent.getDataString());
	}

	@Test
	public void bulletinShowsAWebViewAtCtrlOverScreenAndCloseRemovesIt() {
		DLActivity game = game().get();
		FrameLayout frame = game.getFrameLayout();
		int views = frame.getChildCount();
		// A 480x160 control on a 960x640 game screen should give half the display width and a
		// quarter of the display height, whatever the display size is.
		JniProxy.onOpenBulletin("http://localhost/news", 960, 640, 480, 160);
		// Opening runs through runOnUiThread, so the looper is idled before the view is looked
		// for.
		idle();
		// The page is added after the existing children, so it sits at the old child count.
		WebView web = (WebView) frame.getChildAt(views);
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels / 2, web.getLayoutParams().width);
		assertEquals(dm.heightPixels / 4, web.getLayoutParams().height);
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		JniProxy.onCloseBulletin();
		idle();
		assertEquals(views, frame.getChildCount());
	}

	@Test
	public void versionNetworkAndClipboard() {
		DLActivity game = game().get();
		// This is the versionName of the app's own package.
		assertEquals("1.0", JniProxy.onGetAppVersion());

		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network the answer is 0; a connected Wi-Fi network gives 1 and a
		// connected mobile network gives 2.
		cm.setActiveNetworkInfo(null);
		assertEquals(0, JniProxy.onCheckNetWork());
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, JniProxy.onCheckNetWork());
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, JniProxy.onCheckNetWork());

		// The text round-trips unchanged, including non-ASCII characters.
		JniProxy.onWriteToClipboard("邀请码 A1B2");
		assertEquals("邀请码 A1B2", JniProxy.onReadFromClipboard());
	}
}
