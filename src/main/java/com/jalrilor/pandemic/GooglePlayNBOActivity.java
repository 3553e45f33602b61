/*
 * Gates the game's launch behind a Google Play license check. When started, it builds the status
 * screen and, only when the platform resource reads "GooglePlay", creates a LicenseChecker and
 * asks for access. The library answers through T2RLicenseCheckerCallback. A grant moves on to the
 * download screen or the game. A denial or error posts view changes through mHandler that offer a
 * retry, a restore through the last licensing URL, or an error message. initializeUI and
 * checkAccess must set the views, mChecker and the callback before doCheck runs, and onDestroy
 * releases the checker.
 */
package com.jalrilor.pandemic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class GooglePlayNBOActivity extends Activity {
	
    private static final String BASE64_PUBLIC_KEY_TTR_GOOGLE_PLAY = "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
        
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private TextView mStatusText;
    private Button mCheckLicenseButton;
    private Button mQuitButton;
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private Handler mHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created in onCreate, which runs on the main thread, so every Runnable posted to it
        // touches views on the UI thread even when the license callback arrives on another thread.
        mHandler = new Handler();
    }

    /**
     * Chooses the expansion download screen while the pack is still needed, otherwise the game
     * itself. The incoming extras are copied so data such as Pandemic.EXTRA_LAUNCH_GAME_DATA
     * reaches whichever screen starts. finish() drops this screen so Back does not return to it.
     */
    private void startGameActivity() 
    {
    	Intent gameIntent;
        boolean needDownload = GooglePlayDownloadActivity.needExpansionPack(this);
        if(needDownload) 
        {
        	gameIntent = new Intent(this, GooglePlayDownloadActivity.class);
        } else {
        	gameIntent = new Intent(this, Pandemic.class); 
        }
        
        if (getIntent() != null) {
        	Bundle extras = getIntent().getExtras();
        	if (extras != null) {
        		gameIntent.putExtras(getIntent().getExtras());
        	}
		}
        
        startActivity(gameIntent);
        finish();
    }
    
    /**
     * Needs mChecker and mLicenseCheckerCallback from checkAccess. The button is disabled first so
     * it can't be tapped again while this request waits for an answer.
     */
    private void doCheck() {
        mCheckLicenseButton.setEnabled(false);
        mStatusText.setText(R.string.nbo_checking_license);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    /**
     * Hands the user to the URL the checker kept from its last server response.
     */
    private void doRestore() {
        mChecker.followLastLicensingUrl(this);
    }
    
	/**
	 * On any platform other than GooglePlay nothing is checked, the check button stays disabled
	 * and only Quit works.
	 */
	private void checkAccess() {
        String platform = getResources().getString(R.string.platform);
        
        if(platform.equals("GooglePlay"))
        {
            // Try to use more data here. ANDROID_ID is a single point of attack.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            
            // Library calls this when it's done.
            mLicenseCheckerCallback = new T2RLicenseCheckerCallback();
            // Construct the LicenseChecker with a policy.
            mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                    new AESObfuscator(SALT, getPackageName(), deviceId)),
                    BASE64_PUBLIC_KEY_TTR_GOOGLE_PLAY);
            
            doCheck();
        }
    }    
    
    /**
     * Called after a RETRY answer; it re-enables the button and points it back at doCheck so the
     * same checker asks again.
     */
    private void retryCheckAccess() {

    	mHandler.post(new Runnable() {
        	 public void run() {
                    mStatusText.setText(R.string.nbo_not_allowed_retry);
                    mCheckLicenseButton.setEnabled(true);
                    mCheckLicenseButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            doCheck();
                        }
                    });
                    mCheckLicenseButton.setText(R.string.nbo_retry_button);        	 
        	 }        	
    	});
    }
    
    /**
     * Used for every denial other than RETRY; the button now calls doRestore instead of repeating
     * the check.
     */
    private void restoreAccess() {
    	mHandler.post(new Runnable() {
       	 public void run() {
                   mStatusText.setText(R.string.nbo_not_allowed_restore);
                   mCheckLicenseButton.setEnabled(true);
                   mCheckLicenseButton.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                           doRestore();
                       }
                   });
                   mCheckLicenseButton.setText(R.string.nbo_restore_button);   
       	 }
   	});
    }
    
    /**
     * The button is disabled, so after an application error only Quit remains.
     */
    private void showError(final String errorString) {
    	
    	mHandler.post(new Runnable() {
        	 public void run() {
        		    mCheckLicenseButton.setEnabled(false);
                    mStatusText.setText(errorString);        	 
        	 }        	
    	});
    }
    
    /**
     * The layout is rebuilt and the check repeated each time the activity becomes visible, for
     * example on returning from the licensing URL.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        initializeUI();

        checkAccess();
    }

    @Override
    protected void onStop() {
        super.onStop();        
    }    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // mChecker stays null when checkAccess skipped the check on a platform other than
        // GooglePlay.
        if (mChecker != null) {
            mChecker.onDestroy();
        }
    }    

    private void initializeUI() {
    	setContentView(R.layout.googleplaynboactivity);

    	// Initialize members from the UI.
        mCheckLicenseButton = findViewById(R.id.checkLicenseButton);
        mQuitButton = findViewById(R.id.quitButton);
        mStatusText = findViewById(R.id.status_text);
        
        // Kept disabled until a denial callback enables it.
        mCheckLicenseButton.setEnabled(false);
        
        mQuitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }    

    private class T2RLicenseCheckerCallback implements LicenseCheckerCallback {
        private Context mContext;
        
    	public void allow( int policyReason) {
            startGameActivity();
        }
        
        /**
         * RETRY means the license could not be verified. Any other reason is treated as a denial
         * that the user may clear by restoring.
         */
        public void dontAllow( int policyReason) {
            if (policyReason == Policy.RETRY) {
                // The license could not be verified; let the user try again
            	retryCheckAccess();
            	
            } else {
            	restoreAccess();
            }
        }
        
        /**
         * Appends the constant's name to the localized prefix. For ERROR_MISSING_PERMISSION the
         * text is the prefix followed by "ERROR_MISSING_PERMISSION". A code outside the switch
         * leaves only the prefix. The text is logged and shown in the status view.
         */
        public void applicationError( int errorCode) {
        	String result =  getString(R.string.nbo_application_error);
           	switch (errorCode) {
	    		case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
	    			result += "ERROR_INVALID_PACKAGE_NAME";
	    			break;
	    		case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
	    			result += "ERROR_NON_MATCHING_UID";
	    			break;
	    		case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
	    			result += "ERROR_NOT_MARKET_MANAGED";
	    			break;
	    		case LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS:
	    			result += "ERROR_CHECK_IN_PROGRESS";
	    			break;
	    		case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:
	    			result += "ERROR_INVALID_PUBLIC_KEY";
	    			break;
	    		case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:
	    			result += "ERROR_MISSING_PERMISSION";
	    			break;
          	}
            
            Log.e("T2RLicenseCheckerCallback::applicationError", result);
            showError(result);

        }
    }    

}
