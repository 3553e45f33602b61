/*
 * The Java half of a native store item, tied to native code by the counterpart handle that every
 * native call takes first. Setters only change Java fields. Nothing reaches native code until
 * updateNativeInfo or updateNativeStatus is called, so a store sets all the values first and then
 * pushes them in one call. The report methods tell native code how a purchase ended and leave
 * fStatus unchanged.
 */
package com.ralretia.dowfoundation;

/**
 * One store item as the native side knows it. The store fills it in; the update and report
 * methods hand its values to the native counterpart.
 */
public class AppStoreItem {

    /**
     * Native code receives these constants as ordinals, so eNotPurchased is 0, ePurchasing 1 and
     * ePurchased 2. Reordering or inserting constants changes the numbers native code sees.
     */
    public enum EStatus {
        eNotPurchased,
        ePurchasing,
        ePurchased
    }

    /**
     * The handle of the native object. It is set once and passed back with every native call.
     */
    private final long fCounterpart;
    private final String fIdentifier;
    private String fSku;
    private String fTitle;
    private String fDescription;
    private String fLocalizedPrice;
    /**
     * If the store never fills an item in, updateNativeInfo sends false, a price of 0 and null for
     * each unset string.
     */
    private boolean fClearedForSale = false;
    private long fPriceAmount = 0;
    private String fCurrencyCode;
    private EStatus fStatus = EStatus.eNotPurchased;

    public AppStoreItem(long counterpart, String identifier) {
        fCounterpart = counterpart;
        fIdentifier = identifier;
    }

    public String getIdentifier() {
        return fIdentifier;
    }

    public String getSku() {
        return fSku;
    }

    public void setSku(String sku) {
        fSku = sku;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    public void setDescription(String description) {
        fDescription = description;
    }

    public void setLocalizedPrice(String localizedPrice) {
        fLocalizedPrice = localizedPrice;
    }

    public void setClearedForSale(boolean clearedForSale) {
        fClearedForSale = clearedForSale;
    }

    /** In micro-units of the currency, as the store gives it. */
    public void setPriceAmount(long priceAmount) {
        fPriceAmount = priceAmount;
    }

    public void setCurrencyCode(String currencyCode) {
        fCurrencyCode = currencyCode;
    }

    public EStatus getStatus() {
        return fStatus;
    }

    public void setStatus(EStatus status) {
        fStatus = status;
    }

    public void updateNativeInfo() {
        // Sends every field except the identifier and the status, which goes through
        // updateNativeStatus.
        nativeUpdateInfo(fCounterpart, fSku, fTitle, fDescription, fLocalizedPrice, fClearedForSale, fPriceAmount, fCurrencyCode);
    }

    /** The status goes to native code as its ordinal. */
    public void updateNativeStatus() {
        nativeUpdateStatus(fCounterpart, fStatus.ordinal());
    }

    public void reportSuccessfulPurchase() {
        // Only notifies native code. The caller sets the status separately with setStatus if it
        // should change.
        nativeReportSuccessfulPurchase(fCounterpart);
    }

    public void reportFailedPurchase() {
        nativeReportFailedPurchase(fCounterpart);
    }

    private native void nativeUpdateInfo(long counterpart, String sku, String title, String description, String localizedPrice, boolean clearedForSale, long priceAmount, String currencyCode);

    private native void nativeUpdateStatus(long counterpart, int status);

    private native void nativeReportSuccessfulPurchase(long counterpart);

    private native void nativeReportFailedPurchase(long counterpart);
}
