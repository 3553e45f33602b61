/*
 * Static helpers for a host app. The host stores its context, main activity and OBB file path
 * here, and the other methods read them to query device state (network, TV mode, vibrator, build
 * information, build-config fields) or to act on the UI. Work that must touch the UI is posted to
 * the main looper through asyncExecute, which holds runnables back while a lock counter is raised
 * and posts them in order once it returns to zero. setContext must run before any method that
 * reads fContext, and setMainActivity before enableSleepMode or startIntent.
 */
package com.ralretia.dowfoundation;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Vector;

public class SystemUtils {
    private static Context fContext = null;
    private static Activity fActivity = null;
    private static String fObbFilePath = null;


    /**
     * Reads a public static field of the app's BuildConfig class by reflection, using the
     * context's package name to find the class. Any failure, such as a missing field, prints the
     * stack trace and returns null, which callers receive as-is.
     */
    public static Object getBuildConfigValue(String fieldName) {
        Object o = null;
        try {
            Class<?> clazz = Class.forName(fContext.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            o = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    public static Context getContext() {
        return fContext;
    }

    public static void setContext(Context iContext) {
        fContext = iContext;
    }

    public static void setMainActivity(Activity activity) {
        fActivity = activity;
    }

    public static Activity getMainActivity() {
        return fActivity;
    }

    public static String obbFilePath() {
        return fObbFilePath;
    }

    public static void setObbFilePath(String obbFilePath) {
        SystemUtils.fObbFilePath = obbFilePath;
    }

    public static boolean isNetworkAvailable() {
        // CONNECTING counts as available as well as CONNECTED; no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) fContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo.State network = info.getState();
            return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
        } else {
            return false;
        }
    }

    public static boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) fContext.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * On the main looper: true lets the screen sleep, false keeps it on.
     */
    public static void enableSleepMode(final boolean iEnable) {
        // Posted to the main looper because window flags belong to the UI thread; fActivity is
        // read when the runnable runs, not when this method is called.
        asyncExecute(new Runnable() {
            public void run() {
                if (iEnable) {
                    fActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    fActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public static String countryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Runs on the main looper. The new-task flag is set because the intent is started from
     * fContext, which need not be an activity, and nothing happens when no activity can open the
     * URL.
     */
    public static void openUrl(final String iUrl) {
        asyncExecute(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(iUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(fContext.getPackageManager()) != null) {
                    try {
                        fContext.startActivity(intent);
                    }
                    catch (Exception ex) {
                        System.err.printf("Error when starting activity: %s%n", ex);
                    }
                }
            }
        });
    }

    // While the handler is locked, runnables are queued and posted once it is unlocked again.
    private static Handler s_Handler = new Handler(Looper.getMainLooper());
    /**
     * Counts nested locks: two locks followed by one unlock still leave the handler locked.
     */
    private static int s_HandlerLockCounter = 0;
    private static Vector<Runnable> s_PendingRunnables = null;

    private static boolean isHandlerLocked() {
        return s_HandlerLockCounter > 0;
    }

    private static void lockHandler() {
        s_HandlerLockCounter++;
    }

    /**
     * Only the unlock that brings the counter to zero flushes the queue, posting runnables in the
     * order they were added and then dropping the queue.
     */
    private static void unlockHandler() {
        if (--s_HandlerLockCounter == 0) {
            if (s_PendingRunnables != null) {
                for (Runnable r : s_PendingRunnables) {
                    s_Handler.post(r);
                }
                s_PendingRunnables.clear();
                s_PendingRunnables = null;
            }
        }
    }

    /**
     * Returns at once; the runnable later runs on the main thread, either posted now or deferred
     * until the last unlock.
     */
    public static void asyncExecute(Runnable iRunnable) {
        if (isHandlerLocked()) {
            if (s_PendingRunnables == null) {
                s_PendingRunnables = new Vector<Runnable>();
            }
            s_PendingRunnables.add(iRunnable);
        } else {
            s_Handler.post(iRunnable);
        }
    }


    /**
     * Produces the form manufacturer model (hardware) - Android release.
     */
    public static String systemInformation() {
        return String.format("%s %s (%s) - Android %s",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.HARDWARE,
                Build.VERSION.RELEASE);
    }

    public static void startIntent(Intent intent) {
        fActivity.startActivity(intent);
    }

    /**
     * Skips devices without vibrator hardware.
     */
    public static void vibrate(int milliseconds) {
        Vibrator v = (Vibrator) fContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            v.vibrate(milliseconds);
        }
    }

    public static void cancelVibrate() {
        Vibrator vib = (Vibrator) fContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.cancel();
        }
    }

    public static boolean canVibrate() {
        Vibrator vib = (Vibrator) fContext.getSystemService(Context.VIBRATOR_SERVICE);
        return vib != null && vib.hasVibrator();
    }

    // Values returned by getConnectionType
    private enum ConnectionType {
        NOT_AVAILABLE(0),
        NO_CONNECTION(1),
        LOCAL_AREA_NETWORK(2),
        CARRIER_DATA_NETWORK(3);

        private final int value;

        private ConnectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Starts at NO_CONNECTION and only moves to CARRIER_DATA_NETWORK for mobile, or to
     * LOCAL_AREA_NETWORK for Wi-Fi or Ethernet. It therefore returns 1, 2 or 3 and never
     * NOT_AVAILABLE; other network types, such as Bluetooth, stay at 1.
     */
    public static int getConnectionType() {
        ConnectionType connectionType = ConnectionType.NO_CONNECTION;
        ConnectivityManager connectivityManager = (ConnectivityManager) fContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = ConnectionType.CARRIER_DATA_NETWORK;
            }

            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                connectionType = ConnectionType.LOCAL_AREA_NETWORK;
            }
        }
        return connectionType.getValue();
    }

    public static String operatingSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True from API 21 on, the same threshold StatsTracker.init uses.
     */
    public static boolean hasInfraAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
