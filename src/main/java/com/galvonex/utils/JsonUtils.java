/*
 * Wraps org.json calls so that nothing is thrown: the parse helpers return null on any failure,
 * and the put helpers print the JSONException and leave the object as it was.
 */
package com.galvonex.utils;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String[] toStringArray(JSONArray array) {
        // Null and empty arrays both give null, not an empty array. optString turns non-string
        // elements into text; for example, [1, "a"] gives ["1", "a"].
        if (array == null || array.length() == 0) return null;
        String[] ss = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            ss[i] = array.optString(i);
        }
        return ss;
    }

    public static void putIntSafely(@NonNull JSONObject jsonObject, @NonNull String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putLongSafely(@NonNull JSONObject jsonObject, @NonNull String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As with JSONObject.put, a null value removes the key instead of storing it.
     */
    public static void putSafely(@NonNull JSONObject jsonObject, @NonNull String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONArray parseArray(String jsonStr) {
        try {
            // Malformed text, or text holding an object rather than an array, is caught and gives
            // null.
            return new JSONArray(jsonStr);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
