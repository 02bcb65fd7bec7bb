package com.dornemex.eas.eclite.cache;

/**
 * A cached group (chat session).
 * Its table in the app database is named after the class.
 */
public class GroupCacheItem {
    public static final GroupCacheItem DUMY = new GroupCacheItem();

    public String getStoreName() {
        return "GroupCacheItem";
    }
}
