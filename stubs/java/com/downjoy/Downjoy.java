package com.downjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Downjoy SDK (sign-in and billing), which can't be had here: only the members
 * that DLActivity calls. Its dialogs answer on the main looper, after the call. Sign-in answers
 * with the account that the caller set in {@link #account}, else a login error; payment answers
 * unpaid unless a test's own call sets {@link #paid}.
 */
public class Downjoy {

	private static final String TAG = "Downjoy";
	private static Downjoy sInstance = null;

	/** The signed-in account (dj_mid, dj_username, dj_nickname, dj_token), or null. */
	public static Bundle account = null;
	/** Whether a payment goes through; only a test sets it. */
	public static boolean paid = false;

	/** The member centre's listener, kept for as long as it is open. */
	public CallbackListener memberCenterListener = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * This stub ignores every argument and keeps one instance until destroy, unlike the SDK, which
	 * is set up with the merchant and app ids given here.
	 */
	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		if (sInstance == null) {
			sInstance = new Downjoy();
		}
		return sInstance;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
		Log.d(TAG, "showDownjoyIconAfterLogined " + show);
	}

	public void setInitLocation(int location) {
		Log.d(TAG, "setInitLocation " + location);
	}

	public void openMemberCenterDialog(Context context, CallbackListener listener) {
		memberCenterListener = listener;
	}

	/**
	 * No sign-in dialog opens in this stub: it answers from account as it was at call time, unlike
	 * the SDK, which asks the user.
	 */
	public void openLoginDialog(Activity activity, final CallbackListener listener) {
		final Bundle signedIn = account;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (signedIn != null) {
					listener.onLoginSuccess(new Bundle(signedIn));
				} else {
					listener.onLoginError(new DownjoyError(-1, "not signed in"));
				}
			}
		});
	}

	public void openPaymentDialog(Context context, float money, String productName, String orderNo, final CallbackListener listener) {
		Log.d(TAG, "pay " + money + " " + productName + " " + orderNo);
		final boolean done = paid;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (done) {
					listener.onPaymentSuccess("");
				} else {
					listener.onPaymentError(new DownjoyError(-2, "payment not completed"), "");
				}
			}
		});
	}

	public void resume(Activity activity) {
		Log.d(TAG, "resume");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void destroy() {
		Log.d(TAG, "destroy");
		memberCenterListener = null;
		sInstance = null;
	}
}
