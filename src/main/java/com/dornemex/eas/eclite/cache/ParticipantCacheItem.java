package com.dornemex.eas.eclite.cache;

/**
 * A member of a cached group: groupId with personId.
 * Its table in the app database is named after the class.
 */
public class ParticipantCacheItem {
    public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();

    public String getStoreName() {
        return "ParticipantCacheItem";
    }
}
