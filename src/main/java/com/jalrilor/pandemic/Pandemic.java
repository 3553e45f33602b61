/*
 * Hosts the native Cocos2d-x game. The class loads the Pandemic native library as soon as it is
 * loaded. onCreate then sets up crash reporting, the expansion file path and permission handling,
 * plus the store, user, game-services and push-messaging objects chosen by the platform resource.
 * It then hands the context, the activity and the content view to the native helpers. The
 * launch-game extra is kept in a static so getLaunchGameData can return it without an activity
 * reference, and onNewIntent refreshes it. onResume re-checks Play Services and resumes the store
 * for the platform, and activity results go to GooglePlayGames first.
 */
package com.jalrilor.pandemic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.ralretia.android.AndroidPermissionManager;
import com.ralretia.android.AndroidStatsTracker;
import com.ralretia.android.NativeViewController;
import com.ralretia.android.PermissionManager;
import com.ralretia.android.PlatformUtils;
import com.ralretia.android.StatsTracker;
import com.ralretia.android.googleplay.GooglePlayNotificationsManager;
import com.ralretia.dowfoundation.AmazonStore;
import com.ralretia.dowfoundation.AmazonUser;
import com.ralretia.dowfoundation.GooglePlayGames;
import com.ralretia.dowfoundation.GooglePlayStore;
import com.ralretia.dowfoundation.GooglePlayUser;
import com.ralretia.dowfoundation.SystemUtils;

