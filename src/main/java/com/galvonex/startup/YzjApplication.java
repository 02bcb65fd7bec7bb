/*
 * Stores the application in AppContext as its context when the app process starts.
 */
package com.galvonex.startup;

import android.app.Application;

import base.AppContext;

public class YzjApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setContext(this);
    }
}
