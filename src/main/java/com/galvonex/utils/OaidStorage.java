/*
 * Persists and validates the device identifier in three places: the plain "deviceID" preference,
 * the encrypted "deviceIDStrict" preference and an encrypted hidden file on external storage.
 * loadOaidResult reads all three, picks one value and copies it to the places that lack it. It
 * tags the result with a type number telling where it came from. Encrypted entries hold the app
 * key, "==", then the id, so an entry written under another app key reads as empty. Hashed or
 * random ids are made here when the provider gives nothing usable.
 */
package com.galvonex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

import oaid.OaidListener;
import oaid.OaidProvider;
import base.AppContext;
import base.StringUtils;

public class OaidStorage {

    /**
     * Placeholder ids that isInvalidId rejects by exact match.
     */
    private static final String[] INVALID_IDS = {"00000000-0000-0000-0000-000000000000",
            "00000000000000000000000000000000", "000000000000000", "0"};

    /**
     * Exact values rejected when blocking is checked, in addition to any id with two or fewer
     * distinct characters.
     */
    private static final String[] BLOCKED_OAIDS = {"OAID9f89c84a559f573636a47ff8daed0d33",
            "OAIDcd9e459ea708a948d5c2f5a6ca8838cf",
            "OAIDcfcd208495d565ef66e7dff9f98764da",
            "OAID5284047f4ffb4e04824a2fd1d1f0cd62"};

    interface OaidFetchCallback {
        void onOaidResult(boolean success, String oaid);
    }

