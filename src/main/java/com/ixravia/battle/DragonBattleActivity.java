/*
 * Hosts the Cocos2d-x game on Android. Before the engine starts, it loads the native game library,
 * preferring a copy staged in the app's files directory. It then checks free memory, reads device
 * identifiers, holds a screen wake lock and passes the external-storage path to native code
 * through JniProxy. The static idMemberCheck flag is cleared when memory is short, and it gates
 * the device work in onCreate, onStart and onResume. quitGame saves stamina and timing data to
 * shared preferences, starts IxraviaService and kills the process; the next onStart stops that
 * service again.
 */
package com.ixravia.battle;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelsazo.gedou.r.R;
import com.ixravia.battle.service.IxraviaService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("DefaultLocale")
public class DragonBattleActivity extends Cocos2dxActivity {
	
	/**
	 * Message codes for m_handler; the subclass handler shown reacts only to CMD_LOGIN and
	 * Msg_Purchase, so other codes posted there are dropped.
	 */
	public static final int Msg_Internal					= 1000;
	public static final int Msg_UserInfo_From_Game			= 1;
	public static final int CMD_LOGIN						= 60;
	public static final int CMD_LOGIN_WITH_WX				= 70;
	public static final int CMD_LOGOUT						= 80;
	public static final int CMD_GET_FRIENDS					= 90;
	public static final int CMD_SEND_USER_INFO				= 110;
	public static final int CMD_BBS							= 120;
	public static final int CMD_TRACE_WITH_SDK				= 130;
	public static final int Msg_Purchase 					= 10;
	public static final int Msg_ShareToQQByType 			= 20;
	public static final int Msg_ShareToQQByTypeByPic 		= 30;
	public static final int Msg_VersionUpdate				= 40;
	public static final int Msg_ShareToQQGameFriend			= 50;
	/**
	 * Cleared when memory is short at create time. Being static, it stays false for the rest of
	 * the process, so later lifecycle calls skip the cheat check, wake lock and device reads.
	 */
	public static boolean idMemberCheck 	= true;
	public static boolean isSd				= false;
	public static Handler m_handler			= null;
	/**
	 * IMEI and MAC_ADD stay empty when the memory check fails, and the subclass still passes them
	 * to JniProxy.setUserToken.
	 */
	public static String IMEI				= "";
	public static String MAC_ADD			= "";
	/**
	 * Filled by setChannelId from manifest meta-data during loadSofile. It stays empty when the
	 * meta-data read throws or the index is outside 1 to 30.
	 */
	public static String ChannelId = "";
	public static int isResume         = 0;
	public final String MYACTION  = "android.intent.action.STARTMYAP"; 
	protected Cocos2dxGLSurfaceView mSurfaceView		= null;
	
	static{
		// Runs once at class load, before any onCreate, so the profile log marks class
		// initialisation.
		logTime("Static Loading Libraries");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logTime("Before loadSofile");
		// The native library is loaded before the base onCreate, so the engine setup in
		// Cocos2dxActivity.onCreate already has the game library in memory.
		loadSofile();
		logTime("After loadSofile");
		
		super.onCreate(savedInstanceState);		
		logTime("After Cocos2dxActivity.onCreate");

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	// Forcing landscape can recreate the activity, in which case onCreate runs again.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
       
        // With too little memory, a dialog that cannot be cancelled is shown and its only button
        // kills the process. The flag is cleared so the rest of startup skips device and cheat
        // work while the dialog is up.
        if( !checkAvailableMem() )
        {
      	  	 quitGameByAvailableMem();
      	  	 idMemberCheck = false;
        }
        logTime("After checkAvailableMem");
      
        if (idMemberCheck)
        {
	        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        IMEI=tm.getDeviceId();
	        logTime("After getDeviceId");
	        
	        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        MAC_ADD = wifi.getConnectionInfo().getMacAddress();
	        logTime("After getMacAddress");
	      
	        // powerManager must be set before any acquireWakeLock call, which dereferences it;
	        // onResume's call relies on this and is gated by the same flag.
	        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			acquireWakeLock();
			logTime("After acquireWakeLock");
			
			// Set up here, before onStart, whose cheat check queries GameManager.getInstance().
			GameManager.getInstance().setup(this);
			
			setSdPath();
			logTime("After setSdPath");
			
			logTime("After registerXinGe");
        }
	}
	
