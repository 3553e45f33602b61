package com.ralretia.dowfoundation;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * The Amazon store: it keeps the current user's id and marketplace and the SKUs that user owns.
 */
public class AmazonStore implements PurchasingListener {

    private static AmazonStore s_AmazonStore = null;

    private String mUserId;
    private String mMarketplace;
    private final Set<String> mOwnedSkus = new HashSet<>();

    /**
     * A later call replaces the store, whose listener is then the one registered.
     */
    public static AmazonStore createAmazonStore(Context context) {
        s_AmazonStore = new AmazonStore();
        PurchasingService.registerListener(context, s_AmazonStore);
        return s_AmazonStore;
    }

    public static AmazonStore getAmazonStore() {
        return s_AmazonStore;
    }

    /**
     * Does nothing before createAmazonStore. The answers come to the listener methods.
     */
    public static void retrieveCurrentUserDigital() {
        if (s_AmazonStore != null) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(true);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }

    public boolean isOwned(String sku) {
        return mOwnedSkus.contains(sku);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        mUserId = response.getUserData().getUserId();
        mMarketplace = response.getUserData().getMarketplace();
    }

    /**
     * A cancelled receipt takes its SKU off the owned ones.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        for (Receipt receipt : response.getReceipts()) {
            if (receipt.isCanceled()) {
                mOwnedSkus.remove(receipt.getSku());
            } else {
                mOwnedSkus.add(receipt.getSku());
            }
        }
    }
}
