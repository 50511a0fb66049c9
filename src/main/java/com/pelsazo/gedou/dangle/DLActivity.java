/*
 * Adds Downjoy SDK login and payment to the game activity. onCreate sets up the SDK, sends native
 * code a user token with no login data, and installs the shared m_handler. That handler turns
 * CMD_LOGIN into the SDK login dialog and Msg_Purchase into the payment dialog. A successful login
 * passes "memberId;token" to native code on the GL thread and again through setUserToken, and a
 * successful payment reports the bill to JniProxy.onPayOK. The SDK is resumed, paused and
 * destroyed with the activity.
 */
package com.pelsazo.gedou.dangle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;
import com.ixravia.battle.DragonBattleActivity;
import com.ixravia.battle.JniProxy;

public class DLActivity extends DragonBattleActivity {

	// 合作商ID
	final String merchantId = "YOUR_MERCHANT_ID";

	final String appId = "YOUR_APP_ID"; // 应用ID

	final String serverSeqNum = "1";

	final String appKey = "YOUR_APP_KEY"; // 密钥

	// 全局的Context。
	private Context mcontext;

	// DownjoySDK 核心类，也是入口类。
	private Downjoy downjoy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after the base onCreate, so ChannelId, IMEI and MAC_ADD are already filled, or
		// still empty if the memory check failed.
		initViews();
		JniProxy.setUserToken(ChannelId,IMEI,MAC_ADD ,"","","","","",false,0);
		// Created on the main thread in onCreate, so SDK dialogs opened from posted messages run
		// on the UI thread.
		m_handler = new Handler(){
			@Override 
			public void handleMessage(Message msg){
				switch(msg.what){
				case CMD_LOGIN:
					loginAccount();
					break;
				case Msg_Purchase: 
					Bundle b = msg.getData();
					try {
						// Reads price, n_id, bill_id and bill_no from the message bundle. Any
						// exception, whether from missing keys or the SDK, becomes a toast instead
						// of a crash.
						recharge(b.getInt("price"),b.getInt("n_id"),b.getInt("bill_id"),b.getString("bill_no"));
					} catch(Exception e) {
						Toast.makeText(getApplicationContext(), "支付异常!", Toast.LENGTH_LONG).show(); 
					}
					break;
				}
			}  

		};
	}

	private void initViews() {
		mcontext = this.getContext();

		downjoy = Downjoy.getInstance(this, merchantId, appId, serverSeqNum,
				appKey);
		// 如果你的应用是用来给用户登录Downjoy平台，请返回true ;否则，请传入false
		downjoy.showDownjoyIconAfterLogined(true);

		// 设置Downjoy初始化图标所在位置。
		downjoy.setInitLocation(1);

		// 打开会员中心窗口
		downjoy.openMemberCenterDialog(mcontext, new CallbackListener() {
			@Override
			public void onSwitchAccountAndRestart() {
				cbkLogout();
			}

			@Override
			public void onError(Error error) {
				String errorMessage = error.getMessage();
				Util.alert(mcontext, "onError:" + errorMessage);
			}
		});
	}
	/**
	 * True while the login dialog is open; success and both error callbacks reset it.
	 */
	private boolean binLogin = false;
	public void cbkLogin(final String token)
	{
		// Queued on the engine's GL thread so the native command runs where the game logic runs.
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				JniProxy.commandToNative(JniProxy.NATIVE_CMD_LOGIN_WITH_QQ, token); 
			}
		});
	}
	public void cbkLogout()
	{
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				JniProxy.commandToNative(JniProxy.NATIVE_CMD_LOGOUT, ""); 
			}
		});
	}
	/**
	 * 打开登录窗口。
	 */
	private void loginAccount() {
		binLogin = true;
		downjoy.openLoginDialog(this, new CallbackListener() {

			// 登陆成功后。
			@Override
			public void onLoginSuccess(Bundle bundle) {

				String memberId = bundle.getString("dj_mid");
				String username = bundle.getString("dj_username");
				String nickname = bundle.getString("dj_nickname");
				String token = bundle.getString("dj_token");

				Log.e("DL", "mid:" + memberId + "\nusername:" + username + "\nnickname:"
						+ nickname);
				
				// The native login string joins member id and token with a semicolon, e.g.
				// "123;abc".
				cbkLogin(memberId+";"+token);
				
				JniProxy.setUserToken(ChannelId,IMEI,MAC_ADD ,memberId+";"+token,"","","","",false,0);
				
				Log.e("DL","登陆成功！");
				
				
				binLogin = false;
				
			}

			@Override
			public void onLoginError(DownjoyError error) {
				int errorCode = error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				Util.alert(mcontext, "onLoginError:" + errorCode + "|" + errorMsg);
				binLogin = false;
			}

			@Override
			public void onError(Error error) {

				String errorMessage = error.getMessage();
				Util.alert(mcontext, "onError:" + errorMessage);
				binLogin = false;
			}
		});
	}

	// 支付。
	private void recharge(int price,final int n_id,final int bill_id,final String bill_no) throws Exception {

		Log.e("pay","bill_no  "+bill_no);
		
		float money = price; // Float类型的充值金额
		// Price 6 gives a payment of 6.0 and a product name of "60黄金".
		String productName = 10*price + "黄金"; // 充值的商品名称

		// 打开支付窗口
		downjoy.openPaymentDialog(mcontext, money, productName, bill_no,new CallbackListener() {
			@Override
			public void onPaymentSuccess(String extInfo_back) {
				// 支付成功
				Util.alert(mcontext, "支付成功! ");
				// Native code is told only on success; the error callbacks just show an alert.
				JniProxy.onPayOK(bill_id,bill_no);
			}

			@Override
			public void onPaymentError(DownjoyError error, String extInfo_back) {
				error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				Util.alert(mcontext, errorMsg);
			}

			@Override
			public void onError(Error error) {
				Util.alert(mcontext, error.getMessage());
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (downjoy != null)
		{
			downjoy.resume(this);
			
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(binLogin)
		{
			// While the login dialog is open, the GL view is resumed right after the base pause.
			mSurfaceView.onResume();
		}
		if (downjoy != null)
			downjoy.pause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (downjoy != null) {
			downjoy.destroy();
			// Nulled so that later lifecycle null checks skip the destroyed SDK instance.
			downjoy = null;
		}

	}

}
