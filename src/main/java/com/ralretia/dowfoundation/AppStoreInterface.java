package com.ralretia.dowfoundation;

/**
 * What a store offers the native side for its items.
 */
public interface AppStoreInterface {
    void registerAppStoreItem(AppStoreItem item);

    void buyProduct(AppStoreItem item);
}