	public void openUrlWithWebView( String url )
	{
	}
	
	@Override
	public void onStart()
	{
		if (idMemberCheck)
        {
			// The cheat check only runs when memory is still sufficient. IxraviaService, started
			// by quitGame at exit, is stopped here when the game comes back.
			if( checkAvailableMem() )
	        	checkCheatApp();
			
			Intent intent = new Intent(this, IxraviaService.class);
    		stopService(intent);
			
        }
		
		 super.onStart();
	     Log.e("DRBATTLE","onStart");
	
	}
	@Override
	protected void onResume()
	{	
		 super.onResume();
		 
		 Log.e("DRBATTLE","onResume");

		if (idMemberCheck)
        {
			if( checkAvailableMem() )
	        	checkCheatApp();
        	// Re-takes the lock released in onPause. On first launch, the onCreate lock is still
        	// held, so acquireWakeLock does nothing.
        	acquireWakeLock();
        }
	}
	@Override
	protected void onPause()
	{
		 super.onPause();
		 // Releasing on pause and re-acquiring on resume keeps the screen forced on only while the
		 // game is in the foreground.
		 releaseWakeLock();
		 Log.e("DRBATTLE","onPause");
	}
	@Override
	public void onStop()
	{
		 Log.e("DRBATTLE","onstop");
		 super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		  super.onDestroy();
		  // releaseWakeLock nulls the field, so a second call, such as the direct onDestroy call
		  // in quitGame, does nothing.
		  releaseWakeLock();
		  Log.e("DRBATTLE","onDestroy");
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 colour with no
		// alpha, a 16-bit depth buffer and no stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 0);
		mSurfaceView = glSurfaceView;
		return glSurfaceView;
	}

	public void showGLSurfaceView(boolean show){
		// Acts on the engine's static view instance rather than on mSurfaceView.
		Cocos2dxGLSurfaceView.getInstance().setVisibility(show ? View.VISIBLE : View.INVISIBLE );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setSdPath()
	{
		String sdPath = "";
		// When external storage is not mounted, native code receives an empty path. Otherwise the
		// root gets a trailing slash so file names can be appended directly.
		isSd = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if ( isSd  ) {
			sdPath = Environment.getExternalStorageDirectory().getPath() + "/";
		}
		JniProxy.setSdPath( sdPath );
	}
	
	PowerManager powerManager 				= null;
	PowerManager.WakeLock wakeLock 			= null;
	
	private void acquireWakeLock() { 
		// Only one lock object exists at a time. It is not reference-counted, so one release frees
		// it however often acquire was called.
		if (wakeLock == null) { 
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock"); 
			wakeLock.setReferenceCounted(false); 
			wakeLock.acquire(); 
		} 
	} 
	
	private void releaseWakeLock() { 
		if (wakeLock != null && wakeLock.isHeld()) { 
			wakeLock.release();
			// Reset so that the next acquireWakeLock builds and acquires a fresh lock.
			wakeLock = null; 
		}
	} 	
	
	/**
	 * 80 MiB, which is 83,886,080 bytes, compared against MemoryInfo.availMem.
	 */
	public static final long mem_limit_value = 80 * 1024 * 1024;
	
	public FrameLayout getFrameLayout()
	{
		return mFramelayout;
	}
	/**
	 * When started, runs the enclosing activity's cheat check; onBind returns null, so clients
	 * cannot bind to it.
	 */
	public class checkCheatService extends Service
	{

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}
		
		@Override
		public void onStart(Intent intent,int startID)
		{
			super.onStart(intent, startID);
			checkCheatApp();
		}
		
	}
	
	/**
	 * 检测作弊应用
	 */
	private void checkCheatApp(){
		boolean has_cheat = GameManager.getInstance().hasCheatApp();
		
			// When no cheat app is reported, nothing happens and play continues.
			if (has_cheat) {		
				String title = getResources().getString(R.string.alert_title);
				String msg = getResources().getString(R.string.alert_dialog_use_cheat_app);		
				showForceExitDialog(title, msg);
			}
	}
	
	private boolean checkAvailableMem(){
		
		boolean ret = true;
		
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);       
		activityManager.getMemoryInfo(mi);  

