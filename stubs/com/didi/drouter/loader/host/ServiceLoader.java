/*
 * DRouter's service table, which its Gradle plugin generates from the @Service classes; written by hand
 * (this build has no Gradle), one entry for each @Service class in the build.
 */
package com.didi.drouter.loader.host;

import com.didi.drouter.store.MetaLoader;
import com.didi.drouter.store.RouterMeta;

import java.util.Map;

import app.meeting.services.MaleTabIconProvider;
import app.meeting.services.TabIconProvider;

public class ServiceLoader extends MetaLoader {
    @Override
    @SuppressWarnings("unchecked")
    public void load(Map<?, ?> data) {
        put(TabIconProvider.class, RouterMeta.build(RouterMeta.SERVICE)
                .assembleService(MaleTabIconProvider.class, null, "", null, 0, 0), (Map) data);
    }
}
