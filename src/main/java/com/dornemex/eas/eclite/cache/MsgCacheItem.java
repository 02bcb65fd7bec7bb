package com.dornemex.eas.eclite.cache;

/**
 * A cached message.
 * Its table in the app database is named after the class.
 */
public class MsgCacheItem {
    public static final MsgCacheItem DUMY = new MsgCacheItem();

    public String getStoreName() {
        return "MsgCacheItem";
    }
}
