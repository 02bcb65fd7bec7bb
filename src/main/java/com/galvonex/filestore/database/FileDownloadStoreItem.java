package com.galvonex.filestore.database;

/**
 * A downloaded file's record.
 * Its table in the app database is named after the class.
 */
public class FileDownloadStoreItem {
    public static final FileDownloadStoreItem DUMY = new FileDownloadStoreItem();

    public String getStoreName() {
        return "FileDownloadStoreItem";
    }
}
