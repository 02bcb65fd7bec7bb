/*
 * Maps two paths under the base provider's authority to the person tables and their MIME types,
 * registering both in a static block that runs when the class loads.
 */
package com.melvenix.android.dao;

import android.net.Uri;

public class YZJkdweiboProvider extends YZJMelvenixBaseProvider {
    /**
     * Codes registered in the static UriMatcher shared with every other YZJMelvenixBaseProvider
     * subclass.
     */
    private static final int YZJ_PERSON = 16;
    private static final int YZJ_SECRED_PERSON = 17;

    public static final Uri personUri = Uri.parse("content://com.yto.yzj.yzj.db/xt_person");
    public static final Uri secretPersonUri = Uri.parse("content://com.yto.yzj.yzj.db/xt_secret_person");

    static {
        addUri("xt_person",YZJ_PERSON);
        addUri("xt_secret_person",YZJ_SECRED_PERSON);
    }

    /**
     * Example: a URI ending in xt_secret_person matches code 17 and uses the SecretPersonCacheItem
     * table, and any other path throws IllegalArgumentException.
     */
    @Override
    protected String getStoreName(Uri uri) {
        String storeName;
        switch (uriMatcher.match(uri)) {
            case YZJ_PERSON:
                storeName = "PersonCacheItem";
                break;
            case YZJ_SECRED_PERSON:
                storeName = "SecretPersonCacheItem";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return storeName;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case YZJ_PERSON:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_person";
            case YZJ_SECRED_PERSON:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_secret_person";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

}
