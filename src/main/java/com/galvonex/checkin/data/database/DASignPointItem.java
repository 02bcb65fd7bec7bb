package com.galvonex.checkin.data.database;

/**
 * A check-in point.
 * Its table in the app database is named after the class.
 */
public class DASignPointItem {
    public static final DASignPointItem DUMY = new DASignPointItem();

    public String getStoreName() {
        return "DASignPointItem";
    }
}
