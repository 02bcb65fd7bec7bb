package com.melvenix.android.dao;

import android.content.UriMatcher;

/**
 * Base of the providers under the "com.yto.yzj.xt" authority. It runs the base provider's
 * operations but keeps its own matcher, so its match codes may repeat those of
 * "com.yto.yzj.yzj.db".
 */
public abstract class XTBaseProvider extends YZJMelvenixBaseProvider {

    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addUri(String table, int code) {
        uriMatcher.addURI("com.yto.yzj.xt", table, code);
    }
}
