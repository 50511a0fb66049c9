/*
 * Calls JniProxy as native code would and checks both sides of the bridge. It reads what the game
 * passes to the SDK under the "Downjoy" log tag and what comes back to native under "libgame". It
 * also checks the alerts and toasts shown to the user and the handler messages each command posts.
 * Sign-in and payment answers come back on the main looper, so every call is followed by idle()
 * before anything is checked.
 */
package com.ixravia.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.downjoy.Downjoy;
import com.pelsazo.gedou.dangle.DLActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class NativeBridgeTest extends Host {

	@Test
	public void signInHandsNativeTheAccountOrAlertsTheError() {
		game();
		// With no account set, sign-in fails, and the alert shows the error code and message.
		JniProxy.onNativeCommand(JniProxy.NATIVE_CMD_LOGIN_WITH_QQ, "");
		idle();
		assertEquals("onLoginError:-1|not signed in", alertMessage().toString());

		Downjoy.account = new Bundle();
		Downjoy.account.putString("dj_mid", "1001");
		Downjoy.account.putString("dj_token", "tk");
		JniProxy.onNativeCommand(JniProxy.NATIVE_CMD_LOGIN_WITH_QQ, "");
		idle();
		// Native gets the member id and the token, joined by a semicolon.
		assertTrue(log("libgame").contains("commandToNative 1 1001;tk"));
		// The same member id and token also appear in the user token, after the channel id, device
		// id and MAC address.
		assertTrue(log("libgame").contains("setUserToken 86100025;860000000000001;02:00:00:00:00:00;1001;tk;;;;;0;0"));
	}

	@Test
	public void purchaseReportsPaidToNativeAndAlertsOtherwise() {
		ActivityController<DLActivity> game = game();
		// A price of 6 becomes 6.0 for the SDK, with the product named 60黄金, so 10 gold for each
		// unit of price; the order number B001 passes through unchanged.
		JniProxy.purchaseCoin(6, 3, 42, "B001", "acc", "user", "name");
		idle();
		assertTrue(log("Downjoy").contains("pay 6.0 60黄金 B001"));
		assertEquals("payment not completed", alertMessage().toString());
		// onPayOK reaches native only for a payment that went through.
		assertFalse(log("libgame").contains("onPayOK 42 B001"));

		Downjoy.paid = true;
		JniProxy.purchaseCoin(6, 3, 42, "B001", "acc", "user", "name");
		idle();
		assertEquals("支付成功! ", alertMessage().toString());
		assertTrue(log("libgame").contains("onPayOK 42 B001"));

		// After the activity is destroyed, a purchase ends in a toast instead of an alert.
		game.pause().stop().destroy();
		JniProxy.purchaseCoin(6, 3, 42, "B001", "acc", "user", "name");
		idle();
		assertEquals("支付异常!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountSwitchTellsNativeToLogOut() {
		game();
		// The arguments don't matter here; this gets the instance the activity already used, whose
		// member-centre listener the activity set.
		Downjoy.getInstance(null, null, null, null, null).memberCenterListener.onSwitchAccountAndRestart();
		assertTrue(log("libgame").contains("commandToNative 3 "));
	}

	@Test
	public void nativeCommandsPostTheirCodesAndAnswer() {
		game();
		final List<Message> posted = new ArrayList<>();
		// Replaces the activity's static handler so that messages are captured instead of handled;
		// Message.obtain copies each one, because the original is recycled after handleMessage
		// returns.
		DragonBattleActivity.m_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(Message.obtain(msg));
			}
		};
		// Six commands answer 1 but only five messages are posted, and the WX support command
		// answers 0.
		for (int cmd : new int[] {1, 2, 3, 11, 198}) {
			assertEquals(1, JniProxy.onNativeCommand(cmd, ""));
		}
		assertEquals(0, JniProxy.onNativeCommand(JniProxy.NATIVE_CMD_WX_SUPPORT, ""));
		assertEquals(1, JniProxy.onNativeCommand(4, ""));
		idle();
		List<Integer> whats = new ArrayList<>();
		for (Message m : posted) {
			whats.add(m.what);
		}
		assertEquals(Arrays.asList(60, 70, 80, 120, 90), whats);

		posted.clear();
		JniProxy.purchaseCoin(6, 3, 42, "B001", "acc", "user", "name");
		idle();
		Bundle b = posted.get(0).getData();
		// A purchase posts what 10, with the price, n_id, bill id and bill number in the message's
		// data bundle.
		assertEquals(10, posted.get(0).what);
		assertEquals(6, b.getInt("price"));
		assertEquals(3, b.getInt("n_id"));
		assertEquals(42, b.getInt("bill_id"));
		assertEquals("B001", b.getString("bill_no"));

		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The memory-error command ends the process right away, with no need to idle the looper.
		JniProxy.onNativeCommand(JniProxy.NATIVE_CMD_MEM_ERROR, "");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
