/*
 * Drives the licence screen of GooglePlayNBOActivity under Robolectric through three outcomes: a
 * refused licence, no network, and an application error. Each run goes through launch, which also
 * idles the main looper, so the check's answer is on screen before the asserts. The tests read the
 * status text and the two buttons, then click them to check the next step.
 */
package com.jalrilor.pandemic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayNBOActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	private GooglePlayNBOActivity launch() {
		ActivityController<GooglePlayNBOActivity> controller = Robolectric.buildActivity(GooglePlayNBOActivity.class).setup();
		// The licence answer is posted to the main looper, so idling it here applies that answer
		// before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static String status(GooglePlayNBOActivity activity) {
		return ((TextView) activity.findViewById(R.id.status_text)).getText().toString();
	}

	@Test
	public void refusedLicenceOffersTheStorePage() {
		GooglePlayNBOActivity activity = launch();
		Button check = activity.findViewById(R.id.checkLicenseButton);

		// With no network or permission changes, the check ends refused, and the button offers to
		// restore the purchase.
		assertEquals(context.getString(R.string.nbo_not_allowed_restore), status(activity));
		assertEquals(context.getString(R.string.nbo_restore_button), check.getText().toString());
		assertTrue(check.isEnabled());

		check.performClick();
		Intent storePage = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, storePage.getAction());
		// The restore button opens the app's Play store page through a view intent.
		assertEquals("https://play.google.com/store/apps/details?id=com.jalrilor.pandemic", storePage.getDataString());
	}

	@Test
	public void withoutNetworkTheRetryButtonChecksAgain() {
		// The current network is kept so it can be restored before the retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the first check end in the retry state instead of refused.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GooglePlayNBOActivity activity = launch();
		Button check = activity.findViewById(R.id.checkLicenseButton);

		assertEquals(context.getString(R.string.nbo_not_allowed_retry), status(activity));
		assertEquals(context.getString(R.string.nbo_retry_button), check.getText().toString());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		check.performClick();
		// Right after the click, the screen shows the checking state and the button stays disabled
		// until the looper runs the new answer.
		assertEquals(context.getString(R.string.nbo_checking_license), status(activity));
		assertFalse(check.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.nbo_not_allowed_restore), status(activity));
	}

	@Test
	public void applicationErrorLeavesOnlyQuit() {
		// Clearing the requested permissions makes the check fail, and the status shows the error
		// text followed by ERROR_MISSING_PERMISSION.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = new String[0];
		GooglePlayNBOActivity activity = launch();

		assertEquals(context.getString(R.string.nbo_application_error) + "ERROR_MISSING_PERMISSION", status(activity));
		// After an application error the check button is disabled, leaving only quit.
		assertFalse(activity.findViewById(R.id.checkLicenseButton).isEnabled());

		activity.findViewById(R.id.quitButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
