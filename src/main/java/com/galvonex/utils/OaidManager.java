/*
 * Holds one process-wide device identifier and decides where it comes from: memory, the copies
 * OaidStorage keeps, the platform OAID provider, or a random fallback. getOaidOrFetch and
 * fetchOaid are the entry points, and both reach resolveOaid when no valid result is cached.
 * fetchOaid also drops the cache when the value is blocked or the file holds a different id.
 * oaidValue keeps the raw derived string or the error marker, while oaidResult keeps the value
 * handed out. Callbacks may run at once or later from the provider's listener.
 */
package com.galvonex.utils;

import android.text.TextUtils;

import base.AppContext;
import base.StringUtils;

public final class OaidManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile OaidManager instance;
    private String oaidValue;
    private OaidResult oaidResult;

    public interface OaidCallback {
        void onResult(String oaid);
    }

    public static OaidManager getInstance() {
        if (null == instance) {
            synchronized (OaidManager.class) {
                if (null == instance) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    private OaidManager() {

    }

    /**
     * Passes no callback, so the return value is the only output, and it is null whenever a fetch
     * was still needed.
     */
    public String getOaid() {
        return getOaidOrFetch(null);
    }

    public String getOaidOrFetch(final OaidCallback callback) {
        // Only the third branch returns a value or calls the callback directly. The first branch
        // stores an earlier raw value without asking the provider, and the second leaves the
        // callback to resolveOaid; both return null.
        if (!StringUtils.isEmpty(oaidValue)
                && !TextUtils.equals(oaidValue, "@ERR@OAID@SERIAL")
                && !OaidStorage.hasValidResult(this.oaidResult)) {
            loadStoredOaid(oaidValue, false, false);
        } else if (!OaidStorage.hasValidResult(this.oaidResult)) {
            synchronized (this) {
                resolveOaid(false, false, callback);
            }
        } else if (this.oaidResult != null) {
            String currentOaid = this.oaidResult.getValue();
            if (callback != null) {
                callback.onResult(currentOaid);
            }
            return currentOaid;
        }
        return null;
    }

    public void fetchOaid(OaidCallback callback) {
        if (!OaidStorage.hasValidResult(this.oaidResult)) {
            getOaidOrFetch(callback);
            return;
        }
        // Blocked means the value is on the list or has two or fewer distinct characters.
        // needsReset means a type 2 or 4 result, made while permission was missing, now disagrees
        // with a valid id in the file.
        boolean isBlocked = OaidStorage.isResultBlocked(this.oaidResult);
        boolean needsReset = OaidStorage.needsReset(this.oaidResult);
        if (isBlocked || needsReset) {
            // Both fields are cleared first so resolveOaid reloads from storage or asks the
            // provider, instead of reusing the old raw value.
            this.oaidResult = null;
            this.oaidValue = null;
            synchronized (this) {
                resolveOaid(isBlocked, needsReset, callback);
            }
            return;
        }
        String storedOaid = this.oaidResult.getValue();
        if (callback != null) {
            callback.onResult(storedOaid);
        }
    }

    /**
     * Tries stored copies first, then the cached raw value, then the error marker, and only then
     * the provider.
     */
    public synchronized void resolveOaid(boolean checkBlocked, boolean resetOnFailure, OaidCallback callback) {
        OaidResult storedOaidResult = OaidStorage.loadOaidResult(checkBlocked, resetOnFailure);
        if (OaidStorage.hasValidResult(storedOaidResult)) {
            this.oaidResult = storedOaidResult;
            if (callback != null) {
                callback.onResult(storedOaidResult.getValue());
            }
            return;
        }
        this.oaidResult = null;
        // Clearing the saved flag lets loadStoredOaid write the raw value again.
        OaidStorage.setSaveOaidLocal(false);
        if (!TextUtils.isEmpty(this.oaidValue) && !TextUtils.equals(this.oaidValue, "@ERR@OAID@SERIAL")) {
            loadStoredOaid(this.oaidValue, checkBlocked, resetOnFailure);
        } else if (TextUtils.equals(this.oaidValue, "@ERR@OAID@SERIAL")) {
            if (!OaidStorage.hasValidResult(this.oaidResult)) {
                cacheErrorOaid(checkBlocked);
            }
        } else {
            // This is asynchronous: the method returns before the provider answers, and
            // onDeviceIdResolved sets the result outside this lock.
            OaidStorage.requestOaid(AppContext.getContext(), (success, oaid) -> {
                onDeviceIdResolved(checkBlocked, success, oaid, callback);
            });
        }
    }

    private void loadStoredOaid(String oaid, boolean checkBlocked, boolean resetOnFailure) {
        // Once the flag is set the raw value is not written again; resolveOaid resets the flag.
        if (OaidStorage.isOaidSavedLocally()) {
            return;
        }
        OaidResult storedResult = OaidStorage.loadOaidResult(checkBlocked, resetOnFailure);
        if (OaidStorage.hasValidResult(storedResult)) {
            this.oaidResult = storedResult;
            return;
        }
        // Without storage permission nothing is saved and oaidResult stays null.
        if (!OaidStorage.hasStoragePermission()) {
            return;
        }
        OaidStorage.saveStrictPref(oaid);
        OaidStorage.writeIdFile(oaid, checkBlocked);
        OaidStorage.setSaveOaidLocal(true);
        // Type 1 marks a result made with storage permission and type 2 one made without it;
        // needsReset later revisits type 2.
        this.oaidResult = OaidResult.create(oaid, (OaidStorage.hasStoragePermission() ? 1 : 2));
    }

    private void onDeviceIdResolved(boolean checkBlocked, boolean success, String oaid, OaidCallback callback) {
        // A result set earlier by another path is kept and only reported.
        if (!OaidStorage.hasValidResult(this.oaidResult)) {
            // Empty ids, failed fetches and exact placeholders such as all-zero strings switch to
            // the random fallback.
            if (StringUtils.isEmpty(oaid) || !success || OaidStorage.isInvalidId(oaid)) {
                cacheErrorOaid(checkBlocked);
            } else {
                cacheOaidFromSource(oaid, checkBlocked);
            }
        }
        if (callback != null && this.oaidResult != null) {
            callback.onResult(this.oaidResult.getValue());
        }
    }

    private void cacheOaidFromSource(String source, boolean checkBlocked) {
        // The provider's id is hashed into an "OAID"-prefixed hex string and saved to the
        // preference and the file before it is wrapped.
        this.oaidValue = OaidStorage.deriveAndStore(source, checkBlocked);
        int resultType = OaidStorage.hasStoragePermission() ? 1 : 2;
        this.oaidResult = OaidResult.create(this.oaidValue, resultType);
    }

    // 无法取得可用 OAID 时，使用随机生成的 ID 并标记为错误状态
    private void cacheErrorOaid(boolean checkBlocked) {
        String value = OaidStorage.generateAndStore(checkBlocked);
        // The marker is kept instead of the random id, so later resolveOaid calls take the
        // cacheErrorOaid branch rather than asking the provider again.
        this.oaidValue = "@ERR@OAID@SERIAL";
        int resultType = OaidStorage.hasStoragePermission() ? 1 : 2;
        this.oaidResult = OaidResult.create(value, resultType);
    }
}
