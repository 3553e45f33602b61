/*
 * Checks SystemUtils' static helpers under Robolectric: the connection code and availability read
 * from the active network, the order in which asyncExecute runs posted work on the main looper,
 * and the keep-screen-on flag set through enableSleepMode. Posted work runs only when a test idles
 * the main looper, so results are read after each idle.
 */
package com.ralretia.dowfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		SystemUtils.setContext(context);
	}

	/**
	 * A null state removes the active network altogether, and the type is then ignored.
	 */
	private void setNetwork(int type, NetworkInfo.State state) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(
				state == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	@Test
	public void connectionTypeAndAvailabilityFollowTheActiveNetwork() {
		// Expected codes: Wi-Fi gives 2, mobile 3, and other types such as Bluetooth, or no
		// network, give 1; CONNECTING still counts as available, DISCONNECTED does not.
		setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertEquals(2, SystemUtils.getConnectionType());
		assertTrue(SystemUtils.isNetworkAvailable());

		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
		assertEquals(3, SystemUtils.getConnectionType());
		assertTrue(SystemUtils.isNetworkAvailable());

		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		assertFalse(SystemUtils.isNetworkAvailable());

		setNetwork(ConnectivityManager.TYPE_BLUETOOTH, NetworkInfo.State.CONNECTED);
		assertEquals(1, SystemUtils.getConnectionType());

		setNetwork(0, null);
		assertEquals(1, SystemUtils.getConnectionType());
		assertFalse(SystemUtils.isNetworkAvailable());
	}

	@Test
	public void asyncExecuteRunsOnTheMainLooperInOrder() {
		List<Integer> ran = new ArrayList<>();
		SystemUtils.asyncExecute(() -> ran.add(1));
		SystemUtils.asyncExecute(() -> ran.add(2));
		// asyncExecute posts rather than runs, so nothing has happened until the looper is idled.
		assertTrue("posted, not run inline", ran.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1, 2), ran);
	}

	@Test
	public void enableSleepModeSetsTheKeepScreenOnFlag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtils.setMainActivity(activity);

		// false keeps the screen on; the flag changes only once the posted work runs.
		SystemUtils.enableSleepMode(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		SystemUtils.enableSleepMode(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