		// For example, 60 MiB available gives false and a forced exit, while 100 MiB gives true.
		if (mi.availMem < mem_limit_value) {
			ret = false;
		}	
		
		return ret;
	}
	
	private void quitGameByAvailableMem(){
		
		String title = getResources().getString(R.string.alert_mem_no_enough_title); 
		String msg = getResources().getString(R.string.alert_mem_no_enough_msg); 
		
		showForceExitDialog(title, msg);
	}	

	private void showForceExitDialog(String title, String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);	
		alert.setTitle( title );
		alert.setMessage( msg );
		alert.setPositiveButton( R.string.alert_positive_btn_txt, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		// Not cancelable, so back or outside taps cannot dismiss it; the only way out is the
		// button that kills the process.
		alert.setCancelable(false);
    	alert.show();	
	}
	
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		boolean ret = false;
		switch (pKeyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				// The positive button carries the cancel label and only closes the dialog, while
				// the negative button carries the OK label and quits without a reboot flag.
				new AlertDialog.Builder(this)
				.setTitle( R.string.app_name )
				.setMessage( R.string.alert_dialog_exit_confirm )
				.setPositiveButton( R.string.btn_cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.cancel();
					}
				})
				.setNegativeButton( R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitGame(false);
					}
				})
				.show();	
								
				// Returning true consumes the back key so the base activity does not also act on
				// it; every other key goes to the base.
				ret = true;
			}
				
			break;
				
			default:
				ret = super.onKeyDown(pKeyCode, pKeyEvent);
		}
		
		return ret;
	}
	
	public void rebootApp(){
    	Log.d("rebootApp", this.getBaseContext().getPackageName());
		// Same exit path as a normal quit, but needReboot is stored in preferences before the
		// process is killed.
		quitGame(true);
    }
	
	public void quitGame( final boolean needReboot ){

		
		// State is saved and the service started only when onCreateView has produced the GL view;
		// otherwise the activity just finishes.
		if ( mSurfaceView != null ) {
			Log.e("", "mSurfaceView != null");
			
			Intent intent = new Intent( this, IxraviaService.class );
			
			SharedPreferences sp = getSharedPreferences( "stamina_recover_time", MODE_PRIVATE );
			
			long exitTime 			= System.currentTimeMillis() / 1000;	
			// If native code reports 0, local time is used and the delay becomes 0. For example, a
			// server time of 1000 s and a local time of 990 s store local_time_delay 10.
			long serverTime			= JniProxy.getServerTime() != 0 ? JniProxy.getServerTime() : ( System.currentTimeMillis() / 1000 );
			long localTimeDelay 	= serverTime - exitTime;
			SharedPreferences.Editor editor = sp.edit();
			
			// Written only when true, so a normal quit leaves any earlier stored needReboot value
			// unchanged.
			if ( needReboot ) {		
				editor.putBoolean( "needReboot", true );	
			}
			
			editor.putInt( "stamina_recover_time", JniProxy.getStaminaRecover() )
			.putString( "stamina_recover_notice", getResources().getString( R.string.notice_tip1 ) )
			.putLong( "exit_time",  exitTime )
			.putLong( "local_time_delay", localTimeDelay )
			.putString( "worldboss_time", JniProxy.getWorldBossTime() )
			.commit();
			
			startService( intent );
			
			JniProxy.finish();
			
		} else {
			finish();
		}
		
		onDestroy();
		
		// Kills the process, so nothing after quitGame's call site runs.
		android.os.Process.killProcess( android.os.Process.myPid() );		
	}
	
	public void initSDKEnv(){
		registerXinGe();
	}
    
	public int IsPlatformSupportApi( ) {
		return 0;
	}
	
	public void registerXinGe() {
	}
	
	/**
	 * Enables the named component of this package without killing the app. Any Throwable,
	 * including a missing component, is only logged.
	 */
	protected static void enableComponentIfNeeded(Context context, String componentName) {  
        try {      
            PackageManager pmManager = context.getPackageManager();  
            if (pmManager != null) {  
                ComponentName cnComponentName = new ComponentName(context.getPackageName(), componentName);  
                int status = pmManager.getComponentEnabledSetting(cnComponentName);  
                if (status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED  
                        || status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {  
                    pmManager.setComponentEnabledSetting(cnComponentName,  
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);  
                }  
            }  
        } catch (Throwable e) {  
            Log.e("xinge=", e.getMessage());
        }  
	}  
	
	private void loadSofile(){
		// The staged library name is derived from the version code. With versionCode 25,
		// files/libgame25.so is copied to files/libgameR25.so, and the source is deleted after a
		// full copy.
		String filePath		= getApplicationContext().getFilesDir().getPath();
		String strPackageName = getApplicationContext().getPackageName();
		Log.e("filePath=", filePath);
		Log.e("strPackageName=", strPackageName);
		try{
			ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA);
			// Throws when the manifest has no meta-data; the catch leaves ChannelId unchanged.
			setChannelId(appInfo.metaData.getInt("ChannelId"));
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Stays 0 if the package lookup fails, which gives the names libgame0.so and libgameR0.so.
		int iVersionCode = 0;
		try {
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(strPackageName, 0);
			iVersionCode = pi.versionCode ;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("NameNotFoundException error");
			e.printStackTrace();
		}
		String strVersionCode = String.valueOf(iVersionCode);
        String soPath=filePath + "/libgame" + strVersionCode + ".so";
        String newPath=filePath + "/libgameR" + strVersionCode + ".so";
        File file = new File(soPath);
        if(file.exists()){
            try {
                InputStream inStream = new FileInputStream(soPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                file.delete();
            } catch (Exception e) {
                System.out.println("copy error");
                e.printStackTrace();
                // A failed copy deletes the partial target, so the fallback below loads the
                // bundled library.
                new File(newPath).delete();
            }
        }
        File fileNew = new File(newPath);
        // An empty or absent staged file falls back to the packaged libgame library.
        if ( fileNew.exists() && fileNew.length() > 0) {
        	System.load( newPath );
        } else {
        	System.loadLibrary("game");
        }
		JniProxy.setAndroidVersionCode( iVersionCode );
	}
	
	public static void logTime(String when) {
		long curTime = System.currentTimeMillis();
		Log.d("ProfileTime", "The Current Time is " +  curTime + " milliseconds when " + when);
	}
	
	public void setChannelId(int channelIndex) {
		// Indexes 1 to 6 read string resources, and 7 to 30 assign fixed literal codes. Any other
		// index leaves ChannelId as it was.
		switch (channelIndex)
		{
		case 1:
			ChannelId = getResources().getString(R.string.channel_1);
			break;
		case 2:
			ChannelId = getResources().getString(R.string.channel_2);
			break;
		case 3:
			ChannelId = getResources().getString(R.string.channel_3);
			break;
		case 4:
			ChannelId = getResources().getString(R.string.channel_4);
			break;
		case 5:
			ChannelId = getResources().getString(R.string.channel_5);
			break;
		case 6:
			ChannelId = getResources().getString(R.string.channel_6);
			break;
		case 7:
			ChannelId = "86100009";
			break;
		case 8:
			ChannelId = "86100010";
			break;
		case 9:
			ChannelId = "86100011";
			break;
		case 10:
			ChannelId = "86100008";
			break;
		case 11:
			ChannelId = "86100001";
			break;
		case 12:
			ChannelId = "86100002";
			break;
		case 13:
			ChannelId = "86100003";
			break;
		case 14:
			ChannelId = "86100004";
			break;
		case 15:
			ChannelId = "86100005";
			break;
		case 16:
			ChannelId = "86100006";
			break;
		case 17:
			ChannelId = "86100007";
			break;
		case 18:
			ChannelId = "86100012";
			break;
		case 19:
			ChannelId = "86100013";
			break;
		case 20:
			ChannelId = "86100014";
			break;
		case 21:
			ChannelId = "86100015";
			break;
		case 22:
			ChannelId = "86100016";
			break;
		case 23:
			ChannelId = "86100017";
			break;
		case 24:
			ChannelId = "86100018";
			break;
		case 25:
			ChannelId = "86100019";
			break;
		case 26:
			ChannelId = "86100020";
			break;
		case 27:
			ChannelId = "86100021";
			break;
		case 28:
			ChannelId = "86100022";
			break;
		case 29:
			ChannelId = "86100023";
			break;
		case 30:
			ChannelId = "86100024";
			break;
		}
	}
}
