/*
 * Checks small helpers under Robolectric: MD5 hex output, JSON helpers that return null instead of
 * throwing, and screen size and ratio fitting on a 360x640 dp mdpi screen. It also checks the
 * device model string and click listeners that drop repeated clicks.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5HexOfKnownTextAndNull() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5Hex("abc"));
        // The hex is uppercase, and null input gives an empty string.
        assertEquals("", Md5Utils.md5Hex(null));
    }

    @Test
    public void jsonHelpers() throws Exception {
        // Mixed values become strings, and an empty array gives null. Malformed text makes both
        // parse helpers return null, and putSafely leaves a NaN out of the object.
        assertArrayEquals(new String[]{"a", "1"}, JsonUtils.toStringArray(new JSONArray("[\"a\",1]")));
        assertNull(JsonUtils.toStringArray(new JSONArray()));
        assertEquals(2, JsonUtils.parseObject("{\"a\":2}").getInt("a"));
        assertNull(JsonUtils.parseObject("{oops"));
        assertEquals(3, JsonUtils.parseArray("[1,2,3]").length());
        assertNull(JsonUtils.parseArray("not json"));
        JSONObject o = new JSONObject();
        JsonUtils.putSafely(o, "nan", Double.NaN);
        assertFalse(o.has("nan"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void screenSizeAndRatioFit() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(360, ScreenUtils.getScreenWidth(app));
        assertEquals(640, ScreenUtils.getScreenHeight(app));
        View view = new View(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        // At mdpi 360 dp is 360 px. A 16:9 fit takes that full width and sets the height to
        // 360*9/16 = 202.5, truncated to 202.
        ScreenUtils.fitViewByRatio(app, view, 16, 9);
        assertEquals(360, view.getLayoutParams().width);
        assertEquals(202, view.getLayoutParams().height);
    }

    @Test
    public void deviceModelIsBrandAndModel() {
        assertEquals(Build.BRAND + " " + Build.MODEL, DeviceModel.getDeviceModelName());
    }

    @Test
    public void clicksInsideTheIntervalAreDropped() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        int[] count = {0};
        ClickUtils.setClickListener(view, () -> count[0]++);
        // The second, immediate click is dropped. After 250 ms a click passes again, so the
        // default interval is no longer than that sleep.
        view.performClick();
        view.performClick();
        assertEquals(1, count[0]);
        Thread.sleep(250);
        view.performClick();
        assertEquals(2, count[0]);

        // With a 2000 ms interval, the click 250 ms after the first is dropped, leaving the count
        // at 3.
        ClickUtils.setThrottledClickListener(view, () -> count[0]++, 2000);
        view.performClick();
        Thread.sleep(250);
        view.performClick();
        assertEquals(3, count[0]);
    }
}
