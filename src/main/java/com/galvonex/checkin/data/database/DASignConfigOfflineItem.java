package com.galvonex.checkin.data.database;

/**
 * A check-in configuration kept for offline use.
 * Its table in the app database is named after the class.
 */
public class DASignConfigOfflineItem {
    public static final DASignConfigOfflineItem DUMY = new DASignConfigOfflineItem();

    public String getStoreName() {
        return "DASignConfigOfflineItem";
    }
}
