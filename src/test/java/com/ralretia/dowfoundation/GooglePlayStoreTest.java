/*
 * Drives GooglePlayStore against BillingClient's static test store, which each test fills with
 * product details, held purchases or a next purchase before calling retrieveInfo or buyProduct. A
 * Robolectric shadow replaces AppStoreItem's native methods and records each call as a line
 * starting with the item's counterpart, so tests compare what the items report as well as their
 * status. setUp resets both static records and builds a fresh store keyed with an RSA public key,
 * and tearDown disposes it. Purchases are signed with the matching private key, so the store's
 * signature check can be made to pass or fail.
 */
package com.ralretia.dowfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the native side: it makes the items and calls the store as native code does, and the
 * shadow records what the items hand to native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePlayStoreTest.ShadowNativeItem.class)
public class GooglePlayStoreTest {

	@Implements(AppStoreItem.class)
	public static class ShadowNativeItem {
		/**
		 * Static, so it outlives each test and each shadow instance; setUp clears it. Lines read
		 * like '1 status eNotPurchased' or '1 success', the number being the item's counterpart.
		 */
		static final List<String> s_Calls = new ArrayList<>();

		@Implementation
		protected void nativeUpdateInfo(long counterpart, String sku, String title, String description, String localizedPrice, boolean clearedForSale, long priceAmount, String currencyCode) {
			// The title is left out of the record, so no test checks it.
			s_Calls.add(counterpart + " info " + sku + " " + description + " " + localizedPrice + " " + clearedForSale + " " + priceAmount + " " + currencyCode);
		}

		@Implementation
		protected void nativeUpdateStatus(long counterpart, int status) {
			// The native status int is read as an EStatus ordinal and recorded by its name.
			s_Calls.add(counterpart + " status " + AppStoreItem.EStatus.values()[status]);
		}

		@Implementation
		protected void nativeReportSuccessfulPurchase(long counterpart) {
			s_Calls.add(counterpart + " success");
		}

		@Implementation
		protected void nativeReportFailedPurchase(long counterpart) {
			s_Calls.add(counterpart + " failed");
		}
	}

	/**
	 * The tests expect an identifier not mapped by setStoreData to get this package, a dot and the
	 * lowercased identifier: 'Missing' gives com.jalrilor.pandemic.missing.
	 */
	private static final String PACKAGE = "com.jalrilor.pandemic";
	private static KeyPair s_Keys;

	private GooglePlayStore store;

