/*
 * Bridges native game code and the Android side of the app through static methods. Most methods
 * pack their arguments into a Bundle, attach it to a Message with a "what" code from
 * DragonBattleActivity, and post it to the static DragonBattleActivity.m_handler, so the handler's
 * thread does the real work; that handler must exist before any of them is called. Other methods
 * call the GameManager singleton or the current DragonBattleActivity directly, and onNativeCommand
 * routes integer commands to these methods. The native declarations at the end run the other way,
 * from Java into native code.
 */
package com.ixravia.battle;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JniProxy {

	/**
	 * Command codes compared against cmd in onNativeCommand; the values are matched as they stand,
	 * so the native caller has to send the same numbers.
	 */
	public static final int NATIVE_CMD_LOGIN_WITH_QQ    = 1;
	public static final int NATIVE_CMD_LOGIN_WITH_WX    = 2;
	public static final int NATIVE_CMD_LOGOUT           = 3;
	public static final int NATIVE_CMD_SHARE_WITH_QQ    = 4;
	public static final int NATIVE_CMD_SHARE_WITH_WX    = 5;
	public static final int NATIVE_CMD_GET_FRIENDS      = 198;
	public static final int NATIVE_CMD_WX_SUPPORT       = 199;
	public static final int NATIVE_CMD_MEM_ERROR        = 200;
	public static final int NATIVE_CMD_UNIPAY_CBK       = 10;
	public static final int NATIVE_CMD_BBS       = 11;
	public static final int NATIVE_CMD_UNIPAY_REFRESH   = 101;

	/**
	 * The handler reads values by these Bundle keys, so any renamed key must also change on the
	 * reading side; sessionid travels under "union".
	 */
	public static void setUserGameInfo(int uid, String nick, String server, int lvl, int vip, int gold, String sessionid) {
		Message msg = new Message();
		Bundle b = new Bundle();

		b.putInt("userId", uid);
		b.putInt("level", lvl);
		b.putInt("vipLv", vip);
		b.putInt("balance", gold);
		b.putString("nick", nick);
		b.putString("server", server);
		b.putString("union", sessionid);
		
		msg.setData(b);
		msg.what = DragonBattleActivity.Msg_UserInfo_From_Game;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	//版本更新
	public static void versionUpdate(){
		Log.e("jniproxy","versionUpdate");
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.setData(b);
		msg.what = DragonBattleActivity.Msg_VersionUpdate;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}

	/**
	 * Bundle keys differ from the parameter names: id goes under "n_id" and billId under
	 * "bill_id". billId and billNo are logged at error level before the message is posted.
	 */
	public static void purchaseCoin(int price,int id, int billId, String billNo, String accountId,String userId, String userName)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("price", price);
		b.putInt("n_id", id);
		b.putInt("bill_id", billId);
		b.putString("bill_no", billNo);
		b.putString("accountID", accountId);
		b.putString("userID", userId);
		b.putString("userName", userName);
		Log.e("purchaseCoin============!!",billId+"=="+billNo);
		msg.setData(b);
		msg.what = DragonBattleActivity.Msg_Purchase;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}

	public static void shareToQQWithType(String path,int type){

		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("iconUrl", path);
		b.putInt("shareType", type);
		
		msg.setData(b);
		msg.what = DragonBattleActivity.Msg_ShareToQQByType;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	/**
	 * gid is stored under "iconUrl", pic under "fopenid" and type under "act"; the handler reads
	 * these keys.
	 */
	public static void shareToQQGameFriendByType(String gid,String pic,int type){
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("iconUrl", gid);
		b.putString("fopenid", pic);
		b.putInt("act", type);
		
		msg.setData(b);
		msg.what = DragonBattleActivity.Msg_ShareToQQGameFriend;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	public static void shareToQQWithTypeByPic(String path,int type){
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("imgPath", path);
		b.putInt("shareType", type);
		
		msg.setData(b);
		msg.what = DragonBattleActivity.Msg_ShareToQQByTypeByPic;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	/**
	 * Sends only a what code with no Bundle, as do loginWithWX, loginOut and openBBS below.
	 */
	public static void loginWithQQ(){
		
		Message msg = new Message();
		msg.what = DragonBattleActivity.CMD_LOGIN;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	public static void loginWithWX(){
		
		Message msg = new Message();
		msg.what = DragonBattleActivity.CMD_LOGIN_WITH_WX;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	public static void loginOut(){
		
		Message msg = new Message();
		msg.what = DragonBattleActivity.CMD_LOGOUT;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	public static void openBBS(){
		Message msg = new Message();
		msg.what = DragonBattleActivity.CMD_BBS;
		DragonBattleActivity.m_handler.sendMessage(msg);		
	}
	
	/**
	 * param is never read. Every command returns 1 except NATIVE_CMD_WX_SUPPORT, which returns the
	 * activity's IsPlatformSupportApi result; for example, cmd 199 returns that value, and an
	 * unknown cmd such as 42 reaches default and returns 1.
	 */
	public static int onNativeCommand(int cmd, String param) {
		switch (cmd) {
			case NATIVE_CMD_LOGIN_WITH_QQ:
				loginWithQQ();
				break;
			
			case NATIVE_CMD_LOGIN_WITH_WX:
				loginWithWX();
				break;
			
	        case NATIVE_CMD_GET_FRIENDS:
	        	Message msg = new Message();
	    		msg.what = DragonBattleActivity.CMD_GET_FRIENDS;
	    		DragonBattleActivity.m_handler.sendMessage(msg);
	        	break;
				
			case NATIVE_CMD_LOGOUT:
				loginOut();
				break;
				
			case NATIVE_CMD_BBS:
				openBBS();
				break;
			
			case NATIVE_CMD_WX_SUPPORT:{
				// The cast needs the current context to be a DragonBattleActivity; any other
				// context throws ClassCastException here.
				DragonBattleActivity ct = (DragonBattleActivity)DragonBattleActivity.getContext();
				return ct.IsPlatformSupportApi();
			}
				
			case NATIVE_CMD_MEM_ERROR:
				// Ends the app's own process at once, so native code should not expect to continue
				// after sending this command.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
				
			default:
				break;
		}
		return 1;
	}
	
	public static void traceWithSdk(int tag, String data) 
	{
		// obtainMessage takes a Message from the pool with this handler already set as its target,
		// whereas the other methods build a new Message.
		Message msg = DragonBattleActivity.m_handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("tag", tag);
		bundle.putString("data",data);
		msg.setData(bundle);	
		msg.what = DragonBattleActivity.CMD_TRACE_WITH_SDK;
		DragonBattleActivity.m_handler.sendMessage(msg);
	}
	
	public static void exitApp()
	{
		// Despite the method's name, it calls rebootApp on the activity and does not call finish.
		DragonBattleActivity ct = (DragonBattleActivity)Cocos2dxActivity.getContext();
		ct.rebootApp();
	}

		/**
		 * exp is stored with putLong, so the reader must use getLong to get the full value.
		 */
		public static void sendPlayerInfo(int roleId, String name, int level, int serverId, String serverName, int goldAmount, long exp)
		{
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("userRoleId",roleId);
			b.putInt("level",level);
			b.putInt("serverId",serverId);
			b.putString("userRoleName",name);
			b.putString("serverName",serverName);
			b.putInt("gold", goldAmount);
			b.putLong("exp",exp);
			msg.setData(b);
			msg.what = DragonBattleActivity.CMD_SEND_USER_INFO;
			DragonBattleActivity.m_handler.sendMessage(msg);
		}


	/**
	 * Logs the URL at error level and then hands it to the GameManager singleton unchanged.
	 */
	public static void onOpenForum(String kURL) {
		Log.e("url",kURL);
			GameManager.getInstance().openForum(kURL);
		}
		
	public static void onOpenBulletin(String kURL, float kScreenW, float kScreenH, float kCtrlW, float kCtrlH) {
		
			GameManager.getInstance().openBulletin( kURL,kScreenW,kScreenH,kCtrlW, kCtrlH);
		}
		
	public static void onCloseBulletin()
	{
			GameManager.getInstance().closeBulletin();
		}
		
	/**
	 * Returns whatever GameManager reports, so the native caller receives that String exactly as
	 * given.
	 */
	public static String onGetAppVersion() {
			return GameManager.getInstance().getAppVersion();
		}

	/*************************************************
	 * 功能描述：检测网络状况
	 */
	public static int onCheckNetWork() {
		// The int status comes straight from GameManager.checkNetWork; this method adds no
		// mapping.
		return GameManager.getInstance().checkNetWork();
	}

	public static void onWriteToClipboard(String sData)
	{
		GameManager.getInstance().writeToClipboard(sData);
	}

	public static String onReadFromClipboard()
	{
		return GameManager.getInstance().readFromClipboard();
	}

	public static void onOpenUrlWithWebView(String sURL)
	{
		// Runs on the calling thread rather than through the handler, as initSDKEnv below also
		// does.
		DragonBattleActivity ct = (DragonBattleActivity)Cocos2dxActivity.getContext();
		ct.openUrlWithWebView(sURL);
	}

	public static void initSDKEnv()
	{
		DragonBattleActivity ct = (DragonBattleActivity)Cocos2dxActivity.getContext();
		ct.initSDKEnv();

	}

	public static void createDirectoryAndroid(String sDirectoryName)
	{
		DragonBattleActivity ct = (DragonBattleActivity)Cocos2dxActivity.getContext();
		// The path is placed under the app's internal files directory; for example, "save/a"
		// becomes that directory followed by "/save/a".
		String strPath = ct.getFilesDir().getAbsolutePath() + "/" + sDirectoryName;

		File file = new File(strPath);
		if(file.exists() == false)
		{
			// mkdirs also creates missing parent folders; its boolean result is ignored, so a
			// failure is not reported to the caller.
			file.mkdirs();
		}
	}

	/**
	 * These are implemented in the loaded native library; calling one before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native static void commandToNative(int cmd, String param);
	public native static void QQSharedSuccess(int flag);
	public native static long loginQQ();
	public native static void finish();
	public native static void bdChangeAccount();
	public native static void setUserToken(String strSessionID, String userID, String userName, String token, String accessToken,
		 String refreshToken, String channelID, String deviceID, boolean isFCMUser, int nStamina);

	public native static String getWorldBossTime();
	public native static long getServerTime();
	public native static int getUserZoneId();
	public native static int getStaminaRecover();
	public native static void setSdPath(String sdPath);
	public native static void setAndroidVersionCode(int versionCode);
	public native static void removeWaiting();
	public native static void onPayOK(int nID, String strBillNo);
	public native static void qqPaySuccessCb();
	public native static void onOpenShop();
}
