package com.galvonex.checkin.data.database;

/**
 * A check-in made offline, waiting to be sent.
 * Its table in the app database is named after the class.
 */
public class DASignOfflineItem {
    public static final DASignOfflineItem DUMY = new DASignOfflineItem();

    public String getStoreName() {
        return "DASignOfflineItem";
    }
}
