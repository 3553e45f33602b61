/*
 * Starts the Pandemic activity under Robolectric for each platform string, GooglePlay by default
 * and Amazon and Nook through a Resources shadow. The tests check the shared state left in
 * SystemUtils and which store singleton exists. They also check push registration per app version,
 * the routing of the Play Games sign-in result and the launch data taken from intents. Singletons
 * and preferences outlive a test, so tearDown puts the platform back and disposes any Play store,
 * and each test sets up what it relies on.
 */
package com.jalrilor.pandemic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.WindowManager;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ralretia.dowfoundation.AmazonStore;
import com.ralretia.dowfoundation.GooglePlayStore;
import com.ralretia.dowfoundation.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PandemicTest {

	/** Gives R.string.platform the value that another build flavour would. */
	@Implements(Resources.class)
	public static class ShadowPlatformResources extends ShadowResources {
		/**
		 * Static so a test can set it before the activity reads R.string.platform. tearDown
		 * restores it.
		 */
		static String s_Platform = "GooglePlay";

		@RealObject
		private Resources mRealResources;

		@Implementation
		protected String getString(int id) {
			// Only R.string.platform is overridden. Other ids go to the real Resources through the
			// @Direct reflector, which calls the real method and not this shadow again.
			return id == R.string.platform ? s_Platform : reflector(ResourcesReflector.class, mRealResources).getString(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			@Direct
			String getString(int id);
		}
	}

	private final Application application = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		ShadowPlatformResources.s_Platform = "GooglePlay";
		// Disposes the Play store a test may have created, so it does not carry into the next
		// test.
		if (GooglePlayStore.getGooglePlayStore() != null) {
			GooglePlayStore.getGooglePlayStore().dispose();
		}
	}

	private static Intent withLaunchData(String data) {
		return new Intent(RuntimeEnvironment.getApplication(), Pandemic.class).putExtra(Pandemic.EXTRA_LAUNCH_GAME_DATA, data);
	}

	/**
	 * Registration runs on its own thread, so this polls the preferences up to 100 times at 50 ms,
	 * about 5 s in total, for an id that is neither null nor equal to unlike. If time runs out, it
	 * returns the last value read, which may still be null or unlike.
	 */
	private static String awaitRegistrationId(String unlike) throws InterruptedException {
		String id = null;
		for (int i = 0; i < 100 && (id == null || id.equals(unlike)); i++) {
			Thread.sleep(50);
			id = Pandemic.getPreferences(RuntimeEnvironment.getApplication()).getString("registration_id", null);
		}
		return id;
	}

	@Test
	public void gameStartsOnGooglePlay() {
		// External storage must be mounted for the OBB path to be computed.
		ShadowEnvironment.addExternalDir("sdcard");
		ActivityController<Pandemic> controller = Robolectric.buildActivity(Pandemic.class, withLaunchData("table-7")).setup();
		Pandemic pandemic = controller.get();

		assertSame(application, SystemUtils.getContext());
		assertSame(pandemic, SystemUtils.getMainActivity());
		assertEquals(new File(application.getObbDir(), "main.1.com.jalrilor.pandemic.obb").getAbsolutePath(), SystemUtils.obbFilePath());
		assertTrue((pandemic.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(GooglePlayStore.getGooglePlayStore());
		// Without the Play services package installed, the services check fails, so no
		// registration is stored and the dialog that resolves it is shown.
		assertNull("no Play services: no registration", Pandemic.getPreferences(application).getString("registration_id", null));
		assertNotNull("the dialog that installs Play services", ShadowDialog.getLatestDialog());

		assertEquals("table-7", Pandemic.getLaunchGameData());
		controller.newIntent(withLaunchData("table-9"));
		// Each new intent replaces the launch data, and an intent without the extra leaves an
		// empty string.
		assertEquals("table-9", Pandemic.getLaunchGameData());
		controller.newIntent(new Intent(application, Pandemic.class));
		assertEquals("", Pandemic.getLaunchGameData());
	}

	@Test
	public void playGamesSignInResultIsTakenByTheGame() {
		Pandemic pandemic = Robolectric.buildActivity(Pandemic.class).setup().get();
		// With no signed-in account, starting the activity launched the sign-in screen for a
		// result.
		ShadowActivity.IntentForResult signIn = shadowOf(pandemic).getNextStartedActivityForResult();
		assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());

		Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "player-1");
		try {
			// A request code one off from sign-in's is not taken as a sign-in, so no account is
			// stored.
			pandemic.onActivityResult(signIn.requestCode + 1, Activity.RESULT_OK, account);
			assertNull("another request code is not Play Games'", GoogleSignIn.getLastSignedInAccount(pandemic));
			shadowOf(pandemic).receiveResult(signIn.intent, Activity.RESULT_OK, account);
			assertEquals("player-1", GoogleSignIn.getLastSignedInAccount(pandemic).getId());
		} finally {
			// Signing out keeps this account from carrying into other tests.
			GoogleSignIn.getClient(pandemic, null).signOut();
		}
	}

	@Test
	public void registersForPushOncePerAppVersion() throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installing the Play services package lets the services check pass, so the activity
		// registers in the background.
		shadowOf(application.getPackageManager()).installPackage(playServices);
		Robolectric.buildActivity(Pandemic.class).setup();
		String id = awaitRegistrationId(null);
		// The returned id begins with the configured sender id followed by a colon.
		assertTrue(id, id.startsWith("YOUR_GCM_SENDER_ID:"));

		// Stored for this version: the next start does not register again.
		Pandemic.getPreferences(application).edit().putString("registration_id", "kept").commit();
		Robolectric.buildActivity(Pandemic.class).setup();
		// A fixed wait, because no new id is expected to appear.
		Thread.sleep(300);
		assertEquals("kept", Pandemic.getPreferences(application).getString("registration_id", null));

		// Stored by another version: registered again.
		Pandemic.getPreferences(application).edit().putInt("appVersion", 0).commit();
		// appVersion 0 differs from the installed version code, so the stored id counts as empty
		// and the start registers again; the wait ends once the id is no longer "kept".
		Robolectric.buildActivity(Pandemic.class).setup();
		assertEquals(id, awaitRegistrationId("kept"));
	}

	@Test
	@Config(shadows = ShadowPlatformResources.class)
	public void amazonGetsItsUserAndStoreAndNoMessaging() {
		ShadowPlatformResources.s_Platform = "Amazon";
		// The Android id is what the store then reports as the user id, alongside the marketplace
		// "US".
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		PurchasingService.addReceipt(new Receipt("owned.sku", false));
		// A cancelled receipt must not leave its SKU owned.
		PurchasingService.addReceipt(new Receipt("refunded.sku", true));
		Robolectric.buildActivity(Pandemic.class).setup();

		AmazonStore store = AmazonStore.getAmazonStore();
		assertNotNull(store);
		assertNull(GooglePlayStore.getGooglePlayStore());
		// No dialog means messaging was not set up on Amazon, so Play services were never checked.
		assertNull("no messaging: no Play services check", ShadowDialog.getLatestDialog());
		assertEquals("device-7", store.getUserId());
		assertEquals("US", store.getMarketplace());
		assertTrue(store.isOwned("owned.sku"));
		assertFalse(store.isOwned("refunded.sku"));
	}

	@Test
	@Config(shadows = ShadowPlatformResources.class)
	public void nookGetsMessagingOnly() {
		ShadowPlatformResources.s_Platform = "Nook";
		// Keeps whatever Amazon store earlier tests left, because starting on Nook must not
		// replace it.
		AmazonStore amazonStore = AmazonStore.getAmazonStore();
		Robolectric.buildActivity(Pandemic.class).setup();

		assertNotNull("messaging checks Play services", ShadowDialog.getLatestDialog());
		assertNull(GooglePlayStore.getGooglePlayStore());
		assertSame(amazonStore, AmazonStore.getAmazonStore());
	}
}