	@Before
	public void setUp() throws Exception {
		// One RSA pair is made on the first setUp and reused by every later test in the run.
		if (s_Keys == null) {
			s_Keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		ShadowNativeItem.s_Calls.clear();
		// BillingClient's catalogue, purchases, acknowledgements and next purchase are static, so
		// without this reset they would carry over from one test to the next.
		BillingClient.resetStore();
		SystemUtils.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The store is given the public key's X.509 encoding in Base64 to check purchase
		// signatures with.
		String publicKey = Base64.encodeToString(s_Keys.getPublic().getEncoded(), Base64.DEFAULT);
		store = GooglePlayStore.createGooglePlayStore(activity, activity.getApplicationContext(), false, publicKey);
		GooglePlayStore.linkJNI(42L);
	}

	@After
	public void tearDown() {
		store.dispose();
	}

	private static void addDetails(String sku, String type) throws Exception {
		// Every product gets the same price (1990000 micros, €1.99, EUR) and description, so the
		// recorded info lines differ only in their SKU.
		BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"€1.99\","
				+ "\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\",\"description\":\"Board\"}"));
	}

	private static Purchase purchase(String sku, String token, int state, boolean validSignature) throws Exception {
		String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(s_Keys.getPrivate());
		// With validSignature false the signed bytes carry a trailing space that the JSON lacks,
		// so the signature is well formed but does not match the purchase.
		signer.update((validSignature ? json : json + " ").getBytes(StandardCharsets.UTF_8));
		return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.DEFAULT));
	}

	private AppStoreItem register(long counterpart, String identifier) {
		AppStoreItem item = new AppStoreItem(counterpart, identifier);
		store.registerAppStoreItem(item);
		return item;
	}

	@Test
	public void retrieveInfoFillsTheRegisteredItemsFromTheCatalogue() throws Exception {
		store.setStoreData("Map", "custom.map");
		AppStoreItem mapped = register(1, "Map");
		AppStoreItem named = register(2, "Expansion1");
		// 'Missing' has no catalogue entry: it still gets a derived SKU but no info or status
		// call, so only items 1 and 2 appear below.
		AppStoreItem absent = register(3, "Missing");
		addDetails("custom.map", BillingClient.SkuType.INAPP);
		addDetails(PACKAGE + ".expansion1", BillingClient.SkuType.INAPP);

		store.retrieveInfo();

		assertTrue(store.isReady());
		assertEquals(PACKAGE + ".missing", absent.getSku());
		// Compared sorted, because this test does not fix the order in which the items are
		// reported.
		assertEquals(List.of(
				"1 info custom.map Board €1.99 true 1990000 EUR", "1 status eNotPurchased",
				"2 info com.jalrilor.pandemic.expansion1 Board €1.99 true 1990000 EUR", "2 status eNotPurchased"),
				sorted(ShadowNativeItem.s_Calls));
		assertEquals(AppStoreItem.EStatus.eNotPurchased, mapped.getStatus());
	}

	private static List<String> sorted(List<String> calls) {
		// Sorts a copy so s_Calls keeps its recording order; a null comparator means natural
		// String order.
		List<String> copy = new ArrayList<>(calls);
		copy.sort(null);
		return copy;
	}

	@Test
	public void ownedPurchasesNeedAValidSignatureAndThePurchasedState() throws Exception {
		AppStoreItem owned = register(1, "Owned");
		AppStoreItem forged = register(2, "Forged");
		AppStoreItem pending = register(3, "Pending");
		for (String sku : new String[] { "owned", "forged", "pending" }) {
			addDetails(PACKAGE + "." + sku, BillingClient.SkuType.INAPP);
		}
		// Three cases: a validly signed purchase, one whose signature does not match, and a
		// validly signed pending one; only the first should count as owned and be acknowledged.
		BillingClient.addPurchase(BillingClient.SkuType.INAPP, purchase(PACKAGE + ".owned", "t1", Purchase.PurchaseState.PURCHASED, true));
		BillingClient.addPurchase(BillingClient.SkuType.INAPP, purchase(PACKAGE + ".forged", "t2", Purchase.PurchaseState.PURCHASED, false));
		BillingClient.addPurchase(BillingClient.SkuType.INAPP, purchase(PACKAGE + ".pending", "t3", Purchase.PurchaseState.PENDING, true));

		store.retrieveInfo();

		assertEquals(AppStoreItem.EStatus.ePurchased, owned.getStatus());
		assertTrue(ShadowNativeItem.s_Calls.contains("1 status ePurchased"));
		assertTrue(BillingClient.isAcknowledged("t1"));
		assertEquals(AppStoreItem.EStatus.eNotPurchased, forged.getStatus());
		assertEquals(AppStoreItem.EStatus.eNotPurchased, pending.getStatus());
		assertFalse(BillingClient.isAcknowledged("t2") || BillingClient.isAcknowledged("t3"));
	}

	@Test
	public void buyProductEndsUnpaidUnlessAPurchaseIsMade() throws Exception {
		AppStoreItem item = register(1, "Expansion1");
		addDetails(PACKAGE + ".expansion1", BillingClient.SkuType.INAPP);
		store.retrieveInfo();
		ShadowNativeItem.s_Calls.clear();

		// No next purchase is set, so the flow ends cancelled; BillingClient reports that before
		// launchBillingFlow returns, so the failure and then the status are already recorded here.
		store.buyProduct(item);
		assertEquals(List.of("1 failed", "1 status eNotPurchased"), ShadowNativeItem.s_Calls);
		assertEquals(AppStoreItem.EStatus.eNotPurchased, item.getStatus());

		ShadowNativeItem.s_Calls.clear();
		// A validly signed, purchased result makes the same flow report success and then
		// ePurchased.
		BillingClient.setNextPurchase(purchase(PACKAGE + ".expansion1", "t4", Purchase.PurchaseState.PURCHASED, true));
		store.buyProduct(item);
		assertEquals(List.of("1 success", "1 status ePurchased"), ShadowNativeItem.s_Calls);
		assertEquals(AppStoreItem.EStatus.ePurchased, item.getStatus());
	}

	@Test
	public void buyProductBeforeTheClientIsReadyStartsNoFlow() throws Exception {
		// No retrieveInfo has run, so the client is not connected yet; buyProduct connects it and
		// launches nothing, leaving the set purchase unused.
		AppStoreItem item = register(1, "Expansion1");
		BillingClient.setNextPurchase(purchase(PACKAGE + ".expansion1", "t5", Purchase.PurchaseState.PURCHASED, true));

		store.buyProduct(item);

		assertEquals("no flow, so no report", List.of(), ShadowNativeItem.s_Calls);
		assertEquals(AppStoreItem.EStatus.eNotPurchased, item.getStatus());
		assertTrue("it connects instead", store.isReady());
	}

	@Test
	public void subscriberModeNeedsAnOwnedSubscription() throws Exception {
		register(1, "Subscriber");
		store.retrieveInfo();
		assertFalse(store.isSubscriberMode());

		// The second retrieveInfo picks up the subscription added in between, with no catalogue
		// entry needed for it.
		BillingClient.addPurchase(BillingClient.SkuType.SUBS, purchase(PACKAGE + ".subscriber", "t6", Purchase.PurchaseState.PURCHASED, true));
		store.retrieveInfo();
		assertTrue(store.isSubscriberMode());
	}
}
