/*
 * Tests OaidManager and OaidStorage under Robolectric. Before each test, reflection clears the
 * manager's static instance to imitate a fresh process, and OaidProvider.deviceOaid fixes what the
 * device reports. The tests follow an id from the device, through derivation and storage in the
 * "system" preferences and an external-storage id file, and back again. They cover restored,
 * invalid, blocked and externally changed ids.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import oaid.OaidProvider;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    // "OAID" + md5 hex of "abc", the id derived from a device holding "abc"
    private static final String DERIVED_ABC = "OAID900150983cd24fb0d6963f7d28e17f72";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("system", Context.MODE_PRIVATE);
    private String answer;
    /**
     * Each result the callback receives lands in answer. Asserts made right after a call therefore
     * show that the callback ran before the call returned.
     */
    private final OaidManager.OaidCallback callback = oaid -> answer = oaid;

    @Before
    public void newProcess() throws Exception {
        Field instance = OaidManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OaidProvider.deviceOaid = "abc";
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstCallAsksTheDeviceAndStoresTheDerivedId() {
        grantStorage();
        OaidManager manager = OaidManager.getInstance();
        // With nothing stored, the call returns null and delivers the id through the callback; the
        // next call returns the id directly.
        assertNull(manager.getOaidOrFetch(callback));
        assertEquals(DERIVED_ABC, answer);
        assertEquals(DERIVED_ABC, manager.getOaidOrFetch(null));
        assertFalse(prefs.getString("deviceIDStrict", "").isEmpty());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".yzj_id").exists());
    }

    @Test
    public void storedIdIsRestoredWithoutAskingTheDevice() throws Exception {
        OaidManager.getInstance().getOaidOrFetch(null);
        // Calling newProcess drops the in-memory manager, so the id must come from storage. The
        // device now reports another value, yet the earlier derived id comes back.
        newProcess();
        OaidProvider.deviceOaid = "another";
        OaidManager.getInstance().getOaidOrFetch(callback);
        assertEquals(DERIVED_ABC, answer);
    }

    @Test
    public void invalidIdFromTheDeviceIsReplacedByAGeneratedOne() {
        OaidProvider.deviceOaid = "00000000-0000-0000-0000-000000000000";
        OaidManager manager = OaidManager.getInstance();
        manager.getOaidOrFetch(null);
        String id = manager.getOaidOrFetch(callback);
        // A generated id is YZJ followed by 32 lowercase hex digits.
        assertTrue(id, id.matches("YZJ[0-9a-f]{32}"));
    }

    @Test
    public void blockedStoredIdIsReplacedOnFetch() {
        String blocked = "OAIDcfcd208495d565ef66e7dff9f98764da";
        // The preset stored id counts as blocked. It is still handed out at first, and only an
        // explicit fetchOaid replaces it with the device's derived id.
        prefs.edit().putString("deviceID", blocked).apply();
        OaidManager manager = OaidManager.getInstance();
        manager.getOaidOrFetch(callback);
        assertEquals(blocked, answer);
        manager.fetchOaid(callback);
        assertEquals(DERIVED_ABC, manager.getOaidOrFetch(callback));
    }

    @Test
    public void changedIdFileResetsOnFetch() {
        OaidManager manager = OaidManager.getInstance();
        manager.getOaidOrFetch(null);
        grantStorage();
        // A different id is written to the external id file after the manager has loaded its own;
        // fetchOaid then adopts the file's id.
        OaidStorage.writeIdFile("OAIDfromAnotherInstall", false);
        manager.fetchOaid(callback);
        assertEquals("OAIDfromAnotherInstall", answer);
    }

    @Test
    public void blockedAndInvalidIds() {
        assertTrue(OaidStorage.isInvalidId("0"));
        assertFalse(OaidStorage.isInvalidId("abc"));
        assertTrue(OaidStorage.isResultBlocked(OaidResult.create("OAID9f89c84a559f573636a47ff8daed0d33", 1)));
        assertTrue(OaidStorage.isResultBlocked(OaidResult.create("ababab", 1)));
        assertFalse(OaidStorage.isResultBlocked(OaidResult.create(DERIVED_ABC, 1)));
    }
}