import io.fabric.sdk.android.Fabric;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Pandemic extends Cocos2dxActivity 
{
	/**
	 * Null when the launching intent has no EXTRA_LAUNCH_GAME_DATA; getLaunchGameData turns that
	 * null into s_noGameData.
	 */
	private static String s_launchGameData;
	private final static String s_noGameData = "";

	private GooglePlayNotificationsManager googlePlayNotificationManager;
	
	public static final String START_ACTIVITY_PANDEMIC = "Pandemic";
	public static final String EXTRA_LAUNCH_GAME_DATA = "launchGameData";

	/**
	 * Runs once when the class is loaded, before any onCreate. Any Throwable from the load is
	 * caught and logged, so a load failure does not stop the class from initializing.
	 */
	static 
	{
		try 
		{
			Log.d(START_ACTIVITY_PANDEMIC, "Loading native library");
			System.loadLibrary("Pandemic");
			Log.d(START_ACTIVITY_PANDEMIC, "Loaded native library");
		} catch (Throwable e) {
			Log.wtf(START_ACTIVITY_PANDEMIC, "Native lib" + START_ACTIVITY_PANDEMIC + ".so library failed to load.\n" + e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		s_launchGameData = getIntent().getStringExtra(EXTRA_LAUNCH_GAME_DATA);
		
		Crashlytics crashlyticsKit = new Crashlytics.Builder()
	     .core(new CrashlyticsCore.Builder()
	         .disabled(false)
	         .build())
	     .build();
		
		Fabric fabric = new Fabric.Builder(this)
		.kits(crashlyticsKit, new CrashlyticsNdk())
		.debuggable(true)
		.build();
		
		Fabric.with(fabric);				
		
		Log.d(START_ACTIVITY_PANDEMIC, "onCreate");
		// Detect if there's expansions files to load
		Log.i("TicketToRide", "needExpansionPack");
		// The OBB path is set only while the expansion pack is needed, and the same path goes to
		// both the Cocos2d-x helper and SystemUtils.
		if (GooglePlayDownloadActivity.needExpansionPack(this))
		{
			String obbFilePath = getAPKExpansionFile();
			Cocos2dxHelper.nativeSetObbPath(obbFilePath);
			SystemUtils.setObbFilePath(obbFilePath);
		}
		
		PermissionManager.init(new AndroidPermissionManager(this));
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Context applicationContext = getApplicationContext();
				
		String platform = getResources().getString(R.string.platform);
		PlatformUtils.setAndroidPlatformNative(platform);
		Log.i(START_ACTIVITY_PANDEMIC, "Detected platform : " + platform);
		// Nook and unrecognized platforms get only cloud messaging. Amazon gets none, so
		// googlePlayNotificationManager stays null there, which onResume checks.
		if (platform.equals("GooglePlay")) {
			setupGoogleCloudMessaging(applicationContext);
			GooglePlayUser.createGooglePlayUser(this);
			String publicKey = "YOUR_GOOGLE_PLAY_BILLING_PUBLIC_KEY";
			GooglePlayStore.createGooglePlayStore(this, applicationContext, false, publicKey);
			GooglePlayGames.create(this, applicationContext);
		} else if (platform.equals("Amazon")) {
			AmazonUser.createAmazonUser(applicationContext);
			AmazonStore.createAmazonStore(applicationContext);
		} else if (platform.equals("Nook")) {
			setupGoogleCloudMessaging(applicationContext);
		} else {
			setupGoogleCloudMessaging(applicationContext);
		}
		
		Log.d(START_ACTIVITY_PANDEMIC, "setMainActivity");
		SystemUtils.setContext(applicationContext);
		SystemUtils.setMainActivity(this);
		View contentView = findViewById(android.R.id.content);
		// The assert runs only when assertions are enabled; otherwise the cast alone enforces that
		// the content view is a ViewGroup.
		assert contentView instanceof ViewGroup : "content should be a view group";  
		NativeViewController.setApplicationContentView((ViewGroup)contentView);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		Log.d(START_ACTIVITY_PANDEMIC, "onCreate DONE");
	}
	
	/**
	 * Keeps the manager in a field so onResume can re-check Play Services. It shares the ".config"
	 * preferences from getPreferences.
	 */
	protected void setupGoogleCloudMessaging(Context applicationContext) {
		googlePlayNotificationManager = GooglePlayNotificationsManager.createInstance(applicationContext, this, getPreferences(applicationContext));
		googlePlayNotificationManager.setSenderID("YOUR_GCM_SENDER_ID");
		googlePlayNotificationManager.checkPlayServicesAndRegister();
	}
	
	/**
	 * Synchronized on the class because onCreate and onNewIntent replace s_launchGameData. Callers
	 * never receive null: an intent without the extra yields s_noGameData.
	 */
	public static synchronized String getLaunchGameData()
	{
		if(null != s_launchGameData)
		{
			return s_launchGameData;
		}
		else
		{
			return s_noGameData;
		}
	}
	
	@Override
	protected void onStart() {
		Log.d(START_ACTIVITY_PANDEMIC, "onStart");
		super.onStart();
		// A new AndroidStatsTracker is installed on every start, replacing the previous one.
		StatsTracker.init(new AndroidStatsTracker(this));
		Log.v(START_ACTIVITY_PANDEMIC, "onStart DONE");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onResume() {
    	Log.d(START_ACTIVITY_PANDEMIC, "onResume");
        super.onResume();
		
		if (googlePlayNotificationManager != null) {
			googlePlayNotificationManager.checkPlayServices();
		}

		String platform = getResources().getString(R.string.platform);
		if (platform.equals("Amazon")) {
			AmazonStore.retrieveCurrentUserDigital();
		} else if (platform.equals("GooglePlay")) {
			GooglePlayStore googlePlayStore = GooglePlayStore.getGooglePlayStore();
			// The store exists only if onCreate created it, so it is checked for null before
			// resuming.
			if (googlePlayStore != null) {
				googlePlayStore.resume();
			}
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public String getAPKExpansionFile() {
		String apkExpansionFileName = getResources().getString(R.string.main_expansion_name);
		
		// The file name comes from the main_expansion_name resource; the lookup itself is left to
		// GooglePlayDownloadActivity.
		return GooglePlayDownloadActivity.getAPKExpansionFile(getApplicationContext(), apkExpansionFileName);
	}

	/**
	 * @return the SharedPreferences object that App will save important data into
	 */
	public static SharedPreferences getPreferences(Context context){
		// A private preferences file named ".config"; each call with any context of this app opens
		// the same file.
		return context.getSharedPreferences(".config",Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GooglePlayGames googlePlayGames = GooglePlayGames.instance();
		// The parent handles the result when GooglePlayGames was never created or does not claim
		// this request code.
		if (( googlePlayGames == null) || !googlePlayGames.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		// setIntent makes later getIntent calls see the new intent. The static is overwritten, so
		// a new intent without the extra clears the previous launch data.
		setIntent(intent);
		s_launchGameData = intent.getStringExtra(EXTRA_LAUNCH_GAME_DATA);
		super.onNewIntent(intent);
	}
	
}
