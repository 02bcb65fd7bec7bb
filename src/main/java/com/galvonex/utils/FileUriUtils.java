/*
 * Turns a File into a Uri that other apps can open, trying several routes in turn. toUri uses the
 * app's FileProvider authority (package name plus ".fileprovider") on Android 7.0 and above, and
 * falls back to a parsed file path if that throws. resolveUri chains toUri, a MediaStore lookup
 * and a MediaStore insert, chooses among them by SDK level and by whether the path has an image
 * extension, and stops at the first non-null result.
 */
package com.galvonex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import base.AppContext;
import qj.FilePathUtils;

/**
 * <p>
 * 文件转换辅助类
 */
public class FileUriUtils {
    /**
     * 图片文件扩展名
     */
    private final static String[] imageExtensions = new String[]{"png", "jpeg", "jpg", "bmp", "gif", "webp", "heif", "heic"};

    /**
     * 将文件转换成Uri，Android 7.0（N）及以上通过FileProvider转换
     */
    public static Uri toUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = null;
            try {
                Context context = AppContext.getContext().getApplicationContext();
                // getUriForFile throws when the file lies outside the provider's configured paths;
                // the catch below then builds a raw path Uri instead.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                // FileProvider转换失败时直接解析路径
                String path = file.getAbsolutePath();
                if (path.startsWith("/")) {
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                } else {
                    uri = Uri.parse(file.getAbsolutePath());
                }
            }
            return uri;
        } else {
            return Uri.fromFile(file);
        }
    }


    /**
     * Order: on Android 11 and up, toUri is tried first. Otherwise, image paths on 7.0 and up are
     * looked up in MediaStore, Android 10 and up then falls back to toUri, and an existing image
     * file is inserted into MediaStore. toUri is the final fallback whatever the SDK level.
     */
    public static Uri resolveUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            uri = FileUriUtils.toUri(file);
        }
        String path = file.getAbsolutePath();
        // ------------从MediaStore中提取出Uri------------
        if (uri == null) {
            // 只要是图片就转换
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && isImageFile(path)) {
                uri = queryImageUri(context, path);
            }
        }
        // ------------直接转换------------
        if (uri == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                uri = FileUriUtils.toUri(file);
            }
        }
        // ------------插入MediaStore中转化------------
        if (uri == null) {
            // 如果文件存在并且是图片
            if (file.exists() && isImageFile(path)) {
                uri = insertImageUri(context, path);
            }
        }
        // ------------直接转换------------
        if (uri == null) {
            uri = FileUriUtils.toUri(file);
        }
        return uri;
    }

    /**
     * 从MediaStore中提取出Uri
     */
    private static Uri queryImageUri(Context context, String path) {
        // Matches rows whose DATA column equals the absolute path exactly and takes _ID from the
        // first row; for example, id 42 gives the images external content Uri with "/42" appended.
        // The cursor is closed on both branches, and the result is null when no row matches.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (!cursor.isClosed()) {
                cursor.close();
            }
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * 将文件插入到MediaStore中去
     */
    private static Uri insertImageUri(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Registers the path as a new image row and returns whatever Uri the resolver's insert
        // yields.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 是否是图片文件
     */
    private static boolean isImageFile(String path) {
        String extension = FilePathUtils.getExtension(path);
        // An empty extension returns false; otherwise the extension is lower-cased so "IMG.JPG"
        // yields "jpg" and matches the list.
        if (!TextUtils.isEmpty(extension)) {
            // 扩展名统一转为小写比较
            extension = extension.toLowerCase();
            for (String s : FileUriUtils.imageExtensions) {
                if (TextUtils.equals(s, extension)) {
                    return true;
                }
            }
        }
        return false;
    }


}
