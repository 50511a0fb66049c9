package com.downjoy;

import android.os.Bundle;

/**
 * Stand-in for the Downjoy SDK's callback: each callback does nothing unless overridden.
 */
public class CallbackListener {

	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onPaymentSuccess(String extInfo) {
	}

	public void onPaymentError(DownjoyError error, String extInfo) {
	}

	public void onSwitchAccountAndRestart() {
	}

	public void onError(Error error) {
	}
}
