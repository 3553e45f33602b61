/*
 * Bridges Google Play Billing to a native layer through one shared instance, created by
 * createGooglePlayStore and tied to its native side by linkJNI. Items are registered under SKUs,
 * and retrieveInfo connects the billing client. Owned purchases are then verified, acknowledged
 * and cached in an Inventory before SKU details are requested; the details callback fills in each
 * item, marks owned ones purchased and notifies native code. buyProduct starts a purchase from
 * cached details, and results come back through the purchase listener. setStoreData must run
 * before registration, and details must arrive before buying.
 */
package com.ralretia.dowfoundation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class GooglePlayStore implements AppStoreInterface {

    /**
     * The one instance handed out by createGooglePlayStore, linkJNI and getGooglePlayStore;
     * dispose resets it to null.
     */
    private static GooglePlayStore s_GooglePlayStore = null;

    private long fCounterpart = 0l;

    /**
     * Registered items keyed by their computed SKU; the details and purchase callbacks look items
     * up here, so an SKU that was never registered has no item to update.
     */
    private Map<String, AppStoreItem> skuToStoreItemDictionary;
    /**
     * Optional identifier-to-SKU overrides, filled by setStoreData and read only when an item is
     * registered.
     */
    private Map<String, String> inAppIdentifierToSKU;
    private String appPackageName;
    private String mPublicKey;

    private BillingClient billingClient;
    private Activity activity;
    /**
     * Set true once the build-config subscriber SKU is found among owned purchases; nothing in
     * this class sets it back to false.
     */
    private boolean mIsSubscriberMode = false;
    /**
     * Recorded after each successful connection; gates whether the subscription query includes the
     * subscriber SKU.
     */
    private boolean mIsSubscriptionSupported = false;

    private Inventory mInventory = new Inventory();

    private PurchasesUpdatedListener purchaseUpdateListener;


    public GooglePlayStore(Activity activity, Context context, boolean enableDebugLogging, String publicKey) {

        this.activity = activity;
        skuToStoreItemDictionary = new HashMap<>();
        inAppIdentifierToSKU = new HashMap<>();
        appPackageName = context.getPackageName();
        mPublicKey = publicKey;
        // Receives the outcome of every billing flow. An OK result with a purchase list validates
        // each purchase; any other result, including OK with a null list, is treated as a failure
        // for all items.
        purchaseUpdateListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    onPurchaseFinished(purchase);
                }
            } else {
                Log.e("GooglePlayStore", "onPurchasesUpdated Failed " + billingResult.toString());
                // On failure every registered item is swept: an item still marked ePurchasing
                // reports the failed purchase, and any item not already ePurchased is reset to
                // eNotPurchased with its status pushed to native code, so an item owned earlier
                // keeps its state.
                for(AppStoreItem item : skuToStoreItemDictionary.values()) {
                    if (item.getStatus() == AppStoreItem.EStatus.ePurchasing) {
                        item.reportFailedPurchase();
                    }
                    if (item.getStatus() != AppStoreItem.EStatus.ePurchased) {
                        item.setStatus(AppStoreItem.EStatus.eNotPurchased);
                        item.updateNativeStatus();
                    }
                }

            }
        };

        // Pending purchases are enabled, so purchases can arrive in a non-purchased state;
        // validatePurchase leaves those out of the inventory.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();

    }

    /**
     * Requires createGooglePlayStore to have run first. The assert only fires when assertions are
     * enabled; otherwise a missing instance fails on the next line with a NullPointerException.
     */
    public static GooglePlayStore linkJNI(long counterpart) {
        assert s_GooglePlayStore != null;
        s_GooglePlayStore.setCounterpart(counterpart);
        return s_GooglePlayStore;
    }

    public static GooglePlayStore getGooglePlayStore() {
        return s_GooglePlayStore;
    }

    private void setCounterpart(long counterpart) {
        fCounterpart = counterpart;
    }

    /**
     * Builds the instance only on the first call; later calls return it unchanged and ignore their
     * arguments until dispose clears it.
     */
    public static GooglePlayStore createGooglePlayStore(Activity activity, Context context, boolean enableDebugLogging, String publicKey) {
        if (s_GooglePlayStore == null) {
            s_GooglePlayStore = new GooglePlayStore(activity, context, enableDebugLogging, publicKey);
        }
        return s_GooglePlayStore;
    }

    /**
     * The SKU is computed first because it becomes the map key; registering another item with the
     * same SKU replaces the earlier one.
     */
    @Override
    public void registerAppStoreItem(AppStoreItem item) {
        computeSkuOfItem(item);
        skuToStoreItemDictionary.put(item.getSku(), item);

    }

    /**
     * Uses the setStoreData override when present, else the package name plus the lower-cased
     * identifier; for example, package com.example.game with identifier Coins100 gives
     * com.example.game.coins100.
     */
    private void computeSkuOfItem(AppStoreItem item) {
        String sku = inAppIdentifierToSKU.get(item.getIdentifier());
        if (sku == null) {
           sku = appPackageName + "." + item.getIdentifier().toLowerCase();
        }
        item.setSku(sku);
    }

    public boolean isSubscriberMode() {
        return mIsSubscriberMode;
    }

    /**
     * Asynchronous. On a successful setup it records subscription support and loads purchases and
     * details. On a disconnect it starts a new connection, while a failed setup does nothing
     * further.
     */
    public void retrieveInfo() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    mIsSubscriptionSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingResponseCode.OK;
                    retrieveAppStoreProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                retrieveInfo();
            }
        });
    }

    /**
     * Must be called before the matching registerAppStoreItem, since the override is read only at
     * registration.
     */
    public void setStoreData(String identifier, String sku) {
        Log.d("GooglePlayStore", "map " + identifier + " with sku " + sku);
        inAppIdentifierToSKU.put(identifier, sku);
    }

    /**
     * If the client is not ready, the connection is restarted instead and loading happens again
     * from the setup callback. Purchases are read first because that call returns synchronously,
     * so the inventory is filled before the asynchronous details callbacks check ownership.
     */
    private void retrieveAppStoreProducts() {
        if (!billingClient.isReady()) {
            Log.e("GooglePlayStore", "retrieveAppStoreProducts, billing client is not ready");
            retrieveInfo();
        } else {

            queryPurchases(BillingClient.SkuType.INAPP);
            queryPurchases(BillingClient.SkuType.SUBS);

            querySkuDetails(BillingClient.SkuType.INAPP);
            querySkuDetails(BillingClient.SkuType.SUBS);
        }
    }

    private void queryPurchases(String skuType) {
        // Synchronous read of the purchases cached by the library; a non-OK result is ignored, and
        // entries already in the inventory are never removed here.
        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(skuType);
        if (purchaseResult.getBillingResult().getResponseCode() == BillingResponseCode.OK) {
            List<Purchase> purchases = purchaseResult.getPurchasesList();
            for (Purchase purchase : purchases) {
                validatePurchase(purchase);
            }
        }
    }

    /**
     * Returns true only for a purchase in the PURCHASED state whose signature verifies. Such a
     * purchase is stored in the inventory by SKU even while its asynchronous acknowledgement is
     * still outstanding or later fails; the acknowledgement result is only logged.
     */
    private boolean validatePurchase(Purchase purchase) {
        boolean added = false;

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!isPurchaseSignatureValid(purchase)) {
                Log.e("GooglePlayStore", "validatePurchase : signature verification failed for " + purchase.getSku());
                return false;
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                                    Log.i("GooglePlayStore", "validatePurchase : acknowledge successful");
                                } else {
                                    Log.e("GooglePlayStore", "validatePurchase : acknowledge failed" + billingResult.toString());
                                }
                            }
                        });
            }

            mInventory.mPurchaseMap.put(purchase.getSku(), purchase);
            added = true;
        }
        // Else: the purchase is not in the purchased state (e.g. still pending)
        return added;
    }

    /**
     * Verifies the SHA1withRSA signature over the purchase's original JSON as UTF-8 bytes, reading
     * mPublicKey as a Base64 X.509-encoded RSA key and the purchase signature as Base64. Any
     * decoding, key or verification exception yields false, so the purchase is rejected.
     */
    private boolean isPurchaseSignatureValid(Purchase purchase) {
        try {
            byte[] keyBytes = Base64.decode(mPublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("GooglePlayStore", "isPurchaseSignatureValid : " + e.toString());
            return false;
        }
    }

    /**
     * In-app queries ask for every registered SKU. Subscription queries ask only for the
     * build-config subscriber SKU, and only when NBOEnable is set and subscriptions are supported;
     * otherwise the list is empty.
     */
    private void querySkuDetails(String skuType) {
        List<String> skus;
        if (skuType == BillingClient.SkuType.INAPP) {
            skus = new ArrayList<>(skuToStoreItemDictionary.keySet());
        } else {
            skus = new ArrayList<>();
            boolean nboEnable = (boolean)SystemUtils.getBuildConfigValue("NBOEnable");
            String nboSubscriberModeName = (String)SystemUtils.getBuildConfigValue("NBOSubscriberModeName");
            if (nboEnable && mIsSubscriptionSupported) {
                skus.add(nboSubscriberModeName);
            }
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(skuType);
        // Both queries share one callback, so onQuerySkuDetailsFinished runs once per SKU type.
        billingClient.querySkuDetailsAsync(params.build(), (result, detailList) -> onQuerySkuDetailsFinished(result, detailList));
    }

    /**
     * Walks the registered SKUs rather than the returned list. The subscriber SKU only toggles
     * subscriber mode, and only if an item with that SKU was registered. Every other SKU is copied
     * from its matching details into the item and the inventory. On the subscription response the
     * list holds at most the subscriber SKU, so in-app SKUs reach the unknown-sku log there.
     */
    public void onQuerySkuDetailsFinished(BillingResult result, List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() ==  BillingResponseCode.OK) {
            for (String skuTitle : skuToStoreItemDictionary.keySet()) {
                String nboSubscriberModeName = (String)SystemUtils.getBuildConfigValue("NBOSubscriberModeName");
                if (skuTitle.equals(nboSubscriberModeName)) {
                    if (mIsSubscriptionSupported) {
                        boolean nboEnable = (boolean)SystemUtils.getBuildConfigValue("NBOEnable");
                        if(nboEnable) {
                            Purchase purchase =  mInventory.getPurchase(nboSubscriberModeName);
                            if (purchase != null) {
                                Log.i("GooglePlayStore", "NBO Subscribers Enable ");
                                mIsSubscriberMode = true;
                            } else {
                                Log.i("GooglePlayStore", "NBO Subscribers Disable - regular Mode ");
                            }
                        }
                    }
                } else {
                    SkuDetails sku = null;
                    for (SkuDetails skudetails : skuDetailsList) {
                        String skuDetailsTitle = skudetails.getSku();
                        if (skuDetailsTitle.equals(skuTitle)) {
                            sku = skudetails;
                            break;
                        }
                    }
                    if (sku != null) {
                        Log.i("GooglePlayStore", "Retrieved Item: " + skuTitle + " - " + sku.getPrice());
                        mInventory.mSkuDetailsMap.put(sku.getSku(), sku);
                        AppStoreItem appStoreItem = skuToStoreItemDictionary.get(skuTitle);
                        appStoreItem.setTitle(sku.getSku());
                        appStoreItem.setDescription(sku.getDescription());
                        appStoreItem.setLocalizedPrice(sku.getPrice());
                        appStoreItem.setClearedForSale(true);
                        appStoreItem.setPriceAmount(sku.getPriceAmountMicros());
                        appStoreItem.setCurrencyCode(sku.getPriceCurrencyCode());
                        // Status is reset before the ownership check, so an item becomes
                        // ePurchased only if the inventory holds a verified purchase for its SKU.
                        appStoreItem.setStatus(AppStoreItem.EStatus.eNotPurchased);

                        Purchase purchase =  mInventory.getPurchase(skuTitle);
                        if (purchase != null) {
                            Log.i("GooglePlayStore", "already own " + skuTitle);
                            appStoreItem.setStatus(AppStoreItem.EStatus.ePurchased);
                        }

                        appStoreItem.updateNativeInfo();
                        appStoreItem.updateNativeStatus();
                    } else {
                        Log.e("GooglePlayStore", "onQuerySkuDetailsFinished - Unkown sku: " + skuTitle);
                    }
                }
            }

            // Native code is notified after every OK response, even when no item matched.
            nativeInAppPurchasesUpdatedFromStore();

        } else {
            Log.e("GooglePlayStore", "onQuerySkuDetailsFinished Failed");
            Log.e("GooglePlayStore", result.toString());

        }
    }

    /**
     * If the client is not ready, the connection is restarted and this purchase is dropped, so the
     * caller must buy again; a null item is ignored. The flow is built from SkuDetails cached by
     * onQuerySkuDetailsFinished, so buying needs details to have arrived for the item's SKU.
     */
    @Override
    public void buyProduct(AppStoreItem item) {
        if (!billingClient.isReady()) {
            Log.e("GooglePlayStore", "retrieveAppStoreProducts, billing client is not ready");
            retrieveInfo();
        } else if (item != null) {
            Log.i("GooglePlayStore", "Buy " + item.getSku());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mInventory.getSkuDetails(item.getSku()))
                    .build();
            // Marked before launching so the failure branch of the purchase listener can find and
            // report this item.
            item.setStatus(AppStoreItem.EStatus.ePurchasing);
            int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
            if (responseCode != BillingResponseCode.OK) {
                Log.e("GooglePlayStore", "buyProduct failed to launch billing flow");
            }
        }
    }

    /**
     * Called from the purchase listener for each purchase. Unverified or not-yet-purchased
     * purchases change nothing, while a verified one marks its item purchased, reports success and
     * notifies native code.
     */
    public void onPurchaseFinished(Purchase purchase) {
        if (validatePurchase(purchase)) {
            String sku = purchase.getSku();
            AppStoreItem appStoreItem =  skuToStoreItemDictionary.get(sku);
            appStoreItem.setStatus(AppStoreItem.EStatus.ePurchased);
            Log.i("GooglePlayStore", "Purchased Item " + sku);

            appStoreItem.reportSuccessfulPurchase();
            appStoreItem.updateNativeStatus();

            nativeInAppPurchasesUpdatedFromStore();
        }
    }

    /**
     * Only clears the shared reference; the billing client and this object are left as they are.
     */
    public void dispose() {
        s_GooglePlayStore = null;
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Refreshes the inventory only; item statuses and native code are not updated here.
     */
    public void resume() {
        queryPurchases(BillingClient.SkuType.INAPP);
        queryPurchases(BillingClient.SkuType.SUBS);
    }

    /**
     * Tries the store app's details page first and falls back to the web page when no activity
     * handles the store scheme.
     */
    public void rateApp() {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    public native void nativeInAppPurchasesUpdatedFromStore();

    /**
     * Per-SKU caches of details and verified purchases; purchases are filled by validatePurchase
     * and details by onQuerySkuDetailsFinished.
     */
    public class Inventory {
        public Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();
        public Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

        Inventory() {}

        public SkuDetails getSkuDetails(String sku) {
            return mSkuDetailsMap.get(sku);
        }

        public Purchase getPurchase(String sku) {
            return  mPurchaseMap.get(sku);
        }

        /**
         * Returns owned SKUs whose cached details have the given type; a purchase without cached
         * details is skipped, so ownership cannot be typed before details arrive.
         */
        List<String> getAllOwnedSkus(String itemType) {
            List<String> result = new ArrayList<String>();

            for (Purchase purchase : mPurchaseMap.values()) {
                String skuTitle = purchase.getSku();
                SkuDetails skuDetails = mSkuDetailsMap.get(skuTitle);
                if (skuDetails != null && skuDetails.getType().equals(itemType)) {
                    result.add(skuTitle);
                }
            }
            return result;
        }
    }

}
