/*
 * DRouter's router table, which its Gradle plugin generates; written by hand (this build has no Gradle).
 * The app registers no routers.
 */
package com.didi.drouter.loader.host;

import com.didi.drouter.store.MetaLoader;

import java.util.Map;

public class RouterLoader extends MetaLoader {
    @Override
    public void load(Map<?, ?> data) {
    }
}