    // 解密
    private static String decrypt(String encryptStr) {
        // Returns an empty string on any failure, such as bad Base64 or padding; callers then
        // split it and find no valid pair.
        try {
            String key = "YOUR_AES_KEY_16B";
            byte[] rawData = Base64.decode(encryptStr, Base64.DEFAULT);
            SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decodedValue = cipher.doFinal(rawData);
            return new String(decodedValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 加密
    @SuppressLint("GetInstance")
    private static String encrypt(String src) {
        // On failure the result stays empty, and that empty string is what callers store.
        String result = "";
        String password = "YOUR_AES_KEY_16B";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(src.getBytes());
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean needsReset(OaidResult oaidResult) {
        int type;
        String fileOaid;
        // Returns true only when all of these hold: permission is granted, the type is 2 or 4, the
        // file holds a non-blocked id, and that id differs from the result's value. For example, a
        // type 4 result "A" with file id "B" returns true.
        if (!hasStoragePermission()
                || !((type = oaidResult.getType()) == 2 || type == 4)
                || !isValidId(fileOaid = readIdFromFile(), true)
                || TextUtils.equals(oaidResult.getValue(), fileOaid)) {
            return false;
        }
        return true;
    }

    private static String generateRandomId() {
        // A fixed prefix plus a name-based UUID built from the time and a random UUID, with the
        // dashes stripped to leave 32 hex characters.
        return "YZJ" + UUID.nameUUIDFromBytes((System.currentTimeMillis() + UUID.randomUUID().toString()).getBytes())
                .toString().replaceAll("-", "").replaceAll("_", "");
    }

    public static String deriveAndStore(String source, boolean checkBlocked) {
        // The strict preference is always rewritten, but writeIdFile keeps a file that already
        // holds a valid id, so the file may keep an older id.
        String value = deriveOaidFromSource(source);
        saveStrictPref(value);
        writeIdFile(value, checkBlocked);
        return value;
    }


    public static String generateAndStore(boolean checkBlocked) {
        String value = generateRandomId();
        saveStrictPref(value);
        writeIdFile(value, checkBlocked);
        return value;
    }


    /**
     * Returns null without permission, when the file is missing or empty, or when its decrypted
     * text is not exactly the app key and one id.
     */
    private static String readIdFromFile() {
        if (!hasStoragePermission()) {
            return null;
        }
        InputStream is= null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), ".yzj_id");
            if (file.exists()) {
                is = new FileInputStream(file);
                String s = IOUtils.toString(is);
                if (StringUtils.isEmpty(s)) {
                    return null;
                }
                String decrypt  = decrypt(s);
                // "KEY==abc" splits into ["KEY", "abc"]. An id that itself contains "==" splits
                // into more than two parts and is rejected.
                String[] arr = decrypt.split("==");
                if (arr.length != 2 || !arr[0].equals(AppContext.getAppKey())) {
                    return null;
                }
                return arr[1];
            }
     } catch (Exception e) {
            e.printStackTrace();
        }finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * This plain entry is only read here; saveStrictPref removes it, so a value found here moves
     * into the strict form on the next load.
     */
    private static String readDeviceIdPref() {
        return AppContext.getContext()
                .getSharedPreferences("system", Context.MODE_PRIVATE)
                .getString("deviceID", "");
    }

    public static boolean isOaidSavedLocally() {
        return AppContext.getContext()
                .getSharedPreferences("system", Context.MODE_PRIVATE)
                .getBoolean("saveOAIDLocal", false);
    }


    private static String readStrictDeviceId() {
        String s = AppContext.getContext()
                .getSharedPreferences("system", Context.MODE_PRIVATE)
                .getString("deviceIDStrict", "");
        if (StringUtils.isEmpty(s)) {
            return "";
        }
        String decrypt = decrypt(s);
        String[] arr = decrypt.split("==");
        String value ="";
        if (arr.length == 2 && arr[0].equals(AppContext.getAppKey())) {
            value = arr[1];
        }
        return value;
    }

    /**
     * "0000" gives 1 and "abab" gives 2; isBlocked treats both as blocked.
     */
    private static int countDistinctChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        HashSet<String> hashSet = new HashSet<>();
        for (char c : str.toCharArray()) {
            hashSet.add(String.valueOf(c));
        }
        return hashSet.size();
    }

    public static OaidResult loadOaidResult(boolean checkBlocked, boolean shouldClear) {
        String prefOaid = readDeviceIdPref();
        String strictOaid = readStrictDeviceId();
        String fileOaid = readIdFromFile();
        boolean isPrefValid = isValidId(prefOaid, checkBlocked);
        boolean isStrictValid = isValidId(strictOaid, checkBlocked);
        OaidResult oaidResult = null;
        boolean anySavedValid = isPrefValid || isStrictValid;
        boolean isFileValid = isValidId(fileOaid, checkBlocked);
        // If only a preference is valid, that value (plain preferred over strict) is written to
        // the strict preference and the file, typed 3 with permission or 4 without. If a
        // preference and the file are both valid the type is 6. If only the file is valid its
        // value is copied to the strict preference with type 5. If none is valid the result is
        // null.
        if (anySavedValid && !isFileValid) {
            if (!isPrefValid) {
                // The strict value is used only when the plain preference fails validation.
                prefOaid = strictOaid;
            }
            saveStrictPref(prefOaid);
            writeIdFile(prefOaid, checkBlocked);
            int resultStatus = hasStoragePermission() ? 3 : 4;
            oaidResult = OaidResult.create(prefOaid, resultStatus);
        } else if (anySavedValid) {
            // With shouldClear the file's id wins and overwrites the strict preference; otherwise
            // the preference value is kept.
            if (!shouldClear) {
                fileOaid = isPrefValid ? prefOaid : strictOaid;
            }
            saveStrictPref(fileOaid);
            oaidResult = OaidResult.create(fileOaid, 6);
        } else if (isFileValid) {
            saveStrictPref(fileOaid);
            oaidResult = OaidResult.create(fileOaid, 5);
        }
        return oaidResult;
    }

    public static boolean hasStoragePermission() {
        // Before API 23 the permission is granted at install, so the runtime check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(AppContext.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isInvalidId(String str) {
        for (String invalidId : INVALID_IDS) {
            if (TextUtils.equals(str, invalidId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlocked(String oaid) {
        for (String blocked : BLOCKED_OAIDS) {
            if (TextUtils.equals(oaid, blocked)) {
                return true;
            }
        }
        // Also catches repeated-character ids such as "1111" or "abab"; a null or empty id counts
        // 0 and is blocked too.
        return countDistinctChars(oaid) <= 2;
    }


    private static void clearDeviceIdPref() {
        AppContext.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).edit().remove("deviceID").apply();
    }

    /**
     * Does nothing without permission or with an empty id. An existing file holding a valid id is
     * kept; otherwise the file is deleted and rewritten.
     */
    public static void writeIdFile(String id, boolean checkBlocked) {
        FileOutputStream fos = null;
        if (hasStoragePermission() && !TextUtils.isEmpty(id)) {
            try {
                // The old content is read first because its validity decides whether the file is
                // kept.
                String oldOaid = readIdFromFile();
                File file = new File(Environment.getExternalStorageDirectory(), ".yzj_id");
                if (file.exists()) {
                    if (isValidId(oldOaid, checkBlocked)) {
                        return;
                    }
                    file.delete();
                }
                fos = new FileOutputStream(file);
                IOUtils.write(encrypt(AppContext.getAppKey() + "==" + id), fos);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                 IOUtils.closeQuietly(fos);
            }
        }
    }


    public static void saveStrictPref(String oaid) {
        // Removing the plain entry first leaves only the encrypted copy after this call.
        clearDeviceIdPref();
        String encrypt = encrypt(AppContext.getAppKey() + "==" + oaid);
        AppContext.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("deviceIDStrict", encrypt).apply();
    }

    public static void setSaveOaidLocal(boolean flag) {
        AppContext.getContext()
                .getSharedPreferences("system", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("saveOAIDLocal", flag).apply();
    }

    /**
     * Null or empty is always invalid. The blocked checks apply only when checkBlocked is set, so
     * one id can pass one call and fail another.
     */
    private static boolean isValidId(String oaid, boolean checkBlocked) {
        if (StringUtils.isEmpty(oaid)) {
            return false;
        }
        if (checkBlocked) {
            return !isBlocked(oaid);
        }
        return true;
    }

    public static void requestOaid(Context context, final OaidFetchCallback callback) {
        // The error path reports failure with a null id, which leads OaidManager to the random
        // fallback.
        OaidProvider.fetch(context, new OaidListener() {
            @Override
            public void onSuccess(String oaid) {
                if (callback != null) {
                    callback.onOaidResult(true, oaid);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onOaidResult(false, null);
                }
            }
        });
    }

    public static boolean isResultBlocked(OaidResult oaidResult) {
        // The result must be non-null; callers check hasValidResult first.
        return isBlocked(oaidResult.getValue());
    }

    private static String deriveOaidFromSource(final String source) {
        // The MD5 of the source in lowercase hex after the "OAID" prefix, 36 characters in all.
        return "OAID" + String.valueOf(Hex.encodeHex(DigestUtils.md5(source)));
    }

    public static boolean hasValidResult(OaidResult oaidResult) {
        // Checks only that the result is non-null with a non-empty value; blocking is not checked
        // here.
        return oaidResult != null && !StringUtils.isEmpty(oaidResult.getValue());
    }
}
