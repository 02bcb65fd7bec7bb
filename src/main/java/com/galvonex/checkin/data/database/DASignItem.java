package com.galvonex.checkin.data.database;

/**
 * A check-in record.
 * Its table in the app database is named after the class.
 */
public class DASignItem {
    public static final DASignItem DUMY = new DASignItem();

    public String getStoreName() {
        return "DASignItem";
    }
}
