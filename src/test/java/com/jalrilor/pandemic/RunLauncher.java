package com.jalrilor.pandemic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher as the device would, with Robolectric as the host, and prints its screen
 * once the licence check has answered. Run by name (README); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunLauncher {
	@Test
	public void start() {
		GooglePlayNBOActivity launcher = Robolectric.buildActivity(GooglePlayNBOActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[status]  " + ((TextView) launcher.findViewById(R.id.status_text)).getText());
		for (int id : new int[] { R.id.checkLicenseButton, R.id.quitButton }) {
			Button button = launcher.findViewById(id);
			System.out.println("[button]  " + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
		}
	}
}
