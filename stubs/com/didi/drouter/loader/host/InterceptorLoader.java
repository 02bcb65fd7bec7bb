/*
 * DRouter's interceptor table, which its Gradle plugin generates; written by hand (this build has no Gradle).
 * The app registers no interceptors.
 */
package com.didi.drouter.loader.host;

import com.didi.drouter.store.MetaLoader;

import java.util.Map;

public class InterceptorLoader extends MetaLoader {
    @Override
    public void load(Map<?, ?> data) {
    }
}
