package com.dornemex.eas.eclite.cache;

/**
 * A cached public group.
 * Its table in the app database is named after the class.
 */
public class PublicGroupCacheItem {
    public static final PublicGroupCacheItem DUMY = new PublicGroupCacheItem();

    public String getStoreName() {
        return "PublicGroupCacheItem";
    }
}
